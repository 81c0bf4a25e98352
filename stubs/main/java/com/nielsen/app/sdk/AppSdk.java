package com.nielsen.app.sdk;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Stand-in for Nielsen's measurement SDK class com.nielsen.app.sdk.AppSdk (not served by Maven Central): only the
 * members com.selrono.Nielsen calls. It measures and sends nothing; it keeps what it was given (every call in order,
 * the last metadata and play data, the state and the playhead) so a run can show it.
 */
public class AppSdk {
  /** Every instance made in this process, oldest first. */
  public static final List<AppSdk> instances = new ArrayList<>();

  public final Context context;
  public final JSONObject config;
  public final List<String> calls = new ArrayList<>();
  public JSONObject metadata;
  public JSONObject playData;
  public String state = "idle";
  public long playhead = -1;

  public AppSdk(Context context, JSONObject config, Object notifier) {
    this.context = context;
    this.config = config;
    instances.add(this);
  }

  public void loadMetadata(JSONObject metadata) {
    this.metadata = metadata;
    calls.add("loadMetadata " + metadata);
  }

  public void play(JSONObject playData) {
    this.playData = playData;
    state = "playing";
    calls.add("play " + playData);
  }

  public void stop() {
    state = "stopped";
    calls.add("stop");
  }

  public void end() {
    state = "ended";
    calls.add("end");
  }

  public void setPlayheadPosition(long position) {
    playhead = position;
    calls.add("setPlayheadPosition " + position);
  }
}

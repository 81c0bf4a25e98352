/*
 * React Native host activity that sets up notifications and passes notification URLs to JavaScript
 * as "NotificationUrlReceived" events. A URL from the launching or a new intent is emitted at once
 * when a React context exists; otherwise it waits in deferredUrl and is sent by onResume once a
 * context exists, or 3 seconds after a context initializes. The listener added in onCreate is
 * removed in onDestroy. On Android 13 and up, the topic subscription waits for the notification
 * permission answer; earlier versions subscribe straight away.
 */
package com.norbelia;

import android.app.NotificationChannel;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.activity.result.contract.ActivityResultContracts;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import it.evrinex.rainews.services.NotificationManager;

public class MainActivity extends ReactActivity {

  /**
   * At most one pending URL: a second URL deferred before delivery replaces the first, and each
   * emit sets it back to null.
   */
  private String deferredUrl = null;
  private ReactInstanceManager.ReactInstanceEventListener reactContextListener;

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Rebroadcasts each configuration change as an "onConfigurationChanged" intent with the new
    // Configuration under "newConfig".
    Intent intent = new Intent("onConfigurationChanged");
    intent.putExtra("newConfig", newConfig);
    sendBroadcast(intent);
  } 
     
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Passing null instead of savedInstanceState means no saved state is restored when the
    // activity is recreated.
    super.onCreate(null);

    // TIRAMISU is API 33, where POST_NOTIFICATIONS must be granted at run time; in that branch the
    // subscription happens in the permission callback.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
      checkPermissionRequest();
    } else {
      NotificationManager notificationManager = new NotificationManager();
      notificationManager.subscribeToTopic(this, "breakingnews");
    }
    // Phones are locked to portrait; screens of size class large or bigger keep free rotation.
    if (!isTablet()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    createNotificationChannel();
    Intent intent = getIntent();
    // No React context may exist yet at this point, in which case the URL goes to deferredUrl.
    handleIntent(intent);

    reactContextListener = new ReactInstanceManager.ReactInstanceEventListener() {
      @Override
      public void onReactContextInitialized(ReactContext context) {
          // Ritarda l'invio dell'URL differito a React
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
              @Override
              public void run() {
                  // The null check stops a second send when onResume already emitted the URL and
                  // cleared it during the 3 second delay.
                  if (deferredUrl != null) {
                      Log.d("Notification", "ReactContextInitialized - Sending deferred URL after delay");
                      context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("NotificationUrlReceived", deferredUrl);
                      deferredUrl = null;
                  }
              }
          }, 3000); // Ritardo di 3 secondi
        }
    };
    getReactInstanceManager().addReactInstanceEventListener(reactContextListener);
  }

  @Override
  protected void onDestroy() {
    // The instance manager outlives this activity: the listener added in onCreate goes with it.
    getReactInstanceManager().removeReactInstanceEventListener(reactContextListener);
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d("Notification","onResume");
    // Covers a context that appeared after handleIntent deferred the URL; if there is still none,
    // the URL stays for the delayed send in the listener.
    if (deferredUrl != null) {
        Log.d("Notification","onResume - deferredUrl :: " + deferredUrl);
        if (this.getReactInstanceManager().getCurrentReactContext() != null) {
          Log.d("Notification","getReactInstanceManager().getCurrentReactContext()");
          getReactInstanceManager().getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("NotificationUrlReceived", deferredUrl);
          deferredUrl = null;
        }
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // Keeps getIntent in step with the newest intent, so later readers see this URL rather than
      // the launch one.
      setIntent(intent);
      handleIntent(intent);
  }

  private void handleIntent(Intent intent) {
      // Intents without a "URL" extra are ignored; an extra that isn't a string yields null, and a
      // deferred null is the same as no pending URL.
      if (intent != null && intent.hasExtra("URL")) {
          String url = intent.getStringExtra("URL");
          if (this.getReactInstanceManager().getCurrentReactContext() != null) {
            Log.d("Notification","handleIntent - invio evento a react - url :: " + url);
            getReactInstanceManager()
              .getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("NotificationUrlReceived", url);
          } else {
            deferredUrl = url;
            Log.d("Notification","handleIntent - deferredUrl :: " + deferredUrl);
          }
      }
  }

  private void createNotificationChannel() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Notifications need a channel from API 26; calling this on every onCreate with the same
        // id "1" doesn't add a second channel.
        String CHANNEL_ID = "1";
        CharSequence name = "Breaking News";
        int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        android.app.NotificationManager notificationManager = getSystemService(android.app.NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // ReactActivity hands permission results only to React, so the answer is handed on to the launcher
    // that checkPermissionRequest registered.
    getActivityResultRegistry().dispatchResult(requestCode, RESULT_OK, new Intent()
      .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
      .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults));
  }

  private void checkPermissionRequest() {
    // Registration happens during onCreate, before the activity is started, which
    // registerForActivityResult requires.
    androidx.activity.result.ActivityResultLauncher<String> requestPermissionLauncher =
      registerForActivityResult(new ActivityResultContracts.RequestPermission(),
        isGranted -> {
          if (isGranted) {
            Log.d("Notification", "notification permitted");
          } else {
            Log.d("Notification", "notification denied");
          }
          // The subscription runs whether permission was granted or denied; only the log line
          // differs.
          NotificationManager notificationManager = new NotificationManager();
          notificationManager.subscribeToTopic(this, "breakingnews");
        });
    requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "RaiNews";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}, configured through
   * {@link DefaultNewArchitectureEntryPoint}.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new DefaultReactActivityDelegate(this, getMainComponentName(),
      DefaultNewArchitectureEntryPoint.getFabricEnabled(),
      DefaultNewArchitectureEntryPoint.getConcurrentReactEnabled());
  }

  private boolean isTablet() {
    // Keeps only the size bits of screenLayout, so LARGE and XLARGE count as tablet while SMALL
    // and NORMAL give false.
    return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
    Configuration.SCREENLAYOUT_SIZE_LARGE;
 }
}

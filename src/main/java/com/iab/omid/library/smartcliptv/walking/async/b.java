/*
 * Base asynchronous task holding a provider that reads and writes a JSON object; when it finishes
 * on the main thread it tells its single listener, and c relies on that callback to start its next
 * queued task.
 */
package com.iab.omid.library.smartcliptv.walking.async;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * Implementazione base di una task asincrona.
 */
public abstract class b extends AsyncTask<Object, Void, String> {

    public interface b_2 {
        JSONObject a();

        void a(JSONObject object);
    }

    public interface a {
        void a(b task);
    }

    private a a;

    protected final b_2 b;

    public b(b_2 provider) {
        this.b = provider;
    }

    public void a(a listener) {
        this.a = listener;
    }

    @Override
    protected void onPostExecute(String s) {
        // With no listener set, the task finishes without telling anyone.
        if (a != null) {
            a.a(this);
        }
    }

    /**
     * Runs on the given executor instead of AsyncTask's default one.
     */
    public void a(ThreadPoolExecutor executor) {
        executeOnExecutor(executor);
    }
}

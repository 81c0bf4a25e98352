/*
 * Stand-in for React Native's native bridge (CatalystInstanceImpl's JNI side, which cannot load on this JVM):
 * JavaScript modules the app asks for are handed out by JsCalls, which records each call; loading the JS bundle
 * takes as long as the main thread is busy (it completes once the main looper runs again), as the app's code
 * expects from a bundle that loads in the background.
 */
package standin.react;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.JavaScriptModule;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CatalystInstanceImpl.class)
public class ShadowCatalystInstanceImpl {
  @Implementation
  protected <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return JsCalls.module(jsInterface);
  }

  @Implementation
  protected void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously)
      throws InterruptedException {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      return;
    }
    CountDownLatch loaded = new CountDownLatch(1);
    new Handler(Looper.getMainLooper()).post(loaded::countDown);
    loaded.await(30, TimeUnit.SECONDS);
  }
}

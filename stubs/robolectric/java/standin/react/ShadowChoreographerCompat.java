/*
 * Stand-in for the display's frame clock as React Native sees it: under Robolectric each vsync advances the clock at
 * once, and React re-posts a frame callback every frame, so a looper never becomes idle. Here a frame callback runs
 * on the main looper one frame (16 ms) later, that is when a run advances the clock.
 */
package standin.react;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.facebook.react.modules.core.ChoreographerCompat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ChoreographerCompat.class)
public class ShadowChoreographerCompat {
  private static final long FRAME_MILLIS = 16;
  private final Handler handler = new Handler(Looper.getMainLooper());

  @Implementation
  protected void postFrameCallback(ChoreographerCompat.FrameCallback callback) {
    postFrameCallbackDelayed(callback, 0);
  }

  @Implementation
  protected void postFrameCallbackDelayed(ChoreographerCompat.FrameCallback callback, long delayMillis) {
    handler.postAtTime(() -> callback.doFrame(System.nanoTime()), callback,
        SystemClock.uptimeMillis() + FRAME_MILLIS + delayMillis);
  }

  @Implementation
  protected void removeFrameCallback(ChoreographerCompat.FrameCallback callback) {
    handler.removeCallbacksAndMessages(callback);
  }
}

/*
 * Stand-in for Yoga's native layout engine: its node and config constructors need a non-zero native handle, so
 * each call hands out a new one; layout itself stays a no-op.
 */
package standin.react;

import com.facebook.yoga.YogaNative;
import java.util.concurrent.atomic.AtomicLong;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(YogaNative.class)
public class ShadowYogaNative {
  private static final AtomicLong handles = new AtomicLong();

  @Implementation
  protected static long jni_YGConfigNewJNI() {
    return handles.incrementAndGet();
  }

  @Implementation
  protected static long jni_YGNodeNewJNI() {
    return handles.incrementAndGet();
  }

  @Implementation
  protected static long jni_YGNodeNewWithConfigJNI(long config) {
    return handles.incrementAndGet();
  }
}

/*
 * Stand-in for SoLoader, which loads React Native's native libraries (Hermes, the bridge, Yoga): there are none for
 * this JVM, so loading succeeds without loading anything (their native methods are no-ops through
 * robolectric.properties' instrumentedPackages).
 */
package standin.react;

import android.content.Context;
import com.facebook.soloader.SoLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {
  @Implementation
  protected static void init(Context context, boolean nativeExopackage) {}

  @Implementation
  protected static boolean loadLibrary(String shortName) {
    return true;
  }
}

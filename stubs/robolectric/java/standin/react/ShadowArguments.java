/*
 * Stand-in for React Native's native maps: a WritableNativeMap keeps its values in C++, which cannot load here, so
 * Arguments.createMap() hands out React Native's own Java map (JavaOnlyMap) instead.
 */
package standin.react;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Arguments.class)
public class ShadowArguments {
  @Implementation
  protected static WritableMap createMap() {
    return new JavaOnlyMap();
  }
}

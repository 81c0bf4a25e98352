/*
 * Stand-in for the JavaScript side of React Native (the JS bundle that Hermes would run), which cannot run on this
 * JVM: every call the native side makes into a JavaScript module (e.g. RCTDeviceEventEmitter.emit, AppRegistry.
 * runApplication) is recorded here instead, so that a run can read what JS would have received.
 */
package standin.react;

import com.facebook.react.bridge.JavaScriptModule;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class JsCalls {
  /** One call into JS: module (interface simple name), method, arguments. */
  public static final class Call {
    public final String module;
    public final String method;
    public final List<Object> args;

    Call(String module, String method, Object[] args) {
      this.module = module;
      this.method = method;
      this.args = args == null ? Collections.emptyList() : Arrays.asList(args);
    }

    @Override
    public String toString() {
      return module + "." + method + args;
    }
  }

  public static final List<Call> calls = Collections.synchronizedList(new ArrayList<>());

  private JsCalls() {}

  @SuppressWarnings("unchecked")
  static <T extends JavaScriptModule> T module(Class<T> jsInterface) {
    return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class) {
            return method.invoke(jsInterface.getSimpleName(), args);
          }
          calls.add(new Call(jsInterface.getSimpleName(), method.getName(), args));
          return null;
        });
  }
}

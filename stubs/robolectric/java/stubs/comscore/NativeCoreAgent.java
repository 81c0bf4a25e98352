package stubs.comscore;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;
import org.objectweb.asm.commons.Method;

/**
 * Stand-in for comscore's native core (libcomScore.so, an Android library that cannot load on this JVM). The
 * library's Java part is the real com.comscore:android-analytics; this Java agent (surefire's -javaagent, built
 * from the test classes) only gives each native method of com.comscore classes a body that records the call
 * ("Class.method [args]", in {@link #calls}) and returns the type's default ("" for a String). Robolectric's
 * instrumentedPackages would do the same but cannot instrument these R8-shrunk classes.
 */
public final class NativeCoreAgent implements ClassFileTransformer {
  public static final List<String> calls = new CopyOnWriteArrayList<>();

  public static void record(String method, Object[] args) {
    calls.add(method + " " + Arrays.deepToString(args));
  }

  public static void premain(String args, Instrumentation instrumentation) {
    instrumentation.addTransformer(new NativeCoreAgent());
  }

  @Override
  public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
    if (name == null || !name.startsWith("com/comscore/")) return null;
    ClassReader reader = new ClassReader(bytes);
    ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
    reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
      @Override
      public MethodVisitor visitMethod(int access, String method, String desc, String signature, String[] exceptions) {
        if ((access & Opcodes.ACC_NATIVE) == 0) return super.visitMethod(access, method, desc, signature, exceptions);
        int plain = access & ~Opcodes.ACC_NATIVE;
        GeneratorAdapter body = new GeneratorAdapter(super.visitMethod(plain, method, desc, signature, exceptions), plain, method, desc);
        body.visitCode();
        body.push(name.substring(name.lastIndexOf('/') + 1) + "." + method);
        body.loadArgArray();
        body.invokeStatic(Type.getType(NativeCoreAgent.class), Method.getMethod("void record(String, Object[])"));
        Type type = Type.getReturnType(desc);
        switch (type.getSort()) {
          case Type.VOID: break;
          case Type.LONG: body.push(0L); break;
          case Type.FLOAT: body.push(0f); break;
          case Type.DOUBLE: body.push(0d); break;
          case Type.ARRAY: case Type.OBJECT: body.push(type.getSort() == Type.OBJECT && type.getClassName().equals("java.lang.String") ? "" : null); break;
          default: body.push(0);
        }
        body.returnValue();
        body.endMethod();
        return null;
      }
    }, 0);
    return writer.toByteArray();
  }
}

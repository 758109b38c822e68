// Stand-in for JPF's virtual machine: not JPF itself. It runs the target on the host JVM from a
// fresh class loader for each run, and hands each call of a class that has a native peer
// (JPF_<class name with . as _>, in the class's package) to that peer.
package gov.nasa.jpf.jvm;

import gov.nasa.jpf.Config;
import gov.nasa.jpf.JPF;
import gov.nasa.jpf.JPFException;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JVM {
  private static final org.objectweb.asm.commons.Method DISPATCH = new org.objectweb.asm.commons.Method(
      "dispatch", "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");
  /** The JVM whose target is running. */
  private static JVM running;

  private final JPF jpf;
  private final SystemState systemState = new SystemState();
  private final ThreadInfo thread = new ThreadInfo();
  private final MJIEnv env = new MJIEnv(this);
  /** The generators of the current path, oldest first. */
  private final List<ChoiceGenerator> path = new ArrayList<ChoiceGenerator>();
  private Instruction lastInstruction;
  /** Calls made in this run, path generators replayed in it, and the call of the path's last. */
  private int calls, replayed, lastPathCall;

  public JVM(JPF jpf) {
    this.jpf = jpf;
  }

  JPF getJPF() {
    return jpf;
  }

  public Config getConfig() {
    return jpf.getConfig();
  }

  public ThreadInfo getCurrentThread() {
    return thread;
  }

  public SystemState getSystemState() {
    return systemState;
  }

  /** The target's call into the class that has a peer. */
  public Instruction getLastInstruction() {
    return lastInstruction;
  }

  public List<ChoiceGenerator> getPath() {
    return path;
  }

  /** Runs the main method of the class under "target" once, along the path's current choices. */
  public void runTarget() {
    calls = 0;
    replayed = 0;
    lastPathCall = path.isEmpty() ? -1 : path.get(path.size() - 1).call;
    systemState.current = null;
    running = this;
    try {
      Class<?> target = new TargetLoader().loadClass(getConfig().getString("target"));
      target.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      throw cause instanceof JPFException ? (JPFException) cause : new JPFException(cause);
    } catch (ReflectiveOperationException e) {
      throw new JPFException(e);
    }
  }

  /** What the rewritten methods call: cls is the class that has a peer. */
  public static Object dispatch(String cls, String method, Object[] args) throws Throwable {
    return running.call(cls, method, args);
  }

  private Object call(String cls, String method, Object[] args) throws Throwable {
    int call = calls++;
    boolean onPath = call <= lastPathCall;
    if (onPath) {
      if (path.get(replayed).call != call) {
        return null; // an earlier run made this call already
      }
      systemState.current = path.get(replayed++);
    }
    // the target's call site: the frame below the method of cls
    StackTraceElement[] stack = new Throwable().getStackTrace();
    int frame = 0;
    while (!stack[frame].getClassName().equals(cls)) {
      frame++;
    }
    StackTraceElement site = stack[frame + 1];
    lastInstruction = new Instruction(site.getFileName() + ":" + site.getLineNumber());

    Method peer = null;
    for (Method m : Class.forName(peerName(cls)).getDeclaredMethods()) {
      if (m.getName().equals(method)) {
        peer = m;
      }
    }
    env.objects.clear();
    Object[] peerArgs = new Object[args.length + 2];
    peerArgs[0] = env;
    peerArgs[1] = 0;
    for (int i = 0; i < args.length; i++) {
      Object arg = args[i];
      if (arg == null) {
        peerArgs[i + 2] = -1;
      } else if (arg instanceof String || arg.getClass().isArray()) {
        peerArgs[i + 2] = env.objects.size();
        env.objects.add(arg);
      } else {
        peerArgs[i + 2] = arg;
      }
    }

    thread.firstStep = onPath;
    env.repeat = false;
    Object result = invoke(peer, peerArgs);
    if (onPath || !env.repeat) {
      return result;
    }
    ChoiceGenerator cg = systemState.next;
    cg.setPreviousChoiceGenerator(systemState.current);
    cg.advance();
    cg.call = call;
    path.add(cg);
    systemState.current = cg;
    thread.firstStep = true;
    return invoke(peer, peerArgs);
  }

  private static Object invoke(Method peer, Object[] args) throws Throwable {
    try {
      return peer.invoke(null, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  private static String peerName(String cls) {
    return cls.substring(0, cls.lastIndexOf('.') + 1) + "JPF_" + cls.replace('.', '_');
  }

  /** Rewrites each method that has a same-named peer method into a call of dispatch. */
  private static byte[] rewrite(byte[] bytes, String cls, Class<?> peer) {
    Set<String> peerMethods = new HashSet<String>();
    for (Method m : peer.getDeclaredMethods()) {
      peerMethods.add(m.getName());
    }
    ClassReader reader = new ClassReader(bytes);
    ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
    reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
      @Override
      public MethodVisitor visitMethod(int access, String name, String desc, String signature,
          String[] exceptions) {
        if (!peerMethods.contains(name)) {
          return super.visitMethod(access, name, desc, signature, exceptions);
        }
        access &= ~Opcodes.ACC_NATIVE;
        GeneratorAdapter code = new GeneratorAdapter(
            super.visitMethod(access, name, desc, signature, exceptions), access, name, desc);
        code.visitCode();
        code.push(cls);
        code.push(name);
        code.loadArgArray();
        code.invokeStatic(Type.getType(JVM.class), DISPATCH);
        Type returnType = Type.getReturnType(desc);
        if (returnType.getSort() == Type.VOID) {
          code.pop();
        } else {
          code.unbox(returnType);
        }
        code.returnValue();
        code.endMethod();
        return null;
      }
    }, 0);
    return writer.toByteArray();
  }

  /**
   * Loads the target's classes itself (all but those of the JDK and of gov.nasa.jpf), and every
   * class that has a peer, rewritten; all other classes come from the parent, so peers keep their
   * static state across runs.
   */
  private static class TargetLoader extends ClassLoader {
    TargetLoader() {
      super(JVM.class.getClassLoader());
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
      synchronized (getClassLoadingLock(name)) {
        Class<?> loaded = findLoadedClass(name);
        if (loaded != null) {
          return loaded;
        }
        String peer = peerName(name);
        boolean hasPeer = getParent().getResource(peer.replace('.', '/') + ".class") != null;
        if (!hasPeer && name.matches("(java|javax|jdk|sun|gov\\.nasa\\.jpf)\\..*")) {
          return super.loadClass(name, resolve);
        }
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
          if (in == null) {
            return super.loadClass(name, resolve);
          }
          byte[] bytes = in.readAllBytes();
          if (hasPeer) {
            bytes = rewrite(bytes, name, Class.forName(peer));
          }
          return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException e) {
          throw new ClassNotFoundException(name, e);
        }
      }
    }
  }
}

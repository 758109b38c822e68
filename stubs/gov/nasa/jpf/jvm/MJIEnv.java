// Stand-in for JPF's native peer environment: not JPF itself.
package gov.nasa.jpf.jvm;

import gov.nasa.jpf.JPF;

import java.util.ArrayList;
import java.util.List;

/** What a peer sees of the VM; String and array arguments reach it as refs into objects. */
public class MJIEnv {
  private final JVM vm;
  final List<Object> objects = new ArrayList<Object>();
  boolean repeat;

  MJIEnv(JVM vm) {
    this.vm = vm;
  }

  public JVM getVM() {
    return vm;
  }

  public JPF getJPF() {
    return vm.getJPF();
  }

  public String getStringObject(int ref) {
    return ref < 0 ? null : (String) objects.get(ref);
  }

  public double[] getDoubleArrayObject(int ref) {
    return ref < 0 ? null : (double[]) objects.get(ref);
  }

  /** The call is made again once the generator given to setNextChoiceGenerator is set up. */
  public void repeatInvocation() {
    repeat = true;
  }

  /** Ignored: the stand-in has no symbolic execution. */
  public void setReturnAttribute(Object attribute) {
  }
}

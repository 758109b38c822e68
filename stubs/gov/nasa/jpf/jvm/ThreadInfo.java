// Stand-in for JPF's thread information: not JPF itself.
package gov.nasa.jpf.jvm;

public class ThreadInfo {
  boolean firstStep;

  /** True when the native call is re-executed after its choice generator was made. */
  public boolean isFirstStepInsn() {
    return firstStep;
  }
}

package gov.nasa.jpf.complexcoverage;

/**
 * Model class called by the program under test. JPF hands each call to the native peer
 * JPF_gov_nasa_jpf_complexcoverage_Debug; the tag names the value in stored test cases.
 */
public class Debug {
  public static native int getInteger(int min, int max, String tag);

  public static native boolean getBoolean(String tag);

  public static native double getDoubleFromSet(double[] set, String tag);

  public static native boolean getSymbolicBoolean(String tag);

  public static native int getSymbolicInteger(int min, int max, String tag);

  public static native double getSymbolicReal(double min, double max, String tag);

  /** Stores the current trace as a test case if condition holds; "" prints it. */
  public static native void storeTraceIf(boolean condition, String file, String comment);

  /** Keeps the shortest trace per call site; they are written when the search ends. */
  public static native void storeMinimalTraceIf(boolean condition, String file, String comment);
}

package gov.nasa.jpf.complexcoverage;

import gov.nasa.jpf.JPF;
import gov.nasa.jpf.JPFListener;

/**
 * Told by the native peer of Debug of each stored trace and of a replayed test case that ran out
 * of values. Listed under jpf.listener, or added with addDebugListener on the peer.
 */
public interface DebugListener extends JPFListener {
  void traceStored(String fileName, String comment);

  void testCaseFinished(JPF jpf, TestCase testCase);
}

package gov.nasa.jpf.complexcoverage;

import gov.nasa.jpf.JPFException;
import gov.nasa.jpf.jvm.ChoiceGenerator;

import java.io.FileWriter;
import java.io.PrintWriter;

/** Writes traces to suite files. */
public class TestSuite {
  /** Writes the trace to the file, appending or not, or to standard output when no name is given. */
  public static void writeTestCaseToSuite(String fileName, String comment, ChoiceGenerator[] trace,
      boolean append) {
    boolean toFile = fileName != null && !fileName.equals("");
    PrintWriter pw = null;
    try {
      pw = toFile ? new PrintWriter(new FileWriter(fileName, append))
          : new PrintWriter(System.out, true);
      TestCase.writeTestCase(pw, comment, trace);
    } catch (Throwable t) {
      throw new JPFException(t);
    } finally {
      // Standard output is left open.
      if (toFile && pw != null) {
        pw.close();
      }
    }
  }
}

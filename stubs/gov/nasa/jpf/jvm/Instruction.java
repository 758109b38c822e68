// Stand-in for JPF's instruction: only the source position of the target's call.
package gov.nasa.jpf.jvm;

public class Instruction {
  private final String filePos;

  Instruction(String filePos) {
    this.filePos = filePos;
  }

  /** "File.java:line". */
  public String getFilePos() {
    return filePos;
  }
}

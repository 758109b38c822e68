// Stand-in for the symbolic extension's path condition generator: not the extension itself. The
// stand-in host never branches on symbolic values, so nothing makes one.
package gov.nasa.jpf.symbc.numeric;

import gov.nasa.jpf.jvm.ChoiceGenerator;

public abstract class PCChoiceGenerator extends ChoiceGenerator {
  public abstract PathCondition getCurrentPC();
}

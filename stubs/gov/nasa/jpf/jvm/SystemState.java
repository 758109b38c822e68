// Stand-in for JPF's system state, holding the generators of the current call: not JPF itself.
package gov.nasa.jpf.jvm;

public class SystemState {
  ChoiceGenerator current;
  ChoiceGenerator next;

  public void setNextChoiceGenerator(ChoiceGenerator cg) {
    next = cg;
  }

  public ChoiceGenerator getChoiceGenerator() {
    return current;
  }
}

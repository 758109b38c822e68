// Stand-in for JPF's integer interval choice generator: not JPF itself.
package gov.nasa.jpf.jvm.choice;

import gov.nasa.jpf.jvm.ChoiceGenerator;

/** Gives min to max, as Integer. */
public class IntIntervalGenerator extends ChoiceGenerator {
  private final int max;
  private long next;

  public IntIntervalGenerator(int min, int max) {
    this.max = max;
    next = min - 1L;
  }

  public Object getNextChoice() {
    return (int) next;
  }

  public boolean hasMoreChoices() {
    return next < max;
  }

  public void advance() {
    next++;
  }
}

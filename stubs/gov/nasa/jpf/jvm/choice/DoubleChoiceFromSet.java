// Stand-in for JPF's choice generator over a set of doubles: not JPF itself.
package gov.nasa.jpf.jvm.choice;

import gov.nasa.jpf.jvm.ChoiceGenerator;

/** Gives each value of the set in order, as Double. */
public class DoubleChoiceFromSet extends ChoiceGenerator {
  private final double[] values;
  private int index = -1;

  public DoubleChoiceFromSet(double[] values) {
    this.values = values;
  }

  public Object getNextChoice() {
    return values[index];
  }

  public boolean hasMoreChoices() {
    return index < values.length - 1;
  }

  public void advance() {
    index++;
  }
}

package gov.nasa.jpf.complexcoverage.choice;

import gov.nasa.jpf.jvm.choice.DoubleChoiceFromSet;

/** Gives each value of the set under the tag of the get call that made it. */
public class TaggedDoubleChoiceFromSet extends DoubleChoiceFromSet {
  private final String varName;

  public TaggedDoubleChoiceFromSet(double[] values, String tag) {
    super(values);
    varName = tag;
  }

  public String getVarName() {
    return varName;
  }
}

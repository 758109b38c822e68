package gov.nasa.jpf.complexcoverage.choice;

import gov.nasa.jpf.jvm.choice.IntIntervalGenerator;

/** Gives 0 (false) then 1 (true), or one recorded value, under the tag of the get call. */
public class TaggedBooleanChoiceGenerator extends IntIntervalGenerator {
  private final String varName;

  public TaggedBooleanChoiceGenerator(String tag) {
    super(0, 1);
    varName = tag;
  }

  public TaggedBooleanChoiceGenerator(String tag, boolean value) {
    super(value ? 1 : 0, value ? 1 : 0);
    varName = tag;
  }

  public String getVarName() {
    return varName;
  }
}

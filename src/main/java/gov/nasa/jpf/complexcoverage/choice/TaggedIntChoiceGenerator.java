package gov.nasa.jpf.complexcoverage.choice;

import gov.nasa.jpf.jvm.choice.IntIntervalGenerator;

/** Gives min to max, or one recorded value, under the tag of the get call that made it. */
public class TaggedIntChoiceGenerator extends IntIntervalGenerator {
  private final String varName;

  public TaggedIntChoiceGenerator(int min, int max, String tag) {
    super(min, max);
    varName = tag;
  }

  public TaggedIntChoiceGenerator(int value, String tag) {
    this(value, value, tag);
  }

  public String getVarName() {
    return varName;
  }
}

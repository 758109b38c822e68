// Stand-in for JPF's choice generator base class: not JPF itself.
package gov.nasa.jpf.jvm;

/** A point of the path with one or more choices; advance() moves to the next (first) one. */
public abstract class ChoiceGenerator {
  private ChoiceGenerator previous;
  /** The number of the call of the run that made this generator (kept by JVM). */
  int call;

  public abstract Object getNextChoice();

  public abstract boolean hasMoreChoices();

  public abstract void advance();

  public ChoiceGenerator getPreviousChoiceGenerator() {
    return previous;
  }

  public void setPreviousChoiceGenerator(ChoiceGenerator previous) {
    this.previous = previous;
  }
}

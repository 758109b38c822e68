// Stand-in for the symbolic extension's expression type: not the extension itself.
package gov.nasa.jpf.symbc.numeric;

/** A named symbolic value. */
public abstract class Expression {
  private final String name;

  protected Expression(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}

// Stand-in for the symbolic extension's real variable: not the extension itself. Nothing solves
// it here, so its solution stays at the unsolved value, below every range.
package gov.nasa.jpf.symbc.numeric;

public class SymbolicReal extends Expression {
  public double _min;
  public double _max;
  public double solution = Double.NEGATIVE_INFINITY;

  public SymbolicReal(String name, double min, double max) {
    super(name);
    _min = min;
    _max = max;
  }
}

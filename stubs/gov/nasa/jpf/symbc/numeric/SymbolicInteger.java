// Stand-in for the symbolic extension's integer variable: not the extension itself. Nothing
// solves it here, so its solution stays at the unsolved value, below every range.
package gov.nasa.jpf.symbc.numeric;

public class SymbolicInteger extends Expression {
  public int _min;
  public int _max;
  public int solution = Integer.MIN_VALUE;

  public SymbolicInteger(String name, int min, int max) {
    super(name);
    _min = min;
    _max = max;
  }

  public int solution() {
    return solution;
  }
}

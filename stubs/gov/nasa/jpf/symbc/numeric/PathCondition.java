// Stand-in for the symbolic extension's path condition: not the extension itself. The stand-in
// host makes none.
package gov.nasa.jpf.symbc.numeric;

public abstract class PathCondition {
  /** Gives the condition's symbolic variables their solutions. */
  public abstract void solve();
}

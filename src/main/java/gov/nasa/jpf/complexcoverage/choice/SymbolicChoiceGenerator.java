package gov.nasa.jpf.complexcoverage.choice;

import gov.nasa.jpf.jvm.ChoiceGenerator;
import gov.nasa.jpf.symbc.numeric.Expression;

/** One choice: the symbolic variable made by a symbolic get call, and the type it stands for. */
public class SymbolicChoiceGenerator extends ChoiceGenerator {
  private final Expression symVar;
  private final Class type;
  private boolean done;

  public SymbolicChoiceGenerator(Expression symVar, Class type) {
    this.symVar = symVar;
    this.type = type;
  }

  public Expression getSymVar() {
    return symVar;
  }

  public Class getSymVarType() {
    return type;
  }

  public Object getNextChoice() {
    return symVar;
  }

  public boolean hasMoreChoices() {
    return !done;
  }

  public void advance() {
    done = true;
  }
}

// Stand-in for JPF's search, a plain depth-first search by re-execution: not JPF itself.
package gov.nasa.jpf.search;

import gov.nasa.jpf.jvm.ChoiceGenerator;
import gov.nasa.jpf.jvm.JVM;

import java.util.List;

public class Search {
  private final JVM vm;

  public Search(JVM vm) {
    this.vm = vm;
  }

  /**
   * Runs the target, drops the trailing generators of the path that have no more choices,
   * advances the last one and runs again, until the path is empty.
   */
  public void search() {
    List<ChoiceGenerator> path = vm.getPath();
    do {
      vm.runTarget();
      while (!path.isEmpty() && !path.get(path.size() - 1).hasMoreChoices()) {
        path.remove(path.size() - 1);
      }
      if (!path.isEmpty()) {
        path.get(path.size() - 1).advance();
      }
    } while (!path.isEmpty());
  }
}

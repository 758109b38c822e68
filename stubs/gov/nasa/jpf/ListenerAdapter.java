// Stand-in for JPF's listener base class, with the one event this project uses: not JPF itself.
package gov.nasa.jpf;

import gov.nasa.jpf.search.Search;

public class ListenerAdapter implements JPFListener {
  /** Called once when the search has ended. */
  public void searchFinished(Search search) {
  }
}

package gov.nasa.jpf.complexcoverage;

import gov.nasa.jpf.ListenerAdapter;
import gov.nasa.jpf.search.Search;

/** Writes the traces kept by Debug.storeMinimalTraceIf when the search ends. */
public class MinimalTraceListener extends ListenerAdapter {
  @Override
  public void searchFinished(Search search) {
    JPF_gov_nasa_jpf_complexcoverage_Debug.writeTraces();
  }
}

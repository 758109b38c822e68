// Stand-in for JPF's object array utility: not JPF itself.
package gov.nasa.jpf.util;

import java.util.Arrays;
import java.util.Iterator;

public class ObjArray<T> implements Iterable<T> {
  private final Object[] data;

  public ObjArray(int size) {
    data = new Object[size];
  }

  public void set(int index, T value) {
    data[index] = value;
  }

  @SuppressWarnings("unchecked")
  public Iterator<T> iterator() {
    return Arrays.asList((T[]) data).iterator();
  }
}

// Stand-in for JPF's listener marker type: not JPF itself.
package gov.nasa.jpf;

public interface JPFListener {
}

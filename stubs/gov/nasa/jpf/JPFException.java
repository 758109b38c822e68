// Stand-in for JPF's exception type: not JPF itself.
package gov.nasa.jpf;

public class JPFException extends RuntimeException {
  public JPFException(String message) {
    super(message);
  }

  public JPFException(Throwable cause) {
    super(cause);
  }
}

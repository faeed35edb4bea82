// Stand-in for the host: JDOMException, XML that cannot be read into a JDOM tree.
package org.jdom;

public class JDOMException extends Exception {
  public JDOMException(String message, Throwable cause) {
    super(message, cause);
  }
}

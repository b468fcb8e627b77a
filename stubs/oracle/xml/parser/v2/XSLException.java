/*
 * Stand-in for the XML parser's XPath error.
 */
package oracle.xml.parser.v2;

public class XSLException extends Exception {
  private static final long serialVersionUID = 1L;

  public XSLException(String message, Throwable cause) {
    super(message, cause);
  }
}

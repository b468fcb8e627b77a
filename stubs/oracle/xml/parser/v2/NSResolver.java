/*
 * Stand-in for the XML parser's namespace resolver used by XPath selections.
 */
package oracle.xml.parser.v2;

public interface NSResolver {
  String resolveNamespacePrefix(String prefix);
}

/*
 * Stand-in for the XML parser's document: a JDK DOM document with XPath selections.
 */
package oracle.xml.parser.v2;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLDocument implements NSResolver {
  private final Document document;

  XMLDocument(Document document) {
    this.document = document;
  }

  public NodeList getElementsByTagName(String name) {
    return document.getElementsByTagName(name);
  }

  /** Prefixes resolve to the namespaces declared on the root element. */
  public String resolveNamespacePrefix(String prefix) {
    String uri = document.getDocumentElement().lookupNamespaceURI(prefix);
    return uri == null ? "" : uri;
  }

  private XPath xpath(NSResolver resolver) {
    XPath xpath = XPathFactory.newInstance().newXPath();
    if (resolver != null)
      xpath.setNamespaceContext(new NamespaceContext() {
        public String getNamespaceURI(String prefix) {
          return resolver.resolveNamespacePrefix(prefix);
        }

        public String getPrefix(String uri) {
          return null;
        }

        public Iterator<String> getPrefixes(String uri) {
          return null;
        }
      });
    return xpath;
  }

  public NodeList selectNodes(String expression, NSResolver resolver) throws XSLException {
    try {
      return (NodeList) xpath(resolver).evaluate(expression, document, XPathConstants.NODESET);
    } catch (XPathExpressionException e) {
      throw new XSLException(expression, e);
    }
  }

  public Node selectSingleNode(String expression) throws XSLException {
    try {
      return (Node) xpath(this).evaluate(expression, document, XPathConstants.NODE);
    } catch (XPathExpressionException e) {
      throw new XSLException(expression, e);
    }
  }
}

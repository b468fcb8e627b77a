/*
 * Stand-in for the XML parser's DOM parser: the JDK's namespace-aware DOM parser; with
 * setPreserveWhitespace(false) whitespace-only text is dropped.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParser {
  private EntityResolver resolver;
  private boolean preserveWhitespace = true;
  private XMLDocument document;

  public void setEntityResolver(EntityResolver resolver) {
    this.resolver = resolver;
  }

  /** Only non-validating parsing is offered. */
  public void setValidationMode(int mode) {
  }

  public void setPreserveWhitespace(boolean preserve) {
    preserveWhitespace = preserve;
  }

  public void parse(Reader reader) throws IOException, SAXException {
    parse(new InputSource(reader));
  }

  public void parse(URL url) throws IOException, SAXException {
    try (InputStream in = url.openStream()) {
      InputSource source = new InputSource(in);
      source.setSystemId(url.toString());
      parse(source);
    }
  }

  private void parse(InputSource source) throws IOException, SAXException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      if (resolver != null)
        builder.setEntityResolver(resolver);
      Document doc = builder.parse(source);
      if (!preserveWhitespace)
        dropWhitespace(doc);
      document = new XMLDocument(doc);
    } catch (ParserConfigurationException e) {
      throw new SAXException(e);
    }
  }

  private static void dropWhitespace(Node node) {
    Node child = node.getFirstChild();
    while (child != null) {
      Node next = child.getNextSibling();
      if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty())
        node.removeChild(child);
      else
        dropWhitespace(child);
      child = next;
    }
  }

  public XMLDocument getDocument() {
    return document;
  }
}

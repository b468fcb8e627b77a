/*
 * Turns a batch XML file into the argument arrays that GeoRasterBatchCommand takes. Validation
 * against the schemas comes first and throws on an invalid file. The DOM parse then leaves entity
 * references unexpanded and resolves external entities through MyResolver. Every array starts with
 * exactly three entries, source, format and target, even when a tag is missing.
 */
package oracle.spatial.georaster.tools.etl.utilities;

import java.io.File;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a batch description file, as the script editor writes it:
 * <Batch><Command><Source/><Format/><Target/><CreationOptionList><NAME>value</NAME>…</CreationOptionList></Command>…</Batch>.
 * parse gives one String[] per command: source, format, target, then "-co" "NAME=value" pairs
 * for the creation options that have a value. With schema files, the file is first validated
 * against them.
 */
public class DescriptionFileHandler {
  private final String[] schemaFiles;
  private final String descriptionFile;

  public DescriptionFileHandler(String[] schemaFiles, String descriptionFile) {
    this.schemaFiles = schemaFiles;
    this.descriptionFile = descriptionFile;
  }

  public Vector<String[]> parse() throws Exception {
    File file = new File(descriptionFile);
    // A null or empty schema list skips validation altogether.
    if (schemaFiles != null && schemaFiles.length > 0) {
      StreamSource[] sources = new StreamSource[schemaFiles.length];
      for (int i = 0; i < sources.length; i++)
        sources[i] = new StreamSource(new File(schemaFiles[i]));
      SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(sources).newValidator()
          .validate(new StreamSource(file));
    }
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setExpandEntityReferences(false);
    javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
    builder.setEntityResolver(new MyResolver());
    Document doc = builder.parse(file);
    Vector<String[]> commands = new Vector<String[]>();
    NodeList list = doc.getElementsByTagName("Command");
    for (int i = 0; i < list.getLength(); i++) {
      Element command = (Element) list.item(i);
      Vector<String> args = new Vector<String>();
      args.add(text(command, "Source"));
      args.add(text(command, "Format"));
      args.add(text(command, "Target"));
      NodeList options = command.getElementsByTagName("CreationOptionList");
      // Only the first CreationOptionList is read. Its text and comment children fail the element
      // check, and an element with blank text adds no pair. For example,
      // <BLOCKXSIZE>64</BLOCKXSIZE> adds "-co" and "BLOCKXSIZE=64".
      if (options.getLength() > 0)
        for (Node o = options.item(0).getFirstChild(); o != null; o = o.getNextSibling()) {
          String value = o.getTextContent().trim();
          if (o.getNodeType() == Node.ELEMENT_NODE && !value.isEmpty()) {
            args.add("-co");
            args.add(o.getNodeName() + "=" + value);
          }
        }
      commands.add(args.toArray(new String[0]));
    }
    return commands;
  }

  private static String text(Element command, String tag) {
    NodeList nodes = command.getElementsByTagName(tag);
    // getElementsByTagName searches all descendants, so the first match anywhere under the command
    // wins. A missing tag gives an empty string, not null, and surrounding whitespace is trimmed.
    return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
  }
}

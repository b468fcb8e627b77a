package oracle.spatial.georaster.tools.etl.utilities;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves every external entity (a DTD, for one) to an empty document, so that parsing a batch
 * or option list fetches nothing over a network.
 */
public class MyResolver implements EntityResolver {
  public InputSource resolveEntity(String publicId, String systemId) {
    return new InputSource(new StringReader(""));
  }
}

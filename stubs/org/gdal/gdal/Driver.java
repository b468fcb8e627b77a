/*
 * Stand-in for GDAL's driver: its names, metadata (with the creation options it honours) and
 * CreateCopy. The subclasses open and write datasets.
 */
package org.gdal.gdal;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public abstract class Driver {
  private final String shortName;
  private final String longName;
  private final String creationOptions;

  Driver(String shortName, String longName, String creationOptions) {
    this.shortName = shortName;
    this.longName = longName;
    this.creationOptions = "<CreationOptionList>" + creationOptions + "</CreationOptionList>";
  }

  public String getShortName() {
    return shortName;
  }

  public Hashtable<String, String> GetMetadata_Dict() {
    Hashtable<String, String> h = new Hashtable<String, String>();
    h.put("DMD_LONGNAME", longName);
    h.put("DCAP_CREATECOPY", "YES");
    h.put("DMD_CREATIONOPTIONLIST", creationOptions);
    return h;
  }

  public String GetMetadataItem(String key) {
    return GetMetadata_Dict().get(key);
  }

  /** The dataset named, or null when this driver doesn't handle that name. */
  abstract Dataset open(String name) throws Exception;

  abstract Dataset createCopy(String name, Dataset source, Map<String, String> options,
      ProgressCallback callback) throws Exception;

  /** Copies the source into a new dataset; options are "NAME=VALUE" texts. Null on failure. */
  public Dataset CreateCopy(String name, Dataset source, int strict, Vector<String> options,
      ProgressCallback callback) {
    Map<String, String> map = new HashMap<String, String>();
    if (options != null)
      for (String o : options) {
        int eq = o.indexOf('=');
        if (eq > 0)
          map.put(o.substring(0, eq).trim().toUpperCase(), o.substring(eq + 1).trim());
      }
    try {
      return createCopy(name, source, map, callback != null ? callback : new ProgressCallback());
    } catch (Exception e) {
      gdal.Error(e.getMessage() != null ? e.getMessage() : e.toString());
      return null;
    }
  }
}

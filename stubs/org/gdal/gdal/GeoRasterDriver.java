/*
 * Part of the GDAL stand-in: the GEORASTER driver, which reads and writes rasters stored in the
 * database stand-in. Its creation options are the ones it honours.
 */
package org.gdal.gdal;

import java.util.Map;

class GeoRasterDriver extends Driver {
  GeoRasterDriver() {
    super("GEORASTER", "Raster objects in a database",
        "<Option name='BLOCKXSIZE' type='int'/><Option name='BLOCKYSIZE' type='int'/>"
            + "<Option name='BLOCKBSIZE' type='int'/>"
            + "<Option name='BLOCKING' type='string-select'><Value>TRUE</Value><Value>FALSE</Value>"
            + "<Value>OPTIMALPADDING</Value></Option><Option name='INSERT' type='string'/>");
  }

  @Override
  Dataset open(String name) throws Exception {
    if (!name.toLowerCase().startsWith("geor:"))
      return null;
    throw new UnsupportedOperationException("reading stored rasters");
  }

  @Override
  Dataset createCopy(String name, Dataset source, Map<String, String> options, ProgressCallback callback)
      throws Exception {
    throw new UnsupportedOperationException("writing stored rasters");
  }
}

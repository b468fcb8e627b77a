/*
 * Stand-in for GDAL's dataset: the cells held as a java.awt.image.Raster, with the
 * georeference (the six GDAL geotransform numbers, or none) and the subdatasets.
 */
package org.gdal.gdal;

import java.awt.image.Raster;
import java.util.Vector;

public class Dataset {
  Raster raster;
  final double[] geoTransform;
  final Vector<String> subdatasets = new Vector<String>();

  Dataset(Raster raster, double[] geoTransform) {
    this.raster = raster;
    this.geoTransform = geoTransform;
  }

  /** Domain "SUBDATASETS": SUBDATASET_n_NAME=… and SUBDATASET_n_DESC=… pairs. */
  public Vector<String> GetMetadata_List(String domain) {
    return "SUBDATASETS".equalsIgnoreCase(domain) ? new Vector<String>(subdatasets) : new Vector<String>();
  }

  public void delete() {
    raster = null;
  }
}

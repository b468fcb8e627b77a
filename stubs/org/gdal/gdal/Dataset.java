/*
 * Stand-in for GDAL's dataset: the cells held as a java.awt.image.Raster, with the
 * georeference (the six GDAL geotransform numbers, or none) and the subdatasets.
 */
package org.gdal.gdal;

import java.awt.image.Raster;
import java.util.Vector;

public class Dataset {
  final String description;
  final Driver driver;
  Raster raster;
  final double[] geoTransform;
  final Vector<String> subdatasets = new Vector<String>();

  Dataset(String description, Driver driver, Raster raster, double[] geoTransform) {
    this.description = description;
    this.driver = driver;
    this.raster = raster;
    this.geoTransform = geoTransform;
  }

  public String GetDescription() {
    return description;
  }

  public Driver GetDriver() {
    return driver;
  }

  public int getRasterXSize() {
    return raster.getWidth();
  }

  public int getRasterYSize() {
    return raster.getHeight();
  }

  public int getRasterCount() {
    return raster.getNumBands();
  }

  /** Domain "SUBDATASETS": SUBDATASET_n_NAME=… and SUBDATASET_n_DESC=… pairs. */
  public Vector<String> GetMetadata_List(String domain) {
    return "SUBDATASETS".equalsIgnoreCase(domain) ? new Vector<String>(subdatasets) : new Vector<String>();
  }

  /** Fills the six numbers; false when the dataset has no georeference. */
  public boolean GetGeoTransform(double[] transform) {
    if (geoTransform == null)
      return false;
    System.arraycopy(geoTransform, 0, transform, 0, 6);
    return true;
  }

  public void delete() {
    raster = null;
  }
}

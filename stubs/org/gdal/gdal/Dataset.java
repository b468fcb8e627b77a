/*
 * Stand-in for GDAL's dataset: a raster held as a java.awt.image.BufferedImage, with its
 * georeference (the six GDAL geotransform numbers, or none) and its subdatasets.
 */
package org.gdal.gdal;

import java.awt.image.BufferedImage;
import java.util.Vector;

public class Dataset {
  final String description;
  final Driver driver;
  BufferedImage image;
  double[] geoTransform;
  final Vector<String> subdatasets = new Vector<String>();

  Dataset(String description, Driver driver, BufferedImage image, double[] geoTransform) {
    this.description = description;
    this.driver = driver;
    this.image = image;
    this.geoTransform = geoTransform;
  }

  public String GetDescription() {
    return description;
  }

  public Driver GetDriver() {
    return driver;
  }

  public int getRasterXSize() {
    return image.getWidth();
  }

  public int getRasterYSize() {
    return image.getHeight();
  }

  public int getRasterCount() {
    return image.getRaster().getNumBands();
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
    image = null;
  }
}

/*
 * Stand-in for GDAL's Java binding (its native library and raster database driver can't be had
 * here): the driver registry and dataset opening. File formats go through javax.imageio
 * (ImageIODriver); the GEORASTER driver through the raster storage stand-in (GeoRasterDriver).
 */
package org.gdal.gdal;

import java.util.ArrayList;
import java.util.List;

public class gdal {
  private static final List<Driver> drivers = new ArrayList<Driver>();
  private static String lastError = "";

  public static synchronized void AllRegister() {
    if (!drivers.isEmpty())
      return;
    drivers.add(new ImageIODriver("GTiff", "GeoTIFF", "tiff", "tif",
        "<Option name='COMPRESS' type='string-select'><Value>NONE</Value><Value>LZW</Value>"
            + "<Value>DEFLATE</Value><Value>PACKBITS</Value></Option>"));
    drivers.add(new ImageIODriver("PNG", "Portable Network Graphics", "png", "png", ""));
    drivers.add(new ImageIODriver("JPEG", "JPEG JFIF", "jpeg", "jpg",
        "<Option name='QUALITY' type='int' description='1-100'/>"));
    drivers.add(new ImageIODriver("BMP", "MS Windows Device Independent Bitmap", "bmp", "bmp", ""));
    drivers.add(new ImageIODriver("GIF", "Graphics Interchange Format", "gif", "gif", ""));
    drivers.add(new GeoRasterDriver());
  }

  public static synchronized void GDALDestroyDriverManager() {
    drivers.clear();
  }

  public static synchronized int GetDriverCount() {
    return drivers.size();
  }

  public static synchronized Driver GetDriver(int index) {
    return drivers.get(index);
  }

  public static synchronized Driver GetDriverByName(String name) {
    for (Driver d : drivers)
      if (d.getShortName().equalsIgnoreCase(name))
        return d;
    return null;
  }

  /** The dataset of the first driver that can open the name, or null (see GetLastErrorMsg). */
  public static Dataset Open(String name, int access) {
    List<Driver> list;
    synchronized (gdal.class) {
      list = new ArrayList<Driver>(drivers);
    }
    lastError = "";
    for (Driver d : list) {
      try {
        Dataset ds = d.open(name);
        if (ds != null)
          return ds;
      } catch (Exception e) {
        Error(name + ": " + e.getMessage());
        return null;
      }
    }
    Error(name + " is not recognized as a supported file format.");
    return null;
  }

  public static Dataset OpenShared(String name, int access) {
    return Open(name, access);
  }

  static void Error(String message) {
    lastError = message;
  }

  public static String GetLastErrorMsg() {
    return lastError;
  }

  public static void PushErrorHandler() {
  }

  public static void PopErrorHandler() {
  }
}

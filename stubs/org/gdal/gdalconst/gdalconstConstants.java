/*
 * Stand-in for GDAL's Java constants (the binding's native library can't be had here).
 */
package org.gdal.gdalconst;

public class gdalconstConstants {
  public static final int GA_ReadOnly = 0;
  public static final int GA_Update = 1;
}

/*
 * Stand-in for GDAL's progress callback: run gets the share done (0..1); returning 0 stops.
 */
package org.gdal.gdal;

public class ProgressCallback {
  public int run(double complete, String message) {
    return 1;
  }
}

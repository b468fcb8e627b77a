/*
 * Stand-in for the raster API's checked exception.
 */
package oracle.spatial.georaster;

public class GeoRasterException extends Exception {
  private static final long serialVersionUID = 1L;

  public GeoRasterException(String message) {
    super(message);
  }
}

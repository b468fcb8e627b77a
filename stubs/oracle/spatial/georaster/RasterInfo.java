/*
 * Stand-in for the raster API's RasterInfo: the sizes of a stored raster's dimensions.
 */
package oracle.spatial.georaster;

public class RasterInfo {
  private final long[] sizes;

  RasterInfo(long rows, long columns, long bands) {
    sizes = new long[] { rows, columns, bands };
  }

  /** Dimension 0 rows, 1 columns, 2 bands. */
  public Long getDimensionSize(int dimension) {
    return Long.valueOf(sizes[dimension]);
  }
}

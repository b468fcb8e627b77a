/*
 * Stand-in for the raster API's JGeoRaster: a raster object read through the raster storage.
 */
package oracle.spatial.georaster;

import java.sql.SQLException;

import oracle.sql.STRUCT;

public class JGeoRaster {
  private final STRUCT georaster;

  public JGeoRaster(STRUCT georaster) {
    this.georaster = georaster;
  }

  public STRUCT getGeoRasterObject() {
    return georaster;
  }

  /** The metadata, or null for an empty object. */
  public JGeoRasterMeta getMetadataObject() {
    try {
      RasterStore.Meta m = RasterStore.meta(georaster);
      return m == null ? null : new JGeoRasterMeta(m);
    } catch (SQLException | IllegalArgumentException e) {
      return null;
    }
  }
}

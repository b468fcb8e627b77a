/*
 * Stand-in for the raster API's image of a stored raster (or of a virtual mosaic): the cells of
 * a window at a pyramid level and the bitmap masks, read through the raster storage.
 */
package oracle.spatial.georaster.image;

import java.awt.Rectangle;
import java.awt.image.WritableRaster;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.spatial.georaster.GeoRasterException;
import oracle.spatial.georaster.JGeoRaster;
import oracle.spatial.georaster.JGeoRasterMeta;
import oracle.spatial.georaster.JGeoRasterVM;
import oracle.spatial.georaster.RasterStore;
import oracle.spatial.georaster.util.MosaicParameters;

public class GeoRasterImage {
  private final JGeoRaster raster;
  private final JGeoRasterVM mosaic;
  private final RasterStore.Meta meta;

  public GeoRasterImage(JGeoRaster raster) throws GeoRasterException {
    this.raster = raster;
    this.mosaic = null;
    JGeoRasterMeta m = raster.getMetadataObject();
    if (m == null)
      throw new GeoRasterException("The raster object is empty");
    meta = m.getMeta();
  }

  public GeoRasterImage(JGeoRasterVM mosaic, MosaicParameters parameters) throws GeoRasterException {
    this.raster = null;
    this.mosaic = mosaic;
    meta = mosaic.getMetadataObject().getMeta();
  }

  public RasterStore.Meta getMeta() {
    return meta;
  }

  /** The highest pyramid level: the last at which the longer side keeps 64 cells or more. */
  public int getMaxLevel() {
    int level = 0;
    while ((Math.max(meta.rows, meta.columns) >> (level + 1)) >= 64)
      level++;
    return level;
  }

  /** The cells of a window given in the cells of that pyramid level (level n: reduced by 2^n). */
  public WritableRaster getCells(int level, Rectangle window) throws GeoRasterException {
    try {
      if (mosaic != null)
        return mosaic.getCells(level, window);
      Connection conn = raster.getGeoRasterObject().getJavaSqlConnection();
      return RasterStore.read(conn, raster.getGeoRasterObject(), level, window, null);
    } catch (SQLException e) {
      throw new GeoRasterException(e.getMessage());
    }
  }

  /** A layer's bitmap mask at level 0 (one byte 0/1 per cell), or null. */
  public byte[] getMask(int layer) throws GeoRasterException {
    if (mosaic != null)
      return null;
    try {
      return RasterStore.readMask(raster.getGeoRasterObject().getJavaSqlConnection(), raster.getGeoRasterObject(), layer);
    } catch (SQLException e) {
      throw new GeoRasterException(e.getMessage());
    }
  }
}

/*
 * Stand-in for the raster API's metadata object, read from the raster storage's metadata XML.
 */
package oracle.spatial.georaster;

public class JGeoRasterMeta {
  private final RasterStore.Meta meta;

  public JGeoRasterMeta(RasterStore.Meta meta) {
    this.meta = meta;
  }

  public RasterStore.Meta getMeta() {
    return meta;
  }

  public RasterInfo getRasterInfo() {
    return new RasterInfo(meta.rows, meta.columns, meta.bands);
  }

  /** Layers count from 1: layer n is band n-1. */
  public boolean hasBitmapMask(long layer) {
    return meta.masks.contains(Integer.valueOf((int) layer));
  }

  /** Name and value rows for showing. */
  public Object[][] display() {
    String world = "none";
    if (meta.worldFile != null) {
      world = "";
      for (double v : meta.worldFile)
        world += (world.isEmpty() ? "" : " ") + v;
    }
    return new Object[][] { { "Rows", meta.rows }, { "Columns", meta.columns }, { "Bands", meta.bands },
        { "Cell depth", meta.cellDepth },
        { "Blocking (rows x columns x bands)", meta.rowBlockSize + " x " + meta.columnBlockSize + " x " + meta.bandBlockSize },
        { "Georeference (world file)", world }, { "Bitmap mask layers", meta.masks.isEmpty() ? "none" : meta.masks.toString() } };
  }
}

/*
 * Stand-in for the raster API's virtual mosaic: the rasters of the named tables and columns
 * placed by their georeference into one image over their joint extent (see RasterStore).
 */
package oracle.spatial.georaster;

import java.awt.Rectangle;
import java.awt.image.WritableRaster;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.spatial.georaster.util.MosaicParameters;

public class JGeoRasterVM {
  private Connection connection;
  private final String[] tables, columns, conditions;
  private final String srid;
  private final MosaicParameters parameters;
  private final double[] resolutions;
  private final String unit;

  public JGeoRasterVM(Connection connection, String[] tables, String[] columns, String[] conditions, String srid,
      MosaicParameters parameters, double[] resolutions, String unit) throws SQLException {
    this.connection = connection;
    this.tables = tables;
    this.columns = columns;
    this.conditions = conditions;
    this.srid = srid;
    this.parameters = parameters;
    this.resolutions = resolutions;
    this.unit = unit;
  }

  public void setConnection(Connection connection) {
    this.connection = connection;
  }

  public void refresh() {
  }

  public String getSrid() {
    return srid;
  }

  public double getExtent(int i) {
    return 0;
  }

  public double getResolutionRange(int i) {
    return 0;
  }

  public JGeoRasterMeta getMetadataObject() {
    return null;
  }

  public MosaicParameters getMosaicParameters() {
    return parameters;
  }

  public WritableRaster getCells(int level, Rectangle window) throws SQLException {
    return null;
  }
}

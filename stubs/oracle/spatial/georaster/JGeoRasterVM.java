/*
 * Stand-in for the raster API's virtual mosaic: every raster of the named tables and columns
 * (read through RasterStore) placed by its georeference (world file; none: cell coordinates)
 * into one image over their joint extent, at the output resolution (in the unit given: foot,
 * yard, meter, kilometre as meters; degree as model units), or else the finest of the rasters'.
 * Each output cell is the cells' value at its centre, resampled by the resampling method (NN,
 * BILINEAR, BIQUADRATIC, CUBIC: interpolation kernels; AVERAGE4, AVERAGE16: the mean of the 2x2,
 * 4x4 cells around it; a point within the resampling tolerance, in cells, of a cell centre takes
 * that cell). Where rasters overlap, the common point rule picks: START/END the first/last raster
 * listed, OLDEST/LATEST the lowest/highest raster id, CTC the raster whose centre is closest,
 * HIGH/LOW/AVERAGE the highest/lowest/mean value. Cells of 0 in every band are NODATA and left
 * out unless NODATA values are used. With fill gaps, a point no raster covers takes the nearest
 * cell of the nearest raster. Colour balance: LINEARSTRETCHING maps each raster's band minimum
 * and maximum to the given minimum and maximum; NORMALIZATION gives each raster's bands the
 * given mean and standard deviation.
 */
package oracle.spatial.georaster;

import java.awt.Rectangle;
import java.awt.image.BandedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.spatial.georaster.util.MosaicParameters;
import oracle.sql.STRUCT;

public class JGeoRasterVM {
  private Connection connection;
  private final String[] tables, columns, conditions;
  private final String srid;
  private final MosaicParameters parameters;
  private final double[] resolutions;
  private final String unit;
  private final List<Part> parts = new ArrayList<Part>();
  private double minX, minY, maxX, maxY, resX, resY, finest, coarsest;
  private RasterStore.Meta meta;

  /** One raster of the mosaic: its object, geotransform, cells and band statistics. */
  private static class Part {
    STRUCT georaster;
    RasterStore.Meta meta;
    double[] t;
    long id;
    Raster cells;
    double[] min, max, mean, sd;
  }

  public JGeoRasterVM(Connection connection, String[] tables, String[] columns, String[] conditions, String srid,
      MosaicParameters parameters, double[] resolutions, String unit) throws SQLException {
    this.connection = connection;
    this.tables = tables;
    this.columns = columns;
    this.conditions = conditions;
    this.srid = srid;
    this.parameters = parameters == null ? new MosaicParameters() : parameters;
    this.resolutions = resolutions;
    this.unit = unit;
    load();
  }

  public void setConnection(Connection connection) {
    this.connection = connection;
  }

  /** Reads the rasters again through the current connection. */
  public void refresh() {
    try {
      load();
    } catch (SQLException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  private void load() throws SQLException {
    parts.clear();
    for (int i = 0; i < tables.length; i++) {
      String column = columns[Math.min(i, columns.length - 1)].trim();
      String sql = "select T." + column + " from " + tables[i].trim() + " T"
          + (conditions != null && conditions[i] != null ? " where " + conditions[i] : "") + " order by T." + column + ".rasterid";
      try (PreparedStatement ps = connection.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          Part p = new Part();
          p.georaster = (STRUCT) rs.getObject(1);
          p.meta = p.georaster == null ? null : RasterStore.meta(p.georaster);
          if (p.meta == null)
            continue;
          p.t = RasterStore.toGeoTransform(p.meta.worldFile != null ? p.meta.worldFile : new double[] { 1, 0, 0, -1, 0.5, -0.5 });
          p.id = ((BigDecimal) p.georaster.getAttributes()[3]).longValue();
          parts.add(p);
        }
      }
    }
    if (parts.isEmpty())
      throw new SQLException("No raster in " + String.join(",", tables));
    minX = minY = finest = Double.MAX_VALUE;
    maxX = maxY = coarsest = -Double.MAX_VALUE;
    int bands = 0;
    for (Part p : parts) {
      for (int[] corner : new int[][] { { 0, 0 }, { p.meta.columns, 0 }, { 0, p.meta.rows }, { p.meta.columns, p.meta.rows } }) {
        double x = p.t[0] + corner[0] * p.t[1] + corner[1] * p.t[2], y = p.t[3] + corner[0] * p.t[4] + corner[1] * p.t[5];
        minX = Math.min(minX, x);
        maxX = Math.max(maxX, x);
        minY = Math.min(minY, y);
        maxY = Math.max(maxY, y);
      }
      double size = Math.min(Math.abs(p.t[1]), Math.abs(p.t[5]));
      finest = Math.min(finest, size);
      coarsest = Math.max(coarsest, Math.max(Math.abs(p.t[1]), Math.abs(p.t[5])));
      bands = Math.max(bands, p.meta.bands);
      p.cells = RasterStore.read(connection, p.georaster, 0, null, null);
      statistics(p);
    }
    double factor = unit == null ? 1 : unit.equals("foot") ? 0.3048 : unit.equals("yard") ? 0.9144
        : unit.equals("kilometre") ? 1000 : 1;
    resX = resolutions != null ? resolutions[0] * factor : finest;
    resY = resolutions != null ? resolutions[1] * factor : finest;
    meta = new RasterStore.Meta();
    meta.columns = Math.max(1, (int) Math.ceil((maxX - minX) / resX - 1e-9));
    meta.rows = Math.max(1, (int) Math.ceil((maxY - minY) / resY - 1e-9));
    meta.bands = bands;
    meta.cellDepth = parts.get(0).meta.cellDepth;
    meta.rowBlockSize = meta.rows;
    meta.columnBlockSize = meta.columns;
    meta.bandBlockSize = bands;
    meta.worldFile = RasterStore.toWorldFile(new double[] { minX, resX, 0, maxY, 0, -resY });
  }

  private static void statistics(Part p) {
    int n = p.cells.getNumBands(), count = p.cells.getWidth() * p.cells.getHeight();
    p.min = new double[n];
    p.max = new double[n];
    p.mean = new double[n];
    p.sd = new double[n];
    for (int b = 0; b < n; b++) {
      double[] v = p.cells.getSamples(0, 0, p.cells.getWidth(), p.cells.getHeight(), b, (double[]) null);
      double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0, squares = 0;
      for (double d : v) {
        min = Math.min(min, d);
        max = Math.max(max, d);
        sum += d;
      }
      p.mean[b] = sum / count;
      for (double d : v)
        squares += (d - p.mean[b]) * (d - p.mean[b]);
      p.min[b] = min;
      p.max[b] = max;
      p.sd[b] = Math.sqrt(squares / count);
    }
  }

  public String getSrid() {
    return srid;
  }

  /** 0 left, 1 upper, 2 right, 3 bottom. */
  public double getExtent(int i) {
    return new double[] { minX, maxY, maxX, minY }[i];
  }

  /** 0 the finest cell size of the rasters, 1 the output's, 2 the coarsest. */
  public double getResolutionRange(int i) {
    return new double[] { finest, resX, coarsest }[i];
  }

  public JGeoRasterMeta getMetadataObject() {
    return new JGeoRasterMeta(meta);
  }

  public MosaicParameters getMosaicParameters() {
    return parameters;
  }

  private static double kernel(String mode, double d) {
    d = Math.abs(d);
    switch (mode) {
      case "BILINEAR": return d < 1 ? 1 - d : 0;
      case "BIQUADRATIC": return d < 0.5 ? 0.75 - d * d : d < 1.5 ? 0.5 * (1.5 - d) * (1.5 - d) : 0;
      case "CUBIC": return d < 1 ? 1.5 * d * d * d - 2.5 * d * d + 1 : d < 2 ? -0.5 * d * d * d + 2.5 * d * d - 4 * d + 2 : 0;
      case "AVERAGE4": return d < 1 ? 1 : 0;
      case "AVERAGE16": return d < 2 ? 1 : 0;
      default: return d <= 0.5 ? 1 : 0;
    }
  }

  /** The band values of a part at cell coordinates (column u, row v), resampled. */
  private double[] sample(Part p, double u, double v) {
    String mode = parameters.getResamplingMode() == null ? "NN" : parameters.getResamplingMode();
    Double tolerance = parameters.getResamplingTolerance();
    int n = p.cells.getNumBands();
    double[] out = new double[n];
    int cu = (int) Math.floor(u), cv = (int) Math.floor(v);
    if (mode.equals("NN") || (tolerance != null && Math.abs(u - cu - 0.5) <= tolerance && Math.abs(v - cv - 0.5) <= tolerance)) {
      p.cells.getPixel(Math.min(cu, p.meta.columns - 1), Math.min(cv, p.meta.rows - 1), out);
      return out;
    }
    double total = 0;
    for (int y = cv - 2; y <= cv + 2; y++)
      for (int x = cu - 2; x <= cu + 2; x++) {
        double w = kernel(mode, x + 0.5 - u) * kernel(mode, y + 0.5 - v);
        if (w == 0)
          continue;
        int xx = Math.max(0, Math.min(p.meta.columns - 1, x)), yy = Math.max(0, Math.min(p.meta.rows - 1, y));
        for (int b = 0; b < n; b++)
          out[b] += w * p.cells.getSampleDouble(xx, yy, b);
        total += w;
      }
    for (int b = 0; b < n; b++)
      out[b] /= total;
    return out;
  }

  private double[] balance(Part p, double[] v) {
    String mode = parameters.getColorBalance();
    for (int b = 0; b < v.length; b++) {
      if ("LINEARSTRETCHING".equals(mode) && parameters.getMinStretchValue() != null && parameters.getMaxStretchValue() != null)
        v[b] = p.max[b] > p.min[b] ? parameters.getMinStretchValue() + (v[b] - p.min[b])
            * (parameters.getMaxStretchValue() - parameters.getMinStretchValue()) / (p.max[b] - p.min[b]) : parameters.getMinStretchValue();
      else if ("NORMALIZATION".equals(mode) && parameters.getMean() != null && parameters.getStandardDeviation() != null)
        v[b] = parameters.getMean() + (p.sd[b] > 0 ? (v[b] - p.mean[b]) / p.sd[b] * parameters.getStandardDeviation() : 0);
    }
    return v;
  }

  /** The mosaic's cells of a window given in the cells of a pyramid level (level n: reduced by 2^n). */
  public WritableRaster getCells(int level, Rectangle window) throws SQLException {
    WritableRaster out = Raster.createWritableRaster(new BandedSampleModel(meta.dataType(), window.width, window.height, meta.bands), null);
    String rule = parameters.getCommonPointRule() == null ? "START" : parameters.getCommonPointRule();
    double scale = 1 << level;
    for (int y = 0; y < window.height; y++)
      for (int x = 0; x < window.width; x++) {
        double px = minX + ((window.x + x) * scale + scale / 2) * resX, py = maxY - ((window.y + y) * scale + scale / 2) * resY;
        List<double[]> values = new ArrayList<double[]>();
        List<Part> from = new ArrayList<Part>();
        Part nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Part p : parts) {
          double[] c = cellOf(p, px, py);
          double u = c[0], v = c[1];
          double du = Math.max(0, Math.max(-u, u - p.meta.columns)), dv = Math.max(0, Math.max(-v, v - p.meta.rows));
          if (du == 0 && dv == 0 && u < p.meta.columns && v < p.meta.rows) {
            double[] s = balance(p, sample(p, u, v));
            boolean nodata = true;
            for (double d : s)
              nodata &= d == 0;
            if (!nodata || parameters.getIncludeNODATA()) {
              values.add(s);
              from.add(p);
            }
          } else if (du * du + dv * dv < nearestDistance) {
            nearestDistance = du * du + dv * dv;
            nearest = p;
          }
        }
        double[] cell = null;
        if (values.isEmpty() && parameters.getFillGap() && nearest != null) {
          double[] c = cellOf(nearest, px, py);
          cell = balance(nearest, sample(nearest, Math.max(0, Math.min(nearest.meta.columns - 0.5, c[0])),
              Math.max(0, Math.min(nearest.meta.rows - 0.5, c[1]))));
        } else if (!values.isEmpty()) {
          cell = combine(rule, values, from, px, py);
        }
        if (cell != null)
          for (int b = 0; b < Math.min(cell.length, meta.bands); b++)
            out.setSample(x, y, b, cell[b]);
      }
    return out;
  }

  /** The cell coordinates (column, row) of a model point in a part: its geotransform inverted. */
  private static double[] cellOf(Part p, double px, double py) {
    double det = p.t[1] * p.t[5] - p.t[2] * p.t[4];
    return new double[] { ((px - p.t[0]) * p.t[5] - (py - p.t[3]) * p.t[2]) / det,
        ((py - p.t[3]) * p.t[1] - (px - p.t[0]) * p.t[4]) / det };
  }

  private static double[] combine(String rule, List<double[]> values, List<Part> from, double px, double py) {
    int pick = 0;
    switch (rule) {
      case "END": pick = values.size() - 1; break;
      case "LATEST": case "OLDEST": case "CTC":
        double best = 0;
        for (int i = 0; i < values.size(); i++) {
          Part p = from.get(i);
          double cx = p.t[0] + p.meta.columns / 2.0 * p.t[1] + p.meta.rows / 2.0 * p.t[2];
          double cy = p.t[3] + p.meta.columns / 2.0 * p.t[4] + p.meta.rows / 2.0 * p.t[5];
          double key = rule.equals("LATEST") ? -p.id : rule.equals("OLDEST") ? p.id : (cx - px) * (cx - px) + (cy - py) * (cy - py);
          if (i == 0 || key < best) {
            best = key;
            pick = i;
          }
        }
        break;
      case "HIGH": case "LOW": case "AVERAGE":
        double[] out = values.get(0).clone();
        for (int i = 1; i < values.size(); i++)
          for (int b = 0; b < out.length && b < values.get(i).length; b++)
            out[b] = rule.equals("HIGH") ? Math.max(out[b], values.get(i)[b])
                : rule.equals("LOW") ? Math.min(out[b], values.get(i)[b]) : out[b] + values.get(i)[b];
        if (rule.equals("AVERAGE"))
          for (int b = 0; b < out.length; b++)
            out[b] /= values.size();
        return out;
      default:
    }
    return values.get(pick);
  }
}

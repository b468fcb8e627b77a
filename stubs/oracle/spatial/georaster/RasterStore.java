/*
 * Part of the raster API stand-in: the one raster storage that every stand-in reading or writing
 * a stored raster goes through (GDAL's GEORASTER driver, GeoRasterAdapter, JGeoRaster,
 * GeoRasterImage, JGeoRasterVM), with the image file helpers they share.
 *
 * A raster object (STRUCT SDO_GEORASTER) holds rasterType, spatialExtent, rasterDataTable,
 * rasterID and its metadata: an XML text
 *   <georasterMetadata rows= columns= bands= cellDepth= rowBlockSize= columnBlockSize=
 *     bandBlockSize= [worldFile="A D B E C F"]><bitmapMask layer="n"/>…</georasterMetadata>
 * Its cells sit in its raster data table (RDT), one row per block of pyramid level 0: full-size
 * blocks (edge blocks padded), cells band by band, row by row, big-endian in the cell depth. Each
 * block's BLOCKMBR is an SDO_GEOMETRY rectangle (rowMin, colMin, rowMax, colMax) in cell
 * coordinates. A layer's bitmap mask is a row of pyramid level -1 with BANDBLOCKNUMBER = layer,
 * one byte (0/1) per cell. A pyramid level n is read as level 0 reduced by 2^n.
 */
package oracle.spatial.georaster;

import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.function.DoubleConsumer;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import oracle.spatial.util.Util;
import oracle.sql.STRUCT;

public class RasterStore {
  static final String[] DEPTHS = { "8BIT_U", "16BIT_U", "16BIT_S", "32BIT_S", "32BIT_REAL", "64BIT_REAL" };
  static final int[] TYPES = { DataBuffer.TYPE_BYTE, DataBuffer.TYPE_USHORT, DataBuffer.TYPE_SHORT,
      DataBuffer.TYPE_INT, DataBuffer.TYPE_FLOAT, DataBuffer.TYPE_DOUBLE };
  static final int[] SIZES = { 1, 2, 2, 4, 4, 8 };

  /** The metadata of a stored raster. */
  public static class Meta {
    public int rows, columns, bands, rowBlockSize, columnBlockSize, bandBlockSize;
    public String cellDepth = "8BIT_U";
    /** The six world-file numbers A D B E C F, or null. */
    public double[] worldFile;
    public final TreeSet<Integer> masks = new TreeSet<Integer>();

    public int dataType() {
      return TYPES[depth()];
    }

    int depth() {
      for (int i = 0; i < DEPTHS.length; i++)
        if (DEPTHS[i].equals(cellDepth))
          return i;
      throw new IllegalArgumentException("cell depth " + cellDepth);
    }

    public String toXml() {
      StringBuilder sb = new StringBuilder("<georasterMetadata rows=\"" + rows + "\" columns=\"" + columns
          + "\" bands=\"" + bands + "\" cellDepth=\"" + cellDepth + "\" rowBlockSize=\"" + rowBlockSize
          + "\" columnBlockSize=\"" + columnBlockSize + "\" bandBlockSize=\"" + bandBlockSize + "\"");
      if (worldFile != null) {
        sb.append(" worldFile=\"");
        for (int i = 0; i < 6; i++)
          sb.append(i > 0 ? " " : "").append(worldFile[i]);
        sb.append('"');
      }
      sb.append('>');
      for (int m : masks)
        sb.append("<bitmapMask layer=\"").append(m).append("\"/>");
      return sb.append("</georasterMetadata>").toString();
    }

    public static Meta parse(String xml) {
      if (xml == null)
        return null;
      try {
        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        Meta m = new Meta();
        m.rows = Integer.parseInt(e.getAttribute("rows"));
        m.columns = Integer.parseInt(e.getAttribute("columns"));
        m.bands = Integer.parseInt(e.getAttribute("bands"));
        m.cellDepth = e.getAttribute("cellDepth");
        m.rowBlockSize = Integer.parseInt(e.getAttribute("rowBlockSize"));
        m.columnBlockSize = Integer.parseInt(e.getAttribute("columnBlockSize"));
        m.bandBlockSize = Integer.parseInt(e.getAttribute("bandBlockSize"));
        if (!e.getAttribute("worldFile").isEmpty()) {
          String[] v = e.getAttribute("worldFile").trim().split("\\s+");
          m.worldFile = new double[6];
          for (int i = 0; i < 6; i++)
            m.worldFile[i] = Double.parseDouble(v[i]);
        }
        NodeList masks = e.getElementsByTagName("bitmapMask");
        for (int i = 0; i < masks.getLength(); i++)
          m.masks.add(Integer.valueOf(((Element) masks.item(i)).getAttribute("layer")));
        return m;
      } catch (Exception ex) {
        throw new IllegalArgumentException("Invalid raster metadata: " + ex.getMessage(), ex);
      }
    }
  }

  public static Meta meta(STRUCT georaster) throws SQLException {
    Object xml = georaster.getAttributes()[4];
    return Meta.parse((String) xml);
  }

  private static String rdt(Connection conn, STRUCT georaster) throws SQLException {
    return Util.enquoteTableName(conn, (String) georaster.getAttributes()[2]);
  }

  private static BigDecimal id(STRUCT georaster) {
    return new BigDecimal(georaster.getAttributes()[3].toString());
  }

  private static STRUCT rectangle(double a, double b, double c, double d) {
    return new STRUCT(STRUCT.GEOMETRY, new Object[] { BigDecimal.valueOf(2003), null, null, new int[] { 1, 1003, 3 },
        new double[] { a, b, c, d } }, null);
  }

  /**
   * Stores the cells in the object's RDT (replacing its blocks) and returns the object with its
   * new metadata. Block sizes of 0 mean the whole extent.
   */
  public static STRUCT write(Connection conn, STRUCT georaster, Raster raster, double[] worldFile,
      int rowBlockSize, int columnBlockSize, int bandBlockSize, DoubleConsumer progress) throws SQLException {
    Meta m = new Meta();
    m.rows = raster.getHeight();
    m.columns = raster.getWidth();
    m.bands = raster.getNumBands();
    int type = raster.getSampleModel().getDataType();
    for (int i = 0; i < TYPES.length; i++)
      if (TYPES[i] == type)
        m.cellDepth = DEPTHS[i];
    m.rowBlockSize = rowBlockSize > 0 ? Math.min(rowBlockSize, m.rows) : m.rows;
    m.columnBlockSize = columnBlockSize > 0 ? Math.min(columnBlockSize, m.columns) : m.columns;
    m.bandBlockSize = bandBlockSize > 0 ? Math.min(bandBlockSize, m.bands) : m.bands;
    m.worldFile = worldFile;
    String rdt = rdt(conn, georaster);
    BigDecimal id = id(georaster);
    try (PreparedStatement del = conn.prepareStatement("delete from " + rdt + " where rasterid = ?")) {
      del.setBigDecimal(1, id);
      del.executeUpdate();
    }
    int rb = (m.rows + m.rowBlockSize - 1) / m.rowBlockSize, cb = (m.columns + m.columnBlockSize - 1) / m.columnBlockSize;
    int bb = (m.bands + m.bandBlockSize - 1) / m.bandBlockSize, size = SIZES[m.depth()], done = 0;
    try (PreparedStatement ins = conn.prepareStatement("insert into " + rdt + " (rasterid, pyramidlevel,"
        + " bandblocknumber, rowblocknumber, columnblocknumber, blockmbr, rasterblock) values (?, 0, ?, ?, ?, ?, ?)")) {
      for (int b = 0; b < bb; b++)
        for (int r = 0; r < rb; r++)
          for (int c = 0; c < cb; c++) {
            ByteBuffer buf = ByteBuffer.allocate(m.bandBlockSize * m.rowBlockSize * m.columnBlockSize * size);
            for (int band = b * m.bandBlockSize; band < (b + 1) * m.bandBlockSize; band++)
              for (int y = r * m.rowBlockSize; y < (r + 1) * m.rowBlockSize; y++)
                for (int x = c * m.columnBlockSize; x < (c + 1) * m.columnBlockSize; x++)
                  put(buf, m.depth(), band < m.bands && y < m.rows && x < m.columns
                      ? raster.getSampleDouble(x, y, band) : 0);
            ins.setBigDecimal(1, id);
            ins.setInt(2, b);
            ins.setInt(3, r);
            ins.setInt(4, c);
            ins.setObject(5, rectangle(r * m.rowBlockSize, c * m.columnBlockSize,
                (r + 1) * m.rowBlockSize - 1, (c + 1) * m.columnBlockSize - 1), Types.JAVA_OBJECT);
            ins.setBytes(6, buf.array());
            ins.executeUpdate();
            if (progress != null)
              progress.accept(++done / (double) (bb * rb * cb));
          }
    }
    return withMeta(georaster, m);
  }

  /** The object with that metadata, its raster type and its extent. */
  public static STRUCT withMeta(STRUCT georaster, Meta m) {
    Object[] a = georaster.getAttributes();
    a[0] = BigDecimal.valueOf(m.bands > 1 ? 21001 : 20001);
    double[] e = m.worldFile == null ? new double[] { 0, 0, m.rows - 1, m.columns - 1 }
        : new double[] { m.worldFile[4], m.worldFile[5] + m.rows * m.worldFile[3],
            m.worldFile[4] + m.columns * m.worldFile[0], m.worldFile[5] };
    a[1] = rectangle(e[0], e[1], e[2], e[3]);
    a[4] = m.toXml();
    STRUCT s = new STRUCT(STRUCT.GEORASTER, a, georaster.getJavaSqlConnection());
    return s;
  }

  private static void put(ByteBuffer buf, int depth, double v) {
    switch (depth) {
      case 0: buf.put((byte) v); break;
      case 1: case 2: buf.putShort((short) v); break;
      case 3: buf.putInt((int) v); break;
      case 4: buf.putFloat((float) v); break;
      default: buf.putDouble(v);
    }
  }

  private static double get(ByteBuffer buf, int depth, int index) {
    switch (depth) {
      case 0: return buf.get(index) & 0xff;
      case 1: return buf.getShort(index * 2) & 0xffff;
      case 2: return buf.getShort(index * 2);
      case 3: return buf.getInt(index * 4);
      case 4: return buf.getFloat(index * 4);
      default: return buf.getDouble(index * 8);
    }
  }

  /**
   * The cells of a window (in the cells of pyramid level 'level', null for all) of the chosen
   * bands (0-based, null for all), read from the RDT.
   */
  public static WritableRaster read(Connection conn, STRUCT georaster, int level, Rectangle window, int[] bands)
      throws SQLException {
    Meta m = meta(georaster);
    int scale = 1 << level;
    if (window == null)
      window = new Rectangle(0, 0, (m.columns + scale - 1) / scale, (m.rows + scale - 1) / scale);
    if (bands == null) {
      bands = new int[m.bands];
      for (int i = 0; i < bands.length; i++)
        bands[i] = i;
    }
    WritableRaster out = Raster.createWritableRaster(
        new BandedSampleModel(m.dataType(), Math.max(1, window.width), Math.max(1, window.height), bands.length), null);
    int x0 = window.x * scale, y0 = window.y * scale;
    int x1 = Math.min(m.columns, (window.x + window.width) * scale), y1 = Math.min(m.rows, (window.y + window.height) * scale);
    try (PreparedStatement ps = conn.prepareStatement("select bandblocknumber, rowblocknumber, columnblocknumber,"
        + " rasterblock from " + rdt(conn, georaster) + " where rasterid = ? and pyramidlevel = 0"
        + " and rowblocknumber between ? and ? and columnblocknumber between ? and ?")) {
      ps.setBigDecimal(1, id(georaster));
      ps.setInt(2, y0 / m.rowBlockSize);
      ps.setInt(3, Math.max(0, y1 - 1) / m.rowBlockSize);
      ps.setInt(4, x0 / m.columnBlockSize);
      ps.setInt(5, Math.max(0, x1 - 1) / m.columnBlockSize);
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          int b = rs.getInt(1), r = rs.getInt(2), c = rs.getInt(3);
          ByteBuffer buf = ByteBuffer.wrap(rs.getBytes(4));
          for (int i = 0; i < bands.length; i++) {
            int band = bands[i] - b * m.bandBlockSize;
            if (band < 0 || band >= m.bandBlockSize)
              continue;
            for (int y = window.y; y < window.y + window.height; y++)
              for (int x = window.x; x < window.x + window.width; x++) {
                int cy = y * scale - r * m.rowBlockSize, cx = x * scale - c * m.columnBlockSize;
                if (cy >= 0 && cy < m.rowBlockSize && cx >= 0 && cx < m.columnBlockSize && y * scale < m.rows
                    && x * scale < m.columns)
                  out.setSample(x - window.x, y - window.y, i,
                      get(buf, m.depth(), (band * m.rowBlockSize + cy) * m.columnBlockSize + cx));
              }
          }
        }
      }
    }
    return out;
  }

  /** Stores a layer's bitmap mask (one byte, 0 or 1, per cell) and returns the object with it listed. */
  public static STRUCT writeMask(Connection conn, STRUCT georaster, int layer, byte[] mask) throws SQLException {
    Meta m = meta(georaster);
    String rdt = rdt(conn, georaster);
    try (PreparedStatement del = conn.prepareStatement("delete from " + rdt
        + " where rasterid = ? and pyramidlevel = -1 and bandblocknumber = ?")) {
      del.setBigDecimal(1, id(georaster));
      del.setInt(2, layer);
      del.executeUpdate();
    }
    try (PreparedStatement ins = conn.prepareStatement("insert into " + rdt + " (rasterid, pyramidlevel,"
        + " bandblocknumber, rowblocknumber, columnblocknumber, blockmbr, rasterblock) values (?, -1, ?, 0, 0, ?, ?)")) {
      ins.setBigDecimal(1, id(georaster));
      ins.setInt(2, layer);
      ins.setObject(3, rectangle(0, 0, m.rows - 1, m.columns - 1), Types.JAVA_OBJECT);
      ins.setBytes(4, mask);
      ins.executeUpdate();
    }
    m.masks.add(layer);
    return withMeta(georaster, m);
  }

  /** A layer's bitmap mask, one byte per cell of level 0, or null when it has none. */
  public static byte[] readMask(Connection conn, STRUCT georaster, int layer) throws SQLException {
    try (PreparedStatement ps = conn.prepareStatement("select rasterblock from " + rdt(conn, georaster)
        + " where rasterid = ? and pyramidlevel = -1 and bandblocknumber = ?")) {
      ps.setBigDecimal(1, id(georaster));
      ps.setInt(2, layer);
      try (ResultSet rs = ps.executeQuery()) {
        return rs.next() ? rs.getBytes(1) : null;
      }
    }
  }

  /** An image to show or write: grey for 1 band, grey and alpha for 2, RGB(A) for 3 or 4, else the first 3. */
  public static BufferedImage toImage(Raster raster) {
    int n = raster.getNumBands();
    int[] use = n == 1 ? new int[] { 0 } : n == 2 ? new int[] { 0, 1 } : n == 4 ? new int[] { 0, 1, 2, 3 } : new int[] { 0, 1, 2 };
    Raster r = raster.createChild(raster.getMinX(), raster.getMinY(), raster.getWidth(), raster.getHeight(), 0, 0, use);
    WritableRaster w = Raster.createWritableRaster(r.getSampleModel().createCompatibleSampleModel(r.getWidth(), r.getHeight()), null);
    w.setRect(r);
    ColorSpace cs = ColorSpace.getInstance(use.length < 3 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
    boolean alpha = use.length == 2 || use.length == 4;
    return new BufferedImage(new ComponentColorModel(cs, alpha, false,
        alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE, w.getTransferType()), w, false, null);
  }

  /** The world file of an image: a.tif gives a.tfw if it exists, else a.wld. */
  public static File worldFile(File image) {
    String n = image.getPath();
    int dot = n.lastIndexOf('.');
    if (dot < 0 || dot > n.length() - 3)
      return new File(n + ".wld");
    String ext = n.substring(dot + 1);
    File f = new File(n.substring(0, dot + 1) + ext.charAt(0) + ext.charAt(ext.length() - 1) + "w");
    return f.exists() ? f : new File(n.substring(0, dot) + ".wld");
  }

  /** The six numbers of a world file (A D B E C F), or null when there is none. */
  public static double[] readWorldFile(File wf) throws IOException {
    if (!wf.isFile())
      return null;
    String[] v = new String(Files.readAllBytes(wf.toPath())).trim().split("\\s+");
    double[] w = new double[6];
    for (int i = 0; i < 6; i++)
      w[i] = Double.parseDouble(v[i]);
    return w;
  }

  public static void writeWorldFile(File wf, double[] w) throws IOException {
    try (PrintWriter out = new PrintWriter(wf)) {
      for (double v : w)
        out.println(v);
    }
  }

  /** World-file numbers (cell centres) as GDAL's geotransform (cell corners), and back. */
  public static double[] toGeoTransform(double[] w) {
    return w == null ? null : new double[] { w[4] - w[0] / 2 - w[2] / 2, w[0], w[2], w[5] - w[1] / 2 - w[3] / 2, w[1], w[3] };
  }

  public static double[] toWorldFile(double[] t) {
    return t == null ? null : new double[] { t[1], t[4], t[2], t[5], t[0] + t[1] / 2 + t[2] / 2, t[3] + t[4] / 2 + t[5] / 2 };
  }

  /** The world-file numbers from a TIFF's GeoTIFF tags ModelPixelScale (33550) and ModelTiepoint (33922), or null. */
  public static double[] geoTiffWorldFile(IIOMetadata metadata) {
    if (metadata == null)
      return null;
    double[] scale = null, tie = null;
    Node root = metadata.getAsTree(metadata.getNativeMetadataFormatName());
    for (Node ifd = root.getFirstChild(); ifd != null; ifd = ifd.getNextSibling())
      for (Node field = ifd.getFirstChild(); field != null; field = field.getNextSibling()) {
        Node number = field.getAttributes() == null ? null : field.getAttributes().getNamedItem("number");
        if (number != null && number.getNodeValue().equals("33550"))
          scale = doubles(field);
        else if (number != null && number.getNodeValue().equals("33922"))
          tie = doubles(field);
      }
    if (scale == null || tie == null || scale.length < 2 || tie.length < 6)
      return null;
    return toWorldFile(new double[] { tie[3] - tie[0] * scale[0], scale[0], 0, tie[4] + tie[1] * scale[1], 0, -scale[1] });
  }

  private static double[] doubles(Node field) {
    ArrayList<Double> list = new ArrayList<Double>();
    for (Node v = field.getFirstChild().getFirstChild(); v != null; v = v.getNextSibling())
      list.add(Double.valueOf(v.getAttributes().getNamedItem("value").getNodeValue()));
    return list.stream().mapToDouble(Double::doubleValue).toArray();
  }

  /**
   * Writes cells as an image file of that format (tiff, png, jpeg, bmp, gif); a TIFF with world
   * file numbers gets GeoTIFF tags. compression and quality (0..1) may be null.
   */
  public static void writeImage(File file, String format, Raster raster, double[] worldFile, String compression,
      Float quality) throws IOException {
    ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
    BufferedImage image = toImage(raster);
    // Only the TIFF and PNG writers take any band layout; the others get a standard 8-bit image.
    if (!writer.getOriginatingProvider().canEncodeImage(image) || !format.equals("tiff") && !format.equals("png")) {
      BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(),
          raster.getNumBands() == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR);
      rgb.createGraphics().drawImage(image, 0, 0, null);
      image = rgb;
    }
    ImageWriteParam param = writer.getDefaultWriteParam();
    if (compression != null && param.canWriteCompressed()) {
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      for (String t : param.getCompressionTypes())
        if (t.equalsIgnoreCase(compression))
          param.setCompressionType(t);
    }
    if (quality != null && param.canWriteCompressed()) {
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      param.setCompressionQuality(quality);
    }
    IIOMetadata metadata = null;
    if (format.equalsIgnoreCase("tiff") && worldFile != null) {
      double[] t = toGeoTransform(worldFile);
      TIFFDirectory dir = TIFFDirectory.createFromMetadata(
          writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), param));
      int doubles = 1 << TIFFTag.TIFF_DOUBLE;
      dir.addTIFFField(new TIFFField(new TIFFTag("ModelPixelScale", 33550, doubles), TIFFTag.TIFF_DOUBLE, 3,
          new double[] { t[1], -t[5], 0 }));
      dir.addTIFFField(new TIFFField(new TIFFTag("ModelTiepoint", 33922, doubles), TIFFTag.TIFF_DOUBLE, 6,
          new double[] { 0, 0, 0, t[0], t[3], 0 }));
      metadata = dir.getAsMetadata();
    }
    file.delete();
    try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
      writer.setOutput(out);
      writer.write(null, new IIOImage(image, null, metadata), param);
    } finally {
      writer.dispose();
    }
  }
}

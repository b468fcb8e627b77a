/*
 * Stand-in for the raster API's file adapter: loads an image file into a raster object and
 * exports a raster object to an image file, through the raster storage stand-in (RasterStore).
 * A WORLDFILE georeference file holds the six world-file numbers (A D B E C F); a DGRPC one the
 * six numbers of the cell-to-model affine transform (x0 A B y0 D E, of the upper-left corner).
 */
package oracle.spatial.georaster.rasterio;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import oracle.spatial.georaster.GeoRasterException;
import oracle.spatial.georaster.RasterStore;
import oracle.sql.STRUCT;

public class GeoRasterAdapter {

  private static String option(String options, String name) {
    Matcher m = Pattern.compile("(?i)\\b" + name + "\\s*=\\s*(\\([^)]*\\)|[^,\\s]+)").matcher(options == null ? "" : options);
    return m.find() ? m.group(1).replaceAll("[()\\s]", "") : null;
  }

  private static double[] readGeoRef(String type, String file) throws IOException {
    double[] v = RasterStore.readWorldFile(new File(file));
    if (v == null)
      throw new IOException("Cannot read the georeference file " + file);
    return "DGRPC".equalsIgnoreCase(type) ? RasterStore.toWorldFile(v) : v;
  }

  /**
   * Reads the image file into the object's cells and returns the object, or null when it failed.
   * options: blocking=true,blocksize=(rows,columns,bands) and geotiff=true.
   */
  public static STRUCT loadFromFile(String format, String rasterFile, String geoRefType, String geoRefFile,
      String options, STRUCT georaster, Connection conn) {
    try (ImageInputStream in = ImageIO.createImageInputStream(new File(rasterFile))) {
      Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
      if (readers == null || !readers.hasNext())
        throw new IOException("Cannot read " + rasterFile);
      ImageReader reader = readers.next();
      reader.setInput(in);
      Raster raster = reader.read(0).getRaster();
      double[] world = null;
      if ("true".equalsIgnoreCase(option(options, "geotiff")))
        world = RasterStore.geoTiffWorldFile(reader.getImageMetadata(0));
      else if (geoRefFile != null)
        world = readGeoRef(geoRefType, geoRefFile);
      int[] block = { 0, 0, 0 };
      String size = option(options, "blocksize");
      if ("true".equalsIgnoreCase(option(options, "blocking")) && size != null) {
        String[] v = size.split(",");
        for (int i = 0; i < 3 && i < v.length; i++)
          block[i] = Integer.parseInt(v[i]);
      }
      return RasterStore.write(conn, georaster, raster, world, block[0], block[1], block[2], null);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Writes the object's cells as TIFF, JPEG, PNG, BMP or GEOTIFF, and the georeference file when
   * one is named. options (space-separated): pLevel=n, layerNumbers=(n | a-b | a,b,…) of layers
   * counted from 1 (layer n is band n-1), cropArea=(startRow,startCol,endRow,endCol) in the cells of that level.
   */
  public static void exportFromDB(String format, String outFile, String geoRefFormat, String geoRefFile,
      String options, STRUCT georaster, Connection conn) throws GeoRasterException, IOException {
    try {
      RasterStore.Meta m = RasterStore.meta(georaster);
      if (m == null)
        throw new GeoRasterException("The raster object is empty");
      String p = option(options, "pLevel");
      int level = p == null ? 0 : Integer.parseInt(p);
      int[] bands = null;
      String layers = option(options, "layerNumbers");
      if (layers != null) {
        String[] v = layers.split("[,-]");
        int[] numbers = new int[v.length];
        for (int i = 0; i < v.length; i++)
          numbers[i] = Integer.parseInt(v[i]) - 1;
        bands = numbers;
        if (layers.contains("-")) {
          bands = new int[numbers[1] - numbers[0] + 1];
          for (int i = 0; i < bands.length; i++)
            bands[i] = numbers[0] + i;
        }
        for (int b : bands)
          if (b < 0 || b >= m.bands)
            throw new GeoRasterException("No layer " + (b + 1));
      }
      Rectangle window = null;
      String crop = option(options, "cropArea");
      if (crop != null) {
        String[] v = crop.split(",");
        int r0 = Integer.parseInt(v[0]), c0 = Integer.parseInt(v[1]), r1 = Integer.parseInt(v[2]), c1 = Integer.parseInt(v[3]);
        window = new Rectangle(c0, r0, c1 - c0 + 1, r1 - r0 + 1);
      }
      Raster raster = RasterStore.read(conn, georaster, level, window, bands);
      double[] world = m.worldFile;
      if (world != null) {
        double s = 1 << level, x = window == null ? 0 : window.x * s, y = window == null ? 0 : window.y * s;
        double[] t = RasterStore.toGeoTransform(world);
        world = RasterStore.toWorldFile(new double[] { t[0] + x * t[1] + y * t[2], t[1] * s, t[2] * s,
            t[3] + x * t[4] + y * t[5], t[4] * s, t[5] * s });
      }
      String f = format.toUpperCase();
      String imageFormat = f.equals("GEOTIFF") || f.equals("TIFF") ? "tiff" : f.toLowerCase();
      RasterStore.writeImage(new File(outFile), imageFormat, raster, f.equals("GEOTIFF") ? world : null, null, null);
      if (geoRefFile != null && world != null)
        RasterStore.writeWorldFile(new File(geoRefFile),
            "DGRPC".equalsIgnoreCase(geoRefFormat) ? RasterStore.toGeoTransform(world) : world);
    } catch (java.sql.SQLException | RuntimeException e) {
      throw new GeoRasterException(e.getMessage());
    }
  }
}

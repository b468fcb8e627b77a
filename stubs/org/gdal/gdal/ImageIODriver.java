/*
 * Part of the GDAL stand-in: a file format driver on javax.imageio. A multi-page TIFF lists its
 * pages as subdatasets named GTIFF_DIR:<file>:<page>. The georeference comes from a world file
 * beside the image (for a.tif: a.tfw, or a.wld) or from a TIFF's GeoTIFF tags; a TIFF is written
 * with GeoTIFF tags, and WORLDFILE=YES writes a world file too.
 */
package org.gdal.gdal;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import oracle.spatial.georaster.RasterStore;

class ImageIODriver extends Driver {
  private static final String PAGE_PREFIX = "GTIFF_DIR:";
  private final String format;
  private final String extension;

  ImageIODriver(String shortName, String longName, String format, String extension, String options) {
    super(shortName, longName, options + "<Option name='WORLDFILE' type='boolean'/>");
    this.format = format;
    this.extension = extension;
  }

  @Override
  Dataset open(String name) throws IOException {
    int page = 0;
    String path = name;
    if (name.toUpperCase().startsWith(PAGE_PREFIX)) {
      if (!format.equals("tiff"))
        return null;
      // A page is named with the file first and its 1-based page number last, unlike GDAL, whose
      // GTIFF_DIR names put the number before the file.
      path = name.substring(PAGE_PREFIX.length(), name.lastIndexOf(':'));
      page = Integer.parseInt(name.substring(name.lastIndexOf(':') + 1)) - 1;
    }
    File file = new File(path);
    if (!file.isFile())
      return null;
    try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
      Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
      if (!readers.hasNext())
        return null;
      ImageReader reader = readers.next();
      if (!List.of(reader.getOriginatingProvider().getFormatNames()).stream().anyMatch(f -> f.equalsIgnoreCase(format)))
        return null;
      reader.setInput(in);
      int pages = format.equals("tiff") ? reader.getNumImages(true) : 1;
      double[] world = RasterStore.readWorldFile(RasterStore.worldFile(file));
      if (world == null && format.equals("tiff"))
        world = RasterStore.geoTiffWorldFile(reader.getImageMetadata(page));
      Dataset ds = new Dataset(reader.read(page).getRaster(), RasterStore.toGeoTransform(world));
      if (pages > 1 && name.equals(path))
        for (int i = 1; i <= pages; i++) {
          ds.subdatasets.add("SUBDATASET_" + i + "_NAME=" + PAGE_PREFIX + path + ":" + i);
          ds.subdatasets.add("SUBDATASET_" + i + "_DESC=Page " + i + " of " + file.getName());
        }
      reader.dispose();
      return ds;
    }
  }

  @Override
  Dataset createCopy(String name, Dataset source, Map<String, String> options, ProgressCallback callback)
      throws IOException {
    String compress = options.get("COMPRESS");
    String quality = options.get("QUALITY");
    double[] world = RasterStore.toWorldFile(source.geoTransform);
    File file = new File(name);
    // The callback's result is ignored here and at the end, so a callback returning 0 does not
    // stop the copy as it would in GDAL.
    callback.run(0, "");
    RasterStore.writeImage(file, format, source.raster, world,
        compress == null || compress.equalsIgnoreCase("NONE") ? null : compress,
        quality == null || quality.isEmpty() ? null : Integer.parseInt(quality) / 100f);
    String worldFile = options.get("WORLDFILE");
    if (world != null && worldFile != null && (worldFile.equalsIgnoreCase("YES") || worldFile.equalsIgnoreCase("TRUE"))) {
      int dot = name.lastIndexOf('.');
      RasterStore.writeWorldFile(new File((dot < 0 ? name : name.substring(0, dot)) + "."
          + extension.charAt(0) + extension.charAt(extension.length() - 1) + "w"), world);
    }
    callback.run(1, "");
    return new Dataset(source.raster, source.geoTransform);
  }
}

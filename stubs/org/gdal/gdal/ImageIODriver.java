/*
 * Part of the GDAL stand-in: a file format driver on javax.imageio. A multi-page TIFF lists its
 * pages as subdatasets named GTIFF_DIR:<file>:<page>. The georeference comes from a world file
 * beside the image (for a.tif: a.tfw, or a.wld) or from a TIFF's GeoTIFF tags; the option
 * WORLDFILE=YES writes one.
 */
package org.gdal.gdal;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.event.IIOWriteProgressListener;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Node;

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
      path = name.substring(PAGE_PREFIX.length(), name.lastIndexOf(':'));
      page = Integer.parseInt(name.substring(name.lastIndexOf(':') + 1)) - 1;
    }
    File file = new File(path);
    if (!file.isFile())
      return null;
    try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
      Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
      if (!readers.hasNext() || !List.of(readers.next().getOriginatingProvider().getFormatNames()).stream()
          .anyMatch(f -> f.equalsIgnoreCase(format)))
        return null;
    }
    try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
      ImageReader reader = ImageIO.getImageReaders(in).next();
      reader.setInput(in);
      int pages = format.equals("tiff") ? reader.getNumImages(true) : 1;
      BufferedImage image = reader.read(page);
      double[] transform = readWorldFile(file);
      if (transform == null && format.equals("tiff"))
        transform = geoTiffTransform(reader.getImageMetadata(page));
      Dataset ds = new Dataset(name, this, image, transform);
      if (pages > 1 && name.equals(path))
        for (int i = 1; i <= pages; i++) {
          ds.subdatasets.add("SUBDATASET_" + i + "_NAME=" + PAGE_PREFIX + path + ":" + i);
          ds.subdatasets.add("SUBDATASET_" + i + "_DESC=Page " + i + " of " + file.getName());
        }
      reader.dispose();
      return ds;
    }
  }

  /** The world file of an image: a.tif gives a.tfw, else a.wld; null when there is none. */
  static File worldFile(File image) {
    String n = image.getPath();
    int dot = n.lastIndexOf('.');
    if (dot < 0 || dot > n.length() - 3)
      return new File(n + ".wld");
    String ext = n.substring(dot + 1);
    File f = new File(n.substring(0, dot + 1) + ext.charAt(0) + ext.charAt(ext.length() - 1) + "w");
    return f.exists() ? f : new File(n.substring(0, dot) + ".wld");
  }

  /** The six world-file numbers (A, D, B, E, C, F) as a GDAL geotransform, or null. */
  static double[] readWorldFile(File image) throws IOException {
    File wf = worldFile(image);
    if (!wf.isFile())
      return null;
    String[] v = new String(Files.readAllBytes(wf.toPath())).trim().split("\\s+");
    if (v.length < 6)
      return null;
    double a = Double.parseDouble(v[0]), d = Double.parseDouble(v[1]), b = Double.parseDouble(v[2]);
    double e = Double.parseDouble(v[3]), c = Double.parseDouble(v[4]), f = Double.parseDouble(v[5]);
    // A world file names the centre of the upper-left cell, a geotransform its corner.
    return new double[] { c - a / 2 - b / 2, a, b, f - d / 2 - e / 2, d, e };
  }

  static void writeWorldFile(File wf, double[] t) throws IOException {
    try (PrintWriter out = new PrintWriter(wf)) {
      out.printf(Locale.ROOT, "%s%n%s%n%s%n%s%n%s%n%s%n", t[1], t[4], t[2], t[5],
          t[0] + t[1] / 2 + t[2] / 2, t[3] + t[4] / 2 + t[5] / 2);
    }
  }

  /** From the GeoTIFF tags ModelPixelScale (33550) and ModelTiepoint (33922), or null. */
  static double[] geoTiffTransform(IIOMetadata metadata) {
    if (metadata == null)
      return null;
    double[] scale = null, tie = null;
    Node root = metadata.getAsTree(metadata.getNativeMetadataFormatName());
    for (Node ifd = root.getFirstChild(); ifd != null; ifd = ifd.getNextSibling())
      for (Node field = ifd.getFirstChild(); field != null; field = field.getNextSibling()) {
        Node number = field.getAttributes() == null ? null : field.getAttributes().getNamedItem("number");
        if (number == null)
          continue;
        if (number.getNodeValue().equals("33550"))
          scale = doubles(field);
        else if (number.getNodeValue().equals("33922"))
          tie = doubles(field);
      }
    if (scale == null || tie == null || scale.length < 2 || tie.length < 6)
      return null;
    return new double[] { tie[3] - tie[0] * scale[0], scale[0], 0, tie[4] + tie[1] * scale[1], 0, -scale[1] };
  }

  private static double[] doubles(Node field) {
    Node values = field.getFirstChild();
    if (values == null)
      return null;
    java.util.List<Double> list = new java.util.ArrayList<Double>();
    for (Node v = values.getFirstChild(); v != null; v = v.getNextSibling())
      list.add(Double.valueOf(v.getAttributes().getNamedItem("value").getNodeValue()));
    return list.stream().mapToDouble(Double::doubleValue).toArray();
  }

  @Override
  Dataset createCopy(String name, Dataset source, Map<String, String> options, ProgressCallback callback)
      throws IOException {
    ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
    BufferedImage image = source.image;
    if (!writer.getOriginatingProvider().canEncodeImage(image))
      image = convert(image, writer);
    ImageWriteParam param = writer.getDefaultWriteParam();
    String compress = options.get("COMPRESS");
    if (compress != null && !compress.equalsIgnoreCase("NONE") && param.canWriteCompressed()) {
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      for (String type : param.getCompressionTypes())
        if (type.equalsIgnoreCase(compress))
          param.setCompressionType(type);
    }
    String quality = options.get("QUALITY");
    if (quality != null && !quality.isEmpty() && param.canWriteCompressed()) {
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      param.setCompressionQuality(Integer.parseInt(quality) / 100f);
    }
    File file = new File(name);
    file.delete();
    writer.addIIOWriteProgressListener(new IIOWriteProgressListener() {
      public void imageProgress(ImageWriter source, float percentageDone) {
        callback.run(percentageDone / 100.0, "");
      }

      public void imageStarted(ImageWriter source, int imageIndex) {
      }

      public void imageComplete(ImageWriter source) {
        callback.run(1.0, "");
      }

      public void thumbnailStarted(ImageWriter source, int imageIndex, int thumbnailIndex) {
      }

      public void thumbnailProgress(ImageWriter source, float percentageDone) {
      }

      public void thumbnailComplete(ImageWriter source) {
      }

      public void writeAborted(ImageWriter source) {
      }
    });
    try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
      writer.setOutput(out);
      writer.write(null, new IIOImage(image, null, null), param);
    } finally {
      writer.dispose();
    }
    String worldFile = options.get("WORLDFILE");
    if (source.geoTransform != null && worldFile != null
        && (worldFile.equalsIgnoreCase("YES") || worldFile.equalsIgnoreCase("TRUE")))
      writeWorldFile(new File(name.substring(0, name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.'))
          + "." + extension.charAt(0) + extension.charAt(extension.length() - 1) + "w"), source.geoTransform);
    return new Dataset(name, this, image, source.geoTransform);
  }

  /** An image the writer can encode: grey for one band, else RGB. */
  private static BufferedImage convert(BufferedImage image, ImageWriter writer) {
    int type = image.getRaster().getNumBands() == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR;
    BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), type);
    out.createGraphics().drawImage(image, 0, 0, null);
    return out;
  }
}

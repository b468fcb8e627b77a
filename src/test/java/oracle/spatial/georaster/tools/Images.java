/*
 * Builds small three-band test images and writes them to disk with the first javax.imageio writer
 * found for a format name. Each image is a solid colour with a white top-left quarter. Several
 * images go out as one multi-page sequence.
 */
package oracle.spatial.georaster.tools;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** Small test images written with javax.imageio. */
public class Images {
  public static BufferedImage image(int w, int h, Color color) {
    BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
    Graphics2D g = im.createGraphics();
    g.setColor(color);
    g.fillRect(0, 0, w, h);
    g.setColor(Color.WHITE);
    // Integer halves, so a 37 by 21 image gets a white 18 by 10 block at the origin. Sample (0,0)
    // is white, and points past the block keep the colour.
    g.fillRect(0, 0, w / 2, h / 2);
    g.dispose();
    return im;
  }

  public static File write(File file, String format, BufferedImage... pages) throws Exception {
    file.delete();
    // next() throws if no writer is registered for the format name.
    ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
    try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
      writer.setOutput(out);
      // A single page uses a plain write. Two or more pages go through a write sequence, which is
      // how a two-page TIFF is produced.
      if (pages.length == 1) {
        writer.write(pages[0]);
      } else {
        writer.prepareWriteSequence(null);
        for (BufferedImage p : pages)
          writer.writeToSequence(new IIOImage(p, null, null), null);
        writer.endWriteSequence();
      }
    }
    return file;
  }
}

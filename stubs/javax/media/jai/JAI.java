/*
 * Stand-in for the imaging library's JAI.create: "fileload" gives an image that reads the file
 * through javax.imageio when first asked (getWidth throws for an unreadable file).
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import javax.imageio.ImageIO;

public class JAI {
  public static RenderedImage create(String operation, Object parameter) {
    if (!"fileload".equalsIgnoreCase(operation))
      throw new IllegalArgumentException("Operation not offered: " + operation);
    BufferedImage[] image = new BufferedImage[1];
    // Returns a proxy of RenderedImage alone, where JAI.create returns a RenderedOp, and decodes
    // through javax.imageio instead of JAI's own codecs.
    return (RenderedImage) Proxy.newProxyInstance(JAI.class.getClassLoader(), new Class<?>[] { RenderedImage.class },
        (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class)
            return method.getName().equals("equals") ? proxy == args[0]
                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "fileload " + parameter;
          if (image[0] == null) {
            image[0] = ImageIO.read(new File(parameter.toString()));
            if (image[0] == null)
              throw new IllegalArgumentException("Cannot read " + parameter);
          }
          try {
            return method.invoke(image[0], args);
          } catch (InvocationTargetException e) {
            throw e.getCause();
          }
        });
  }
}

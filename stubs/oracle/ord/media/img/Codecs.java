/*
 * Stand-in for the imaging library's codec registration: javax.imageio registers its own.
 */
package oracle.ord.media.img;

public class Codecs {
  public static void registerCodecs(boolean all) {
  }
}

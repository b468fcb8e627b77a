/*
 * Stand-in for the utility API's ChecksumHelper: a reversible text encoding of the password
 * that the connect dialog saves.
 */
package oracle.spatial.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ChecksumHelper {
  public static String encAsc(String text) {
    return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
  }

  public static String decAsc(String encoded) {
    return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
  }
}

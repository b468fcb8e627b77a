package oracle.spatial.georaster.tools.etl.utilities;

/**
 * The error log of a batch part: NAME.err.log in the user's .georastertools folder.
 */
public class ErrorLogger extends BatchLogger {
  public ErrorLogger(String name) {
    super(name, ".err.log");
  }
}

/*
 * Runs one GDAL conversion and keeps what a monitor reads while it runs: progress and its
 * description are volatile, so another thread sees each update, and validateInfo ends as "OK" or
 * as the reason for the failure. copy releases every dataset it opened before it returns or
 * throws.
 */
package oracle.spatial.georaster.tools.etl.gdal;

import java.util.Vector;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.ProgressCallback;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

/**
 * One command of a batch: {source, output format, target, "-co" "NAME=value"…}. copy opens the
 * source and copies it into the target with the format's driver and the creation options. Its
 * progress (0-100) can be read from another thread while it runs.
 */
public class GeoRasterBatchCommand {
  private final String srcDataset;
  private final String outputDriver;
  private final String dstDataset;
  private final Vector<String> creationOptions = new Vector<String>();
  private volatile int progress = 0;
  private volatile String progressDescription = "Waiting";
  private String validateInfo = "";

  public GeoRasterBatchCommand(String[] options) {
    srcDataset = options[0];
    outputDriver = options[1];
    dstDataset = options[2];
    // Pairs are read from index 3 in steps of two. A trailing flag with no value is dropped, and a
    // pair whose flag is not -co (case ignored) is skipped whole.
    for (int i = 3; i + 1 < options.length; i += 2)
      if (options[i].equalsIgnoreCase("-co"))
        creationOptions.add(options[i + 1]);
  }

  public Boolean copy() throws Exception {
    progressDescription = "Opening source";
    Dataset source = gdal.Open(srcDataset, gdalconstConstants.GA_ReadOnly);
    if (source == null) {
      validateInfo = "Cannot open the source: " + gdal.GetLastErrorMsg();
      throw new Exception(validateInfo);
    }
    Driver driver = gdal.GetDriverByName(outputDriver);
    if (driver == null) {
      // The source is released before throwing, so an unknown format name does not leave it open.
      source.delete();
      validateInfo = "No driver " + outputDriver;
      throw new Exception(validateInfo);
    }
    progressDescription = "Copying";
    Dataset target = driver.CreateCopy(dstDataset, source, 0, creationOptions, new ProgressCallback() {
      public int run(double complete, String message) {
        // GDAL reports completion as 0..1, so 0.42 is stored as 42. Returning 1 lets the copy go
        // on.
        progress = (int) (complete * 100);
        return 1;
      }
    });
    // The source is released whether or not the copy produced a target.
    source.delete();
    if (target == null) {
      validateInfo = "Copy failed: " + gdal.GetLastErrorMsg();
      throw new Exception(validateInfo);
    }
    target.delete();
    // Progress is set to 100 here even if the last callback reported less.
    progress = 100;
    progressDescription = "Done";
    validateInfo = "OK";
    return Boolean.TRUE;
  }

  public String getSrcDataset() {
    return srcDataset;
  }

  public String getOutputDriver() {
    return outputDriver;
  }

  public String getDstDataset() {
    return dstDataset;
  }

  public String getValidateInfo() {
    return validateInfo;
  }

  public int getProgress() {
    return progress;
  }

  public String getProgressDescription() {
    return progressDescription;
  }
}

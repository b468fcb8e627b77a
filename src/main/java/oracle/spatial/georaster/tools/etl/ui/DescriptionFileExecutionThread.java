package oracle.spatial.georaster.tools.etl.ui;

import oracle.spatial.georaster.tools.etl.gdal.GeoRasterBatch;

/**
 * Runs one batch file's commands in the background.
 */
public class DescriptionFileExecutionThread extends Thread {
  private final GeoRasterBatch batch;

  public DescriptionFileExecutionThread(GeoRasterBatch batch) {
    this.batch = batch;
  }

  public void run() {
    batch.copyBatch();
  }
}

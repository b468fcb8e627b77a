/*
 * Polls a batch on its own thread every 200 ms and passes each reading to the event dispatch
 * thread, where Swing components must be updated.
 */
package oracle.spatial.georaster.tools.etl.ui;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import oracle.spatial.georaster.tools.etl.gdal.GeoRasterBatch;

/**
 * Shows a running batch's progress and description on its bar and label until it has finished.
 */
public class DescriptionFileExecutionMonitorThread extends Thread {
  private final GeoRasterBatch batch;
  private final JProgressBar bar;
  private final JLabel label;

  public DescriptionFileExecutionMonitorThread(GeoRasterBatch batch, JProgressBar bar, JLabel label) {
    this.batch = batch;
    this.bar = bar;
    this.label = label;
  }

  public void run() {
    boolean finished;
    do {
      // finished is read before the progress, so the pass after the batch ends still shows its
      // final values. An interrupt while sleeping ends the loop with no further update.
      finished = batch.isFinished();
      int progress = batch.getProgress();
      String description = batch.getProgressDescription();
      SwingUtilities.invokeLater(() -> {
        bar.setValue(progress);
        label.setText(description);
      });
      if (!finished) {
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
          return;
        }
      }
    } while (!finished);
  }
}

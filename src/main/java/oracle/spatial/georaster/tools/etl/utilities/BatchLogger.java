package oracle.spatial.georaster.tools.etl.utilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.spatial.georaster.tools.etl.core.BatchLoaderApp;

/**
 * Appends time-stamped lines to the log file NAME.log in the user's .georastertools folder.
 * Several batch threads write to one logger, so writeLog is synchronized.
 */
public class BatchLogger {
  private final String logFileName;
  private PrintWriter out;

  public BatchLogger(String name) {
    this(name, ".log");
  }

  BatchLogger(String name, String suffix) {
    new File(BatchLoaderApp.PROP_FOLDE_PATH).mkdirs();
    logFileName = BatchLoaderApp.PROP_FOLDE_PATH + name + suffix;
  }

  public synchronized void writeLog(String message) {
    try {
      if (out == null)
        out = new PrintWriter(new FileWriter(logFileName, true), true);
      out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + message);
    } catch (IOException e) {
      System.err.println(message);
    }
  }

  public String getLogFileName() {
    return logFileName;
  }

  public synchronized void close() {
    if (out != null)
      out.close();
    out = null;
  }
}

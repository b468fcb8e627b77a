/*
 * Runs a batch of raster copy commands read from a description file, each one carried out by a
 * GeoRasterBatchCommand. A caller builds the object, sets the connection string and then calls
 * copyBatch. copyBatch parses the XML description into string arrays, adds the connection string
 * to each one and runs them in order. While it runs, other threads can poll getProgress and
 * getProgressDescription, which combine the position in the batch with the progress of the current
 * command. Afterwards getValidateInfo gives one row per command run, and failures go to an
 * ErrorLogger with a summary in the BatchLogger.
 */
package oracle.spatial.georaster.tools.etl.gdal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

import oracle.spatial.georaster.tools.etl.utilities.BatchLogger;
import oracle.spatial.georaster.tools.etl.utilities.DescriptionFileHandler;
import oracle.spatial.georaster.tools.etl.utilities.ErrorLogger;

import org.gdal.gdal.gdal;

/**
 * This class is used to execute a batch of GeoRaster commands.
 * It loads the XML batch description file, parses it into command lines
 * and executes each of them, one after another, as a GeoRasterBatchCommand.
 * Each command line has the form
 * "sourceImage" "georasterIndicator" ",GEORID=XXX,TABLE=YYYY"
 * followed by "-optionName" "optionValue" pairs.
 */
public class GeoRasterBatch {
  private String descriptionFile;
  /**
   * Schema files passed to DescriptionFileHandler for the XML parse; the three-argument
   * constructor replaces them.
   */
  private String[] schemaFiles = {"georaster.xsd","geotiff.xsd"};
  /**
   * One String array per command, filled by the parse and set to null once every command has run.
   */
  private Vector<String[]> commandLineOptions;
  /**
   * One row per command run, holding source dataset, output driver, destination dataset and
   * validation text, added whether copy succeeded or threw.
   */
  private Vector<String[]> validateInfo;
  private ErrorLogger logger;
  private BatchLogger batchLogger;
  /**
   * When true, copyBatch prints the command count and each command's arguments to standard output.
   */
  private Boolean debug=false;
  private String connectionString;
  /**
   * Percentage of commands started, from 0 to 100; getProgress adds the running command's share on
   * top.
   */
  private int progress;
  private String progressDescription;
  /**
   * Non-null only while a command is executing, which is how the progress getters decide whether
   * to add its figures.
   */
  private volatile GeoRasterBatchCommand georasterBatchCommand;
  private boolean isFinished;

  public static void Usage()
  {
    // Prints the usage text and ends the JVM with status 1, so the caller never regains control.
    System.out.println("Usage: GeoRasterBatch descriptionFile schemaFile connectionString\nFor example: \"GeoRasterBatch batch.xml C:\\georaster.xsd geor:georaster/georaster@orcl\"");
    System.exit(1);
  }

  public static void main(String[] args) {
    if (args.length != 3)
      Usage();
    gdal.AllRegister();
    BatchLogger batchLogger = new BatchLogger("oracle.spatial.georaster.gdal.GeoRasterBatch");
    GeoRasterBatch batch = new GeoRasterBatch(args[0], new String[] { args[1] }, batchLogger);
    batch.setConnectionString(args[2]);
    batch.copyBatch();
    batchLogger.close();
    System.out.println(batch.getProgressDescription() + " Log: " + batchLogger.getLogFileName());
  }

  public GeoRasterBatch(String descriptionFile) {
    this.commandLineOptions=new Vector<String[]>();
    this.validateInfo=new Vector<String[]>();
    this.descriptionFile = descriptionFile;
    this.logger = null;
    this.batchLogger = new BatchLogger("oracle.spatial.georaster.gdal.GeoRasterBatch");
    this.progress = 0;
    this.progressDescription="Execute batch loading...";
    this.isFinished = false;
  } 

  public GeoRasterBatch(String descriptionFile, String[] schemaFiles, BatchLogger batchLogger) {
    this.commandLineOptions=new Vector<String[]>();
    this.validateInfo=new Vector<String[]>();
    this.descriptionFile = descriptionFile;
    this.logger = null;
    this.batchLogger = batchLogger;
    this.progress = 0;
    this.isFinished = false;
    this.progressDescription="Execute batch loading...";
    setSchemaFile(schemaFiles);
  } 
  
  public void setSchemaFile(String[] schemaFiles)
  {
    this.schemaFiles = schemaFiles;
  }
  
  public void setConnectionString(String connectionString)
  {
    this.connectionString = connectionString;
  }

  public boolean isFinished() {
    return this.isFinished;
  } 

  /**
   * Reads a plain-text description with one command per line. Splitting on quote, whitespace,
   * quote leaves a stray quote at the start of the first piece and at the end of the last, which
   * the two substring calls remove: "a.tif" "georaster" ",GEORID=1,TABLE=T" becomes a.tif,
   * georaster and ,GEORID=1,TABLE=T.
   */
  private void parseDescriptionFile() throws Exception {
     File f = new File(this.descriptionFile);
     if (!f.exists()) {
       throw new RuntimeException(this.descriptionFile + " doesn't exist!");
     }
     BufferedReader in = new BufferedReader(new FileReader(f));
     String line = null;
     String splitter = "\"\\s+\"";
     
     while ((line = in.readLine()) != null) {
       String[] args = line.split(splitter);
       args[0] = args[0].substring(1,args[0].length());
       args[args.length - 1] = args[args.length - 1].substring(0,args[args.length - 1].length() - 1);
       
       for (int i=0;i<args.length;i++){
         System.out.print(args[i]+"  ");
       }
       System.out.println("");
       this.commandLineOptions.add(args);
     }
  } 
  
 private void parseXMLDescriptionFile() throws Exception
{
  File f = new File(this.descriptionFile);
  if (!f.exists()) {
    throw new RuntimeException("XML description file:"+this.descriptionFile + " doesn't exist!");
  }
  // The absolute path is what DescriptionFileHandler receives and also the name later shown in
  // every log message.
  descriptionFile = f.getAbsolutePath();
  DescriptionFileHandler dfh = new DescriptionFileHandler(this.schemaFiles,descriptionFile);
  this.commandLineOptions = dfh.parse();
 } 
  
  public void copyBatch() {
    try {
      // If this throws, commandLineOptions is still the empty Vector from the constructor, so
      // control falls to the "No command line" branch, which also replaces the null progress
      // description set below.
      parseXMLDescriptionFile();
    }
    catch (Exception e) {
      if (this.logger == null)
        this.logger = new ErrorLogger("oracle.spatial.georaster.gdal.GeoRasterBatch.parseDescriptionFile");
      this.logger.writeLog("Fail to parse the description file " + this.descriptionFile + ":" + e.getMessage());
      this.batchLogger.writeLog("Fail to parse the description file " + this.descriptionFile);
      this.batchLogger.writeLog(String.format("Exception encountered! See log:%s\n", this.logger.getLogFileName()));
      this.progressDescription = null;
    } 

    long startTime = System.currentTimeMillis();
    if (this.commandLineOptions.size() > 0) {

      if (this.debug)
      {
        System.out.printf("There are %d command lines to be executed...\n", this.commandLineOptions.size());
      }

      boolean success = false;
      for (int i = 0; i < this.commandLineOptions.size(); i++) {
        // Counts only commands started before this one: for the third of four commands, i is 2 and
        // the result is 2/4*100 = 50.
        this.progress = (int)((float)i / this.commandLineOptions.size() * 100.0F);
        String[] options = this.commandLineOptions.get(i);
        
        // For a "georaster" target, the connection string and a comma go in front of the
        // destination in options[2]; otherwise a source in options[0] that is no file is the
        // database side and gets the prefix, and a file-to-file command runs as it is.
        if (options[1].equalsIgnoreCase("georaster"))
          options[2] = (connectionString + "," + options[2]);
        else if (!new File(options[0]).isFile())
          options[0] = (connectionString + "," + options[0]);
          
        if (this.debug) {
          for (int t = 0; t < options.length; t++) {
            System.out.printf("%s ", options[t]);
          }
          System.out.printf("(%d elements)\n", options.length);
        }
        try {
          this.georasterBatchCommand = new GeoRasterBatchCommand(options);
          long commandStartTime = System.currentTimeMillis();
          // copy reports success as a Boolean; only a true result writes a timing line, and a
          // false one adds nothing to the batch log here.
          success = this.georasterBatchCommand.copy();
          this.validateInfo.add(new String[] { this.georasterBatchCommand.getSrcDataset(), this.georasterBatchCommand.getOutputDriver(), this.georasterBatchCommand.getDstDataset(), this.georasterBatchCommand.getValidateInfo() });
          if (success)
          this.batchLogger.writeLog(String.format("Command %d on (%s) executed in %.2f secs.\n", i + 1, this.descriptionFile, (System.currentTimeMillis() - commandStartTime) / 1000.0));
        }
        catch (Exception e) {
          // The validation row is recorded here as well, so a command whose copy threw still
          // appears in getValidateInfo.
          this.validateInfo.add(new String[] { this.georasterBatchCommand.getSrcDataset(), this.georasterBatchCommand.getOutputDriver(), this.georasterBatchCommand.getDstDataset(), this.georasterBatchCommand.getValidateInfo() });
          if (this.logger == null)
            this.logger = new ErrorLogger("oracle.spatial.georaster.gdal.GeoRasterBatchCommand.translate");
          this.logger.writeLog(String.format("Fail to execute Command Line %d(%s), see the following:\nSource:%s\nTarget:%s\nCause:\n%s\n", i + 1, this.descriptionFile, options[0], options[2], e.getMessage()));
          this.batchLogger.writeLog(String.format("Fail to execute Command Line %d(%s)", i + 1, this.descriptionFile));
          this.batchLogger.writeLog(String.format("Exception encountered! See log:%s\n", this.logger.getLogFileName()));
        } finally {
          // Dropping the reference tells the progress getters that no command is running.
          this.georasterBatchCommand = null;
        } 
      } 
      // Final state once every command has been tried, whatever each outcome was.
      this.commandLineOptions = null;
      this.isFinished = true;
      this.progress = 100;
      this.progressDescription = "All command lines has finished.";
      
       this.batchLogger.writeLog(String.format("All commands on (%s) finished in %.2f secs.\n", this.descriptionFile, (System.currentTimeMillis() - startTime) / 1000.0));
    } else {
      this.progressDescription = "No command line to execute!";
      this.batchLogger.writeLog(String.format("No command line to execute in %s. %.2f seconds elapse", this.descriptionFile, (System.currentTimeMillis() - startTime) / 1000.0));
      
      this.isFinished = true;
      this.progress = 100;
      return;
    }
  } 
 
  public int getProgress() {
    // Read once: the batch thread sets the field to null when a command ends.
    GeoRasterBatchCommand command = this.georasterBatchCommand;
    if (command != null)
      return this.progress + (int)((float)command.getProgress() / this.commandLineOptions.size());
    return this.progress;
  }

  public String getProgressDescription() {
    GeoRasterBatchCommand command = this.georasterBatchCommand;
    if (command != null)
      return this.progressDescription + ":" + command.getProgressDescription();
    return this.progressDescription;
  }

  public Vector<String[]> getValidateInfo() {
    return this.validateInfo;
  } 
  
  public String getDescriptionFile() {
    return this.descriptionFile;
  }
}

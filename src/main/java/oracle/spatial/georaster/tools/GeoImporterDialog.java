/*
 * Presents a modal Swing form that collects a target table, GeoRaster column, raster ID, raster
 * data table name, raster file, an optional georeferencing file and optional blocking sizes, then
 * loads the raster file into the database. init builds the form from the component fields, both
 * Browse buttons route back to actionPerformed, and the OK button runs okButton_actionPerformed.
 * On OK, checkForNullValues validates the inputs and the matching row is reinitialised through a
 * PL/SQL block. GeoRasterAdapter.loadFromFile then fills the returned object, and a prepared
 * UPDATE writes it back before the commit. The last browsed directories are kept in static fields,
 * so they carry over to later dialogs.
 */
package oracle.spatial.georaster.tools;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.spatial.georaster.rasterio.GeoRasterAdapter;
import oracle.spatial.util.Util;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

/**
 * Import raster image file into DB
 **/

public class GeoImporterDialog extends JDialog implements ActionListener
{
  /**
    * Constructor
    *
    * @param  owner    owner JFrame
    * @param  fileName current selected raster file 
    * @param  conn     JDBC conn object     
   **/
  public GeoImporterDialog(JFrame owner, String fileName, 
                            Connection conn ) throws HeadlessException {
    // The no-argument super constructor leaves the dialog without a Swing owner; owner is used
    // only in init, to position the dialog. Both fields must be assigned before init runs, because
    // init reads m_fileName to prefill the raster file field.
    super();
    m_fileName = fileName;
    this.conn = conn;
    init(owner);
  }

  

  /**
   * Stacks three panels in a BorderLayout: the GridBag form of names and files to the north, the
   * blocking panel in the center and the OK/Cancel bar to the south. owner must be non-null,
   * because its location is read at the end to place the dialog.
   */
  private void init(JFrame owner)
  {
    // Being modal, the dialog blocks its caller's setVisible(true) until OK succeeds or Cancel
    // disposes it.
    setModal(true);
    setTitle("Import to DB");
    setSize(500, 320);
    setResizable(false);
    JPanel tp = new JPanel( new BorderLayout());

    JPanel mp = new JPanel( new GridBagLayout() );
    mp.setBorder( new EmptyBorder( 6,6,0,6 ) );
    tp.add( mp, BorderLayout.NORTH );

    // Buttons, texts
    JLabel lblImageTable = new JLabel( "Image table name:" );
    // Form rows start at GridBag row 5; empty rows take no space, so only the relative order of
    // rows 5 to 11 matters.
    mp.add( lblImageTable, 
        new GridBagConstraints( 0, 5, 1, 1, 0.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 3, 6, 3, 3 ), 0, 0 ) );

    // Text fields span columns 1 to 4 and take all the horizontal weight, so they stretch while
    // the labels in column 0 keep their preferred width.
    mp.add( this.m_imageTable, 
        new GridBagConstraints( 1, 5, 4, 1, 1.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 3, 3, 3, 6 ), 0, 0 ) );
    lblImageTable.setDisplayedMnemonic('M');
    lblImageTable.setLabelFor( this.m_imageTable );

    JLabel lblColumn = new JLabel( "Column name:" );
    mp.add( lblColumn,
              new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                                     GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                     new Insets(3, 6, 3, 3), 0, 0));
    m_columnName.setText( "" );
    mp.add( this.m_columnName,
              new GridBagConstraints(1, 6, 4, 1, 1.0, 0.0,
                                     GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                     new Insets(3, 3, 3, 6), 0, 0));
    lblColumn.setDisplayedMnemonic('C');
    lblColumn.setLabelFor( this.m_columnName );

    JLabel lblRasterID = new JLabel( "Raster ID:" );
    mp.add( lblRasterID,
              new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
                                     GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                     new Insets(3, 6, 3, 3), 0, 0));
    m_rasterID.setText( "" );
    mp.add( this.m_rasterID,
              new GridBagConstraints(1, 7, 4, 1, 1.0, 0.0,
                                     GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                     new Insets(3, 3, 3, 6), 0, 0));

    lblRasterID.setDisplayedMnemonic('I');
    lblRasterID.setLabelFor( this.m_rasterID );

    JLabel lblRdtName = new JLabel( "Rdt name:" );
    mp.add( lblRdtName,
              new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
                                     GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                     new Insets(3, 6, 3, 3), 0, 0));
    m_rdtName.setText( "" );
    mp.add( this.m_rdtName,
              new GridBagConstraints(1, 8, 4, 1, 1.0, 0.0,
                                     GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                     new Insets(3, 3, 3, 6), 0, 0));
    lblRdtName.setDisplayedMnemonic('n');
    lblRdtName.setLabelFor( this.m_rdtName );
    
    JLabel lblRasterFileName = new JLabel( "Raster file name: " );
    mp.add( lblRasterFileName, 
          new GridBagConstraints( 0, 9, 1, 1, 0.0, 0.0, 
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 3, 6, 3, 3 ), 0, 0 ) );

    // The raster file field spans only columns 1 and 2, so the Browse button in column 3 and the
    // GeoTIFF toggle in column 4 fit on the same row.
    mp.add( this.m_rfileName, 
       new GridBagConstraints( 1, 9, 2, 1, 1.0, 0.0, 
           GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 3, 3, 3, 6 ), 0, 0 ) );
    lblRasterFileName.setDisplayedMnemonic('L');
    lblRasterFileName.setLabelFor( this.m_rfileName );

    mp.add( this.m_rbrowse, 
        new GridBagConstraints( 3, 9, 1, 1, 0.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 3, 3, 3, 6 ), 0, 0 ) );
    m_rbrowse.setMnemonic('W');
    m_rbrowse.setText( "Browse" );
    m_rbrowse.addActionListener( this );
    
    m_isGeoTiff.setLabel("is GeoTIFF");
    mp.add( this.m_isGeoTiff, 
        new GridBagConstraints( 4, 9, 1, 1, 0.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 3, 3, 3, 6 ), 0, 0 ) );
    // Checking GeoTIFF disables the georeference type, the world file field and its Browse button,
    // because okButton_actionPerformed ignores the world file and appends geotiff=true to the load
    // arguments when this toggle is on.
    m_isGeoTiff.addActionListener(new ActionListener()
    {
      public void actionPerformed( ActionEvent e ) {        
        if( m_isGeoTiff.isSelected() )
        {
          m_wfileType.setEnabled(false);
          m_wfileName.setEnabled(false);
          m_wbrowse.setEnabled(false);
        }
        else
        {
          m_wfileType.setEnabled(true);
          m_wfileName.setEnabled(true);
          m_wbrowse.setEnabled(true);
        }
      }} );
    
    // The selected entry is passed verbatim, through getSelectedItem().toString(), as the
    // georeference type argument of GeoRasterAdapter.loadFromFile; WORLDFILE is selected by
    // default because it is added first.
    m_wfileType.addItem("WORLDFILE");
    m_wfileType.addItem("DGRPC");
    JLabel lblGeoRefFileType = new JLabel( "GeoRef file type: " );
    mp.add( lblGeoRefFileType, 
        new GridBagConstraints( 0, 10, 1, 1, 0.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 3, 6, 3, 3 ), 0, 0 ) );

    mp.add( this.m_wfileType,
        new GridBagConstraints( 1, 10, 3, 1, 1.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 3, 3, 3, 6 ), 0, 0 ) );
    lblGeoRefFileType.setLabelFor( this.m_wfileType );

    JLabel lblWorldFileName = new JLabel( "World file name: " );
    mp.add( lblWorldFileName, 
        new GridBagConstraints( 0, 11, 1, 1, 0.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 3, 6, 3, 3 ), 0, 0 ) );

    mp.add( this.m_wfileName, 
        new GridBagConstraints( 1, 11, 3, 1, 1.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 3, 3, 3, 6 ), 0, 0 ) );
    lblWorldFileName.setDisplayedMnemonic('O');
    lblWorldFileName.setLabelFor( this.m_wfileName );

    mp.add( this.m_wbrowse, 
        new GridBagConstraints( 4, 11, 1, 1, 0.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 3, 3, 3, 6 ), 0, 0 ) );
    m_wbrowse.setMnemonic('R');
    m_wbrowse.setText( "Browse" );
    m_wbrowse.addActionListener( this );
    mp.setBounds( 6,6,6,6 );
    mp.setBorder( BorderFactory.createRaisedBevelBorder() );

    // blocking parameters
    JPanel pp = new JPanel( new GridBagLayout() );
    pp.setBorder( BorderFactory.createRaisedBevelBorder() );

    m_sParameter.setText( "Blocking" );
    m_sParameter.setMnemonic('K');
    pp.add( this.m_sParameter, 
        new GridBagConstraints( 0, 0, 4, 1, 0.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 3, 6, 3, 3 ), 0, 0 ) );
    
    // Selecting Blocking enables the three block size fields; clearing it disables them, and
    // checkForNullValues then also skips them.
    m_sParameter.addActionListener(new ActionListener()
    {
       public void actionPerformed( ActionEvent e ) {        
        if( m_sParameter.isSelected() )
        {
          m_blockSizeX.setEnabled(true);
          m_blockSizeY.setEnabled(true);
          m_blockSizeB.setEnabled(true);
        }
        else
        {
          m_blockSizeX.setEnabled(false);
          m_blockSizeY.setEnabled(false);
          m_blockSizeB.setEnabled(false);
        }
      }} );   

    // The listener only runs on user clicks, so the initial unselected state and the disabled
    // block size fields are set here explicitly to match.
    m_sParameter.setSelected(false);
    m_blockSizeX.setEnabled(false);
    m_blockSizeY.setEnabled(false);
    m_blockSizeB.setEnabled(false);
    
    JLabel lblRowBlockSize = new JLabel( "RowBlockSize: " );
    pp.add( lblRowBlockSize, 
        new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 3, 6, 3, 3 ), 0, 0 ) );

    // The row block size is read from m_blockSizeY and the column block size from m_blockSizeX;
    // okButton_actionPerformed uses the same mapping when it builds the blocksize argument.
    pp.add( this.m_blockSizeY, 
        new GridBagConstraints( 1, 1, 1, 1, 1.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 3, 3, 3, 6 ), 0, 0 ) );
    lblRowBlockSize.setDisplayedMnemonic('Z');
    lblRowBlockSize.setLabelFor( this.m_blockSizeY );

    JLabel lblColumnBlockSize = new JLabel( "ColumnBlockSize: " );
    pp.add( lblColumnBlockSize, 
        new GridBagConstraints( 2, 1, 1, 1, 0.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 3, 6, 3, 3 ), 0, 0 ) );

    pp.add( this.m_blockSizeX, 
        new GridBagConstraints( 3, 1, 1, 1, 1.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 3, 3, 3, 6 ), 0, 0 ) );
    lblColumnBlockSize.setDisplayedMnemonic('S');
    lblColumnBlockSize.setLabelFor( this.m_blockSizeX );
    
    
    JLabel lblBandBlockSize = new JLabel( "BandBlockSize: " );
    pp.add( lblBandBlockSize, 
        new GridBagConstraints( 4, 1, 1, 1, 0.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 3, 6, 3, 3 ), 0, 0 ) );

    pp.add( this.m_blockSizeB, 
        new GridBagConstraints( 5, 1, 1, 1, 1.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 3, 3, 3, 6 ), 0, 0 ) );
    lblBandBlockSize.setDisplayedMnemonic('B');
    lblBandBlockSize.setLabelFor( this.m_blockSizeB );
    
    // bottom
    JPanel bp = new JPanel( new GridBagLayout() );
    JButton okButton = new JButton( "  OK   " );
    JButton cancelButton = new JButton( "Cancel" );
    okButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e ) {
        okButton_actionPerformed( e );
      }
    } );

    cancelButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e ) {
        // Cancel only disposes the dialog; nothing has been sent to the database at this point.
        dispose( );
      }
    } );
    
    bp.add( okButton, 
        new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 6, 3 ), 0, 0 ) );
    bp.add( cancelButton, 
        new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 3, 6, 6 ), 0, 0 ) );
    okButton.requestFocus();
    // parent
    JPanel bp1 = new JPanel( new BorderLayout() );
    // Placing the button bar at EAST of its BorderLayout panel right-aligns OK and Cancel.
    bp1.add( bp, BorderLayout.EAST );
    
    tp.add( pp, BorderLayout.CENTER );
    bp1.setBorder( BorderFactory.createRaisedBevelBorder() );
    tp.add( bp1, BorderLayout.SOUTH );
    
    getContentPane().add( tp );
    okButton.setDefaultCapable( true );
    // Making OK the root pane's default button lets Enter trigger the import from any field.
    getRootPane().setDefaultButton( okButton );
   
    // A file passed to the constructor prefills the raster file field and becomes the starting
    // location for the raster Browse chooser. Because m_rCurrentDir is static, it also replaces
    // any directory kept from an earlier dialog.
    if(m_fileName != null)
    {
      m_rfileName.setText(m_fileName);
      m_rCurrentDir = m_fileName;
    }
    
    // The dialog opens 150 pixels right of and below the owner's top-left corner.
    setLocation( owner.getLocation().x + 150, owner.getLocation().y + 150 ); 
  }

/**
  * listener for the browse buttons
  */
  public void actionPerformed( ActionEvent e ) {
    JFileChooser fileChooser = null;
    // Both Browse buttons share this listener, and the event source decides which text field and
    // which remembered directory are used. Each chooser filters to jpg, bmp, png and tif files. On
    // approval it stores the selected file's absolute path and the directory the chooser ended in;
    // cancelling leaves both unchanged.
    if(e.getSource() == m_wbrowse)
    {
      fileChooser = new JFileChooser(m_wCurrentDir);
      FileNameExtensionFilter filter = new FileNameExtensionFilter(
          "Image files", "jpg", "bmp", "png", "tif");
      fileChooser.setFileFilter(filter);
      int option = fileChooser.showOpenDialog(GeoImporterDialog.this);
      if( option == JFileChooser.APPROVE_OPTION) 
      {
        m_wfileName.setText( fileChooser.getSelectedFile().getAbsolutePath());
        m_wCurrentDir = fileChooser.getCurrentDirectory().getAbsolutePath();
      }
    }
    else if(e.getSource() == m_rbrowse)
    {
      fileChooser = new JFileChooser(m_rCurrentDir);
      FileNameExtensionFilter filter = new FileNameExtensionFilter(
          "Image files", "jpg", "bmp", "png", "tif");
      fileChooser.setFileFilter(filter);
      int option = fileChooser.showOpenDialog(GeoImporterDialog.this);
      if( option == JFileChooser.APPROVE_OPTION) 
      {
        m_rfileName.setText( fileChooser.getSelectedFile().getAbsolutePath());
        m_rCurrentDir = fileChooser.getCurrentDirectory().getAbsolutePath();
      }
    }
  }

  /**
    * Import the defined raster image into DB when OK button is pressed
   **/
  private void okButton_actionPerformed( ActionEvent e ) { 
 
    // Validation runs first: any empty required field aborts with a message listing the missing
    // ones, before anything touches the database.
    String str = checkForNullValues();
    if( str != null )
    {
      JOptionPane.showConfirmDialog( this, "Missing values for : " + str, "Error!",
                                                JOptionPane.DEFAULT_OPTION );
      return;
    }
    
    OraclePreparedStatement update = null;
    try
    {
      // Table and column names are trimmed, upper-cased and passed through Util.enquoteTableName
      // before being concatenated into SQL text, since identifiers cannot be bound as parameters.
      String imageTableName =  m_imageTable.getText().trim().toUpperCase();
      imageTableName = Util.enquoteTableName(conn, imageTableName); 
      String columnName = m_columnName.getText().trim().toUpperCase();
      columnName = Util.enquoteTableName(conn, columnName); 
      // The data table name is upper-cased because it is bound as a value compared with
      // rasterdatatable, and it also names the table in the delete below.
      String rdtName = m_rdtName.getText().trim().toUpperCase();
      String rasterID = m_rasterID.getText().trim();
      STRUCT geor = null;
      String cmdStr = null;
      if(rasterID.equals(""))
      {
        // Builds a block that inserts an object created by SDO_GEOR.init on the data table name
        // and returns the new column value; single quotes are doubled so the name stays inside its
        // SQL literal.
        cmdStr = "begin " + "INSERT INTO " + imageTableName + 
            "(" + columnName + ")"+ " VALUES(MDSYS.SDO_GEOR.init('" +
            rdtName.replace("'", "''") + "')) returning " + columnName + " into ?; end;";        
      }
      else
      {
         // The lookup matches on both the raster ID, bound as a NUMBER, and the upper-cased data
         // table name. If no row matches, the import stops with an error.
         cmdStr = "select a."+columnName+" from "+imageTableName+" a where a."+
            columnName+".rasterid = ?"+" and "+"a."+columnName+".rasterdatatable = ?";
         OraclePreparedStatement pstmt = (OraclePreparedStatement)
            conn.prepareStatement(cmdStr);
         pstmt.setNUMBER(1, new NUMBER(rasterID));
         pstmt.setString(2, rdtName.toUpperCase() );
         ResultSet rset = pstmt.executeQuery();

         if ( !rset.next()) 
         {
           pstmt.close();
           JOptionPane.showConfirmDialog( this, "No existing GeoRaster Object with specified RDT name and RID", "Error!",
                                                JOptionPane.DEFAULT_OPTION );
           return; 
         }
         else
         {
          // GeoRaster existed
          STRUCT geor1 = (STRUCT) rset.getObject(1);
          Datum[] geoAttrs = geor1.getOracleAttributes();
          pstmt.close();
          // If any of the attributes at positions 0, 1 or 4 of the existing object is set, the
          // user must confirm the overwrite. showOptionDialog returns the index of the chosen
          // option, so only 0 (OK) goes on: Cancel, or closing the warning, ends the import.
          if(geoAttrs[0] != null || geoAttrs[1] != null || geoAttrs[4] != null)
          {
            Object[] options = {"OK", "Cancel"};
            int choice =  JOptionPane.showOptionDialog(this,
                                              "An existing georaster object with specified " +
                                              "RDT name and RID will be overwrited?",
                                              "Warning",
                                              JOptionPane.DEFAULT_OPTION,
                                              JOptionPane.WARNING_MESSAGE,
                                              null,
                                              options,
                                              options[1]);
            if(choice != 0) return;
          }
          // The block deletes every row of the raster data table for this raster ID, locks the
          // matching row and reinitialises the object with sdo_geor.init on the table name and ID.
          // It then writes the object back, returns it through the last placeholder and commits,
          // so the old raster data is gone even if loading later fails.
          cmdStr = "declare\n"
                      + "geor SDO_GEORASTER;\n"
                      + "begin \n"
                      + "delete from "+Util.enquoteTableName(conn, rdtName)
                      +" where rasterID=?;\n"
                      + "select a."+columnName+" into geor from "
                      + imageTableName
                      +" a where a."+columnName+"."+"rasterID=? and a."
                      +columnName+"."+"rasterDataTable=? for update;\n"
                      + "geor:=sdo_geor.init(?,?);\n"
                      + "update "+imageTableName+" a set a."+columnName+"=geor"
                      +" where a."+columnName+".rasterID=? and a."
                      +columnName+".rasterDataTable=? returning a."+columnName
                      +" into ? "+";\n"
                      +"commit;\n"
                      +"end;";
       }
      }
    
      OracleCallableStatement cstmt = (OracleCallableStatement) conn.prepareCall( cmdStr);
      // Binding follows the placeholders above: 1 is the delete's rasterID; 2 and 3 are the
      // select's match; 4 and 5 are the init arguments, table name first; 6 and 7 are the update's
      // match; 8 is the returned object. A non-numeric ID makes Double.parseDouble throw, which
      // the catch below reports.
      cstmt.setDouble(1,Double.parseDouble(rasterID));
      cstmt.setDouble(2,Double.parseDouble(rasterID));
      cstmt.setString( 3, rdtName.toUpperCase() );
      cstmt.setString( 4, rdtName.toUpperCase() );
      cstmt.setDouble( 5, Double.parseDouble(rasterID) );
      cstmt.setDouble( 6, Double.parseDouble(rasterID) );
      cstmt.setString( 7, rdtName.toUpperCase() );
      // Registering the out parameter with the SDO_GEORASTER type name lets getSTRUCT return the
      // reinitialised object after execution.
      cstmt.registerOutParameter(  8,    Types.STRUCT, "MDSYS.SDO_GEORASTER" );
      cstmt.execute( );
      geor = cstmt.getSTRUCT( 8 );
      cstmt.close();

      // Prepared now but executed only after loading, so the object returned by loadFromFile
      // replaces the reinitialised one in the same row; the geor bound at parameter 1 here is
      // rebound before execution.
      cmdStr = "UPDATE " + imageTableName +  " a SET a." + columnName + " = ? WHERE a."
        + columnName + ".rasterid = ?"+" and "+"a."+columnName+".rasterdatatable = ?";
      OraclePreparedStatement pstmt = (OraclePreparedStatement)
          conn.prepareStatement(cmdStr);
      update = pstmt;
      pstmt.setObject(1, geor);
      pstmt.setNUMBER(2, new NUMBER(rasterID));
      pstmt.setString(3, rdtName.toUpperCase() );
           
      String worldFileName = null;
      String argument = null;
      // A world file is passed only when GeoTIFF is off and the field is non-empty; otherwise
      // worldFileName stays null.
      if(!m_isGeoTiff.isSelected() &&  !m_wfileName.getText().trim().equals(""))
        worldFileName = m_wfileName.getText().trim();
      if(m_sParameter.isSelected())
      {
         String rowBlockSize = m_blockSizeY.getText().trim();
         String columnBlockSize = m_blockSizeX.getText().trim();
         String bandBlockSize = m_blockSizeB.getText().trim();
         // For example, 512, 512 and 3 typed for row, column and band give
         // blocking=true,blocksize=(512,512,3); if GeoTIFF is also checked, ,geotiff=true is
         // appended below.
         argument = "blocking=true,blocksize=("+rowBlockSize+","
                     +columnBlockSize+","+bandBlockSize+")";
      } 
      if(m_isGeoTiff.isSelected())
      {
        if (argument == null)
          argument = "geotiff=true";
        else
          argument = argument + ",geotiff=true";
      }
      // The raster file field overwrites m_fileName, so the name given to the constructor is no
      // longer kept after OK.
      m_fileName = m_rfileName.getText().trim();
      // Receives the reinitialised object with the file, georeference type, world file, argument
      // string and connection, and returns the loaded object or null.
      geor = GeoRasterAdapter.loadFromFile("", m_fileName,
        m_wfileType.getSelectedItem().toString(), worldFileName, argument, geor, conn);
      // Only a non-null result is written and committed; the success message reports the raster ID
      // and then closes the dialog. A null result shows an error and leaves the dialog open for
      // another attempt.
      if (geor!= null) 
      {
        pstmt.setObject(1, geor);
        pstmt.execute();
        pstmt.close();
        conn.commit();
        JOptionPane.showConfirmDialog(this, "The GeoRaster object is loaded into DB successfully,\n Raster id is "+rasterID,
                                                "", JOptionPane.DEFAULT_OPTION); 
        dispose( );
        return;
      }else{
        JOptionPane.showConfirmDialog(this, "Can't load the georaster object correctly!", "Error!",
                                          JOptionPane.DEFAULT_OPTION); 
      }
    }
    catch ( Exception ex ) { 
      // Any SQL, parsing or loading exception is shown as its toString text, and the dialog stays
      // open; the stack trace is printed only when GeoRasterTool.m_debug is set.
      JOptionPane.showConfirmDialog( this, ex.toString(), "Error!",
                                     JOptionPane.DEFAULT_OPTION ); 
       if(GeoRasterTool.m_debug)
          ex.printStackTrace();
    }
    finally
    {
      // The update statement is closed on every path, not only after a successful load.
      try { if (update != null) update.close(); } catch (SQLException ex) { }
    }
  }

  /**
   * Returns a comma-separated list of the labels of empty required fields, or null when none are
   * empty. The counter comma both counts missing fields and decides whether a separator comes
   * first: empty raster file and rdt name fields give "Raster file name, rdt name". Block size
   * fields are checked only while Blocking is selected.
   */
  private String checkForNullValues( )
  {
    String tstr = new String( );
    String fields = null;
    int comma = 0;

    StringBuffer sb = new StringBuffer( );

    if ((m_rfileName.getText() == null) || (m_rfileName.getText().trim().length() == 0)) {
        comma++;
        if (comma != 1)
          sb.append( ", " );
        sb.append( "Raster file name" );     
    }
    if ((m_imageTable.getText() == null) || (m_imageTable.getText().trim().length() == 0)) {
        comma++;
        if (comma != 1)
          sb.append( ", " );
        sb.append( "Image table name" );     
    }
    if ((m_columnName.getText() == null) || (m_columnName.getText().trim().length() == 0)) {
        comma++;
        if (comma != 1)
          sb.append( ", " );
        sb.append( "Column name" );     
    }
    if ((m_rasterID.getText() == null) || (m_rasterID.getText().trim().length() == 0)) {
        comma++;
        if (comma != 1)
          sb.append( ", " );
        sb.append( "rasterID" );     
    }
    if ((m_rdtName.getText() == null) || (m_rdtName.getText().trim().length() == 0)) {
         comma++;
         if (comma != 1)
             sb.append( ", " );
         sb.append( "rdt name" );     
    }
    if(m_sParameter.isSelected())
    {
     if ((m_blockSizeX.getText() == null) || (m_blockSizeX.getText().trim().length() == 0)) {
         comma++;
         if (comma != 1)
             sb.append( ", " );
         sb.append( "BlockSizeX" );     
     }

    if ((m_blockSizeY.getText() == null) || (m_blockSizeY.getText().trim().
                                                 length() == 0)) {
        comma++;
        if (comma != 1)
            sb.append( ", " );
        sb.append( "BlockSizeY" );     
    }
   
    if ((m_blockSizeB.getText() == null) || (m_blockSizeB.getText().trim().
                                                 length() == 0)) {
        comma++;
        // The band entry embeds its own separator, so it reads "BlockSize Bands" after another
        // name and "BlockSize bands" when it is the first one.
        if (comma != 1)
            sb.append( ", BlockSize Bands" );
        else
            sb.append( "BlockSize bands" );     
    }
    }
    // A zero count means every checked field had text, which the caller treats as permission to
    // proceed.
    if (comma != 0) {
        fields = sb.toString( );
        return fields;
    } else
        return null;
  }
  
  /**
   * Supplied by the caller and used for every statement and the final commit; this class never
   * closes it.
   */
  private Connection conn = null;
  JTextField m_imageTable = new JTextField( );
  JTextField m_columnName = new JTextField( );
  JTextField m_rasterID = new JTextField( );
  JTextField m_rdtName = new JTextField( );
  JRadioButton m_sParameter = new JRadioButton();
  /**
   * Block size fields use the DecimalFormat pattern #, which shows no fraction digits;
   * okButton_actionPerformed reads their raw text rather than their value.
   */
  JFormattedTextField m_blockSizeX = 
          new JFormattedTextField( new DecimalFormat( "#" ) );
  JFormattedTextField m_blockSizeY =
          new JFormattedTextField( new DecimalFormat( "#" ) );
  JFormattedTextField m_blockSizeB =
          new JFormattedTextField( new DecimalFormat( "#" ) );
  JTextField m_rfileName = new JTextField( );
  JButton m_rbrowse = new JButton( );
  JRadioButton m_isGeoTiff = new JRadioButton();
  JTextField m_wfileName = new JTextField( );
  JComboBox m_wfileType = new JComboBox( );
  JButton m_wbrowse = new JButton( );
  String m_fileName = null;
  /**
   * Static, so the last directory chosen in each Browse dialog is shared by every later instance
   * of this dialog. Null makes JFileChooser start in its default directory.
   */
  static String m_wCurrentDir = null;
  static String m_rCurrentDir = null;
}

/*
 * Runs the raster viewer's main window, a Swing frame whose tree lists database connections,
 * raster owners, tables, columns, individual rasters, virtual mosaics and image files, and whose
 * tabs show the selected item's image and metadata. Connecting adds a connection link and a user
 * node. Expanding a node runs a catalogue query and replaces its "Loading..." placeholder with
 * real children. Selecting a node loads the raster, mosaic or file into the image panel and
 * enables the matching menu items. All database work goes through the current connection link,
 * which updateUIContext sets and revalidates before use, while the brightness, contrast and
 * threshold sliders feed the image panel through stateChanged.
 */
package oracle.spatial.georaster.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.TreePath;

import oracle.bali.ewt.olaf2.OracleLookAndFeel;
import oracle.jdbc.OraclePreparedStatement;
import oracle.ord.media.img.Codecs;
import oracle.spatial.georaster.JGeoRaster;
import oracle.spatial.georaster.JGeoRasterVM;
import oracle.spatial.georaster.tools.etl.GeoRasterETL;
import oracle.spatial.georaster.tools.image.Icons;
import oracle.spatial.georaster.tools.messages.Messages;
import oracle.spatial.georaster.tools.sqlw.custom.SQLWizardHostInstance;
import oracle.spatial.georaster.tools.sqlw.wizard.SQLWizardMenu;
import oracle.spatial.georaster.util.MosaicParameters;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

/**
 * This class provides the main frame of the raster viewer.
 **/
public class GeoRasterTool extends javax.swing.JFrame implements
    TreeSelectionListener, ChangeListener
{
    /**
     * Named connection links; each link also keeps host, port, database, user and password, so
     * RefreshConnections and the ETL tool can reopen or reuse the login.
     */
    private ConnectionList connectionList = new ConnectionList();

    /**
     * Per-user configuration folder: the home directory plus ".georastertools" and a trailing
     * separator, so a file name can be appended directly.
     */
    public final static String PROP_FOLDE_PATH = System
      .getProperty("user.home") + System.getProperty("file.separator")
      + ".georastertools" + System.getProperty("file.separator");

    /**
     * Properties file name, joined to PROP_FOLDE_PATH for the connect dialog and read again by
     * loadSQLMenu.
     */
    public final static String PROP_FILE_NAME = "GeoRasterTools.properties";

    /**
     * Runs once when the class loads, so the codecs are registered and the JAI setting below is in
     * place before the first JAI.create call.
     */
    static
    {
        // register JAI Image IO Codecs
        Codecs.registerCodecs(true);

        // Turns off JAI's native mediaLib acceleration, so its pure Java implementations are used.
        System.setProperty("com.sun.media.jai.disableMediaLib", "true");

    }
    // ==================================================================
    // UI Components
    // ==================================================================

    //
    // Menu bar
    //
    private JMenuBar menuBar = new JMenuBar();

    //
    // File Menu
    //
    private JMenu menuFile = new JMenu(Messages.get("File"));

    /**
     * Connect is reachable from this item, from buttonConnect and from Alt+C; all three end in
     * menuItemConnect_ActionPerformed.
     */
    private JMenuItem menuItemConnect = new JMenuItem(Messages.get("Connect"));

    private JMenuItem menuItemOpenFile = new JMenuItem(Messages.get("OpenFile"));

    private JMenuItem menuItemVMosaic = new JMenuItem(Messages
      .get("VitualMosaic"));

    private JMenuItem menuItemRefreshList = new JMenuItem(Messages
      .get("RefreshList"));

    private JMenuItem menuItemDeleteFromList = new JMenuItem(Messages
      .get("DeleteFromList"));

    private JMenuItem menuItemExit = new JMenuItem(Messages.get("Exit"));

    //
    // View Menu
    //
    private JMenu menuView = new JMenu(Messages.get("View"));

    /**
     * Calls the image panel's overview; it starts disabled and valueChanged enables it once a
     * raster or mosaic is shown.
     */
    private JMenuItem menuItemOverview = new JMenuItem(Messages.get("View"));

    private JMenuItem menuItemZoomIn = new JMenuItem(Messages.get("ZoomIn"));

    private JMenuItem menuItemZoomOut = new JMenuItem(Messages.get("ZoomOut"));

    private JMenuItem menuItemRefreshRaster = new JMenuItem(Messages
      .get("Refresh"));

    /**
     * Toggling it rebuilds the tree, and the next column expansion reads this item to decide
     * whether raster labels include the sdo_geor.getID value.
     */
    private JCheckBoxMenuItem menuItemShowId = new JCheckBoxMenuItem(Messages
      .get("ShowId"));

    /**
     * Opens GeoMaskDialog, which reads the loaded raster's metadata; valueChanged enables it only
     * for stored rasters.
     */
    private JCheckBoxMenuItem menuItemShowMask = new JCheckBoxMenuItem(Messages
      .get("ShowMask"));

    /**
     * Shows or hides the cell value panel inside m_thirdPanel.
     */
    private JCheckBoxMenuItem menuItemShowValue = new JCheckBoxMenuItem(
      Messages.get("ShowCellValue"));

    /**
     * Shows or hides the layer mapping panel inside m_thirdPanel.
     */
    private JCheckBoxMenuItem menuItemShowMapping = new JCheckBoxMenuItem(
      Messages.get("ShowLayerMapping"));

    private JMenu menuBlockLine = new JMenu(Messages.get("BlockLine"));

    private JCheckBoxMenuItem menuItemShowLine = new JCheckBoxMenuItem(Messages
      .get("ShowBlockLine"));

    private JMenuItem menuItemBlockColor = new JMenuItem(Messages
      .get("BlockLineColor"));

    //
    // Image Menu
    //
    private JMenu menuImage = new JMenu(Messages.get("Image"));

    private JMenu menuLinearStretch = new JMenu(Messages.get("LinearStretch"));

    private JMenuItem menuItemAutoStretch = new JMenuItem(Messages
      .get("AutomaticLinearStretch"));

    private JMenuItem menuItemManualStretch = new JMenuItem(Messages
      .get("ManualLinearStretch"));

    private JMenuItem menuItemPieceWise = new JMenuItem(Messages
      .get("PiecewiseLinearStretch"));

    private JMenuItem menuItemNormalize = new JMenuItem(Messages
      .get("Normalization"));

    private JMenuItem menuItemEqualize = new JMenuItem(Messages
      .get("Equalization"));

    private JMenu menuBrightness = new JMenu(Messages.get("BrightnessControl"));

    private JMenuItem menuItemBrightIncrease = new JMenuItem(Messages
      .get("BrightnessIncrease"));

    private JMenuItem menuItemBrightDecrease = new JMenuItem(Messages
      .get("BrightnessDecrease"));

    private JMenuItem menuItemBrightReset = new JMenuItem(Messages
      .get("BrightnessReset"));

    private JMenu menuContrast = new JMenu(Messages.get("ContrastControl"));

    private JMenuItem menuItemContrastIncrease = new JMenuItem(Messages
      .get("ContrastIncrease"));

    private JMenuItem menuItemContrastDecrease = new JMenuItem(Messages
      .get("ContrastDecrease"));

    private JMenuItem menuItemContrastReset = new JMenuItem(Messages
      .get("ContrastReset"));

    private JMenu menuThreshold = new JMenu(Messages.get("ThresholdControl"));

    private JMenuItem menuItemThresholdIncrease = new JMenuItem(Messages
      .get("ThresholdIncrease"));

    private JMenuItem menuItemThresholdDecrease = new JMenuItem(Messages
      .get("ThresholdDecrease"));

    private JMenuItem menuItemThresholdReset = new JMenuItem(Messages
      .get("ThresholdReset"));

    /**
     * Resets the image panel and zeroes all three sliders without re-applying them through
     * stateChanged.
     */
    private JMenuItem menuItemImageReset = new JMenuItem(Messages.get("Reset"));

    //
    // Popup Menu for right-click
    //
    private JPopupMenu menuPopup = new JPopupMenu();

    private JMenuItem menuPopupOverview = new JMenuItem(Messages.get("View"));

    private JMenuItem menuPopupZoomIn = new JMenuItem(Messages.get("ZoomIn"));

    private JMenuItem menuPopupZoomOut = new JMenuItem(Messages.get("ZoomOut"));

    private JMenuItem menuPopupRefreshRaster = new JMenuItem(Messages
      .get("Refresh"));

    //
    // Tools Menu
    //
    private JMenu menuTools = new JMenu(Messages.get("Tools"));

    private JMenuItem menuItemETL = new JMenuItem(Messages.get("ToolsETL"));

    /**
     * Import and export start disabled; valueChanged enables import on any node selection and
     * export only for stored rasters.
     */
    private JMenuItem menuItemImport = new JMenuItem(Messages
      .get("ToolsImport"));

    private JMenuItem menuItemExport = new JMenuItem(Messages
      .get("ToolsExport"));
    
    //
    // SQL Menu
    //
    private JMenu menuSQL = new JMenu(Messages.get("SQL"));

    //
    // Help
    //
    private JMenu menuHelp = new JMenu(Messages.get("Help"));

    private JMenuItem menuItemAbout = new JMenuItem(Messages.get("About"));

    //
    // Toolbar Buttons
    //
    private JToolBar toolBarIcons = new JToolBar();

    /**
     * Toolbar buttons call the same handler methods as their menu items, so each action has a
     * single implementation.
     */
    private JButton buttonConnect = new JButton(Icons.getIcon("opendb24.gif"));

    private JButton buttonVMosaic = new JButton(Icons
      .getIcon("virtualmosaic.gif"));

    private JButton buttonOpenFile = new JButton(Icons.getIcon("open24.gif"));

    private JButton buttonRefreshList = new JButton(Icons
      .getIcon("refresh25.gif"));

    private JSeparator separator1 = new JSeparator(JSeparator.VERTICAL);

    private JButton buttonZoomIn = new JButton(Icons.getIcon("zoomin24.gif"));

    private JButton buttonZoomOut = new JButton(Icons.getIcon("zoomout24.gif"));

    private JButton buttonRefreshRaster = new JButton(Icons
      .getIcon("refresh24.gif"));

    private JSeparator separator2 = new JSeparator(JSeparator.VERTICAL);

    private JButton buttonAutoStretch = new JButton(Icons
      .getIcon("linearstretch.jpg"));

    private JButton buttonManualStretch = new JButton(Icons
      .getIcon("linearstretch.jpg"));

    private JButton buttonPiecewise = new JButton(Icons
      .getIcon("piecewiselinearstretch.jpg"));

    private JButton buttonNormalize = new JButton(Icons
      .getIcon("normalization.jpg"));

    private JButton buttonEqualize = new JButton(Icons
      .getIcon("equlization.jpg"));

    private JSeparator separator3 = new JSeparator(JSeparator.VERTICAL);

    private JButton buttonAbout = new JButton(Icons.getIcon("about24.gif"));

    // ==================================================================

    static JFrame m_frame = null;

    /**
     * Set by a lone -DEBUG argument; prints console messages about connection checks and
     * refreshes.
     */
    static boolean m_debug = false;

    /**
     * Last directory of the open-file chooser; null makes JFileChooser start at its default
     * directory.
     */
    static String m_currentDir = null;

    private GeoRasterJTreePanel m_GeoRasterJTreePanel;

    private GeoImagePanel m_GeoImagePanel;

    private GeoMetaDataPanel m_GeoMetaDataPanel;

    private GeoCellValuePanel m_GeoCellValuePanel;

    private GeoLayerMappingPanel m_GeoLayerMappingPanel;

    // Vertical split pane holding the cell value and layer mapping panels
    private JSplitPane m_thirdPanel;

    // Horizontal split pane holding the raster/status panel and the third panel
    private JSplitPane m_secondPanel;

    private JTabbedPane m_tabbedPane;

    private JTextArea m_statusTextArea;

    /**
     * Raster object fetched by the last successful displayGeoRaster query.
     */
    private STRUCT m_geor;

    /**
     * Wrapper around m_geor; GeoMaskDialog reads its metadata, so the mask dialog relies on a
     * stored raster having been loaded.
     */
    private JGeoRaster m_jgeor;

    private JSlider m_brightness_slider;

    private JSlider m_threshold_slider;

    private JSlider m_contrast_slider;

    /**
     * Mouse handler that zooms the image panel on button release.
     */
    protected GeoImagePanelMouseAdapter m_imagePanelMouseAdapter = new GeoImagePanelMouseAdapter();

    /**
     * Link of the most recently selected or refreshed node; null until the first connection, in
     * which case virtual mosaic and import do nothing and ETL starts without a connection.
     */
    private ConnectionList.ConnectionLink currentConnectionLink = null;

    /**
     * Builds the frame, then fills the SQL menu; an exception inside jbInit is only printed, so
     * loadSQLMenu still runs on a partly built frame.
     */
    public GeoRasterTool(String str)
    {
        super(str);

        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        loadSQLMenu(menuSQL);
    }

    /**
     * Builds menus, toolbars, panels and listeners in one pass; the order of the menuBar.add calls
     * fixes the menu order File, View, Image, Tools, SQL, Help.
     */
    private void jbInit() throws Exception
    {
        // Setup the menu bar
        // File Menu
        this.setJMenuBar(menuBar);

        menuFile.add(menuItemConnect);
        menuFile.addSeparator();
        menuFile.add(menuItemVMosaic);
        menuFile.add(menuItemOpenFile);
        menuFile.add(menuItemRefreshList);
        menuFile.add(menuItemDeleteFromList);
        menuFile.addSeparator();
        menuFile.add(menuItemExit);

        menuFile.setMnemonic('F');

        menuBar.add(menuFile);

        // Setup ToobBar
        toolBarIcons.setBorder(BorderFactory.createEtchedBorder());
        // Fixed toolbar; rollover draws button borders only under the pointer.
        toolBarIcons.setFloatable(false);
        toolBarIcons.setRollover(true);

        // Caps each separator's size so the toolbar layout does not stretch it across spare space.
        separator1.setMaximumSize(new Dimension(8, 30));

        separator2.setMaximumSize(new Dimension(8, 30));

        separator3.setMaximumSize(new Dimension(8, 30));

        toolBarIcons.add(buttonConnect);
        toolBarIcons.add(buttonVMosaic);
        toolBarIcons.add(buttonOpenFile);
        toolBarIcons.add(buttonRefreshList);
        toolBarIcons.add(separator1);
        toolBarIcons.add(buttonZoomIn);
        toolBarIcons.add(buttonZoomOut);
        toolBarIcons.add(buttonRefreshRaster);
        toolBarIcons.add(separator2);
        toolBarIcons.add(buttonAutoStretch);
        toolBarIcons.add(buttonManualStretch);
        toolBarIcons.add(buttonPiecewise);
        toolBarIcons.add(buttonNormalize);
        toolBarIcons.add(buttonEqualize);
        toolBarIcons.add(separator3);
        toolBarIcons.add(buttonAbout);

        buttonConnect.setToolTipText(Messages.get("DatabaseConnection"));
        buttonVMosaic.setToolTipText(Messages.get("VitualMosaic"));
        buttonOpenFile.setToolTipText(Messages.get("OpenFile"));
        buttonRefreshList.setToolTipText(Messages.get("RefreshList"));
        buttonZoomIn.setToolTipText(Messages.get("ZoomIn"));
        buttonZoomOut.setToolTipText(Messages.get("ZoomOut"));
        buttonRefreshRaster.setToolTipText(Messages.get("Refresh"));
        buttonAutoStretch.setToolTipText(Messages.get("AutomaticLinearStretch"));
        buttonManualStretch.setToolTipText(Messages.get("ManualLinearStretch"));
        buttonPiecewise.setToolTipText(Messages.get("PiecewiseLinearStretch"));
        buttonNormalize.setToolTipText(Messages.get("Normalization"));
        buttonEqualize.setToolTipText(Messages.get("Equalization"));
        buttonAbout.setToolTipText(Messages.get("About"));

        // The stretch buttons share the Image menu handlers, so toolbar and menu behave the same.
        buttonAutoStretch.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemAutoStretch_ActionPerformed(e);
            }
        });

        buttonManualStretch
          .addActionListener(new java.awt.event.ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  menuItemManualStretch_ActionPerformed(e);
              }
          });

        buttonPiecewise.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemPieceWise_ActionPerformed(e);
            }
        });

        buttonNormalize.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemNormalize_ActionPerformed(e);
            }
        });

        buttonEqualize.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemEqualize_ActionPerformed(e);
            }
        });

        // File menu
        // Process accelerator buttons.
        menuItemConnect.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
          ActionEvent.ALT_MASK));
        menuItemOpenFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
          ActionEvent.ALT_MASK));
        menuItemVMosaic.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
          ActionEvent.ALT_MASK));
        menuItemRefreshList.setAccelerator(KeyStroke.getKeyStroke(
          KeyEvent.VK_R, ActionEvent.ALT_MASK));
        menuItemDeleteFromList.setAccelerator(KeyStroke.getKeyStroke(
          KeyEvent.VK_D, ActionEvent.ALT_MASK));
        menuItemExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,
          ActionEvent.ALT_MASK));

        // Each File item is wired to a handler method; the toolbar buttons below reuse the same
        // methods.
        menuItemConnect.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemConnect_ActionPerformed(e);
            }
        });
        menuItemOpenFile.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemOpenFile_ActionPerformed(e);
            }
        });
        menuItemVMosaic.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemVMosaic_ActionPerformed(e);
            }
        });
        menuItemRefreshList.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemRefreshList_ActionPerformed(e);
            }
        });
        menuItemDeleteFromList.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemDeleteFromList_ActionPerformed(e);
            }
        });
        menuItemExit.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemExit_ActionPerformed(e);
            }
        });

        buttonConnect.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemConnect_ActionPerformed(e);
            }
        });
        buttonVMosaic.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemVMosaic_ActionPerformed(e);
            }
        });
        buttonOpenFile.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemOpenFile_ActionPerformed(e);
            }
        });
        buttonRefreshList.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemRefreshList_ActionPerformed(e);
            }
        });

        // Keyboard mnemonics
        menuView.setMnemonic('V');

        // View Menu
        menuView.add(menuItemOverview);
        menuView.add(menuItemZoomIn);
        menuView.add(menuItemZoomOut);
        menuView.add(menuItemRefreshRaster);

        menuView.addSeparator();

        menuView.add(menuItemShowId);

        menuView.addSeparator();

        menuView.add(menuItemShowMask);

        menuView.addSeparator();
        menuView.add(menuItemShowValue);
        menuView.add(menuItemShowMapping);

        menuView.addSeparator();

        menuView.add(menuBlockLine);
        menuBlockLine.add(menuItemShowLine);
        menuBlockLine.add(menuItemBlockColor);

        menuBar.add(menuView);

        // Shortcut keys.
        menuItemOverview.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G,
          ActionEvent.ALT_MASK));
        menuItemZoomIn.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
          ActionEvent.ALT_MASK));
        menuItemZoomOut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
          ActionEvent.ALT_MASK));
        // Alt+R refreshes the list (File menu); the raster takes Alt+Shift+R.
        menuItemRefreshRaster.setAccelerator(KeyStroke.getKeyStroke(
          KeyEvent.VK_R, ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK));
        menuItemShowValue.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
          ActionEvent.ALT_MASK));
        menuItemShowMapping.setAccelerator(KeyStroke.getKeyStroke(
          KeyEvent.VK_P, ActionEvent.ALT_MASK));
        menuItemShowLine.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
          ActionEvent.ALT_MASK));
        menuItemBlockColor.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
          ActionEvent.ALT_MASK));

        // Associate callbacks.
        menuItemOverview.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemOverview_ActionPerformed(e);
            }
        });
        menuItemZoomIn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemZoomIn_ActionPerformed(e);
            }
        });
        menuItemZoomOut.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemZoomOut_ActionPerformed(e);
            }
        });
        menuItemRefreshRaster
          .addActionListener(new java.awt.event.ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  menuItemRefreshRaster_ActionPerformed(e);
              }
          });
        // The popup items share the handlers of their View menu twins.
        menuPopupOverview.addActionListener(e -> menuItemOverview_ActionPerformed(e));
        menuPopupZoomIn.addActionListener(e -> menuItemZoomIn_ActionPerformed(e));
        menuPopupZoomOut.addActionListener(e -> menuItemZoomOut_ActionPerformed(e));
        menuPopupRefreshRaster.addActionListener(e -> menuItemRefreshRaster_ActionPerformed(e));
        // Show ID has no handler of its own: rebuilding the tree drops expanded nodes, and the
        // next expansion of a column node reads menuItemShowId to choose its query.
        menuItemShowId.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemRefreshList_ActionPerformed(e);
            }
        });
        menuItemShowMask.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemShowMask_ActionPerformed(e);
            }
        });
        menuItemShowValue.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemShowValue_ActionPerformed(e);
            }
        });
        menuItemShowMapping
          .addActionListener(new java.awt.event.ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  menuItemShowMapping_ActionPerformed(e);
              }
          });
        menuItemShowLine.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemShowLine_ActionPerformed(e);
            }
        });
        menuItemBlockColor
          .addActionListener(new java.awt.event.ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  menuItemBlockColor_ActionPerformed(e);
              }
          });

        buttonZoomIn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemZoomIn_ActionPerformed(e);
            }
        });
        buttonZoomOut.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemZoomOut_ActionPerformed(e);
            }
        });
        buttonRefreshRaster
          .addActionListener(new java.awt.event.ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  menuItemRefreshRaster_ActionPerformed(e);
              }
          });

        // Image Menu
        // Image - Linear Stretch menu
        // Add menu items to the menu
        menuImage.add(menuLinearStretch);
        menuLinearStretch.add(menuItemAutoStretch);
        menuLinearStretch.add(menuItemManualStretch);
        menuLinearStretch.add(menuItemPieceWise);

        menuImage.add(menuItemNormalize);
        menuImage.add(menuItemEqualize);

        menuImage.addSeparator();

        // Image - Brightness control menu
        // Add menu items to the menu
        menuImage.add(menuBrightness);
        menuBrightness.add(menuItemBrightIncrease);
        menuBrightness.add(menuItemBrightDecrease);
        menuBrightness.add(menuItemBrightReset);

        // Image - Contrast control menu
        // Add menu items to the menu
        menuImage.add(menuContrast);
        menuContrast.add(menuItemContrastIncrease);
        menuContrast.add(menuItemContrastDecrease);
        menuContrast.add(menuItemContrastReset);

        // Image - Threshold control menu
        // Add menu items to the menu
        menuImage.add(menuThreshold);
        menuThreshold.add(menuItemThresholdIncrease);
        menuThreshold.add(menuItemThresholdDecrease);
        menuThreshold.add(menuItemThresholdReset);

        // Image Menu
        menuImage.addSeparator();
        menuImage.add(menuItemImageReset);

        // Right-click popup handed to the image panel; its enabled states are kept in step with
        // the View items.
        menuPopup.add(menuPopupOverview);
        menuPopup.add(menuPopupZoomIn);
        menuPopup.add(menuPopupZoomOut);
        menuPopup.add(menuPopupRefreshRaster);

        menuBar.add(menuImage);

        menuItemAutoStretch.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemAutoStretch_ActionPerformed(e);
            }
        });

        menuItemManualStretch
          .addActionListener(new java.awt.event.ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  menuItemManualStretch_ActionPerformed(e);
              }
          });

        menuItemPieceWise.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemPieceWise_ActionPerformed(e);
            }
        });

        menuItemNormalize.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemNormalize_ActionPerformed(e);
            }
        });

        menuItemEqualize.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemEqualize_ActionPerformed(e);
            }
        });

        menuItemBrightIncrease
          .addActionListener(new java.awt.event.ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  menuItemBrightIncrease_ActionPerformed(e);
              }
          });

        menuItemBrightDecrease
          .addActionListener(new java.awt.event.ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  menuItemBrightDecrease_ActionPerformed(e);
              }
          });

        menuItemBrightReset.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemBrightReset_ActionPerformed(e);
            }
        });

        menuItemContrastIncrease
          .addActionListener(new java.awt.event.ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  menuItemContrastIncrease_ActionPerformed(e);
              }
          });

        menuItemContrastDecrease
          .addActionListener(new java.awt.event.ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  menuItemContrastDecrease_ActionPerformed(e);
              }
          });

        menuItemContrastReset
          .addActionListener(new java.awt.event.ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  menuItemContrastReset_ActionPerformed(e);
              }
          });

        menuItemThresholdIncrease
          .addActionListener(new java.awt.event.ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  menuItemThresholdIncrease_ActionPerformed(e);
              }
          });

        menuItemThresholdDecrease
          .addActionListener(new java.awt.event.ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  menuItemThresholdDecrease_ActionPerformed(e);
              }
          });

        menuItemThresholdReset
          .addActionListener(new java.awt.event.ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  menuItemThresholdReset_ActionPerformed(e);
              }
          });

        menuItemImageReset.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemImageReset_ActionPerformed(e);
            }
        });

        // Tools Menu
        // Add menu items to the menu
        menuTools.add(menuItemETL);
        // ETL sits apart from import and export, which need a selected node or connection and
        // start disabled.
        menuTools.addSeparator();
        menuTools.add(menuItemImport);
        menuTools.add(menuItemExport);

        menuBar.add(menuTools);

        // Shortcut keys.
        menuItemImport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,
          ActionEvent.ALT_MASK));
        menuItemExport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
          ActionEvent.ALT_MASK));

        // Associate callbacks
        menuItemETL.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemETL_ActionPerformed(e);
            }
        });        
        menuItemImport.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemImport_ActionPerformed(e);
            }
        });

        menuItemExport.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemExport_ActionPerformed(e);
            }
        });

        //
        // The SQLWizard Menu
        //
        menuBar.add(menuSQL);

        // Help Menu
        // Add menu items to the menu.
        menuHelp.add(menuItemAbout);
        menuBar.add(menuHelp);
        // Associate callbacks
        menuItemAbout.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemAbout_ActionPerformed(e);
            }
        });
        buttonAbout.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemAbout_ActionPerformed(e);
            }
        });

        // Disable buttons
        menuItemZoomIn.setEnabled(false);
        // Zoom, overview and refresh stay disabled until a raster or mosaic is selected;
        // valueChanged and the zoom handlers switch them on and off afterwards.
        menuItemOverview.setEnabled(false);
        menuItemZoomOut.setEnabled(false);
        menuItemRefreshRaster.setEnabled(false);
        // Show Mask reads the loaded raster's metadata, so it waits for one.
        menuItemShowMask.setEnabled(false);

        // Popup items start in the same disabled state as their View menu counterparts.
        menuPopupOverview.setEnabled(false);
        menuPopupZoomIn.setEnabled(false);
        menuPopupZoomOut.setEnabled(false);
        menuPopupRefreshRaster.setEnabled(false);

        // Import and export stay off until a tree node is selected.
        menuItemImport.setEnabled(false);
        menuItemExport.setEnabled(false);

        // The frame listens to tree selection through valueChanged and to expansion through a
        // listener that loads children lazily.
        m_GeoRasterJTreePanel = new GeoRasterJTreePanel();
        m_GeoRasterJTreePanel.getJTree().addTreeSelectionListener(this);

        m_GeoRasterJTreePanel.getJTree().addTreeWillExpandListener(
          new GeoRasterTreeWillExpandListener());

        // Tabbed Pane
        m_tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);

        // Preferred size of the tab area, used when pack sizes the frame.
        m_tabbedPane.setPreferredSize(new Dimension(560, 600));

        m_GeoImagePanel = new GeoImagePanel();
        m_GeoImagePanel.setPopupMenu(menuPopup);
        m_GeoImagePanel.addMouseListener(m_imagePanelMouseAdapter);

        // The Raster tab is index 0, so the mnemonic below applies to it.
        m_tabbedPane.add("Raster", m_GeoImagePanel);

        m_tabbedPane.setMnemonicAt(0, 'I');

        m_GeoMetaDataPanel = new GeoMetaDataPanel();

        // MetaData tab; valueChanged removes it for image files and displayGeoRaster adds it back.
        m_tabbedPane.add("MetaData", m_GeoMetaDataPanel);

        m_GeoCellValuePanel = new GeoCellValuePanel();

        // Both side panels start hidden; the Show cell value and Show layer mapping items make
        // them visible.
        m_GeoCellValuePanel.setVisible(false);

        m_GeoLayerMappingPanel = new GeoLayerMappingPanel(this);

        m_GeoLayerMappingPanel.setVisible(false);

        //
        // raster and status panel parent panel 
        //

        JPanel rasterStatusPanel = new JPanel(new GridBagLayout());
        // The tabs take all spare space in the first row; the status area below has zero weight
        // and keeps its preferred height.
        rasterStatusPanel.add(m_tabbedPane, new GridBagConstraints(0, 0, // gridx,
                                                             // gridy
          1, 1, // gridwidth, gridheight
          1.0, 1.0, // weightx, weighty
          GridBagConstraints.NORTHWEST, // anchor
          GridBagConstraints.BOTH, // fill
          new Insets(0, 0, 0, 0), // insets
          0, 0)); // ipadx, ipady

        // Read-only status area, passed to the image panel through updateImagePanel.
        m_statusTextArea = new JTextArea("    ");
        m_statusTextArea.setEditable(false);
        // Matches the image panel's background so the status area blends in.
        m_statusTextArea.setBackground(m_GeoImagePanel.getBackground());
        rasterStatusPanel.add(m_statusTextArea, new GridBagConstraints(0, 1, // gridx,
                                                                  // gridy
          1, 1, // gridwidth, gridheight
          0.0, 0.0, // weightx, weighty
          GridBagConstraints.NORTHWEST, // anchor
          GridBagConstraints.BOTH, // fill
          new Insets(0, 0, 0, 0), // insets
          0, 0)); // ipadx, ipady

        // Right-hand column: cell values on top, layer mapping below; the overridden getters keep
        // one-touch arrows on and a resize weight of 1.0, so extra height goes to the top
        // component.
        m_thirdPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false,
          m_GeoCellValuePanel, m_GeoLayerMappingPanel)
        {
            public boolean isOneTouchExpandable()
            {
                return true;
            }

            public double getResizeWeight()
            {
                return 1.0;
            }
        };

        m_thirdPanel.setVisible(false);

        // Raster and status on the left, m_thirdPanel on the right; weight 1.0 gives extra width
        // to the raster side.
        m_secondPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false,
          rasterStatusPanel, m_thirdPanel)
        {
            public boolean isOneTouchExpandable()
            {
                return true;
            }

            public double getResizeWeight()
            {
                return 1.0;
            }
        };

        // Outer split with the tree on the left and everything else on the right.
        JSplitPane splitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
          false, m_GeoRasterJTreePanel, m_secondPanel)
        {
            public boolean isOneTouchExpandable()
            {
                return true;
            }

            public double getResizeWeight()
            {
                return 1.0;
            }
        };

        JToolBar toolBar = new JToolBar();
        toolBar.setBorder(BorderFactory.createEtchedBorder());

        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        toolBar.setForeground(Color.white);
        // Second toolbar holding the brightness, contrast and threshold sliders, each with a reset
        // button.
        toolBar.setPreferredSize(new Dimension(400, 32));

        // Create slider minimum value and maximum value
        m_brightness_slider = new JSlider(JSlider.HORIZONTAL, -255, 255, 0);

        // create labels
        Hashtable labels = new Hashtable();
        labels.put(new Integer(-255), new JLabel("-"));
        labels.put(new Integer(0), new JLabel(""));
        labels.put(new Integer(255), new JLabel("+"));
        // Brightness ranges from -255 to 255 with 0 in the middle, labelled "-" and "+";
        // stateChanged passes the value straight to setBrightness.
        m_brightness_slider.setLabelTable(labels);
        m_brightness_slider.setPaintLabels(true);

        // All three sliders notify this frame; stateChanged tells them apart by event source.
        m_brightness_slider.addChangeListener(this);
        m_brightness_slider.setPreferredSize(new Dimension(160, 60));
        m_brightness_slider.setMaximumSize(new Dimension(160, 60));
        m_brightness_slider.setEnabled(true);

        toolBar.addSeparator(new Dimension(8, 20));
        JLabel sliderLabel = new JLabel("Brightness:");

        toolBar.add(sliderLabel);
        toolBar.add(m_brightness_slider);
        //
        JButton resetButton = new JButton("Reset");
        // Setting 0 fires stateChanged, which applies brightness 0 to the panel.
        resetButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_brightness_slider.setValue(0);
            }
        });
        resetButton.setBorder(BorderFactory.createEtchedBorder());

        toolBar.add(resetButton);

        toolBar.add(Box.createHorizontalStrut(15));

        JSeparator separator1 = new JSeparator(JSeparator.VERTICAL);
        separator1.setMaximumSize(new Dimension(8, 18));
        toolBar.add(separator1);

        toolBar.add(Box.createHorizontalStrut(15));

        // Create slider minimum value and maximum value
        m_contrast_slider = new JSlider(JSlider.HORIZONTAL, -255, 255, 0);
        // Contrast slider value v becomes contrast 256 - v in stateChanged: 0 gives 256, 255 gives
        // 1 and -255 gives 511.
        m_contrast_slider.setPreferredSize(new Dimension(160, 60));
        m_contrast_slider.setMaximumSize(new Dimension(160, 60));
        // create labels
        Hashtable contrastLabels = new Hashtable();
        contrastLabels.put(new Integer(-255), new JLabel("-"));
        contrastLabels.put(new Integer(0), new JLabel(""));
        contrastLabels.put(new Integer(255), new JLabel("+"));
        m_contrast_slider.setLabelTable(contrastLabels);
        m_contrast_slider.setPaintLabels(true);

        m_contrast_slider.addChangeListener(this);
        m_contrast_slider.setEnabled(true);

        sliderLabel = new JLabel("Contrast:");
        toolBar.add(sliderLabel);
        toolBar.add(m_contrast_slider);

        // Reuses the button variable for the contrast reset button.
        resetButton = new JButton("Reset");
        resetButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_contrast_slider.setValue(0);
            }
        });
        resetButton.setBorder(BorderFactory.createEtchedBorder());

        toolBar.add(m_contrast_slider);
        toolBar.add(resetButton);

        toolBar.add(Box.createHorizontalStrut(15));

        JSeparator separator2 = new JSeparator(JSeparator.VERTICAL);
        separator2.setMaximumSize(new Dimension(8, 18));
        toolBar.add(separator2);

        toolBar.add(Box.createHorizontalStrut(15));

        // Threshold slider
        // Create slider minimum value and maximum value
        m_threshold_slider = new JSlider(JSlider.HORIZONTAL, 0, 255, 0);
        // Threshold runs from 0 to 255 and starts at 0; stateChanged applies the value unchanged.
        m_threshold_slider.setPreferredSize(new Dimension(160, 60));
        m_threshold_slider.setMaximumSize(new Dimension(160, 60));
        labels = new Hashtable();
        labels.put(new Integer(0), new JLabel("0"));
        labels.put(new Integer(255), new JLabel("255"));
        m_threshold_slider.setLabelTable(labels);
        m_threshold_slider.setPaintLabels(true);

        m_threshold_slider.addChangeListener(this);
        m_threshold_slider.setEnabled(true);

        sliderLabel = new JLabel("Threshold:");
        toolBar.add(sliderLabel);
        toolBar.add(m_threshold_slider);

        resetButton = new JButton("Reset");
        resetButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Setting 0 fires stateChanged, which applies threshold 0.
                m_threshold_slider.setValue(0);
            }
        });
        resetButton.setBorder(BorderFactory.createEtchedBorder());

        toolBar.add(resetButton);

        // Toolbar zoom and refresh buttons start disabled like their menu items.
        buttonZoomIn.setEnabled(false);
        buttonZoomOut.setEnabled(false);
        buttonRefreshRaster.setEnabled(false);

        // The content pane has three rows: icon toolbar, slider toolbar and the main split pane.
        this.getContentPane().setLayout(new GridBagLayout());

        this.getContentPane().add(toolBarIcons, new GridBagConstraints(0, 0, // gridx,
                                                                    // gridy
          1, 1, // gridwidth, gridheight
          1.0, 0.0, // weightx, weighty
          GridBagConstraints.NORTHWEST, // anchor
          GridBagConstraints.BOTH, // fill
          new Insets(0, 0, 0, 0), // insets
          0, 0)); // ipadx, ipady

        this.getContentPane().add(toolBar, new GridBagConstraints(0, 1, // gridx,
                                                                // gridy
          1, 1, // gridwidth, gridheight
          1.0, 0.0, // weightx, weighty
          GridBagConstraints.NORTHWEST, // anchor
          GridBagConstraints.BOTH, // fill
          new Insets(0, 0, 0, 0), // insets
          0, 0)); // ipadx, ipady

        // Only this row has vertical weight, so both toolbars keep their heights when the frame
        // grows.
        this.getContentPane().add(splitPanel, new GridBagConstraints(0, 2, // gridx,
                                                                    // gridy
          1, 1, // gridwidth, gridheight
          1.0, 1.0, // weightx, weighty
          GridBagConstraints.NORTHWEST, // anchor
          GridBagConstraints.BOTH, // fill
          new Insets(0, 0, 0, 0), // insets
          0, 0)); // ipadx, ipady

    }

    void menuItemConnect_ActionPerformed(ActionEvent e)
    {
        Connection conn;

        // Opens the connect dialog with the properties file path; when no connection comes back,
        // nothing is added.
        ConnectDialog dlg = new ConnectDialog(this, PROP_FOLDE_PATH
          + PROP_FILE_NAME);
        //
        conn = dlg.getConnection();
        if (conn == null)
        {
            return;
        }

        String name = dlg.getConnectionName();
        String host = dlg.getHostName();
        String port = dlg.getPortNumber();
        String dbname = dlg.getDatabaseName();
        
        String userName = dlg.getUserName();
        String password = dlg.getUserPassword();
        
        // The link keeps the login details so the connection can be reopened later, and holds a
        // per-connection GeoRasterDialog whose title names the connection.
        ConnectionList.ConnectionLink cl = connectionList.add(name, conn);
        cl.put("GeoRasterDialog", new GeoRasterDialog(String.format(Messages.get("SelectGeoRasterConnection"), cl.name)));
        
        cl.put("host", host);
        cl.put("port", port);
        cl.put("database", dbname);
        cl.put("user", userName);
        cl.put("password", password);
        
        
        // A DBUSER node carries the link and details; addUser returns the node kept by the
        // model, which is then scrolled into view and selected.
        GeoRasterTreeNode user = new GeoRasterTreeNode(userName, GeoRasterTreeNode.DBUSER);
        user.connectionLink = cl;
        user.m_hostName = host;
        user.m_port = port;
        user.m_dbName = dbname;
        user.m_userName = userName;
        
        user = m_GeoRasterJTreePanel.m_geoTreeModel.addUser(user);
        if (user != null)
        {
          m_GeoRasterJTreePanel.getJTree().scrollPathToVisible(
            new TreePath(user.getPath()));
          m_GeoRasterJTreePanel.getJTree().setSelectionPath(new TreePath(user.getPath()));
        }
        m_GeoRasterJTreePanel.repaint();
        // The placeholder child gives the node an expand handle; treeWillExpand replaces it with
        // the raster owners.
        user.add(new GeoRasterTreeNode("Loading...", GeoRasterTreeNode.LOADING));

        // Makes this connection current and shows it in the title.
        updateUIContext(cl);
    }

    void menuItemOpenFile_ActionPerformed(ActionEvent e)
    {
        String file;

        JFileChooser chooser = new JFileChooser(m_currentDir);

        // Limits the chooser to jpg, bmp, png and tif files.
        javax.swing.filechooser.FileNameExtensionFilter filter =
        		new javax.swing.filechooser.FileNameExtensionFilter(
        		        "Image files", "jpg", "bmp", "png", "tif");

        chooser.setFileFilter(filter);
        
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            file = chooser.getSelectedFile().getAbsolutePath();
            // Remembers the directory so the next chooser opens there.
            m_currentDir = chooser.getCurrentDirectory().getAbsolutePath();
        }
        else
        {
            return;
        }
        
        // Load image and validate
        RenderedImage image;
        // JAI operations are deferred; getWidth forces the file to be read, so an unreadable file
        // throws inside this try and shows an error.
        image = JAI.create("fileload", file);
        try
        {
          image.getWidth();
        } catch (Exception ex)
        {
          JOptionPane.showConfirmDialog(
            this,
            Messages.get("CantLoadFile"),
            "Error!",
            JOptionPane.DEFAULT_OPTION);
          return;
        }
        if (image == null)
        {
          JOptionPane.showConfirmDialog(
            this,
            Messages.get("CantLoadFile"),
            "Error!",
            JOptionPane.DEFAULT_OPTION);
          return;
        }

        // A FILE node stores the absolute path; selecting it fires valueChanged, which
        // reloads the image from that path.
        GeoRasterTreeNode f = new GeoRasterTreeNode(file, GeoRasterTreeNode.FILE);
        f.setFilePath(file);
        m_GeoRasterJTreePanel.m_geoTreeModel.addFile(f);

        m_GeoRasterJTreePanel.getJTree().scrollPathToVisible(
          new TreePath(f.getPath()));
        m_GeoRasterJTreePanel.getJTree().setSelectionPath(
          new TreePath(f.getPath()));
        m_GeoRasterJTreePanel.getJTree().repaint();
        m_GeoRasterJTreePanel.getJTree().revalidate();

        // Gives the panel a BufferedImage built from the image's colour model and a full copy of
        // its data, not premultiplied and with no properties.
        m_GeoImagePanel.setImageFile(new BufferedImage(
          image.getColorModel(),
          image.copyData(null),
          false,
          null));

    }

    /**
     * Needs a current connection; without one the action does nothing.
     */
    void menuItemVMosaic_ActionPerformed(ActionEvent e)
    {
        if (this.currentConnectionLink != null)
        {
          this.createVirtualMosaic(this.currentConnectionLink.getConnection());
        }
    }

    /**
     * Reconnects every stored link first, then rebuilds the tree and expands the database root so
     * the user nodes show.
     */
    void menuItemRefreshList_ActionPerformed(ActionEvent e)
    {
    	RefreshConnections();
    	
        refreshList();
        m_GeoRasterJTreePanel.getJTree().expandPath(new TreePath(m_GeoRasterJTreePanel.m_geoTreeModel.m_database.getPath()));
        m_GeoRasterJTreePanel.getJTree().revalidate();
        m_GeoRasterJTreePanel.getJTree().repaint();
    }

    /**
     * Drops every child of the database root, then adds a fresh user node with a placeholder for
     * each stored link, so schema data is queried again on the next expansion.
     */
    void refreshList()
    {
      // Walks from the last child down, so removing a child never shifts the indices still to be
      // visited.
      for (int i = m_GeoRasterJTreePanel.m_geoTreeModel.m_database.getChildCount() - 1; i > -1; i--)
      {
          GeoRasterTreeNode f = (GeoRasterTreeNode) m_GeoRasterJTreePanel.m_geoTreeModel.m_database.getChildAt(i);
        f.dropFromTree(m_GeoRasterJTreePanel.m_geoTreeModel);
      }

      for (String name : connectionList.connections.keySet())
      {
        ConnectionList.ConnectionLink cl = connectionList.connections.get(name);
        String host = (String)cl.get("host");
        String port = (String)cl.get("port");
        String dbname = (String)cl.get("database");
        String userName = (String)cl.get("user");
        String password = (String)cl.get("password");
        
        GeoRasterTreeNode user = new GeoRasterTreeNode(userName, GeoRasterTreeNode.DBUSER);
        user.connectionLink = cl;
        user.m_hostName = host;
        user.m_port = port;
        user.m_dbName = dbname;
        user.m_userName = userName;
        user = m_GeoRasterJTreePanel.m_geoTreeModel.addUser(user);
        m_GeoRasterJTreePanel.repaint();
        user.add(new GeoRasterTreeNode("Loading...", GeoRasterTreeNode.LOADING));
      }
    }

    void menuItemDeleteFromList_ActionPerformed(ActionEvent e)
    {
        Object obj = m_GeoRasterJTreePanel.getJTree().getLastSelectedPathComponent();
        if (obj == null)
        {
            return;
        }
        if (!(obj instanceof GeoRasterTreeNode))
        {
            return;
        }

        GeoRasterTreeNode f = (GeoRasterTreeNode) obj;
        int type = f.getType();
        // ROOT, DATABASE, FILESYSTEM, INSTANCE and LOADING (the Loading... placeholder) nodes stay;
        // any other type is removed.
        if (type == GeoRasterTreeNode.ROOT || type == GeoRasterTreeNode.LOADING)
        {
            return;
        }

        if (type == GeoRasterTreeNode.DATABASE || type == GeoRasterTreeNode.INSTANCE)
        {
            return;
        }
        if (type == GeoRasterTreeNode.FILESYSTEM)
        {
            return;
        }
        else
        {
            if (type == GeoRasterTreeNode.DBUSER)
            {
                // A user node's link leaves the connection list and closes, so Refresh List
                // doesn't bring the node back.
                connectionList.connections.remove(f.connectionLink.name);
                f.connectionLink.setConnection(null);
                if (f.connectionLink == currentConnectionLink)
                    currentConnectionLink = null;
            }
            if (type == GeoRasterTreeNode.VMObject)
            {
                // A mosaic node is also taken out of the model's mosaic list.
                m_GeoRasterJTreePanel.m_geoTreeModel.m_vmosaicList.remove(f);
            }
            if (type == GeoRasterTreeNode.VirtualMosaic)
            {
                // The VirtualMosaic group node clears the whole mosaic list, back to front.
                for (int i = m_GeoRasterJTreePanel.m_geoTreeModel.m_vmosaicList.size() - 1; i > -1; i--)
                {
                  m_GeoRasterJTreePanel.m_geoTreeModel.m_vmosaicList.remove(i);
                }
            }
            f.dropFromTree(m_GeoRasterJTreePanel.m_geoTreeModel);
            m_GeoRasterJTreePanel.getJTree().revalidate();
            m_GeoRasterJTreePanel.getJTree().repaint();
        }
    }

    /**
     * Ends the process at once with status 0.
     */
    void menuItemExit_ActionPerformed(ActionEvent e)
    {
        System.exit(0);
    }

    /**
     * After the overview, zoom out is disabled and zoom in is enabled unless the panel reports it
     * cannot zoom in.
     */
    void menuItemOverview_ActionPerformed(ActionEvent e)
    {

        m_GeoImagePanel.overview();
        menuItemZoomOut.setEnabled(false);
        menuPopupZoomOut.setEnabled(false);
        buttonZoomOut.setEnabled(false);

        menuItemZoomIn.setEnabled(true);
        menuPopupZoomIn.setEnabled(true);
        buttonZoomIn.setEnabled(true);

        if (!m_GeoImagePanel.isZoomInable())
        {
            menuItemZoomIn.setEnabled(false);
            menuPopupZoomIn.setEnabled(false);
            buttonZoomIn.setEnabled(false);
        }
    }

    /**
     * Zooming in makes zoom out possible; zoom in is turned off once the panel reports no further
     * level.
     */
    void menuItemZoomIn_ActionPerformed(ActionEvent e)
    {
        m_GeoImagePanel.zoomIn();

        menuItemZoomOut.setEnabled(true);
        menuPopupZoomOut.setEnabled(true);
        buttonZoomOut.setEnabled(true);
        if (!m_GeoImagePanel.isZoomInable())
        {
            menuItemZoomIn.setEnabled(false);
            menuPopupZoomIn.setEnabled(false);
            buttonZoomIn.setEnabled(false);
        }

    }

    /**
     * Zooming out makes zoom in possible; zoom out is turned off once the panel reports it cannot
     * go further.
     */
    void menuItemZoomOut_ActionPerformed(ActionEvent e)
    {
        m_GeoImagePanel.zoomOut();

        menuItemZoomIn.setEnabled(true);
        menuPopupZoomIn.setEnabled(true);
        buttonZoomIn.setEnabled(true);
        if (!m_GeoImagePanel.isZoomOutable())
        {
            menuItemZoomOut.setEnabled(false);
            menuPopupZoomOut.setEnabled(false);
            buttonZoomOut.setEnabled(false);
        }

    }

    /**
     * Revalidates the selected node's connection first, then reloads a stored raster (OBJECT), or
     * reattaches, refreshes and redraws a mosaic (VMObject) with the possibly reopened connection.
     */
    void menuItemRefreshRaster_ActionPerformed(ActionEvent e)
    {
        GeoRasterTreeNode f = null;
        if (m_GeoRasterJTreePanel.getJTree().getLastSelectedPathComponent() != null)
        {
            f = (GeoRasterTreeNode) m_GeoRasterJTreePanel
              .getJTree().getLastSelectedPathComponent();
            updateUIContext(f.connectionLink);
            if (f.getType() == GeoRasterTreeNode.OBJECT)
            {
              displayGeoRaster(f);
            }
            if (f.getType() == GeoRasterTreeNode.VMObject)
            {
                f.m_georastervm.setConnection(f.connectionLink.getConnection());
                f.m_georastervm.refresh();
                displayGeoRasterVM(f);
            }
        }
    }

    /**
     * The mask dialog is modal and writes its choices back to the image panel on OK.
     */
    void menuItemShowMask_ActionPerformed(ActionEvent e)
    {
        if (m_GeoImagePanel != null)
        {
            new GeoMaskDialog(this, m_GeoImagePanel).show();
        }
    }

    /**
     * m_thirdPanel shows while either side panel is visible and hides only when both are off; the
     * -1 divider locations let both split panes lay out again from preferred sizes.
     */
    void menuItemShowValue_ActionPerformed(ActionEvent e)
    {
        JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
        if (item.getState())
        {
            m_thirdPanel.setVisible(true);
            m_GeoCellValuePanel.setVisible(true);
            m_secondPanel.setDividerLocation(-1);
            m_thirdPanel.setDividerLocation(-1);
        }
        else
        {
            m_GeoCellValuePanel.setVisible(false);
            if (!m_GeoLayerMappingPanel.isVisible())
            {
                m_thirdPanel.setVisible(false);
            }
            m_secondPanel.setDividerLocation(-1);
            m_thirdPanel.setDividerLocation(-1);
        }
    }

    /**
     * Same rules as menuItemShowValue_ActionPerformed, applied to the layer mapping panel.
     */
    void menuItemShowMapping_ActionPerformed(ActionEvent e)
    {
        JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();

        if (item.getState())
        {
            m_thirdPanel.setVisible(true);
            m_GeoLayerMappingPanel.setVisible(true);
            m_secondPanel.setDividerLocation(-1);
            m_thirdPanel.setDividerLocation(-1);
        }
        else
        {
            m_GeoLayerMappingPanel.setVisible(false);
            if (!m_GeoCellValuePanel.isVisible())
            {
                m_thirdPanel.setVisible(false);
            }
            m_secondPanel.setDividerLocation(-1);
            m_thirdPanel.setDividerLocation(-1);
        }
    }

    /**
     * Passes the check box state to the panel's block grid drawing.
     */
    void menuItemShowLine_ActionPerformed(ActionEvent e)
    {
        JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();

        boolean state = item.getState();
        m_GeoImagePanel.setGridOn(state);
    }

    /**
     * showDialog returns null on cancel, in which case the grid colour is left as it was.
     */
    void menuItemBlockColor_ActionPerformed(ActionEvent e)
    {
        Color c = JColorChooser.showDialog(
          this,
          "Choose Block Line Color",
          m_GeoImagePanel.getGridColor());
        if (c != null)
        {
          m_GeoImagePanel.setGridColor(c);
        }
    }

    /**
     * Automatic stretch; the panel chooses the range.
     */
    void menuItemAutoStretch_ActionPerformed(ActionEvent e)
    {
        m_GeoImagePanel.amplitudeRescaling();
    }

    /**
     * The dialog is modal, so show blocks until OK or Cancel; m_ret is true only after OK with two
     * parseable numbers.
     */
    void menuItemManualStretch_ActionPerformed(ActionEvent e)
    {
        GeoLinearStretchDialog dlg = new GeoLinearStretchDialog(this);

        dlg.show();
        if (dlg.m_ret)
        {
            m_GeoImagePanel.amplitudeRescaling(dlg.m_minValue, dlg.m_maxValue);
        }

    }

    void menuItemNormalize_ActionPerformed(ActionEvent e)
    {

        m_GeoImagePanel.normalize();
    }

    void menuItemPieceWise_ActionPerformed(ActionEvent e)
    {

        m_GeoImagePanel.piecewise();
    }

    void menuItemEqualize_ActionPerformed(ActionEvent e)
    {

        m_GeoImagePanel.equalize();
    }

    /**
     * Moves brightness up by 20 through the slider so slider and panel agree; 250 becomes 255
     * after the cap, and setValue fires stateChanged, which applies it.
     */
    void menuItemBrightIncrease_ActionPerformed(ActionEvent e)
    {
        int val = Math.min(255, (int) m_GeoImagePanel.getBrightness() + 20);
        m_brightness_slider.setValue(val);

    }

    /**
     * Moves brightness down by 20, floored at -255; e.g. -250 becomes -255.
     */
    void menuItemBrightDecrease_ActionPerformed(ActionEvent e)
    {
        int val = Math.max(-255, (int) m_GeoImagePanel.getBrightness() - 20);
        m_brightness_slider.setValue(val);
    }

    void menuItemBrightReset_ActionPerformed(ActionEvent e)
    {
        m_brightness_slider.setValue(0);
    }

    /**
     * Works in contrast units (0 to 512) and converts to slider units as 256 - contrast, the
     * inverse of stateChanged. Example: contrast 256 (slider 0) gives 276 and slider -20;
     * stateChanged then applies 256 + 20 = 276.
     */
    void menuItemContrastIncrease_ActionPerformed(ActionEvent e)
    {
        int val = Math.min(512, (int) m_GeoImagePanel.getContrast() + 20);
        m_contrast_slider.setValue(256 - val);

    }

    /**
     * Example: contrast 256 gives 236 and slider 20; stateChanged then applies 256 - 20 = 236.
     */
    void menuItemContrastDecrease_ActionPerformed(ActionEvent e)
    {
        int val = Math.max(0, (int) m_GeoImagePanel.getContrast() - 20);
        m_contrast_slider.setValue(256 - val);
    }

    void menuItemContrastReset_ActionPerformed(ActionEvent e)
    {
        m_contrast_slider.setValue(0);
    }

    /**
     * Adds 20 to the panel's threshold, capped at 256; the slider clamps the value to its maximum
     * of 255 and stateChanged applies what it holds.
     */
    void menuItemThresholdIncrease_ActionPerformed(ActionEvent e)
    {
        int val = Math.min(256, (int) m_GeoImagePanel.getThreshold() + 20);
        m_threshold_slider.setValue(val);
    }

    /**
     * Subtracts 20 from the threshold, floored at 0; e.g. 15 becomes 0.
     */
    void menuItemThresholdDecrease_ActionPerformed(ActionEvent e)
    {
        int val = Math.max(0, (int) m_GeoImagePanel.getThreshold() - 20);
        m_threshold_slider.setValue(val);
    }

    void menuItemThresholdReset_ActionPerformed(ActionEvent e)
    {
        m_threshold_slider.setValue(0);
    }

    /**
     * Listeners are detached while the sliders go back to 0, so the zeroing is not applied on top
     * of the panel's own reset.
     */
    void menuItemImageReset_ActionPerformed(ActionEvent e)
    {
        m_GeoImagePanel.reset();

        m_brightness_slider.removeChangeListener(this);
        m_contrast_slider.removeChangeListener(this);
        m_threshold_slider.removeChangeListener(this);

        m_brightness_slider.setValue(0);
        m_contrast_slider.setValue(0);
        m_threshold_slider.setValue(0);

        m_brightness_slider.addChangeListener(this);
        m_contrast_slider.addChangeListener(this);
        m_threshold_slider.addChangeListener(this);

    }

    /**
     * With a current connection the ETL tool gets the open connection and the stored login
     * details; otherwise it starts with only the frame.
     */
    void menuItemETL_ActionPerformed(ActionEvent e)
    {
    	if (this.currentConnectionLink != null)
    	{
    		ConnectionList.ConnectionLink cl = this.currentConnectionLink;
            Connection connection = this.currentConnectionLink.getConnection();
            
            String host = (String)cl.get("host");
            String port = (String)cl.get("port");
            String db = (String)cl.get("database");
            String user = (String)cl.get("user");
            String pass = (String)cl.get("password");
            	
    		new GeoRasterETL(connection, host, port, db, user, pass, this);
    		
    	}
    	else
    		new GeoRasterETL(this);
    }
    /**
     * Needs a current connection; the importer dialog gets null as its second argument and the
     * current connection.
     */
    void menuItemImport_ActionPerformed(ActionEvent e)
    {
    	if (this.currentConnectionLink != null)
    	{
            Connection connection = this.currentConnectionLink.getConnection();
            new GeoImporterDialog(this, null, connection).show();
    	}
    }

	/**
	 * Only a stored raster node (OBJECT) can be exported; column, schema, table, raster id and
	 * raster data table come from the node, the connection from the current link.
	 */
	void menuItemExport_ActionPerformed(ActionEvent e)
    {
        GeoRasterTreeNode f = null;
        if (m_GeoRasterJTreePanel.getJTree()
          .getLastSelectedPathComponent() != null)
        {
            f = (GeoRasterTreeNode) m_GeoRasterJTreePanel
              .getJTree()
              .getLastSelectedPathComponent();
            if (f.getType() == GeoRasterTreeNode.OBJECT)
            {
                Connection connection = this.currentConnectionLink.getConnection();
                new GeoExporterDialog(this,
                        f.m_columnName,
                        f.m_schema,
                        f.m_tableName,
                        f.m_rasterID,
                        f.m_rdt,
                        connection).show();
            }
        }
    }

    /**
     * Shows a fixed information dialog.
     */
    void menuItemAbout_ActionPerformed(ActionEvent e)
    {
        JOptionPane.showMessageDialog(
          this,
          "Oracle Spatial GeoRasterViewer, version 11.\nCopyright (c) 2003, Oracle Corporation.  All rights reserved.\nFor detailed usage information, check: \n$ORACLE_HOME/md/demo/georaster/java/README.",
          "About: Oracle Spatial GeoRasterViewer",
          JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Sets the system look and feel, then tries OracleLookAndFeel; if that throws, the system one
     * stays.
     */
    public static void main(String[] args)
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            UIManager.setLookAndFeel(new OracleLookAndFeel());
        }
        catch (Exception dontcare)
        {
            // ignored, the system look and feel stays in use
        }

        // Debug mode turns on only when -DEBUG, in any letter case, is the sole argument.
        if ((args.length == 1) && args[0].equalsIgnoreCase("-DEBUG"))
        {
            System.out.println("Debug mode...");
            m_debug = true;
        }
        
        // Creates the configuration folder if it does not exist yet; a failure only prints a
        // message.
        File propDir = new File(PROP_FOLDE_PATH);

        if (!propDir.exists())
        {
          
          try
          {
            propDir.mkdir();
          }
          catch (Exception ex)
          {
            System.out.println("Could not create configuration folder " + PROP_FOLDE_PATH);
          }
        }
        
        GeoRasterTool frame = new GeoRasterTool(Messages.get("GeoRasterTools"));

        // Stored statically so inner listeners can use the frame as a dialog parent.
        m_frame = frame;
        frame.setLocation(100, 100);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // pack sizes the frame from the preferred sizes set in jbInit before it is shown.
        frame.pack();

        frame.setVisible(true);

    }

    // -----------------------------------------------------------------------------------
    //
    // TreeSelectionListener implementation methods.
    //
    // -----------------------------------------------------------------------------------

    public void valueChanged(TreeSelectionEvent e)
    {
        // Runs on every tree selection. It first disables items that depend on a loaded raster and
        // zeroes the three sliders with this listener detached, so the zeroing is not applied to
        // the image still on screen.
        GeoRasterTreeNode f = null;
        menuItemExport.setEnabled(false);
        menuItemRefreshRaster.setEnabled(false);
        menuPopupRefreshRaster.setEnabled(false);
        buttonRefreshRaster.setEnabled(false);
        menuItemShowMask.setEnabled(false);
        m_brightness_slider.removeChangeListener(this);
        m_contrast_slider.removeChangeListener(this);
        m_threshold_slider.removeChangeListener(this);

        m_brightness_slider.setValue(0);
        m_contrast_slider.setValue(0);
        m_threshold_slider.setValue(0);

        m_brightness_slider.addChangeListener(this);
        m_contrast_slider.addChangeListener(this);
        m_threshold_slider.addChangeListener(this);
        // Only JTree sources are handled; a non-GeoRasterTreeNode or cleared selection returns
        // after the reset above.
        if (e.getSource() instanceof JTree)
        {
            if (!(((JTree) e.getSource()).getLastSelectedPathComponent() instanceof GeoRasterTreeNode)) return;
            f = (GeoRasterTreeNode) ((JTree) e.getSource()).getLastSelectedPathComponent();
            if ( null == f) return;
            // A node with a link makes it current and revalidates it before any query runs.
            if (f.connectionLink != null) 
            {
            	updateUIContext(f.connectionLink);
            }

            // Import is enabled for any node; its handler still needs a current connection.
            menuItemImport.setEnabled(true);
            // Stored rasters (OBJECT) and mosaics (VMObject) load into the image panel, then zoom
            // and overview states are read back from the panel.
            if (f.getType() == GeoRasterTreeNode.OBJECT || f.getType() == GeoRasterTreeNode.VMObject)
            {
                if (f.getType() == GeoRasterTreeNode.VMObject)
                {
                	displayGeoRasterVM(f);
                }
                else
                {
                	displayGeoRaster(f);
                    menuItemExport.setEnabled(true);
                }
                // Disable buttons and check ImagePanel settings
                menuItemOverview.setEnabled(false);
                menuPopupOverview.setEnabled(false);

                menuItemZoomIn.setEnabled(false);
                menuPopupZoomIn.setEnabled(false);
                buttonZoomIn.setEnabled(false);
                menuItemZoomOut.setEnabled(false);
                menuPopupZoomOut.setEnabled(false);
                buttonZoomOut.setEnabled(false);

                // Enable menu items and toolBar buttons
                if (m_GeoImagePanel.isZoomInable())
                {
                    menuItemZoomIn.setEnabled(true);
                    menuPopupZoomIn.setEnabled(true);
                    buttonZoomIn.setEnabled(true);
                }

                if (m_GeoImagePanel.isZoomOutable())
                {
                    menuItemZoomOut.setEnabled(true);
                    menuPopupZoomOut.setEnabled(true);
                    buttonZoomOut.setEnabled(true);

                    menuItemOverview.setEnabled(true);
                    menuPopupOverview.setEnabled(true);

                }

                menuItemShowValue.setEnabled(true);
                menuItemShowMask.setEnabled(m_jgeor != null);

                menuBlockLine.setEnabled(true);
                menuItemShowLine.setSelected(false);

                menuItemRefreshRaster.setEnabled(true);
                buttonRefreshRaster.setEnabled(true);
                menuPopupRefreshRaster.setEnabled(true);

                menuItemImageReset.setEnabled(true);
                menuItemShowMask.setEnabled(m_jgeor != null);

                // For a mosaic, overview stays on while cell values, block lines, popup refresh,
                // reset and mask are switched off, overriding the common settings above.
                if (f.getType() == GeoRasterTreeNode.VMObject)
                {
                  menuItemOverview.setEnabled(true);
                  menuPopupOverview.setEnabled(true);

                    menuItemShowValue.setEnabled(false);
                    menuItemShowMask.setEnabled(true);
                    menuBlockLine.setEnabled(false);
                    menuItemShowLine.setSelected(false);
                    menuItemRefreshRaster.setEnabled(true);
                    buttonRefreshRaster.setEnabled(true);
                    menuPopupRefreshRaster.setEnabled(false);
                    menuItemImageReset.setEnabled(false);
                    menuItemShowMask.setEnabled(false);
                }
            }
            // Image files (FILE) are reloaded from their path; zoom, cell values, masks and
            // block lines are disabled, and the metadata tab and side panels are removed or
            // hidden.
            if (f.getType() == GeoRasterTreeNode.FILE)
            {
                RenderedImage image;

                image = JAI.create("fileload", f.getFilePath());
                try
                {
                  image.getWidth();
                } catch (Exception ex)
                {
                  JOptionPane.showConfirmDialog(
                    this,
                    Messages.get("CantLoadFile"),
                    "Error!",
                    JOptionPane.DEFAULT_OPTION);
                  return;
                }
                if (image == null)
                {
                  JOptionPane.showConfirmDialog(
                    this,
                    Messages.get("CantLoadFile"),
                    "Error!",
                    JOptionPane.DEFAULT_OPTION);
                  return;
                }
                m_GeoImagePanel.setImageFile(image);

                menuItemOverview.setEnabled(false);
                menuPopupOverview.setEnabled(false);
                menuItemZoomIn.setEnabled(false);
                menuItemZoomOut.setEnabled(false);
                menuPopupZoomIn.setEnabled(false);
                menuPopupZoomOut.setEnabled(false);
                buttonZoomIn.setEnabled(false);
                buttonZoomOut.setEnabled(false);
                menuItemShowValue.setSelected(false);
                m_GeoCellValuePanel.setVisible(false);
                menuItemShowValue.setEnabled(false);
                menuItemShowMask.setSelected(false);
                buttonRefreshRaster.setEnabled(false);

                m_GeoLayerMappingPanel.setVisible(false);
                menuItemShowMapping.setSelected(false);
                menuItemShowMask.setEnabled(false);

                m_tabbedPane.setSelectedComponent(m_GeoImagePanel);
                // displayGeoRaster adds this tab back when a stored raster is selected later.
                m_tabbedPane.remove(m_GeoMetaDataPanel);
                m_thirdPanel.setVisible(false);
                m_secondPanel.setDividerLocation(-1);

                menuBlockLine.setEnabled(false);
            }
        }
    }

    // -----------------------------------------------------------------------------------
    //
    // Private Methods - Load a GeoRaster from the database and display it
    //
    // -----------------------------------------------------------------------------------
    private void displayGeoRaster(GeoRasterTreeNode f)
    {
        // Fetches one raster object by raster id and raster data table, wraps it in JGeoRaster,
        // shows its metadata and hands it to the image panel. Schema, table and column names from
        // the node are concatenated into the SQL, since identifiers cannot be bind variables; the
        // id and table name are bound.
        // Cleared first, so a raster that fails to load leaves no earlier one behind for the mask.
        m_jgeor = null;
        OraclePreparedStatement pstmt = null;
        try
        {
        	Connection connection = f.connectionLink.getConnection();
            // Get GeoRaster from database
            String stmt = "select a."
              + f.m_columnName
              + " from "
              + f.m_schema
              + "."
              + f.m_tableName
              + " a"
              + " where a."
              + f.m_columnName
              + ".rasterid = ?"
              + " and a."
              + f.m_columnName
              + ".rasterdatatable = ?";
            
            // Clears the mosaic flag that displayGeoRasterVM sets.
            m_GeoImagePanel.m_isMosaic = false;
            // The raster id is bound as NUMBER and the data table name in upper case, the form in
            // which unquoted names are stored.
            pstmt = (OraclePreparedStatement) connection.prepareStatement(stmt);
            pstmt.setNUMBER(1, new NUMBER(f.m_rasterID));
            pstmt.setString(2, f.m_rdt.toUpperCase());

            // Wait cursor from here on; the finally block restores the default cursor on every
            // exit, including the early returns.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ResultSet rs = pstmt.executeQuery();
            // No matching row shows an error and leaves the previous image in place.
            if (!rs.next())
            {
              JOptionPane.showConfirmDialog(
                this,
                Messages.get("CantLoadRaster"),
                "Error!",
                JOptionPane.DEFAULT_OPTION);
              return;
            }

            // The column is read by its upper-case name.
            m_geor = (STRUCT) rs.getObject(f.m_columnName.toUpperCase());

            m_jgeor = new JGeoRaster(m_geor);

            // Re-adds the MetaData tab in case a file selection removed it; adding a component
            // already in a tabbed pane moves it instead of creating a second tab.
            m_tabbedPane.add("MetaData", m_GeoMetaDataPanel);

            // Without metadata the image and metadata table are cleared and nothing is drawn.
            if (m_jgeor.getMetadataObject() == null)
            {
              JOptionPane.showConfirmDialog(
                this,
                Messages.get("CantLoadMetadata"),
                "Error!",
                JOptionPane.DEFAULT_OPTION);
                m_GeoImagePanel.setGeoRasterImager(null);
                m_GeoMetaDataPanel.setMetaData((Object[][]) null);
                m_jgeor = null;
                return;
            }
            m_GeoMetaDataPanel.setMetaData(m_jgeor.getMetadataObject()
              .display());
            rs.close();
            pstmt.close();

            m_GeoCellValuePanel.setSchema(f.m_schema);
            // Hands the raster wrapper, its identifiers, the connection, both side panels and the
            // status area to the image panel.
            m_GeoImagePanel.updateImagePanel(
                    this,
                    connection,
                    new JGeoRasterContainer(m_jgeor),
                    f.m_tableName,
                    f.m_columnName,
                    f.m_rasterID,
                    f.m_rdt,
                    m_GeoCellValuePanel,
                    m_GeoLayerMappingPanel,
                    m_statusTextArea,
                    0,
                    0);

            // Zoom items are recomputed after loading: all off, then each direction on only if the
            // panel allows it.
            menuItemZoomOut.setEnabled(false);
            menuItemZoomIn.setEnabled(false);
            menuPopupZoomOut.setEnabled(false);
            menuPopupZoomIn.setEnabled(false);
            buttonZoomOut.setEnabled(false);
            buttonZoomIn.setEnabled(false);
            if (m_GeoImagePanel.isZoomInable())
            {
                menuItemZoomIn.setEnabled(true);
                menuPopupZoomIn.setEnabled(true);
                buttonZoomIn.setEnabled(true);
            }
            if (m_GeoImagePanel.isZoomOutable())
            {
                menuItemZoomOut.setEnabled(true);
                menuPopupZoomOut.setEnabled(true);
                buttonZoomOut.setEnabled(true);
            }
            // Enable menu items and toolBar buttons
            menuItemShowValue.setEnabled(true);
            menuItemShowMask.setEnabled(true);
            menuBlockLine.setEnabled(true);
            menuItemShowLine.setSelected(false);
            buttonRefreshRaster.setEnabled(true);
        }
        catch (Exception e)
        {
          // Any failure while loading, SQL or metadata, ends in one generic error dialog.
          JOptionPane.showConfirmDialog(
                    this,
                    Messages.get("CantLoadRaster"),
                    "Error!",
                    JOptionPane.DEFAULT_OPTION);
            return;
        }
        finally
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // The statement is closed on the early returns and after a failure as well.
            try { if (pstmt != null) pstmt.close(); } catch (SQLException ex) { }
        }
    }

    // -----------------------------------------------------------------------------------
    //
    // Private Methods
    //
    // -----------------------------------------------------------------------------------
    private void createVirtualMosaic(Connection connection)
    {
        // Collects mosaic settings from GeoVMDialog, builds a JGeoRasterVM on the given connection
        // and adds it as a VMObject node, which is then selected so valueChanged displays it.
        try
        {
            String inTable = null;
            String inColumn = null;
            // Pre-fills the dialog with the selected node's table and column when that node
            // belongs to a connection.
            if (m_GeoRasterJTreePanel.getJTree() != null)
            {
                GeoRasterTreeNode f = null;
                f = (GeoRasterTreeNode) m_GeoRasterJTreePanel.getJTree().getLastSelectedPathComponent();
                if (f != null)
                {
                    if (f.connectionLink != null)
                    {
                        inTable = f.m_tableName;
                        inColumn = f.m_columnName;
                    }
                }
            }
            
            GeoVMDialog vmosaicDialog = new GeoVMDialog(this, "Virtual Mosaic", true, inTable, inColumn);
            vmosaicDialog.show();
            
            // Cancel leaves the tree unchanged.
            if (!vmosaicDialog.getConfirm())
            {
              return;
            }

            MosaicParameters mosaicParams = vmosaicDialog.getMosaicParameters();
            String srid = vmosaicDialog.getSRID();
            String column = vmosaicDialog.getColumn();
            String table = vmosaicDialog.getTable();
            double[] resolutions = vmosaicDialog.getResolutions();
            String unit = vmosaicDialog.resolutionUnit();

            // Node label: table T and column C give "tables=T:columns=C"; an empty or null table
            // name is used as it is.
            String mosaic = table;

            if ((mosaic != null) && (mosaic.length() > 0)) {
              mosaic = "tables=" + mosaic + ":columns=" + column;
            }

            // The new node inherits the selected node's link and login details, and its schema is
            // set to the connecting user.
            GeoRasterTreeNode f = null;
            f = (GeoRasterTreeNode) m_GeoRasterJTreePanel.getJTree().getLastSelectedPathComponent();
            
            GeoRasterTreeNode vmosaic = new GeoRasterTreeNode(mosaic, GeoRasterTreeNode.VMObject);
            vmosaic.connectionLink = f.connectionLink;
            vmosaic.m_hostName = (String)f.connectionLink.get("host");
            vmosaic.m_port = (String)f.connectionLink.get("port");
            vmosaic.m_dbName = (String)f.connectionLink.get("database");
            vmosaic.m_userName = (String)f.connectionLink.get("user");
            
            vmosaic.m_schema = (String)f.connectionLink.get("user");
            vmosaic.m_tableName = table;
            vmosaic.m_columnName = column;

            // Comma-separated lists become arrays: tables "A,B" and columns "R,S" give two tables
            // with one column each.
            vmosaic.m_georastervm = new JGeoRasterVM(connection, table.split(","), column.split(","), null, srid, mosaicParams, resolutions , unit);
            m_GeoRasterJTreePanel.m_geoTreeModel.addVMObject(vmosaic);

            // Also recorded in the model's mosaic list, which the delete handler updates.
            m_GeoRasterJTreePanel.m_geoTreeModel.m_vmosaicList.add(vmosaic);

            m_GeoRasterJTreePanel.getJTree().scrollPathToVisible(new TreePath(vmosaic.getPath()));
            
            // Selecting the node fires valueChanged, which displays the mosaic.
            m_GeoRasterJTreePanel.getJTree().setSelectionPath(new TreePath(vmosaic.getPath()));
            m_GeoRasterJTreePanel.getJTree().repaint();
            m_GeoRasterJTreePanel.getJTree().revalidate();
        }
        catch (Exception e)
        {
            // Falls back to a fixed message when the exception has none.
            String msg = e.getMessage();
            if ((msg == null) || (msg.length() == 0))
            {
              msg = "Fail to initialize Virtual Mosaic";
            }
            JOptionPane.showConfirmDialog(this, msg, "ERROR", 
              JOptionPane.DEFAULT_OPTION);
        }
    }

    private void displayGeoRasterVM(GeoRasterTreeNode f)
    {
    	// Reattaches the mosaic to the link's current connection, which RefreshConnections may
    	// have replaced, before reading anything from it.
    	Connection connection = f.connectionLink.getConnection();

        JGeoRasterVM georvm = f.m_georastervm;
        georvm.setConnection(connection);

        // Copies SRID, extent and resolution range into the panel: extent indices 0 and 2 become
        // left and right, 1 and 3 upper and bottom, and resolution indices 0 and 2 the lower and
        // upper bounds.
        m_GeoImagePanel.m_isMosaic = true;

    	m_GeoImagePanel.m_srid = georvm.getSrid();
    	m_GeoImagePanel.m_extent_l = georvm.getExtent(0);
    	m_GeoImagePanel.m_extent_r = georvm.getExtent(2);
    	m_GeoImagePanel.m_extent_u = georvm.getExtent(1);
    	m_GeoImagePanel.m_extent_b = georvm.getExtent(3);
    	m_GeoImagePanel.m_resolution_lb = georvm.getResolutionRange(0);
    	m_GeoImagePanel.m_resolution_ub = georvm.getResolutionRange(2);

        // Re-adds the MetaData tab in case a file selection removed it, as displayGeoRaster does.
        m_tabbedPane.add("MetaData", m_GeoMetaDataPanel);
        m_GeoMetaDataPanel.setMetaData(georvm.getMetadataObject().display());
        m_GeoCellValuePanel.setSchema(f.m_schema);

        // The mosaic is wrapped in the same container type as a single raster, so the panel draws
        // both through one path.
        m_GeoImagePanel.updateImagePanel(
          this,
          connection,
          new JGeoRasterContainer(georvm),
          f.m_tableName,
          f.m_columnName,
          f.m_rasterID,
          f.m_rdt,
          m_GeoCellValuePanel,
          m_GeoLayerMappingPanel,
          m_statusTextArea,
          0,
          0);
    }

    // -----------------------------------------------------------------------------------
    //
    // ChangeListener implementation methods.
    //
    // -----------------------------------------------------------------------------------

    public void stateChanged(ChangeEvent e)
    {
        // Applies a slider change only once getValueIsAdjusting is false, so a drag applies one
        // value when released rather than one per mouse move.
        int value = 0;

        // brightness slider
        if (e.getSource().equals(m_brightness_slider))
        {
            if (!((JSlider) e.getSource()).getValueIsAdjusting())
            {
                value = ((JSlider) e.getSource()).getValue();
                m_GeoImagePanel.setBrightness(value);
            }
        }

        // contrast slider
        if (e.getSource().equals(m_contrast_slider))
        {
            if (!((JSlider) e.getSource()).getValueIsAdjusting())
            {
                // Contrast is inverted around 256 and passed with 128.0 as the second argument;
                // slider 100 gives contrast 156.
                value = -((JSlider) e.getSource()).getValue() + 256;
                m_GeoImagePanel.setContrast(value, 128.0);
            }
            // Returns after the contrast branch, so the threshold test is skipped.
            return;
        }

        // threshold slider
        if (e.getSource().equals(m_threshold_slider)
          && !((JSlider) e.getSource()).getValueIsAdjusting())
        {
            value = ((JSlider) e.getSource()).getValue();
            // Threshold uses the slider value unchanged, 0 to 255.
            m_GeoImagePanel.setThreshold(value);
        }
    }

    // Rounds a value up to the next integer; infinity gives 0
    private int grvCeil(double d)
    {
        // Reads the integer part from the decimal text of d: 2.5 prints as "2.5", integer part 2,
        // remainder 0.5, result 3; 3.0 gives "3.0" and returns 3. Positive infinity prints
        // "Infinity" and returns 0.
        String str = new Double(d).toString();
        if (str.startsWith("Infinity"))
        {
            return 0;
        }
        int i;
        // Scans up to the decimal point; the characters before it are parsed as the integer part.
        for (i = 0; i < str.length() && str.charAt(i) != '.'; i++)
        {
        }
        int intPart = Integer.parseInt(str.substring(0, i));
        if (d - intPart == 0.0)
        {
            return intPart;
        }
        return intPart + 1;
    }

    /**
     * Loads tree children lazily on expansion. Each expandable level first gets a Loading...
     * placeholder, and expanding clears the children and runs a catalogue query on the node's
     * connection: user nodes list raster owners, owner nodes list tables and their raster columns,
     * and column nodes list individual rasters.
     */
    private class GeoRasterTreeWillExpandListener implements
        TreeWillExpandListener
    {
        /**
         * Nodes without a link return at once. SQL errors show a dialog with m_frame as parent,
         * and the default cursor is restored after the try either way.
         */
        public void treeWillExpand(TreeExpansionEvent e)
        {
            GeoRasterTreeNode f = null;
            f = (GeoRasterTreeNode) e.getPath().getLastPathComponent();
            
            if (f.connectionLink == null) return;
         
            Connection connection = 
                f.connectionLink.getConnection();
            try
            {
              if (f.getType() == GeoRasterTreeNode.DBUSER)
              {
                // Clears old children, placeholder included, so every expansion reloads from the
                // database.
                m_GeoRasterJTreePanel.m_geoTreeModel.removeAllChildren(f);
                String stmt = "select distinct owner from all_sdo_geor_sysdata order by owner";
                CallableStatement pstmt = connection.prepareCall(stmt);
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Fetches rows 100 at a time from the server.
                pstmt.setFetchSize(100);
                ResultSet rs = pstmt.executeQuery();

                while (rs.next())
                {
                    String owner = rs.getString(1);

                    // Owner nodes (SCHEMA) copy the login details, keep the owner as schema and
                    // get their own placeholder.
                    GeoRasterTreeNode f1 = new GeoRasterTreeNode(owner, GeoRasterTreeNode.SCHEMA);
                    f1.connectionLink = f.connectionLink;
                    f1.m_hostName = f.m_hostName;
                    f1.m_port = f.m_port;
                    f1.m_dbName = f.m_dbName;
                    f1.m_userName = f.m_userName;
                    f1.m_schema = owner;

                    m_GeoRasterJTreePanel.m_geoTreeModel.addChild(f, f1);
                    f1.add(new GeoRasterTreeNode("Loading...", GeoRasterTreeNode.LOADING));
                }
                pstmt.close();
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
              }
              if (f.getType() == GeoRasterTreeNode.SCHEMA)
              {
                m_GeoRasterJTreePanel.m_geoTreeModel.removeAllChildren(f);
                String schema = f.m_schema;
                // Rows come ordered by table, then column, so all columns of one table are
                // adjacent and can be grouped under one table node.
                String stmt = "select distinct table_name, column_name from all_sdo_geor_sysdata where owner = UPPER(?) order by table_name, column_name";
                CallableStatement pstmt = connection.prepareCall(stmt);
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                pstmt.setFetchSize(100);
                pstmt.setString(1, schema);
                ResultSet rs = pstmt.executeQuery();
                // end records whether the cursor has passed the last row; both loops test it, so
                // no row is read twice or skipped.
                boolean end = !rs.next(); 
                while (!end)
                {
                    String table_name = rs.getString(1);
                    String column_name = rs.getString(2);
                    GeoRasterTreeNode f1 = new GeoRasterTreeNode(table_name, GeoRasterTreeNode.TABLE);
                    f1.connectionLink = f.connectionLink;
                    f1.m_hostName = f.m_hostName;
                    f1.m_port = f.m_port;
                    f1.m_dbName = f.m_dbName;
                    f1.m_userName = f.m_userName;
                    f1.m_schema = f.m_schema;
                    f1.m_tableName = table_name;
                    // The inner loop below consumes every row with this table name; rows (T1,R),
                    // (T1,S), (T2,R) give T1 with columns R and S and leave (T2,R) current for the
                    // outer loop to start T2.
                    m_GeoRasterJTreePanel.m_geoTreeModel.addChild(f, f1);
                    
                    // One child node per raster column of the current table
                    while (!end && rs.getString(1).equals(f1.m_tableName))
                    {
                        table_name = rs.getString(1);
                        column_name = rs.getString(2);
                        GeoRasterTreeNode f2 = new GeoRasterTreeNode(column_name, GeoRasterTreeNode.COLUMN);
                        f2.connectionLink = f1.connectionLink;
                        f2.m_hostName = f1.m_hostName;
                        f2.m_port = f1.m_port;
                        f2.m_dbName = f1.m_dbName;
                        f2.m_userName = f1.m_userName;
                        f2.m_schema = f1.m_schema;
                        f2.m_tableName = table_name;
                        f2.m_columnName = column_name;
                        m_GeoRasterJTreePanel.m_geoTreeModel.addChild(f1, f2);
                        f2.add(new GeoRasterTreeNode("Loading...", GeoRasterTreeNode.LOADING));
                        end = !rs.next();
                    }
                }
                pstmt.close();
                m_GeoRasterJTreePanel.m_geoTreeModel.refreshVMosaic(f);
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
              }

              if (f.getType() == GeoRasterTreeNode.COLUMN)
              {
                m_GeoRasterJTreePanel.m_geoTreeModel.removeAllChildren(f);
                String schema = f.m_schema;
                String table = f.m_tableName;
                String column = f.m_columnName;

                
                String stmt = null;
                // With Show ID on, a third column from sdo_geor.getID is selected; the label code
                // below reads the same flag when it reads that column.
                if (menuItemShowId.isSelected())
                {
                    stmt = "select t." + column
                        + ".rasterdatatable, t." + column
                        + ".rasterid, sdo_geor.getID(" + column
                        + ") from " + schema + "." + table
                        + " t order by t." + column
                        + ".rasterid";
                }
                else
                {
                    stmt = "select t." + column
                      + ".rasterdatatable, t." + column
                      + ".rasterid from " + schema + "." + table
                      + " t order by t." + column
                      + ".rasterid";                    
                }

                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // A plain Statement, since the whole query is built from names.
                Statement pstmt = connection.createStatement();
                pstmt.setFetchSize(100);

                ResultSet rs = pstmt.executeQuery(stmt);

                while (rs.next())
                {
                    String rdt = rs.getString(1);
                    int id = rs.getInt(2);
                    // Label format: data table RDT_1 and id 5 give "rdt=RDT_1:rid=5", with
                    // ":id=..." appended when Show ID is on and the value is not null.
                    String strId = "rdt=" + rdt + ":rid=" + id;
                    if (menuItemShowId.isSelected())
                    {
                        String sdoId = rs.getString(3);
                        if (sdoId != null)
                        {
                            strId = strId + ":id=" + sdoId;
                        }
                    }

                    // Raster nodes (OBJECT) carry rdt and id, which displayGeoRaster binds in its
                    // query.
                    GeoRasterTreeNode f1 = new GeoRasterTreeNode(strId, GeoRasterTreeNode.OBJECT);
                    f1.connectionLink = f.connectionLink;
                    f1.m_hostName = f.m_hostName;
                    f1.m_port = f.m_port;
                    f1.m_dbName = f.m_dbName;
                    f1.m_userName = f.m_userName;
                    f1.m_schema = f.m_schema;
                    f1.m_tableName = f.m_tableName;
                    f1.m_columnName = f.m_columnName;
                    f1.m_rdt = rdt;
                    f1.m_rasterID = String.valueOf(id);
                    
                    m_GeoRasterJTreePanel.m_geoTreeModel.addChild(f, f1);
                }
                pstmt.close();

                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
              }
            } catch (SQLException sqle)
            {
              JOptionPane.showConfirmDialog(
                GeoRasterTool.m_frame,
                Messages.get("QueryFailed"),
                "ERROR",
                JOptionPane.DEFAULT_OPTION);
            }
            // Also reached after an SQL error, so the wait cursor never stays.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          
        }

        /**
         * Collapsing needs no work; children stay until the next expansion reloads them.
         */
        public void treeWillCollapse(TreeExpansionEvent e)
        {
        }
    }

    /**
     * A small pad where pressing or dragging with button 1 moves a box marker; the marker position
     * maps linearly to a pair of values passed to the image panel's setContrast, horizontal 0 to
     * 256 and vertical 0 to 512 by default. Button 2 recentres the marker, and an optional
     * odometer label shows pointer coordinates.
     */
    private class GeoContrastMenuItem extends JComponent implements
        MouseListener, MouseMotionListener {
        private int componentWidth;

        private int componentHeight;

        private JLabel slider;

        private boolean sliderOpaque;

        private Color sliderBorderColor;

        private Color sliderColor;

        private int sliderX;

        private int sliderY;

        private int sliderWidth;

        private int sliderHeight;

        private double hValue = 0.0;

        private double vValue = 0.0;

        /**
         * Default value ranges; setSliderLimits replaces them.
         */
        private double hmin = 0.0;

        private double hmax = 256.0;

        private double vmin = 0.0;

        private double vmax = 512.0;

        /**
         * Slope and intercept pairs, recomputed by map from the limits and the inner size.
         */
        private double hslope = 1;

        private double hy_int = 0.0;

        private double vslope = 1;

        private double vy_int = 0.0;

        private JLabel odometer;

        /**
         * 64 by 64 pad with a 6 by 6 marker; the slopes stay at 1 until the first moveit calls
         * map.
         */
        public GeoContrastMenuItem() {

            super.setLayout(null);

            this.componentWidth = 64;
            this.componentHeight = 64;
            super.setPreferredSize(new Dimension(64, 64));

            createSliderBox(4, 4);
        }

        /**
         * The marker scales with the pad: 160 by 160 gives 160/16 = 10, so a 12 by 12 box.
         */
        public GeoContrastMenuItem(int width, int height) {

            super.setLayout(null);

            this.componentWidth = width;
            this.componentHeight = height;
            super.setPreferredSize(new Dimension(width, height));

            createSliderBox(width / 16, height / 16);

            map();
        }

        /**
         * Creates the label on first call and only then registers this component's own mouse
         * handlers, so coordinate display starts once the label is requested.
         */
        public final JLabel getOdometer() {
            if (this.odometer == null) {
                this.odometer = new JLabel();
                this.odometer.setVerticalAlignment(SwingConstants.CENTER);
                this.odometer.setHorizontalAlignment(SwingConstants.LEFT);
                this.odometer.setText(" ");
                this.addMouseListener(this);
                this.addMouseMotionListener(this);
            }
            return this.odometer;
        }

        /**
         * Linear map from inner pixel to value: slope = range / inner size and intercept = max -
         * size * slope, which equals min. With 64 pixels and no insets, hslope = 256/64 = 4 and
         * vslope = 512/64 = 8.
         */
        private final void map() {

            Insets insets = super.getInsets();

            double w = this.componentWidth - insets.left - insets.right;
            double lh = this.componentHeight - insets.top - insets.bottom;

            this.hslope = (hmax - hmin) / w;
            this.hy_int = this.hmax - w * this.hslope;

            this.vslope = (this.vmax - this.vmin) / lh;
            this.vy_int = this.vmax - lh * this.vslope;
        }

        /**
         * With doUpDate false the marker moves without calling setContrast.
         */
        public final void setSliderLocation(int x, int y, boolean doUpDate) {
            this.moveit(x, y, doUpDate);
        }

        public final Point getSliderLocation() {
            return new Point(this.sliderX, this.sliderY);
        }

        /**
         * Controls whether the marker label paints its background.
         */
        public final void setSliderOpaque(boolean isOpaque) {
            this.sliderOpaque = isOpaque;
            this.slider.setOpaque(isOpaque);
        }

        public final void setSliderColor(Color c) {
            this.slider.setBackground(c);
        }

        /**
         * Black outer line with a one-pixel inner line in the given colour.
         */
        public void setSliderBorderColor(Color c) {
            this.slider.setBorder(new CompoundBorder(LineBorder
              .createBlackLineBorder(), new LineBorder(c, 1)));
        }

        /**
         * Minimum, preferred and maximum sizes all return the fixed size, so layouts never resize
         * the pad.
         */
        public Dimension getMinimumSize() {
            return new Dimension(this.componentWidth, this.componentHeight);
        }

        public Dimension getPreferredSize() {
            return this.getMinimumSize();
        }

        public Dimension getMaximumSize() {
            return this.getMinimumSize();
        }

        /**
         * Returns the configured size rather than the actual bounds; paintComponent uses
         * super.getWidth for the real size.
         */
        public final int getWidth() {
            return this.componentWidth;
        }

        public final int getHeight() {
            return this.componentHeight;
        }

        /**
         * Replaces the value ranges and recomputes the slopes at once.
         */
        public void setSliderLimits(double hmin, double hmax, double vmin,
            double vmax) {
            this.hmin = hmin;
            this.hmax = hmax;
            this.vmin = vmin;
            this.vmax = vmax;
            this.map();
        }

        /**
         * Returns 0.0 whatever the marker position.
         */
        public double getCurrentHValue() {
            return 0.0;
        }

        public double getCurrentVValue() {
            return 0.0;
        }

        /**
         * Keeps the fixed size whatever width and height a layout asks for.
         */
        public void setBounds(int x, int y, int width, int height) {
            super.setBounds(x, y, this.componentWidth, this.componentHeight);
        }

        /**
         * Builds a transparent marker label x+2 by y+2 pixels with a black and white border at the
         * top left, and registers the handlers that move it.
         */
        private final void createSliderBox(int x, int y) {

            this.slider = new JLabel();
            this.slider.setBorder(new CompoundBorder(LineBorder
              .createBlackLineBorder(), new LineBorder(Color.white, 1)));
            this.sliderWidth = x + 2;
            this.sliderHeight = y + 2;
            this.slider.setBounds(0, 0, this.sliderWidth, this.sliderHeight);
            this.slider.setOpaque(false);

            this.add(this.slider);
            this.addMouseListener(new MouseClickHandler());
            this.addMouseMotionListener(new MouseMotionHandler());
            this.setOpaque(true);
        }

        /**
         * Button 1 moves the marker to the press point; button 2 recentres it.
         */
        private class MouseClickHandler extends MouseAdapter {
            public void mousePressed(MouseEvent me) {

                int modifiers = me.getModifiers();
                Point point = me.getPoint();

                if ((modifiers & InputEvent.BUTTON1_MASK) != 0) {
                    moveit(point.x, point.y, true);
                }
                else if ((modifiers & InputEvent.BUTTON2_MASK) != 0)
                {
                    reset();
                }
            } // end mousePressed

            public void mouseReleased(MouseEvent me) {
            }
        }

        /**
         * Dragging with button 1 keeps the marker under the pointer.
         */
        private class MouseMotionHandler extends MouseMotionAdapter {
            public void mouseDragged(MouseEvent me) {
                Point point = me.getPoint();
                if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                  moveit(point.x, point.y, true);
                }
            }
        }

        /**
         * The centre of 64 by 64 is (32, 32), which maps to h = 128 and v = 256, the same pair
         * stateChanged produces with the contrast slider at 0.
         */
        public final void reset() {
            this.moveit(this.componentWidth / 2, this.componentHeight / 2, true);
        }

        /**
         * Clamps the point to the area inside the insets: with no insets on a 64 pixel pad, x = 70
         * becomes 64 and x = -3 becomes 0. The marker is then centred on the point.
         */
        private final void moveit(int x, int y, boolean doUpDate) {

            Insets insets = super.getInsets();
            int nx = x;
            int ny = y;

            if (x < insets.left) {
                nx = insets.left;
            }
            else if (x >= this.componentWidth - insets.right) {
                nx = this.componentWidth - insets.right;
            }
            if (y < insets.top) {
                ny = insets.top;
            }
            else if (y >= this.componentHeight - insets.bottom) {
                ny = this.componentHeight - insets.bottom;
            }

            this.sliderX = nx;
            this.sliderY = ny;
            this.slider.setLocation(nx - (this.sliderWidth / 2), ny
              - (this.sliderHeight / 2));

            // Slopes are recomputed on every move, so a change of insets is picked up.
            this.map();

            // Example with no insets: point (16, 48) gives nh = 4 * 16 + 0 = 64 and nv = 8 * 48 +
            // 0 = 384.
            double nwx = (double) nx - insets.left;
            double nwy = (double) ny - insets.top;
            double nv = this.vslope * nwy + this.vy_int;
            double nh = this.hslope * nwx + this.hy_int;

            // setContrast takes the vertical value first, then the horizontal one.
            if ((m_GeoImagePanel != null) && doUpDate) {
                m_GeoImagePanel.setContrast(nv, nh);
            }

        }

        /**
         * Only fills the background; the marker label is a child, and Swing paints it after this.
         */
        public synchronized void paintComponent(Graphics graphics) {

            Graphics2D g2D = null;
            if (graphics instanceof Graphics2D) {
                g2D = (Graphics2D) graphics;
            }
            else {
                System.err.println("not a Graphic2D");
                return;
            }

            g2D.setColor(this.getBackground());
            g2D.fillRect(0, 0, super.getWidth(), super.getHeight());
        }

        public final void mouseEntered(MouseEvent me) {
        }

        public final void mouseExited(MouseEvent me) {
        }

        /**
         * Shows the press point relative to the insets; release and move events show raw
         * coordinates.
         */
        public void mousePressed(MouseEvent me) {

            Point point = me.getPoint();
            int modifiers = me.getModifiers();
            String message = null;
            Insets insets = super.getInsets();

            if (this.odometer != null) {
                message = " (" + (point.x - insets.left) + ", "
                  + (point.y - insets.top) + ")";
                this.odometer.setText(message);
            }
        }

        public final void mouseReleased(MouseEvent me) {

            Point point = me.getPoint();
            String message = null;
            if (this.odometer != null) {
                message = " (" + point.x + ", " + point.y + ")";
                this.odometer.setText(message);
            }
        }

        public final void mouseClicked(MouseEvent me) {
        }

        public final void mouseMoved(MouseEvent me) {
            Point point = me.getPoint();
            String message = null;
            if (this.odometer != null) {
                message = " (" + point.x + ", " + point.y + ")";
                this.odometer.setText(message);
            }
        }

        /**
         * Dragging updates the odometer the same way a press does.
         */
        public final void mouseDragged(MouseEvent me) {
          this.mousePressed(me);
        }

    }

    public ConnectionList.ConnectionLink getCurrentConnectionLink()
    {
    	return this.currentConnectionLink;
    }
    /**
     * Zooms on mouse release: button 1 zooms in and button 3 zooms out around the pointer, keeping
     * the View menu, popup menu and toolbar zoom items in step.
     */
    class GeoImagePanelMouseAdapter extends MouseAdapter
    {
        /**
         * Private, so only this frame creates the instance kept in m_imagePanelMouseAdapter.
         */
        private GeoImagePanelMouseAdapter()
        {
        }

        public void mouseReleased(MouseEvent e)
        {
            // Each branch acts only if the panel still allows that direction and then returns, so
            // other buttons do nothing.
            if (e.getButton() == MouseEvent.BUTTON1)
            {
                if (m_GeoImagePanel.isZoomInable())
                {
                	m_GeoImagePanel.zoomIn(e.getX(), e.getY());
                    menuItemZoomOut.setEnabled(true);
                    menuPopupZoomOut.setEnabled(true);
                    buttonZoomOut.setEnabled(true);
                    if (!m_GeoImagePanel.isZoomInable())
                    {
                        menuItemZoomIn.setEnabled(false);
                        menuPopupZoomIn.setEnabled(false);
                        buttonZoomIn.setEnabled(false);
                    }
                }
                return;
            }
            
            if (e.getButton() == MouseEvent.BUTTON3)
            {
                if (m_GeoImagePanel.isZoomOutable())
                {
                	m_GeoImagePanel.zoomOut(e.getX(), e.getY());
                    menuItemZoomIn.setEnabled(true);
                    menuPopupZoomIn.setEnabled(true);
                    buttonZoomIn.setEnabled(true);
                    if (!m_GeoImagePanel.isZoomOutable())
                    {
                        menuItemZoomOut.setEnabled(false);
                        menuPopupZoomOut.setEnabled(false);
                        buttonZoomOut.setEnabled(false);
                    }
                }
                return;
            }
        }
    }

    /**
     * Modal dialog asking for the min and max of a manual linear stretch; after OK, m_minValue and
     * m_maxValue hold the parsed numbers and m_ret is true.
     */
    private class GeoLinearStretchDialog extends JDialog
    {
        protected JTextField m_min = new JTextField();
        protected JTextField m_max = new JTextField();
        /**
         * Defaults match the fields' initial texts "0" and "255".
         */
        protected double m_minValue = 0.0;
        protected double m_maxValue = 255.0;

        public boolean m_ret = false;

        public GeoLinearStretchDialog(JFrame parent)
            throws java.awt.HeadlessException
        {
            init(parent);
        }

        private void init(JFrame parent)
        {
            setModal(true);
            setTitle("Set min and max values for manual linear stretch");

            setSize(500, 150);
            setResizable(false);

            // JDialog panel (overall panel and northPanel i.e. GridBagLayout)
            JPanel overAllPanel = new JPanel(new BorderLayout());

            JPanel northPanel = new JPanel(new GridBagLayout());
            northPanel.setBorder(new EmptyBorder(6, 6, 0, 6));
            overAllPanel.add(northPanel, BorderLayout.NORTH);

            JLabel label = new JLabel("Min value:");
            northPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
              GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
              new Insets(3, 6, 3, 3), 0, 0));
            m_min.setText("0");
            northPanel.add(m_min, new GridBagConstraints(1, 0, 4, 1, 1.0, 0.0,
              GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
              new Insets(3, 3, 3, 6), 0, 0));
            label.setDisplayedMnemonic('m');
            label.setLabelFor(m_min);

            label = new JLabel("Max value:");
            northPanel.add(label, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
              GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
              new Insets(3, 6, 3, 3), 0, 0));
            m_max.setText("255");
            northPanel.add(m_max, new GridBagConstraints(1, 1, 4, 1, 1.0, 0.0,
              GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
              new Insets(3, 3, 3, 6), 0, 0));
            label.setDisplayedMnemonic('X');
            label.setLabelFor(m_max);

            this.getContentPane().add(overAllPanel);

            // Buttons panel
            JPanel buttonPanel = new JPanel(new GridBagLayout());

            JButton okButton = new JButton("  OK   ");
            JButton cancelButton = new JButton("Cancel");

            // ok button
            okButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    okButton_actionPerformed(ev);
                }

            });
            cancelButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    cancelButton_actionPerformed(ev);
                }
            });

            // add buttons to the buttonPanel
            buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0,
              0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
              new Insets(0, 0, 6, 3), 0, 0));
            buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1,
              0.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, new Insets(0, 3, 6, 6), 0, 0));

            okButton.requestFocus();

            // panel to get buttons eastward
            JPanel panelForButtons = new JPanel(new BorderLayout());
            panelForButtons.add(buttonPanel, BorderLayout.EAST);

            overAllPanel.add(panelForButtons, BorderLayout.SOUTH);
            okButton.setDefaultCapable(true);
            // Enter triggers OK.
            this.getRootPane().setDefaultButton(okButton);

            // Initialize dialog
            this.setLocation(parent.getLocation().x + 150, parent.getLocation().y + 150);

        }

        /**
         * Keeps the dialog open with an error when a field is empty or not a number; otherwise
         * sets m_ret and closes.
         */
        void okButton_actionPerformed(ActionEvent e)
        {
            String err = checkForNullValues();

            if (err != null)
            {
                JOptionPane.showConfirmDialog(
                  this,
                  err,
                  "Error!",
                  JOptionPane.DEFAULT_OPTION);
                return;
            }
            m_ret = true;

            this.dispose();
        }

        /**
         * Cancel closes with m_ret still false, so the caller applies nothing.
         */
        void cancelButton_actionPerformed(ActionEvent e)
        {
            this.dispose();
        }

        /**
         * Returns null when both fields parse, otherwise a message: both empty gives "Missing
         * values for : Min value, Max value", one empty names only that field, and text such as
         * "abc" gives "Values are invalid". Parsed values are stored as a side effect.
         */
        private String checkForNullValues()
        {
            int flag = 0;
            String msg = new String();
            StringBuffer sb = new StringBuffer();

            if (m_min.getText() == null
              || m_min.getText().trim().length() == 0)
            {
                if ((flag) != 0)
                {
                    sb.append(", Min value");
                }
                else
                {
                    sb.append("Missing values for : Min value");
                }

                flag++;
            }
            
            if (m_max.getText() == null || m_max.getText().trim().length() == 0)
            {
                if ((flag) != 0)
                {
                    sb.append(", Max value");
                }
                else
                {
                    sb.append("Missing values for : Max value");
                }
                flag++;
            }
            // Parsing happens only when both fields have text.
            if (flag != 0)
            {
                msg = sb.toString();
            }
            else
            {
                try
                {
                    m_minValue = Double.parseDouble(m_min.getText());
                    m_maxValue = Double.parseDouble(m_max.getText());
                }
                catch (Exception e)
                {
                    return "Values are invalid";
                }
            }
            return (flag != 0) ? msg : null;
        }
    }

    /**
     * Modal dialog choosing which layers' bitmap masks to show and the display values for mask
     * bits 0 and 1. It reads the current mask list and mappings from the image panel when opened
     * and writes them back on OK.
     */
    private class GeoMaskDialog extends JDialog
    {

        protected JSlider m_0_slider;

        protected JSlider m_1_slider;

        protected GeoImagePanel m_imagePanel = null;

        protected GeoRasterTool m_tool = null;

        /**
         * Check boxes in layer order: index i is layer i, and the mask list stores these indices.
         */
        protected Vector selected = new Vector();

        public boolean m_ret = false;

        public GeoMaskDialog(JFrame parent, GeoImagePanel imagePanel)
            throws java.awt.HeadlessException
        {
            m_imagePanel = imagePanel;
            m_tool = (GeoRasterTool) parent;
            init(parent);
        }

        /**
         * Builds the layer list from m_jgeor's metadata, so a stored raster must have been loaded
         * first.
         */
        private void init(JFrame parent)
        {
            setModal(true);
            setTitle("Set Mask Options");

            setSize(380, 270);
            setResizable(false);

            JPanel overAllPanel = new JPanel(new BorderLayout());

            JPanel checkboxPanel = new JPanel(new GridBagLayout());
            JScrollPane scrollPane = new JScrollPane(checkboxPanel);

            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            
            JPanel panel = new JPanel(new BorderLayout());
            
            panel.add(scrollPane, BorderLayout.CENTER);
            overAllPanel.add(panel, BorderLayout.NORTH);
            panel.setMaximumSize(new Dimension(150, 100));
			panel.setMinimumSize(new Dimension(150, 100));
			panel.setPreferredSize(new Dimension(150, 100));

            // One check box per layer, enabled only for layers having a bitmap mask
            Long l = m_jgeor.getMetadataObject().getRasterInfo().getDimensionSize(2);
            
            // The size of dimension 2 sets the loop bound, and a missing value becomes 0. The loop
            // runs from 0 to that value inclusive, so a size of 3 produces boxes for layers 0, 1,
            // 2 and 3.
            int layer = l == null ? 0 : l.intValue();

            for (int i = 0; i <= layer; i++)
            {
                String title = "                                layer " + i;
                JCheckBox checkbox = new JCheckBox(title, false);
                // Layers without a bitmap mask get a disabled box that cannot be ticked.
                if (m_jgeor.getMetadataObject().hasBitmapMask(i))
                {
                    checkbox.setEnabled(true);
                }
                else
                {
                    checkbox.setEnabled(false);
                }

                selected.add(checkbox);
                checkboxPanel.add(checkbox, new GridBagConstraints(0, i, 1, 1,
                  0.0, 0.0, GridBagConstraints.CENTER,
                  GridBagConstraints.HORIZONTAL, new Insets(3, 6, 3, 3), 0, 0));
            }

            scrollPane.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createEmptyBorder(6, 6, 0, 6),
              BorderFactory.createTitledBorder(BorderFactory
                .createBevelBorder(BevelBorder.RAISED), "Masks Selecting")));

            JPanel mappingPanel = new JPanel(new GridBagLayout());
            overAllPanel.add(mappingPanel, BorderLayout.CENTER);

            mappingPanel.setBorder(BorderFactory
              .createCompoundBorder(BorderFactory.createEmptyBorder(0, 6, 0,
                6), BorderFactory.createTitledBorder(BorderFactory
                .createBevelBorder(BevelBorder.RAISED), "Value Mapping")));

            // Slider for 0
            JLabel label = new JLabel("0:");
            mappingPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0,
              0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
              new Insets(3, 6, 3, 3), 0, 0));

            // Display value for mask bit 0, range 0 to 255; its Default button sets 0.
            m_0_slider = new JSlider(JSlider.HORIZONTAL, 0, 255, 0);
            Hashtable labels = new Hashtable();
            labels.put(new Integer(0), new JLabel("0"));
            labels.put(new Integer(255), new JLabel("255"));

            m_0_slider.setLabelTable(labels);
            m_0_slider.setPaintLabels(true);

            mappingPanel.add(m_0_slider, new GridBagConstraints(1, 0, 5, 1,
              0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
              new Insets(3, 6, 3, 3), 0, 0));

            // button for 0
            JButton button = new JButton("Default");
            button.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    m_0_slider.setValue(0);
                }
            });
            button.setBorder(BorderFactory.createEtchedBorder());
            mappingPanel.add(button, new GridBagConstraints(6, 0, 1, 1, 0.0,
              0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
              new Insets(3, 6, 3, 3), 0, 0));

            // Slider for 1
            label = new JLabel("1:");
            mappingPanel.add(label, new GridBagConstraints(0, 1, 1, 1, 0.0,
              0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
              new Insets(3, 6, 3, 3), 0, 0));

            // Display value for mask bit 1; its Default button sets 255.
            m_1_slider = new JSlider(JSlider.HORIZONTAL, 0, 255, 0);
            labels = new Hashtable();
            labels.put(new Integer(0), new JLabel("0"));
            labels.put(new Integer(255), new JLabel("255"));

            m_1_slider.setLabelTable(labels);
            m_1_slider.setPaintLabels(true);
            m_1_slider.setMinimumSize(new Dimension(180, 20));

            mappingPanel.add(m_1_slider, new GridBagConstraints(1, 1, 5, 1,
              0.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, new Insets(3, 6, 3, 3), 0, 0));

            // button for 1
            button = new JButton("Default");
            button.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    m_1_slider.setValue(255);
                }
            });
            button.setBorder(BorderFactory.createEtchedBorder());
            mappingPanel.add(button, new GridBagConstraints(6, 1, 1, 1, 0.0,
              0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
              new Insets(3, 6, 3, 3), 0, 0));

            // Buttons panel
            JPanel buttonPanel = new JPanel(new GridBagLayout());

            JButton okButton = new JButton("  OK   ");
            JButton cancelButton = new JButton("Cancel");

            // ok button
            okButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    okButton_actionPerformed(ev);
                }

            });
            cancelButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    cancelButton_actionPerformed(ev);
                }
            });

            // add buttons to the buttonPanel
            buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0,
              0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
              new Insets(0, 0, 6, 3), 0, 0));
            buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1,
              0.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, new Insets(0, 3, 6, 6), 0, 0));

            okButton.requestFocus();

            // panel to get buttons eastward
            JPanel panelForButtons = new JPanel(new BorderLayout());
            panelForButtons.add(buttonPanel, BorderLayout.EAST);

            overAllPanel.add(panelForButtons, BorderLayout.SOUTH);
            okButton.setDefaultCapable(true);
            this.getRootPane().setDefaultButton(okButton);

            this.getContentPane().add(overAllPanel);
            this.setLocation(parent.getLocation().x + 150, parent.getLocation().y + 150);

            // Initialize
            m_0_slider.setValue(m_imagePanel.getMask0Mapping());
            m_1_slider.setValue(m_imagePanel.getMask1Mapping());
            // Each Integer in the panel's mask list ticks the box at that layer index; the sliders
            // above start from the panel's current mappings.
            Vector v = m_imagePanel.getMask();
            if (v != null && v.size() > 0)
            {
                for (int i = 0; i < v.size(); i++)
                {
                    int n = ((Integer) v.elementAt(i)).intValue();
                    ((JCheckBox) selected.elementAt(n)).setSelected(true);
                }    
            }
        }

        /**
         * Collects ticked layer indices in order and stores both mappings, then calls setMask only
         * when the list differs from the panel's current one in size or in any element: current
         * [1, 3] and new [1, 3] skip setMask, while [1, 2] triggers it.
         */
        void okButton_actionPerformed(ActionEvent e)
        {
            m_ret = true;
            Vector v = new Vector();

            for (int i = 0; i < selected.size(); i++)
            {
                JCheckBox box = (JCheckBox) selected.elementAt(i);
                if (box.isSelected())
                {
                    v.add(new Integer(i));
                }
            }
            
            m_imagePanel.setMask0Mapping(m_0_slider.getValue());
            m_imagePanel.setMask1Mapping(m_1_slider.getValue());
            boolean update = true;
            Vector vv = m_imagePanel.getMask();
            if (vv == null && v == null)
            {
                update = false;
            }
            else if (vv != null && v != null & vv.size() == v.size())
            {
                update = false;
                for (int i = 0; i < v.size(); i++)
                {
                    int a = ((Integer) v.elementAt(i)).intValue();
                    int b = ((Integer) vv.elementAt(i)).intValue();
                    if (a != b)
                    {
                        update = true;
                        break;
                    }
                }
            }
            if (update)
            {
                m_imagePanel.setMask(v);
            }
                
            this.setVisible(false);
            this.dispose();
            m_imagePanel.repaint();
        }

        /**
         * Closes without touching the panel's mask or mappings.
         */
        void cancelButton_actionPerformed(ActionEvent e)
        {
            this.dispose();
        }
    }

    /**
     * Builds the SQL wizard menu and adds the wizards listed under
     * "usedSQLW" in the properties file.
     */
    private void loadSQLMenu(JMenu menu)
    {
    	
    	SQLWizardHostInstance hostInstance = new SQLWizardHostInstance(this);
    	SQLWizardMenu sqlw = new SQLWizardMenu(hostInstance, menu, "sqlw/custom", "sql_menu.sqlw");
    	Properties props = new Properties();
    	try {
			// A missing or unreadable file leaves props empty, so only the base wizard menu is
			// built.
			try (FileInputStream in = new FileInputStream(PROP_FOLDE_PATH + "GeoRasterTools.properties")) {
				props.load(in);
			}
		} catch (IOException e) {
			// no properties file, nothing to add
		}
		if (props.containsKey("usedSQLW"))
		{
			// Splits on commas with any surrounding whitespace, so "a , b,c" gives a, b and c;
			// each named wizard is added from the working directory.
			String usedSQLWList[] = props.getProperty("usedSQLW").split("\\s*,\\s*");
			for (int i = 0; i < usedSQLWList.length; i++)
			{
		    	sqlw.addItems(menu, System.getProperty("user.dir"), usedSQLWList[i]);
			}
		}
    }

	/**
	 * Makes cl the current link and shows its name, host, port, database and user in the title,
	 * then checks the connection with a one-second timeout. An invalid connection, or a check that
	 * throws, triggers RefreshConnections, which reopens every stored link, not just this one.
	 */
	private void updateUIContext(ConnectionList.ConnectionLink cl)
    {
    	this.setTitle(
			String.format(Messages.get("GeoRasterToolsConnection"),
				cl.name,
				cl.get("host"),
				cl.get("port"),
				cl.get("database"),
				cl.get("user")
		));
    	
    	this.currentConnectionLink = cl;
    	//Check to connection and refresh if necessary	
		Connection conn = cl.getConnection();
		boolean isValid = false;
		try {
			isValid = conn.isValid(1);
		} catch (SQLException e) {
			isValid = false;
		}
		
		if (m_debug && !isValid)
			System.out.println("The connection is no longer valid and it needs to be refreshed");
		
		if (!isValid)
		{
			RefreshConnections();
		}
    	
    	
    }
    /**
     * Reconnects each link with its stored details and swaps in the new connection only when
     * connecting succeeds, so a failed attempt keeps the old connection object in the link.
     */
    private void RefreshConnections()
    { 	
    	for (String name : connectionList.connections.keySet())
        {
        	ConnectionList.ConnectionLink cl = connectionList.connections.get(name);
        	String host = (String)cl.get("host");
        	String port = (String)cl.get("port");
        	String dbname = (String)cl.get("database");
        	String userName = (String)cl.get("user");
        	String password = (String)cl.get("password");
        	

        	if (m_debug)
    			System.out.println("The connection will be refreshed " + cl.name);
    		
        	Connection conn = ConnectDialog.connect(host, port, dbname, userName, password);
        	
        	if (m_debug && conn == null)
    			System.out.println("Connection refresh failed " + cl.name);
        	
        	if (conn != null)
        		cl.setConnection(conn);
		}
    }
    
    /**
     * Lets other classes read the Show ID setting.
     */
    public boolean getShowID()
    {
    	return menuItemShowId.isSelected();
    }
}

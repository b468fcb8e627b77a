/*
 * Shows a modal dialog that collects host, port, database, user and password, opens a JDBC
 * connection with them, and keeps named connection profiles in a Properties file. The constructor
 * loads the file, builds the layout in jbInit, fills the profile list from the comma-separated
 * connection.list key, and then blocks in setVisible(true) until the dialog hides. Each profile is
 * stored under keys of the form connection.<name>.<field>. loadFromPreference reads those keys
 * into the fields, validateAndConnect writes them back, and the minus button deletes them.
 * Afterwards callers read getConnection and getConnectionName, which are both null when the user
 * cancels with the button or Escape.
 */
package oracle.spatial.georaster.tools;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;

import oracle.jdbc.pool.OracleDataSource;
import oracle.spatial.georaster.tools.image.Icons;
import oracle.spatial.georaster.tools.messages.Messages;
import oracle.spatial.security.ChecksumHelper;

public class ConnectDialog extends JDialog {
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JPanel mainPanel = new JPanel();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  private JLabel connectionNameLabel = new JLabel();
  /**
   * Holds the profile name, which becomes part of every connection.<name>.* key and one entry in
   * connection.list.
   */
  protected JTextField connectionNameField = new JTextField();
  private JPanel actionPanel = new JPanel();
  private JButton connectButton = new JButton();
  private FlowLayout flowLayout1 = new FlowLayout();
  /**
   * Filled from the path given to the constructor. Saves always write to
   * GeoRasterTool.PROP_FOLDE_PATH followed by GeoRasterTools.properties, whatever path was read.
   */
  public Properties properties = new Properties();
  private JButton cancelButton = new JButton();
  /**
   * Result of the dialog: set by validateAndConnect, and cleared by Cancel, Escape and the plus
   * button.
   */
  private Connection connection = null;
  /**
   * Set to the profile name only after a connection has been obtained; null otherwise.
   */
  private String name = null;
  private JPanel entriesPanel = new JPanel();
  private JLabel hostNameLabel = new JLabel();
  private JTextField hostNameField = new JTextField();
  private JLabel portNumberLabel = new JLabel();
  private GridBagLayout gridBagLayout3 = new GridBagLayout();
  private JTextField portNumberField = new JTextField();
  private JLabel databaseNameLabel = new JLabel();
  private JTextField databaseNameField = new JTextField();
  private JLabel userNameLabel = new JLabel();
  private JTextField userNameField = new JTextField();
  private JLabel userPasswordLabel = new JLabel();
  private JPasswordField userPasswordField = new JPasswordField();
  /**
   * If this is selected at connect time, the password is stored through ChecksumHelper.encAsc and
   * savePassword is set to true.
   */
  private JRadioButton savePasswordRadio = new JRadioButton();
  private GridBagLayout gridBagLayout4 = new GridBagLayout();
  private JPanel connectionListPanel = new JPanel();
  /**
   * The model becomes a DefaultListModel only when connection.list is non-empty at construction;
   * minusButton_actionPerformed casts the model to that type.
   */
  private JList connectionsList = new JList();
  private GridBagLayout gridBagLayout5 = new GridBagLayout();
  private CardLayout cardLayout1 = new CardLayout();
  private JToolBar connListToolBar = new JToolBar();
  private JButton plusButton = new JButton();
  private JButton minusButton = new JButton();

  public Connection getConnection() {
    return connection;
  }

  String getConnectionName() {
    return name;
  }

  /**
   * Because the dialog is modal and setVisible(true) is the last step, the constructor returns
   * only after the dialog hides, so the caller can read getConnection right away.
   */
  public ConnectDialog(Frame frame, String propertiesPath) {
    super(frame, Messages.get("DatabaseConnection"), true);
    // A missing or unreadable file is ignored and leaves properties empty, which leads to the
    // default branch below.
    try {
      // Load Preferences
      try (FileInputStream in = new FileInputStream(propertiesPath)) {
        properties.load(in);
      }
    } catch ( IOException ioe ) {
    }
    try {
      // A layout failure is only printed; the dialog is still filled and shown.
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    String connectionList = properties.getProperty("connection.list");
    // With no saved profiles, the fields are prefilled with localhost, 1521 and ORCL; user and
    // password stay empty.
    if( (connectionList == null) || (connectionList.trim().isEmpty()) ) {
      hostNameField.setText("localhost");
      portNumberField.setText("1521");
      databaseNameField.setText("ORCL");
      connectionNameField.setText("ORCL");
    } else {
      // Splits on commas together with any surrounding whitespace, so "a , b" gives the entries a
      // and b.
      String[] conns = connectionList.split("\\s*,\\s*");
      DefaultListModel myListModel = new DefaultListModel ();

      for( int i = 0; i < conns.length; i++ )
          myListModel.addElement(conns[i]);

      connectionsList.setModel(myListModel);
      // The first entry is selected before loadFromPreference, so the fields open showing that
      // profile.
      connectionsList.setSelectedIndex(0);

      loadFromPreference();
    }
    // pack runs after the fields are filled, so their text counts toward the preferred sizes.
    pack();
    setLocationRelativeTo(frame);
    setVisible(true);
  }

  /**
   * JDialog calls this while it is being constructed. It binds Escape anywhere in the window to
   * the same effect as Cancel: clear the result and hide.
   */
  protected JRootPane createRootPane() {
    ActionListener actionListener =
      new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
          name = null;
          connection = null;
          setVisible(false);
        }
      };

    JRootPane rootPane = new JRootPane();
    rootPane.registerKeyboardAction(actionListener,
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    return rootPane;
  }

  /**
   * Wires the listeners and nests GridBagLayouts. The content pane holds the profile list with its
   * plus/minus toolbar in column 0 and mainPanel in column 1. mainPanel holds the entry grid, with
   * the Connect/Cancel row below it.
   */
  private void jbInit() throws Exception {
    this.setSize(new Dimension(506, 230));
    this.getContentPane().setLayout(gridBagLayout1);
    this.setVisible(false);
    this.setModal(true);
    this.setResizable(false);
    this.setLocationRelativeTo(userNameField);

    // When the name field gains focus while empty, it takes the database name.
    connectionNameField.addFocusListener(
      new FocusAdapter() {
        public void focusGained(FocusEvent fe) {
          connectionNameField_focusGained(fe);
        }
      });

    connectionNameLabel.setText(Messages.get("ConnectionName") + ":");
    actionPanel.setLayout(gridBagLayout4);
    actionPanel.setNextFocusableComponent(connectButton);
    connectButton.setText(Messages.get("Connect"));
    connectButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        connectButton_actionPerformed(e);
      }
    });
    cancelButton.setText(Messages.get("Cancel"));
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    entriesPanel.setLayout(gridBagLayout3);
    entriesPanel.setBorder(BorderFactory.createTitledBorder(""));
    entriesPanel.setNextFocusableComponent(userNameField);
    hostNameLabel.setText(Messages.get("HostName") + ":");
    portNumberLabel.setText(Messages.get("PortNumber")+ ":");
    databaseNameLabel.setText(Messages.get("DatabaseName") + ":");

    // On every key release the database name is copied into the connection name, overwriting any
    // name typed earlier.
    databaseNameField.addKeyListener(
      new KeyAdapter() {
          public void keyTyped(KeyEvent e) {
              databaseNameField_keyTyped(e);
          }

          public void keyReleased(KeyEvent e) {
              databaseNameField_keyReleased(e);
          }
      });

    userNameLabel.setText(Messages.get("UserName") + ":");
    userPasswordLabel.setText(Messages.get("UserPassword") + ":");
    savePasswordRadio.setText(Messages.get("Save"));
    savePasswordRadio.setToolTipText(Messages.get("SaveCriptographied"));

    connectionListPanel.setLayout(gridBagLayout5);
    connectionListPanel.setBorder(BorderFactory.createTitledBorder(""));
    connectionListPanel.setMinimumSize(new Dimension(103, 185));
    connectionListPanel.setPreferredSize(new Dimension(103, 185));
    connectionListPanel.setSize(new Dimension(120, 100));
    connectionListPanel.setFocusCycleRoot(true);
    connectionsList.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    // Every click reloads the fields from the selected profile. On a double click, the earlier
    // single click has already loaded the profile, so validateAndConnect uses that profile; the
    // reload after it still runs even if the dialog has just hidden.
    connectionsList.addMouseListener(
      new MouseAdapter() {
        public void mouseClicked(MouseEvent mouseEvent) {
          if( mouseEvent.getClickCount() == 2 )
            validateAndConnect();
          loadFromPreference();
        }
      });
    connListToolBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    connListToolBar.setFloatable(false);
    connListToolBar.setPreferredSize(new Dimension(32, 16));
    plusButton.setPreferredSize(new Dimension(16, 16));

    plusButton.setIcon(Icons.getIcon("plus.png"));
    plusButton.setPreferredSize(new Dimension(17, 17));
    plusButton.setBounds(new Rectangle(0, 0, 16, 16));
    plusButton.setMaximumSize(new Dimension(17, 17));
    plusButton.setMinimumSize(new Dimension(17, 17));
    plusButton.setSize(new Dimension(17, 17));
    plusButton.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    plusButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          plusButton_actionPerformed(e);
        }
      });

    minusButton.setIcon(Icons.getIcon("minus.png"));
    minusButton.setPreferredSize(new Dimension(17, 17));
    minusButton.setMaximumSize(new Dimension(17, 17));
    minusButton.setMinimumSize(new Dimension(17, 17));
    minusButton.setSize(new Dimension(17, 17));
    minusButton.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    minusButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          minusButton_actionPerformed(e);
        }
      });

    mainPanel.setLayout(gridBagLayout2);
    mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    mainPanel.setMinimumSize(new Dimension(398, 205));
    mainPanel.setPreferredSize(new Dimension(400, 217));
    mainPanel.setNextFocusableComponent(actionPanel);
    mainPanel.setFocusCycleRoot(true);
    actionPanel.add(connectButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    actionPanel.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    mainPanel.add(actionPanel, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
    entriesPanel.add(hostNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    entriesPanel.add(hostNameField, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
    entriesPanel.add(portNumberLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    entriesPanel.add(portNumberField, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    entriesPanel.add(databaseNameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    entriesPanel.add(databaseNameField, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    entriesPanel.add(userNameLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    entriesPanel.add(userNameField, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    entriesPanel.add(userPasswordLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    // The password spans one column so the Save radio fits in column 2 of the same row.
    entriesPanel.add(userPasswordField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    entriesPanel.add(savePasswordRadio, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    // Rows 5 to 10 are empty and GridBagLayout gives them no height, so this row sits directly
    // below the password row with a 10-pixel gap.
    entriesPanel.add(connectionNameLabel, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
    entriesPanel.add(connectionNameField, new GridBagConstraints(1, 11, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 5, 5), 0, 0));
    mainPanel.add(entriesPanel, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    getContentPane().add(mainPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    connectionListPanel.add(connectionsList, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 0, 1), 0, 0));
    connListToolBar.add(plusButton, null);
    connListToolBar.add(minusButton, null);
    connectionListPanel.add(connListToolBar, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    getContentPane().add(connectionListPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
        ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 0), 0, 0));
  }

  private void connectButton_actionPerformed(ActionEvent e) {
    validateAndConnect();
  }

  /**
   * Checks host, port, database and user in that order and stops at the first blank one with an
   * error box; an empty password is accepted. On success it merges the profile into properties,
   * saves the file and hides the dialog. A failed save is reported, but the connection is still
   * kept and returned.
   */
  private void validateAndConnect() {
    String host = hostNameField.getText();
    String port = portNumberField.getText();
    String database = databaseNameField.getText();
    String user = userNameField.getText();
    String password = userPasswordField.getText();
    String conn = connectionNameField.getText();
    if( (host == null) || (host.trim().isEmpty()) ) {
      JOptionPane.showConfirmDialog(this,
        Messages.get("MissingValuesFor", Messages.get("HostName")),
        Messages.get("Error"),
        JOptionPane.DEFAULT_OPTION);
      return;
    }
    if( (port == null) || (port.trim().isEmpty()) ) {
      JOptionPane.showConfirmDialog(this,
        Messages.get("MissingValuesFor", Messages.get("PortNumber")),
        Messages.get("Error"),
        JOptionPane.DEFAULT_OPTION);
      return;
    }
    if( (database == null) || (database.trim().isEmpty()) ) {
      JOptionPane.showConfirmDialog(this,
        Messages.get("MissingValuesFor", Messages.get("DatabaseName")),
        Messages.get("Error"),
        JOptionPane.DEFAULT_OPTION);
      return;
    }
    if( (user == null) || user.trim().isEmpty() ) {
      JOptionPane.showConfirmDialog(this,
        Messages.get("MissingValuesFor", Messages.get("UserName")),
        Messages.get("Error"),
        JOptionPane.DEFAULT_OPTION);
      return;
    }
    // A null result means both attempts in connect failed. The field stays null, so closing now
    // returns no connection.
    connection = connect(host, port, database, user, password);
    if( connection == null ) {
      JOptionPane.showConfirmDialog(this,
        Messages.get("CannotConnect"),
        Messages.get("Error"),
        JOptionPane.DEFAULT_OPTION);
      return;
    }
    try {
      String connectionList = properties.getProperty("connection.list");
      ArrayList conns = new ArrayList();
      // Unlike the constructor, this check does not trim, so a list of blanks is still split here.
      if( (connectionList != null) && (connectionList.length() > 0) ) {
        String[] connArray = connectionList.split("\\s*,\\s*");
        conns = new ArrayList(Arrays.asList(connArray));
      }
      // The name is added only if absent, so reconnecting under an existing name overwrites that
      // profile's keys without duplicating the list entry.
      if( conns.indexOf(conn) == -1 )
        conns.add(conn);

      // The list is sorted, rendered with List.toString, then stripped of brackets and ", "
      // separators. For example, alpha,beta plus gamma becomes "[alpha, beta, gamma]", then
      // "alpha, beta, gamma", and is stored as alpha,beta,gamma.
      Collections.sort(conns);
      connectionList = conns.toString();
      connectionList = connectionList.replaceAll("\\[|\\]", "");
      connectionList = connectionList.replaceAll(", ", ",");

      properties.setProperty("connection." + conn + ".hostName", host);
      properties.setProperty("connection." + conn + ".portNumber", port);
      properties.setProperty("connection." + conn + ".databaseName", database);
      properties.setProperty("connection." + conn + ".userName", user);

      // When the radio is unchecked, savePassword becomes false but any earlier userPassword key
      // stays; loadFromPreference ignores that key because it checks savePassword first.
      if( savePasswordRadio.isSelected() ) {
        properties.setProperty("connection." + conn + ".userPassword", ChecksumHelper.encAsc(password));
        properties.setProperty("connection." + conn + ".savePassword", "true");
      } else
        properties.setProperty("connection." + conn + ".savePassword", "false");
      
      properties.setProperty("connection.list", connectionList);
      try (FileOutputStream out = new FileOutputStream(GeoRasterTool.PROP_FOLDE_PATH +
        "GeoRasterTools.properties")) {
        properties.store(out, null);
      }
    } catch (Exception e1) {
      // Connected, but the connection is not saved: say so.
      JOptionPane.showConfirmDialog(this, e1.getMessage(), Messages.get("Error"), JOptionPane.DEFAULT_OPTION);
    }
    // The name is set after the save attempt whether or not the save succeeded, so the caller gets
    // both the connection and its profile name.
    name = conn;
    setVisible(false);
  }

  /**
   * Fills the name only when it is empty, so a name the user typed is not replaced on focus.
   */
  private void connectionNameField_focusGained(FocusEvent fe) {
    if( connectionNameField.getText().isEmpty() )
      connectionNameField.setText(databaseNameField.getText());
  }

  /**
   * First tries a data source built from separate server, port and database settings. Any
   * exception there, including a non-numeric port rejected by new Integer, leads to a second
   * attempt with a full thin URL that passes databaseName as SERVICE_NAME. Every failure is
   * swallowed and gives null.
   */
  public static Connection connect(
			String host, String port, String databaseName,
			String userName, String userPassword) {
    Connection connection = null;
    try {
      try {
        OracleDataSource ods = new OracleDataSource();
  			ods.setDriverType("thin");
	  		ods.setServerName(host);
		  	ods.setDatabaseName(databaseName);
      	ods.setPortNumber(new Integer(port).intValue());
			  ods.setUser(userName);
  			ods.setPassword(userPassword);

	  		connection = ods.getConnection();
      }
      catch (Exception e) {
      	// For example, db1, 1521 and ORCL give (HOST=db1) (PORT=1521) inside ADDRESS and
      	// (SERVICE_NAME=ORCL) inside CONNECT_DATA.
      	String url = "jdbc:oracle:thin:@(DESCRIPTION=(LOAD_BALANCE=on)(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)"+
			     	       "(HOST=" + host + ") (PORT=" + port + ")))" +
			     	       "(CONNECT_DATA=(SERVICE_NAME=" + databaseName + ")))";

				try {
          OracleDataSource ods = new OracleDataSource();
          ods.setDriverType("thin");
          ods.setURL(url);
          ods.setUser(userName);
          ods.setPassword(userPassword);
          connection = ods.getConnection();
          // Only this second path turns auto-commit off; a connection from the first path keeps
          // the driver's default.
          connection.setAutoCommit(false);
        }
        catch (Exception e1) {
        }
      }
    } catch (Exception e) {
    }
    return connection;
  }

  /**
   * Same effect as the Escape binding in createRootPane.
   */
  private void cancelButton_actionPerformed(ActionEvent e) {
    name = null;
    connection = null;
    setVisible(false);
  }

  /**
   * Copies the selected profile's keys into the fields. A key missing from the file reads as null,
   * and setText(null) leaves that field empty.
   */
  private void loadFromPreference() {
      if(connectionsList.getSelectedIndex() == -1)
        return;
      String conn = connectionsList.getSelectedValue().toString();
      if(conn == null)
        return;

      String host = properties.getProperty("connection." + conn + ".hostName");
      String port = properties.getProperty("connection." + conn + ".portNumber");
      String database = properties.getProperty("connection." + conn + ".databaseName");
      String user = properties.getProperty("connection." + conn + ".userName");
      String pass = properties.getProperty("connection." + conn + ".userPassword");
      String save = properties.getProperty("connection." + conn + ".savePassword");
      hostNameField.setText(host);
      portNumberField.setText(port);
      databaseNameField.setText(database);
      userNameField.setText(user);

      // The password is decoded only when savePassword is "true" (any case); otherwise the field
      // is cleared even if a userPassword key exists.
      if( "true".equalsIgnoreCase(save) ) {
        savePasswordRadio.setSelected(true);
        userPasswordField.setText(ChecksumHelper.decAsc(properties.getProperty("connection." + conn +
          ".userPassword")));
      } else {
        savePasswordRadio.setSelected(false);
        userPasswordField.setText("");
      }

      connectionNameField.setText(conn);
      invalidate();
  }

  /**
   * The host, port, database and user getters trim their text; getUserPassword does not, so
   * leading or trailing spaces in a password are kept.
   */
  String getHostName() {
    return hostNameField.getText().trim();
  }

  String getPortNumber() {
    return portNumberField.getText().trim();
  }

  String getDatabaseName() {
    return databaseNameField.getText().trim();
  }

  String getUserName() {
    return userNameField.getText().trim();
  }

  String getUserPassword() {
    return userPasswordField.getText();
  }

  /**
   * Clears the selection and the result and resets the fields for a new profile. Nothing is added
   * to the list or the file until a connect succeeds under the new name.
   */
  private void plusButton_actionPerformed(ActionEvent e) {
    this.name = null;
    this.connection = null;
    connectionsList.clearSelection();
    hostNameField.setText("localhost");
    portNumberField.setText("1521");
    databaseNameField.setText("ORCL");
    connectionNameField.setText("ORCL");
    userNameField.setText("");
    userPasswordField.setText("");
    savePasswordRadio.setSelected(false);
    hostNameField.requestFocus(true);
  }

  /**
   * Removes the selected profile's keys, drops its name from connection.list, saves the file, then
   * removes the entry from the list model and loads the first remaining profile. With nothing
   * selected, toString throws, the error box is shown, and the list is left as it was.
   */
  private void minusButton_actionPerformed(ActionEvent e) {
    // Remove Properties
    try {
      String conn = connectionsList.getSelectedValue().toString();

      try {
        properties.remove("connection." + conn + ".hostName");
        properties.remove("connection." + conn + ".portNumber");
        properties.remove("connection." + conn + ".databaseName");
        properties.remove("connection." + conn + ".userName");
        properties.remove("connection." + conn + ".savePassword");
        properties.remove("connection." + conn + ".userPassword");
      
      } catch (Exception e1) {
      }

      String connectionList = properties.getProperty("connection.list");
      ArrayList conns = new ArrayList();
      // Without a connection.list key, this returns after the keys are removed but before the file
      // is saved or the list model changes.
      if( (connectionList == null) )
        return;

      String[] connArray = connectionList.split("\\s*,\\s*");
      conns = new ArrayList(Arrays.asList(connArray));
      if( conns.indexOf(conn) == -1 )
        return;
      conns.remove(conn);

      connectionList = conns.toString();
      connectionList = connectionList.replaceAll("\\[|\\]", "");
      connectionList = connectionList.replaceAll(", ", ",");
      // Two empty names render as "[, ]", which reduces to ","; that case is stored as an empty
      // list.
      if( connectionList.equals(",") )
        connectionList = "";

      properties.setProperty("connection.list", connectionList);
      try (FileOutputStream out = new FileOutputStream(GeoRasterTool.PROP_FOLDE_PATH + 
        "GeoRasterTools.properties")) {
        properties.store(out, null);
      }

    } catch (Exception e1) {
      JOptionPane.showConfirmDialog(this, e1.getMessage(), Messages.get("Error"), JOptionPane.DEFAULT_OPTION);
      return;
    }
    ((DefaultListModel)connectionsList.getModel()).remove(connectionsList.getSelectedIndex());
    // Resets the fields and clears the selection before the first entry is selected and loaded
    // again.
    plusButton_actionPerformed(e);
    if( connectionsList.getVisibleRowCount() > 0 ) {
      connectionsList.setSelectedIndex(0);
      loadFromPreference();
    } else {
      hostNameField.setText("localhost");
      portNumberField.setText("1521");
      databaseNameField.setText("ORCL");
      connectionNameField.setText("ORCL");
    }
    hostNameField.requestFocus(true);
  }

  private void databaseNameField_keyTyped(KeyEvent e) {
  }

  /**
   * Keeps the connection name equal to the database name while the user types it.
   */
  private void databaseNameField_keyReleased(KeyEvent e) {
    connectionNameField.setText(databaseNameField.getText());
  }
}

/*
 * Builds the wizard page that collects database connection details and checks them when the wizard
 * validates the page. The constructor lays out five labelled fields in a two-column grid and fills
 * in default host, port and database values. Then `wizardValidatePage` reads all five fields and
 * reports any that are blank. It also asks the application to open the connection. Either failure
 * cancels the wizard event.
 */
package oracle.spatial.georaster.tools.etl.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import oracle.bali.ewt.event.Cancelable;
import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardValidateListener;
import oracle.spatial.georaster.tools.etl.core.BatchLoaderApp;
import oracle.spatial.georaster.tools.messages.Messages;

public class ConnectionWizardPanel extends JPanel 
                                   implements WizardValidateListener {
 
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JLabel jLabel1 = new JLabel();
  private JLabel jLabel2 = new JLabel();
  private JLabel jLabel3 = new JLabel();
  private JLabel jLabel4 = new JLabel();
  private JLabel jLabel5 = new JLabel();
  protected JTextField hostNameField = new JTextField();
  protected JTextField portNumberField = new JTextField();
  protected JTextField databaseNameField = new JTextField();
  protected JTextField userNameField = new JTextField();
  private JPasswordField userPasswordField = new JPasswordField();
  BatchLoaderApp application;

  /**
   * `jbInit` runs before `application` is assigned. Any exception from it is printed, and
   * construction still continues.
   */
  public ConnectionWizardPanel(BatchLoaderApp application) {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    this.application = application;
  }
  
  /**
   * Label texts come from `Messages` with a colon appended, so the wording follows the localized
   * bundle.
   */
  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    jLabel1.setText(Messages.get("HostName")+":");
    jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
    jLabel2.setText(Messages.get("PortNumber")+":");
    jLabel2.setHorizontalAlignment(SwingConstants.LEFT);
    jLabel3.setText(Messages.get("DatabaseName")+":");
    jLabel3.setHorizontalAlignment(SwingConstants.LEFT);
    jLabel4.setText(Messages.get("UserName")+":");
    jLabel4.setHorizontalAlignment(SwingConstants.LEFT);
    jLabel5.setText(Messages.get("Password")+":");
    jLabel5.setHorizontalAlignment(SwingConstants.LEFT);
    // default connection values
    hostNameField.setText("localhost");
    // This explicit focus chain runs host, port, database, user, password. Tab order therefore
    // follows the visual rows even though the fields are added to the panel in a different order.
    hostNameField.setNextFocusableComponent(portNumberField);
    portNumberField.setText("1521");
    portNumberField.setNextFocusableComponent(databaseNameField);
    databaseNameField.setText("ORCL");
    databaseNameField.setNextFocusableComponent(userNameField);
    userNameField.setNextFocusableComponent(userPasswordField);
    // Column 0 holds the labels and column 1 the fields. Fields get weightx 1.0 so they take the
    // extra width. The right inset of 100 keeps them clear of the panel edge.
    this.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
            , new Insets(5, 20, 0, 0), 0, 0));
    this.add(hostNameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
            , new Insets(5, 5, 0, 100), 0, 0));
    this.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
            , new Insets(5, 20, 0, 0), 0, 0));
    this.add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
            , new Insets(5, 20, 0, 0), 0, 0));
    this.add(jLabel4, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
            , new Insets(5, 20, 0, 0), 0, 0));
    this.add(jLabel5, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
            , new Insets(5, 20, 0, 0), 0, 0));
    // Placement comes from gridx/gridy, not from add order. So the password field lands in row 4
    // even though it is added before the port, database and user fields.
    this.add(userPasswordField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
            , new Insets(5, 5, 0, 100), 0, 0));
    this.add(portNumberField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
            , new Insets(5, 5, 0, 100), 0, 0));
    this.add(databaseNameField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
            , new Insets(5, 5, 0, 100), 0, 0));
    this.add(userNameField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
            , new Insets(5, 5, 0, 100), 0, 0));
  }
  
  /**
   * Runs when the wizard validates this page. Any blank field, or a failed connection, cancels the
   * event; otherwise the page passes without further action.
   */
  public void wizardValidatePage(WizardEvent wizardEvent) {
    StringBuffer buf = new StringBuffer();
    // `notallowed` counts blank fields and decides whether a ", " separator goes before the next
    // name. For example, a blank host and a blank user give "Host name, User ID".
    int notallowed = 0;

    String host = hostNameField.getText();
    String port = portNumberField.getText();
    String schema = databaseNameField.getText();
    String username = userNameField.getText();
    String password = userPasswordField.getText();

    // Trimming means a value of only spaces counts as missing, just like an empty one.
    if (host == null || host.trim().length() == 0)
    {
      if (notallowed != 0) {
        buf.append(", Host name");
      }
      else
        buf.append("Host name");

      notallowed += 1;
    }
    if (port == null || port.trim().length() == 0)
    {
      if (notallowed != 0) {
        buf.append(", Port Number");
      }
      else
        buf.append("Port Number");

      notallowed += 1;
    }
    if (schema == null || schema.trim().length() == 0)
    {
      if (notallowed != 0) {
        buf.append(", Database name");
      }
      else
        buf.append("Database name");

      notallowed += 1;
    }
    if (username == null || username.trim().length() == 0)
    {
      if (notallowed != 0) {
        buf.append(", User ID");
      }
      else
        buf.append("User ID");

      notallowed += 1;
    }
    if (password == null || password.trim().length() == 0)
    {
      if (notallowed != 0) {
        buf.append(", Password");
      }
      else
        buf.append("Password");

      notallowed += 1;
    }

    // The missing names are shown in one dialog. The event is then cast to `Cancelable` and
    // cancelled, and the method returns before any connection attempt.
    if (notallowed != 0)
    {
      JOptionPane.showConfirmDialog(this, Messages.get("MissingValues") + 
                                          " : " + buf, Messages.get("Error"), 
                                          JOptionPane.DEFAULT_OPTION);
      ((Cancelable)wizardEvent).cancel();
      return;
    }

    // The connection is attempted only after every field is non-blank, with null as the last
    // argument. A false result shows the cannot-connect message and cancels the event.
    if (!application.setGeorConnection(host, port, schema, username, password, null))
    {
      JOptionPane.showConfirmDialog(this, Messages.get("CannotConnect"), Messages.get("Error"),
                                    JOptionPane.DEFAULT_OPTION);
      ((Cancelable)wizardEvent).cancel();
      return;
    }
  }
}

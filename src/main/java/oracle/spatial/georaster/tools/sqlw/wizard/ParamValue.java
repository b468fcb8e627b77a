/*
 * Shows a labelled single-line text field for a parameter, filled from .value, and writes the
 * entered text back to .value on refresh. Pressing Enter in the field asks the wizard to refresh.
 */
package oracle.spatial.georaster.tools.sqlw.wizard;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class ParamValue extends ParameterPanel
{
  private JLabel jLabel1 = new JLabel();
  private JTextField jTextField1 = new JTextField();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();

  public ParamValue(SQLWizard wizard, Properties pro, String key)
  {
    super(wizard, pro, key);
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    this.setLayout(gridBagLayout1);
    this.setSize(new Dimension(400, 26));
    jLabel1.setText("jLabel1");
    jLabel1.setPreferredSize(new Dimension(80, 14));
    // A JTextField fires its action when Enter is pressed in it.
    jTextField1.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          jTextField1_actionPerformed(e);
        }
      }
    );
    this.add(jLabel1,
             new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 80, 0));
    this.add(jTextField1,
             new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
  }

  public void initializeUI()
  {
    jLabel1.setText(properties.getProperty(name + ".label"));
    jTextField1.setText(properties.getProperty(name + ".value"));
  }

  public void setParameterVisible(boolean aFlag)
  {
    setVisible(aFlag);
  }

  public boolean isParameterVisible()
  {
    return isVisible();
  }

  // get values from UI
  public void refresh()
  {
    String format = "%s";
    String val = jTextField1.getText();
    // Empty input takes .default if one is defined, or else stays empty; typed input goes through
    // .format, or %s. With format "%s_tab" and input x, the stored value is x_tab.
    if (val.isEmpty())
    {
      if (properties.containsKey(name + ".default"))
        val = properties.getProperty(name + ".default");
    }
    else
    {
      if (properties.containsKey(name + ".format"))
        format = properties.getProperty(name + ".format");
      val = String.format(format,val);
    }
    // The value is stored even when it is empty, overwriting any earlier .value.
    properties.setProperty(name + ".value", val);
  }

  private void jTextField1_actionPerformed(ActionEvent e)
  {
    wizard.refresh();             // refresh visibilities (disable/enable)
  }
}

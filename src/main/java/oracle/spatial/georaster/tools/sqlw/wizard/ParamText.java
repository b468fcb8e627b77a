/*
 * Shows a labelled multi-line text area for a free-text parameter, filled from .value, and on
 * refresh writes the typed text back to .value. Empty text falls back to .default when one is
 * defined; non-empty text is passed through the .format pattern, or %s if there is none.
 */
package oracle.spatial.georaster.tools.sqlw.wizard;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JTextArea;

public class ParamText extends ParameterPanel
{
  private JLabel jLabel1 = new JLabel();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JTextArea jTextArea1 = new JTextArea();

  public ParamText(SQLWizard wizard, Properties pro, String key)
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
    this.setSize(new Dimension(400, 90));
    jLabel1.setText("jLabel1");
    jLabel1.setPreferredSize(new Dimension(80, 14));
    this.add(jLabel1,
             new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 80, 0));
    // An internal padding of 40 pixels gives the text area extra height beyond a single line.
    this.add(jTextArea1,
             new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 40));
  }

  public void initializeUI()
  {
    jLabel1.setText(properties.getProperty(name + ".label"));
    jTextArea1.setText(properties.getProperty(name + ".value"));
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
    String val = jTextArea1.getText();
    // Empty text with no .default stores an empty string. With format '%s', the text abc is stored
    // as 'abc', quotes included; the format is applied only to typed text, never to the default.
    if (val.isEmpty())
    {
      if (properties.containsKey(name + ".default"))
        val = properties.getProperty(name + ".default");
    }
    else
    {
      if (properties.containsKey(name + ".format"))
        format = properties.getProperty(name + ".format");
      val = String.format(format, val);
    }
    properties.setProperty(name + ".value", val);
  }

  private void jTextField1_actionPerformed(ActionEvent e)
  {
    wizard.refresh(); // refresh visibilities (disable/enable)
  }
}

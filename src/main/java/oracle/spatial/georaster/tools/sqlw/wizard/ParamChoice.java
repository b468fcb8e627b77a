/*
 * Shows a labelled drop-down whose items come from the comma-separated .options property, and on
 * refresh stores the chosen item's code in .value. Selecting an item asks the wizard to refresh,
 * so parameters that depend on this one can be re-evaluated.
 */
package oracle.spatial.georaster.tools.sqlw.wizard;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class ParamChoice extends ParameterPanel
{
  private JLabel jLabel1 = new JLabel();
  private JComboBox jComboBox1 = new JComboBox();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();

  public ParamChoice(SQLWizard wizard, Properties pro, String key)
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

  public void initializeUI()
  {
    jLabel1.setText(properties.getProperty(name + ".label"));
    String options = properties.getProperty(name + ".options");
    // getProperty returns null when .options is absent, so the key has to be defined; an empty
    // string leaves the list empty.
    if (!options.isEmpty())
    {
      String a[] = options.split("\\s*,\\s*");
      for (int i = 0; i < a.length; i++)
      {
        jComboBox1.addItem(a[i]);
      }
    }
  }

  private void jbInit() throws Exception
  {
    this.setLayout(gridBagLayout1);
    this.setSize(new Dimension(400, 26));
    jLabel1.setText("jLabel1");
    jLabel1.setPreferredSize(new Dimension(80, 14));
    jComboBox1.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          jComboBox1_actionPerformed(e);
        }
      }
    );
    this.add(jLabel1,
             new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 80, 0));
    this.add(jComboBox1,
             new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
    String val = "";
    int index = jComboBox1.getSelectedIndex();
    // Index -1 means nothing is selected, and an empty string is stored. With .values "R, G",
    // picking the second item stores G; without .values the 1-based position, 2, is stored. An
    // index past the end of .values also stores an empty string.
    if (index > -1)
    {
      if (properties.containsKey(name + ".values"))
      {
        String[] codes = properties.getProperty(name + ".values").split("\\s*,\\s*");
        if (index < codes.length)
        {
          val = codes[index].trim();
        }
      }
      else
      {
        val = Integer.toString(index + 1);
      }
    }
    properties.setProperty(name + ".value", val);
  }

  private void jComboBox1_actionPerformed(ActionEvent e)
  {
    wizard.refresh();             // refresh disable/enable
  }
}

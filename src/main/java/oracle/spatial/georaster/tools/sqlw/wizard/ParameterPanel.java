/*
 * Base panel that every parameter type extends. It holds the parameter key, the shared definitions
 * and the wizard; subclasses override initializeUI and refresh, and may override the visibility
 * pair to opt out of being hidden.
 */
package oracle.spatial.georaster.tools.sqlw.wizard;

import java.util.Properties;

import javax.swing.JPanel;

public class ParameterPanel extends JPanel
{
  protected String name = null;            // parameter name in parameter definitions
  protected Properties properties = null;  // parameter definitions
  protected SQLWizard wizard = null;       // refs to parent

  public ParameterPanel(SQLWizard pRef, Properties pro, String key)
  {
    properties = pro;
    name = key;
    wizard = pRef;
  }

  // to override in parameter descendants
  public void initializeUI()
  {
  }

  public ParameterPanel()
  {
  }

  public void setParameterVisible(boolean aFlag)
  {
    this.setVisible(aFlag);
  }

  public boolean isParameterVisible()
  {
    return this.isVisible();
  }
  
  public void refresh()
  {
  }
  
  /**
   * Joins the strings with sep between them, so {a, b} with ", " gives "a, b"; an empty array
   * gives an empty string.
   */
  protected String arrayToString(String[] strings,String sep)
  {
    String str = "";

    for (int i = 0; i < strings.length; i++) {
      str += strings[i];
      if ((i+1) < strings.length) str+=sep;
    }
    return str;
  }
}

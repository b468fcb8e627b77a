/*
 * Provides a scrollable monospaced text area for showing results; the area is public, so other
 * wizard code can write into it directly.
 */
package oracle.spatial.georaster.tools.sqlw.wizard;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardValidateListener;

public class ResultPage extends JPanel implements WizardValidateListener
{
  private SQLWizard wizard = null;
  private JScrollPane jScrollPane1 = new JScrollPane();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  public JTextArea textArea= new JTextArea();

  public ResultPage(SQLWizard wizard)
  {
    this.wizard = wizard;

    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Empty, so leaving this page stores nothing back into the wizard.
   */
  public void wizardValidatePage(WizardEvent wizardEvent)
  {
  }

  private void jbInit() throws Exception
  {
    this.setLayout(gridBagLayout1);
    // The fixed-width face keeps the characters in aligned columns.
    textArea.setFont(new Font("Courier", Font.PLAIN, 11));

    jScrollPane1.getViewport().add(textArea, null);
    // Weights of 1.0 with BOTH fill let the scroll pane take the whole page.
    this.add(jScrollPane1,
             new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }
}

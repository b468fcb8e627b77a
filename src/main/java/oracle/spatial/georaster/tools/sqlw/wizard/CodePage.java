/*
 * Shows the SQL text held in the wizard's code field in an editable monospaced text area inside a
 * scroll pane. setCode loads text into the area. When the wizard validates the page,
 * wizardValidatePage copies the area's current text back into wizard.code, so any edits the user
 * makes replace the generated text.
 */
package oracle.spatial.georaster.tools.sqlw.wizard;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardValidateListener;

public class CodePage extends JPanel implements WizardValidateListener
{
  private SQLWizard wizard = null;
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JScrollPane jScrollPane1 = new JScrollPane();
  private JTextArea textArea= new JTextArea();

  public CodePage(SQLWizard wizard)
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

  public void wizardValidatePage(WizardEvent wizardEvent)
  {
    wizard.code = textArea.getText();       // save code
  }

  private void jbInit() throws Exception
  {
    this.setLayout(gridBagLayout1);
    // The fixed-width face keeps the characters of the SQL text in aligned columns.
    textArea.setFont(new Font("Courier", Font.PLAIN, 11));
    jScrollPane1.getViewport().add(textArea, null);
    // Weights of 1.0 with BOTH fill let the scroll pane take the whole page as it resizes.
    this.add(jScrollPane1,
             new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }
  
  // put formatted code on textArea
  void setCode(String aCode)
  {
    textArea.setText(aCode);
    textArea.scrollRectToVisible(new Rectangle(0,0,0,0)); // force scroll to the beginning
    textArea.updateUI();
  }
}

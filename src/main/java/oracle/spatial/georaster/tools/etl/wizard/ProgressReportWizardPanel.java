/*
 * Provides a wizard page made of a panel titled "Batch procress running:" that fills the center of
 * a BorderLayout. Its validation handler is empty, so it never cancels the wizard event.
 */
package oracle.spatial.georaster.tools.etl.wizard;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardValidateListener;

public class ProgressReportWizardPanel extends JPanel 
                                       implements WizardValidateListener  {

  private BorderLayout borderLayout1 = new BorderLayout();
  private JPanel contentPanel = new JPanel();
  private BorderLayout borderLayout2 = new BorderLayout();

  public ProgressReportWizardPanel() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Having no checks here means leaving this page is always allowed.
   */
  public void wizardValidatePage(WizardEvent wizardEvent) 
  {}

  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    contentPanel.setBorder(BorderFactory.createTitledBorder("Batch procress running:"));
    contentPanel.setLayout(borderLayout2);
    this.add(contentPanel, BorderLayout.CENTER);
  }
}

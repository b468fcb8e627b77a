/*
 * Stand-in for the wizard toolkit's dialog: a modal dialog holding a wizard; runDialog blocks
 * until the wizard is finished or cancelled.
 */
package oracle.bali.ewt.wizard;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class WizardDialog extends JDialog {
  private static final long serialVersionUID = 1L;
  public WizardDialog(Wizard wizard, Frame owner) {
    super(owner, true);
    setContentPane(wizard);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        wizard.cancelButton.doClick();
      }
    });
    wizard.addWizardListener(new WizardListener() {
      public void wizardSelectionChanged(WizardEvent event) {
      }

      public void wizardApplyState(WizardEvent event) {
      }

      public void wizardCanceled(WizardEvent event) {
      }

      public void wizardFinished(WizardEvent event) {
        dispose();
      }
    });
    setSize(800, 600);
    setLocationRelativeTo(owner);
  }

  /** Shows the dialog; returns once the wizard is finished or cancelled. */
  public boolean runDialog() {
    setVisible(true);
    return true;
  }
}

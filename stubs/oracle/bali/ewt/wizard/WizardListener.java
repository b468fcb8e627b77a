/*
 * Stand-in for the wizard toolkit's listener of a whole wizard.
 */
package oracle.bali.ewt.wizard;

import java.util.EventListener;

public interface WizardListener extends EventListener {
  void wizardSelectionChanged(WizardEvent event);

  void wizardApplyState(WizardEvent event);

  void wizardCanceled(WizardEvent event);

  void wizardFinished(WizardEvent event);
}

/*
 * Stand-in for the wizard toolkit's page validation listener; cancel the event to keep the page.
 */
package oracle.bali.ewt.wizard;

import java.util.EventListener;

public interface WizardValidateListener extends EventListener {
  void wizardValidatePage(WizardEvent event);
}

/*
 * Stand-in for the wizard toolkit's event: sent to wizard listeners and, when a page is left
 * with Next, to that page's validate listeners, any of which may cancel the move.
 */
package oracle.bali.ewt.wizard;

import java.util.EventObject;

import oracle.bali.ewt.event.Cancelable;

public class WizardEvent extends EventObject implements Cancelable {
  private static final long serialVersionUID = 1L;
  private boolean canceled;

  public WizardEvent(Wizard wizard) {
    super(wizard);
  }

  public void cancel() {
    canceled = true;
  }

  public boolean isCanceled() {
    return canceled;
  }
}

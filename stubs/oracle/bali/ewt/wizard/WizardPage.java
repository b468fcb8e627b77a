/*
 * Stand-in for the wizard toolkit's page: a panel with a title above its content and the
 * validate listeners called when the page is left with Next.
 */
package oracle.bali.ewt.wizard;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WizardPage extends JPanel {
  private static final long serialVersionUID = 1L;
  private final JLabel titleLabel = new JLabel();
  private final List<WizardValidateListener> validateListeners = new ArrayList<WizardValidateListener>();

  public WizardPage(String title) {
    super(new BorderLayout(8, 8));
    titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 16f));
    titleLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
    add(titleLabel, BorderLayout.NORTH);
    setPageTitle(title);
  }

  public void setPageTitle(String title) {
    titleLabel.setText(title);
  }

  public void addWizardValidateListener(WizardValidateListener listener) {
    validateListeners.add(listener);
  }

  /** Calls the validate listeners; false when one of them cancelled. */
  boolean validatePage(WizardEvent event) {
    for (WizardValidateListener l : new ArrayList<WizardValidateListener>(validateListeners))
      l.wizardValidatePage(event);
    return !event.isCanceled();
  }
}

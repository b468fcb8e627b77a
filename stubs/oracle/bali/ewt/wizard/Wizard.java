/*
 * Stand-in for the wizard toolkit's wizard: pages shown one at a time, in the order added, with
 * Back, Next, Finish and Cancel. Next validates the page being left (a validate listener may
 * cancel it); Back and setSelectedPage don't. With setMustFinish(true) Finish is offered on the
 * last page only. Finish fires wizardFinished; Cancel fires wizardCanceled then wizardFinished.
 */
package oracle.bali.ewt.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class Wizard extends JComponent {
  private static final long serialVersionUID = 1L;
  private final List<WizardPage> pages = new ArrayList<WizardPage>();
  private final List<WizardListener> listeners = new ArrayList<WizardListener>();
  private final CardLayout cards = new CardLayout();
  private final JPanel pagePanel = new JPanel(cards);
  final JButton backButton = new JButton("< Back");
  final JButton nextButton = new JButton("Next >");
  final JButton finishButton = new JButton("Finish");
  final JButton cancelButton = new JButton("Cancel");
  private int current = -1;
  private boolean mustFinish;

  public Wizard() {
    setLayout(new BorderLayout());
    add(pagePanel, BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(backButton);
    buttons.add(nextButton);
    buttons.add(finishButton);
    buttons.add(cancelButton);
    add(buttons, BorderLayout.SOUTH);
    backButton.addActionListener(e -> select(current - 1));
    nextButton.addActionListener(e -> {
      if (pages.get(current).validatePage(new WizardEvent(this)))
        select(current + 1);
    });
    finishButton.addActionListener(e -> {
      for (WizardListener l : new ArrayList<WizardListener>(listeners))
        l.wizardFinished(new WizardEvent(this));
    });
    cancelButton.addActionListener(e -> {
      for (WizardListener l : new ArrayList<WizardListener>(listeners))
        l.wizardCanceled(new WizardEvent(this));
      for (WizardListener l : new ArrayList<WizardListener>(listeners))
        l.wizardFinished(new WizardEvent(this));
    });
    updateButtons();
  }

  public void addPage(WizardPage page) {
    pages.add(page);
    pagePanel.add(page, String.valueOf(pages.size() - 1));
    if (current < 0)
      select(0);
    updateButtons();
  }

  public void setSelectedPage(WizardPage page) {
    select(pages.indexOf(page));
  }

  public int getCurrentPageIndex() {
    return current;
  }

  private void select(int index) {
    if (index < 0 || index >= pages.size())
      return;
    current = index;
    cards.show(pagePanel, String.valueOf(index));
    updateButtons();
    for (WizardListener l : new ArrayList<WizardListener>(listeners))
      l.wizardSelectionChanged(new WizardEvent(this));
  }

  private void updateButtons() {
    backButton.setEnabled(current > 0);
    nextButton.setEnabled(current < pages.size() - 1);
    finishButton.setEnabled(!mustFinish || current == pages.size() - 1);
  }

  public void setHelpAvailable(boolean available) {
  }

  public void setMustFinish(boolean mustFinish) {
    this.mustFinish = mustFinish;
    updateButtons();
  }

  public void addWizardListener(WizardListener listener) {
    listeners.add(listener);
  }
}

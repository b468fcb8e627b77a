/*
 * Stand-in for the wizard toolkit's welcome page: an image, a title, a text and a
 * "skip next time" box.
 */
package oracle.bali.ewt.wizard;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class WelcomeWizardPage extends WizardPage {
  private static final long serialVersionUID = 1L;
  private final JCheckBox skipNextTime = new JCheckBox("Skip this page next time");

  public WelcomeWizardPage(Image image, String title, String text) {
    super(title);
    if (image != null)
      add(new JLabel(new ImageIcon(image)), BorderLayout.WEST);
    JTextArea area = new JTextArea(text);
    area.setEditable(false);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setOpaque(false);
    add(area, BorderLayout.CENTER);
    add(skipNextTime, BorderLayout.SOUTH);
  }

  public void setSkipNextTime(boolean skip) {
    skipNextTime.setSelected(skip);
  }

  public boolean isSkipNextTime() {
    return skipNextTime.isSelected();
  }
}

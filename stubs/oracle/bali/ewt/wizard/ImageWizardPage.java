/*
 * Stand-in for the wizard toolkit's page with an image beside its interactive area.
 */
package oracle.bali.ewt.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ImageWizardPage extends WizardPage {
  private static final long serialVersionUID = 1L;
  private final Component interactiveArea;

  public ImageWizardPage(Component interactiveArea, Image image, String title) {
    super(title);
    this.interactiveArea = interactiveArea;
    if (image != null)
      add(new JLabel(new ImageIcon(image)), BorderLayout.WEST);
    add(interactiveArea, BorderLayout.CENTER);
  }

  public Component getInteractiveArea() {
    return interactiveArea;
  }
}

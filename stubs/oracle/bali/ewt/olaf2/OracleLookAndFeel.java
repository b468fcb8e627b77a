/*
 * Stand-in for the wizard toolkit's look and feel: Swing's Metal look and feel under its name.
 */
package oracle.bali.ewt.olaf2;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class OracleLookAndFeel extends MetalLookAndFeel {
  private static final long serialVersionUID = 1L;

  public String getName() {
    return "Wizard toolkit";
  }

  public String getID() {
    return "WizardToolkit";
  }
}

package oracle.spatial.georaster.tools.etl.ui;

import javax.swing.JFrame;

import oracle.spatial.georaster.tools.image.Icons;
import oracle.spatial.georaster.tools.messages.Messages;

/**
 * The frame that owns the standalone ETL wizard's dialog and gives it its title and icon.
 */
public class IconHolderPanel extends JFrame {
  public IconHolderPanel() {
    super(Messages.get("GeoRasterTools"));
    setIconImage(Icons.getIcon("spatialdeveloper.gif").getImage());
  }
}

package oracle.spatial.georaster.tools;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The layer mapping pane: which band of the shown raster is drawn as red, green and blue.
 * Choosing another band redraws the image.
 */
public class GeoLayerMappingPanel extends JPanel {
  private final GeoRasterTool m_tool;
  private final JComboBox<Integer>[] m_boxes;
  private GeoImagePanel m_imagePanel;
  private boolean m_updating;

  @SuppressWarnings("unchecked")
  public GeoLayerMappingPanel(GeoRasterTool tool) {
    super(new GridLayout(3, 2, 4, 4));
    m_tool = tool;
    setBorder(BorderFactory.createTitledBorder("Layer Mapping"));
    m_boxes = new JComboBox[3];
    String[] names = { "Red:", "Green:", "Blue:" };
    for (int i = 0; i < 3; i++) {
      m_boxes[i] = new JComboBox<Integer>();
      m_boxes[i].addActionListener(e -> changed());
      add(new JLabel(names[i]));
      add(m_boxes[i]);
    }
  }

  /** Lists the bands of the raster shown by the panel and selects its current mapping. */
  public void setBands(GeoImagePanel imagePanel, int bands, int[] mapping) {
    m_imagePanel = imagePanel;
    m_updating = true;
    for (int i = 0; i < 3; i++) {
      m_boxes[i].removeAllItems();
      for (int b = 0; b < bands; b++)
        m_boxes[i].addItem(b);
      m_boxes[i].setSelectedItem(mapping[i]);
    }
    m_updating = false;
  }

  private void changed() {
    if (m_updating || m_imagePanel == null || m_boxes[2].getSelectedItem() == null)
      return;
    m_imagePanel.setLayerMapping(new int[] { (Integer) m_boxes[0].getSelectedItem(),
        (Integer) m_boxes[1].getSelectedItem(), (Integer) m_boxes[2].getSelectedItem() });
    m_tool.repaint();
  }
}

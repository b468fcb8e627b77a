package oracle.spatial.georaster.tools;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The MetaData tab: the name and value rows of a raster's metadata in a table.
 */
public class GeoMetaDataPanel extends JPanel {
  private final DefaultTableModel m_model = new DefaultTableModel(new Object[] { "Name", "Value" }, 0) {
    public boolean isCellEditable(int row, int column) {
      return false;
    }
  };

  public GeoMetaDataPanel() {
    super(new BorderLayout());
    add(new JScrollPane(new JTable(m_model)), BorderLayout.CENTER);
  }

  /** Shows the rows; null clears the table. */
  public void setMetaData(Object[][] rows) {
    m_model.setRowCount(0);
    if (rows != null)
      for (Object[] row : rows)
        m_model.addRow(row);
  }
}

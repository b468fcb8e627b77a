package oracle.spatial.georaster.tools;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The cell value pane: the raster's owner, the row and column of the cell under the pointer and
 * the value of each band there.
 */
public class GeoCellValuePanel extends JPanel {
  private String m_schema = "";
  private final JTextArea m_text = new JTextArea(8, 18);

  public GeoCellValuePanel() {
    super(new BorderLayout());
    setBorder(BorderFactory.createTitledBorder("Cell Value"));
    m_text.setEditable(false);
    add(new JScrollPane(m_text), BorderLayout.CENTER);
  }

  public void setSchema(String schema) {
    m_schema = schema;
    m_text.setText("Owner: " + schema);
  }

  /** Shows a cell's values, one per band; null values clear them. */
  public void setCellValue(long row, long column, double[] values) {
    StringBuilder sb = new StringBuilder("Owner: " + m_schema);
    if (values != null) {
      sb.append("\nRow: ").append(row).append("\nColumn: ").append(column);
      for (int b = 0; b < values.length; b++)
        sb.append("\nBand ").append(b).append(": ").append(values[b] == Math.rint(values[b])
            ? String.valueOf((long) values[b]) : String.valueOf(values[b]));
    }
    m_text.setText(sb.toString());
  }
}

package oracle.spatial.georaster.tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

import oracle.spatial.georaster.GeoRasterException;
import oracle.spatial.georaster.RasterStore;
import oracle.spatial.georaster.image.GeoRasterImage;

/**
 * The Raster tab: shows a stored raster (or mosaic) one screen at a time at a pyramid level
 * (level n is the raster reduced by 2^n), or a plain image file. The shown cells go through the
 * chosen stretch (automatic or manual linear, piecewise linear, normalization, equalization),
 * then contrast, brightness and threshold. It can draw the raster's block lines and, instead of
 * the cells, the bitmap masks of chosen layers. The cell under the pointer goes to the cell value
 * panel; the layer mapping panel chooses the bands shown as red, green and blue.
 */
public class GeoImagePanel extends JPanel {
  public boolean m_isMosaic = false;
  public String m_srid;
  public double m_extent_l, m_extent_r, m_extent_u, m_extent_b;
  public double m_resolution_lb, m_resolution_ub;

  private static final int NONE = 0, AUTO = 1, MANUAL = 2, PIECEWISE = 3, NORMALIZE = 4, EQUALIZE = 5;

  private GeoRasterImage m_imager;
  private RasterStore.Meta m_meta;
  private Raster m_fileCells;
  private int m_level, m_maxLevel;
  private double m_centerX, m_centerY;
  private Raster m_cells;
  private Rectangle m_window;
  private BufferedImage m_view;
  private int[] m_mapping = { 0, 1, 2 };
  private int m_stretch = NONE;
  private double m_min, m_max;
  private double m_brightness = 0, m_contrast = 256, m_contrastCenter = 128, m_threshold = 0;
  private boolean m_gridOn;
  private Color m_gridColor = Color.RED;
  private Vector m_mask = new Vector();
  private byte[][] m_masks;
  private int m_mask0 = 0, m_mask1 = 255;
  private GeoCellValuePanel m_cellPanel;
  private JTextArea m_statusArea;
  private String m_title = "";

  public GeoImagePanel() {
    setBackground(Color.WHITE);
    addMouseMotionListener(new MouseAdapter() {
      public void mouseMoved(MouseEvent e) {
        showCell(e.getX(), e.getY());
      }
    });
  }

  public void setPopupMenu(JPopupMenu popup) {
    setComponentPopupMenu(popup);
  }

  /** Shows a stored raster or mosaic through the container's image object. */
  public void updateImagePanel(GeoRasterTool tool, Connection connection, JGeoRasterContainer container,
      String table, String column, String rasterID, String rdt, GeoCellValuePanel cellPanel,
      GeoLayerMappingPanel mappingPanel, JTextArea statusArea, int startRow, int startColumn) {
    m_cellPanel = cellPanel;
    m_statusArea = statusArea;
    setGeoRasterImager(container.getGeoRasterImageObject());
    if (m_imager == null) {
      statusArea.setText("Cannot show the raster " + table + "." + column + " " + rasterID);
      return;
    }
    m_title = (m_isMosaic ? "Virtual mosaic " : "Raster ") + table + "." + column
        + (m_isMosaic ? "" : " id=" + rasterID + " rdt=" + rdt);
    m_mapping = m_meta.bands >= 3 ? new int[] { 0, 1, 2 } : new int[] { 0, 0, 0 };
    mappingPanel.setBands(this, m_meta.bands, m_mapping);
    m_centerX = startColumn;
    m_centerY = startRow;
    showWhole(false);
  }

  /** Sets the raster image shown; null clears the panel. */
  public void setGeoRasterImager(GeoRasterImage imager) {
    m_imager = imager;
    m_meta = imager == null ? null : imager.getMeta();
    m_maxLevel = imager == null ? 0 : imager.getMaxLevel();
    m_fileCells = null;
    m_level = 0;
    m_mask = new Vector();
    m_masks = null;
    m_view = null;
    m_cells = null;
    repaint();
  }

  /** Shows a plain image at its own size. */
  public void setImageFile(RenderedImage image) {
    setGeoRasterImager(null);
    BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
    rgb.createGraphics().drawRenderedImage(image, new java.awt.geom.AffineTransform());
    m_fileCells = rgb.getRaster();
    m_mapping = new int[] { 0, 1, 2 };
    m_cells = m_fileCells;
    m_window = new Rectangle(0, 0, image.getWidth(), image.getHeight());
    render();
  }

  private int levelSize(int cells, int level) {
    return (cells + (1 << level) - 1) >> level;
  }

  /** Reads the cells of the window around the centre at the current level and redraws. */
  private void updateView() {
    if (m_imager == null)
      return;
    int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
    int cols = levelSize(m_meta.columns, m_level), rows = levelSize(m_meta.rows, m_level);
    int ww = Math.min(w, cols), wh = Math.min(h, rows);
    int x = (int) Math.round(m_centerX / (1 << m_level) - ww / 2.0), y = (int) Math.round(m_centerY / (1 << m_level) - wh / 2.0);
    Rectangle window = new Rectangle(Math.max(0, Math.min(x, cols - ww)), Math.max(0, Math.min(y, rows - wh)), ww, wh);
    if (!window.equals(m_window) || m_cells == null || m_fileCells != null) {
      try {
        m_cells = m_imager.getCells(m_level, window);
        m_window = window;
      } catch (GeoRasterException e) {
        m_cells = null;
        if (m_statusArea != null)
          m_statusArea.setText(e.getMessage());
        return;
      }
    }
    render();
    if (m_statusArea != null)
      m_statusArea.setText(m_title + "\n" + m_meta.rows + " rows x " + m_meta.columns + " columns x " + m_meta.bands
          + " bands, pyramid level " + m_level + " of " + m_maxLevel + ", rows " + (m_window.y << m_level) + "-"
          + (Math.min(m_meta.rows, (m_window.y + m_window.height) << m_level) - 1) + ", columns "
          + (m_window.x << m_level) + "-" + (Math.min(m_meta.columns, (m_window.x + m_window.width) << m_level) - 1));
  }

  /** Draws the cells through the mapping, the stretch and the adjustments, or the masks. */
  private void render() {
    if (m_cells == null)
      return;
    int w = m_cells.getWidth(), h = m_cells.getHeight(), n = m_cells.getNumBands() == 1 ? 1 : 3;
    double[][] v = new double[n][w * h];
    for (int i = 0; i < n; i++)
      m_cells.getSamples(0, 0, w, h, Math.min(m_mapping[i], m_cells.getNumBands() - 1), v[i]);
    BufferedImage view = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    int[][] out = new int[n][];
    for (int i = 0; i < n; i++)
      out[i] = enhance(v[i]);
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++) {
        int p = y * w + x, r = out[0][p], g = out[n - 1 == 0 ? 0 : 1][p], b = out[n - 1][p];
        if (m_masks != null) {
          long row = (long) (m_window.y + y) << m_level, col = (long) (m_window.x + x) << m_level;
          boolean set = false;
          for (byte[] mask : m_masks)
            set |= mask != null && mask[(int) (row * m_meta.columns + col)] != 0;
          r = g = b = set ? m_mask1 : m_mask0;
        }
        view.setRGB(x, y, (r << 16) | (g << 8) | b);
      }
    m_view = view;
    repaint();
  }

  /** One band's shown values: the stretch to 0..255, then contrast, brightness and threshold. */
  private int[] enhance(double[] v) {
    int stretch = m_stretch == NONE && m_meta != null && !"8BIT_U".equals(m_meta.cellDepth) ? AUTO : m_stretch;
    // Only the stretches that read them pay for the order statistics and the moments.
    double[] sorted = v;
    if (stretch == AUTO || stretch == PIECEWISE || stretch == EQUALIZE) {
      sorted = v.clone();
      Arrays.sort(sorted);
    }
    double min = sorted[0], max = sorted[sorted.length - 1];
    double mean = 0, sd = 0;
    if (stretch == NORMALIZE) {
      for (double d : v)
        mean += d;
      mean /= v.length;
      for (double d : v)
        sd += (d - mean) * (d - mean);
      sd = Math.sqrt(sd / v.length);
    }
    double p5 = sorted[(int) (0.05 * (sorted.length - 1))], p95 = sorted[(int) (0.95 * (sorted.length - 1))];
    int[] out = new int[v.length];
    for (int i = 0; i < v.length; i++) {
      double s = v[i];
      switch (stretch) {
        case AUTO: s = max > min ? (s - min) * 255 / (max - min) : 0; break;
        case MANUAL: s = m_max > m_min ? (s - m_min) * 255 / (m_max - m_min) : 0; break;
        case PIECEWISE:
          s = s <= p5 ? (p5 > min ? (s - min) * 32 / (p5 - min) : 0)
              : s <= p95 ? 32 + (p95 > p5 ? (s - p5) * 191 / (p95 - p5) : 0)
              : 223 + (max > p95 ? (s - p95) * 32 / (max - p95) : 0);
          break;
        case NORMALIZE: s = sd > 0 ? 128 + (s - mean) / sd * 42.5 : 128; break;
        case EQUALIZE:
          int below = upperBound(sorted, s);
          s = 255.0 * below / sorted.length;
          break;
        default:
      }
      s = (s - m_contrastCenter) * m_contrast / 256 + m_contrastCenter + m_brightness;
      if (m_threshold > 0 && s < m_threshold)
        s = 0;
      out[i] = (int) Math.max(0, Math.min(255, Math.round(s)));
    }
    return out;
  }

  private static int upperBound(double[] sorted, double value) {
    int lo = 0, hi = sorted.length;
    while (lo < hi) {
      int mid = (lo + hi) >>> 1;
      if (sorted[mid] <= value)
        lo = mid + 1;
      else
        hi = mid;
    }
    return lo;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (m_imager != null && (m_cells == null || m_window == null
        || (m_window.width < getWidth() && m_window.width < levelSize(m_meta.columns, m_level))
        || (m_window.height < getHeight() && m_window.height < levelSize(m_meta.rows, m_level))))
      updateView();
    if (m_view == null)
      return;
    g.drawImage(m_view, 0, 0, null);
    if (m_gridOn && m_meta != null) {
      g.setColor(m_gridColor);
      for (int r = 0; r <= m_meta.rows; r += m_meta.rowBlockSize) {
        int y = (r >> m_level) - m_window.y;
        if (y >= 0 && y <= m_view.getHeight())
          g.drawLine(0, y, m_view.getWidth(), y);
      }
      for (int c = 0; c <= m_meta.columns; c += m_meta.columnBlockSize) {
        int x = (c >> m_level) - m_window.x;
        if (x >= 0 && x <= m_view.getWidth())
          g.drawLine(x, 0, x, m_view.getHeight());
      }
    }
  }

  private void showCell(int x, int y) {
    if (m_cellPanel == null || m_cells == null || m_fileCells != null)
      return;
    if (x >= m_cells.getWidth() || y >= m_cells.getHeight()) {
      m_cellPanel.setCellValue(0, 0, null);
      return;
    }
    m_cellPanel.setCellValue((long) (m_window.y + y) << m_level, (long) (m_window.x + x) << m_level,
        m_cells.getPixel(x, y, (double[]) null));
  }

  private void setCenter(int x, int y) {
    if (m_window != null) {
      m_centerX = (double) (m_window.x + x) * (1 << m_level);
      m_centerY = (double) (m_window.y + y) * (1 << m_level);
    }
  }

  /** The whole raster at the coarsest pyramid level, from which one can only zoom in. */
  public void overview() {
    showWhole(true);
  }

  /** The whole raster, centred: at the coarsest level, or at the lowest level at which it fits the panel. */
  private void showWhole(boolean coarsest) {
    if (m_imager == null)
      return;
    m_level = coarsest ? m_maxLevel : 0;
    while (m_level < m_maxLevel && (levelSize(m_meta.columns, m_level) > getWidth()
        || levelSize(m_meta.rows, m_level) > getHeight()))
      m_level++;
    m_centerX = m_meta.columns / 2.0;
    m_centerY = m_meta.rows / 2.0;
    updateView();
  }

  public boolean isZoomInable() {
    return m_imager != null && m_level > 0;
  }

  public boolean isZoomOutable() {
    return m_imager != null && m_level < m_maxLevel;
  }

  public void zoomIn() {
    if (isZoomInable()) {
      m_level--;
      updateView();
    }
  }

  public void zoomOut() {
    if (isZoomOutable()) {
      m_level++;
      updateView();
    }
  }

  /** Zooms in around the cell at that point of the panel. */
  public void zoomIn(int x, int y) {
    setCenter(x, y);
    zoomIn();
  }

  public void zoomOut(int x, int y) {
    setCenter(x, y);
    zoomOut();
  }

  public void setLayerMapping(int[] mapping) {
    m_mapping = mapping.clone();
    render();
  }

  public void setGridOn(boolean on) {
    m_gridOn = on;
    repaint();
  }

  public Color getGridColor() {
    return m_gridColor;
  }

  public void setGridColor(Color color) {
    m_gridColor = color;
    repaint();
  }

  private void setStretch(int stretch) {
    m_stretch = stretch;
    render();
  }

  /** Automatic linear stretch: the shown cells' minimum to 0, their maximum to 255. */
  public void amplitudeRescaling() {
    setStretch(AUTO);
  }

  /** Manual linear stretch: min to 0, max to 255. */
  public void amplitudeRescaling(double min, double max) {
    m_min = min;
    m_max = max;
    setStretch(MANUAL);
  }

  /** Piecewise linear stretch: below the 5th percentile to 0-32, to the 95th to 32-223, above to 223-255. */
  public void piecewise() {
    setStretch(PIECEWISE);
  }

  /** The mean to 128, each standard deviation to 42.5. */
  public void normalize() {
    setStretch(NORMALIZE);
  }

  /** Histogram equalization: each value to 255 times the share of values not above it. */
  public void equalize() {
    setStretch(EQUALIZE);
  }

  public double getBrightness() {
    return m_brightness;
  }

  /** -255..255, 0 leaves the cells. */
  public void setBrightness(double brightness) {
    m_brightness = brightness;
    render();
  }

  public double getContrast() {
    return m_contrast;
  }

  /** Contrast 0..512 (256 leaves the cells) around the centre value 0..256 (128 in the middle). */
  public void setContrast(double contrast, double center) {
    m_contrast = contrast;
    m_contrastCenter = center;
    render();
  }

  public double getThreshold() {
    return m_threshold;
  }

  /** 0..255: shown values below it become 0; 0 leaves the cells. */
  public void setThreshold(double threshold) {
    m_threshold = threshold;
    render();
  }

  /** Back to the cells as stored. */
  public void reset() {
    m_stretch = NONE;
    m_brightness = 0;
    m_contrast = 256;
    m_contrastCenter = 128;
    m_threshold = 0;
    render();
  }

  public Vector getMask() {
    return m_mask;
  }

  /** Shows the bitmap masks of these layers (Integer layer numbers) instead of the cells; empty shows the cells. */
  public void setMask(Vector layers) {
    m_mask = layers == null ? new Vector() : layers;
    m_masks = null;
    if (!m_mask.isEmpty() && m_imager != null) {
      m_masks = new byte[m_mask.size()][];
      try {
        for (int i = 0; i < m_masks.length; i++)
          m_masks[i] = m_imager.getMask(((Integer) m_mask.get(i)).intValue());
      } catch (GeoRasterException e) {
        m_masks = null;
      }
    }
    render();
  }

  public int getMask0Mapping() {
    return m_mask0;
  }

  public void setMask0Mapping(int value) {
    m_mask0 = value;
    render();
  }

  public int getMask1Mapping() {
    return m_mask1;
  }

  public void setMask1Mapping(int value) {
    m_mask1 = value;
    render();
  }
}

package oracle.spatial.georaster.tools;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeSelectionModel;

/**
 * The left pane of the viewer: the tree of connections and files on a GeoRasterTreeModel whose
 * root is a ROOT node, drawn by GeoTreeCellRenderer, with one node selectable at a time.
 */
public class GeoRasterJTreePanel extends JPanel {
  GeoRasterTreeModel m_geoTreeModel;
  private JTree m_tree;

  public GeoRasterJTreePanel() {
    super(new BorderLayout());
    m_geoTreeModel = new GeoRasterTreeModel(new GeoRasterTreeNode("ROOT", GeoRasterTreeNode.ROOT));
    m_tree = new JTree(m_geoTreeModel);
    m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    m_tree.setCellRenderer(new GeoTreeCellRenderer());
    add(new JScrollPane(m_tree), BorderLayout.CENTER);
  }

  public JTree getJTree() {
    return m_tree;
  }
}

/*
 * Draws each GeoRaster tree row with one shared JLabel. The node's type code chooses either a
 * fixed caption or a prefixed label built from the node's user object, plus an icon loaded from
 * the image resources. The row width is sized to the caption using the font metrics of the
 * Graphics captured on the most recent paint. That sizing therefore only takes effect after the
 * label has been painted once.
 */
package oracle.spatial.georaster.tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

import oracle.spatial.georaster.tools.image.Icons;

public class GeoTreeCellRenderer extends JLabel implements TreeCellRenderer {
   /**
    * Last Graphics seen by paint; it stays null until the first paint, and until then the fixed
    * 160x20 size is used.
    */
   private Graphics m_graphics=null;
   public GeoTreeCellRenderer() {
      super();
      setPreferredSize(new Dimension(160,20));
      setOpaque(true);
      setBackground(Color.white);
   }

   public Component getTreeCellRendererComponent(JTree p_tree,
                                                 Object p_value,
                                                 boolean p_selected,
                                                 boolean p_expanded,
                                                 boolean p_leaf,
                                                 int     p_row,
                                                 boolean p_hasFocus){

      // Values that are not a GeoRasterTreeNode leave the label exactly as the previous row set
      // it.
      if (p_value instanceof GeoRasterTreeNode) {
         GeoRasterTreeNode l_node = (GeoRasterTreeNode)p_value;
         String l_text="";
         
         // Default icon, kept for any type code not listed below; such a node also keeps an empty
         // caption.
         ImageIcon l_image = new ImageIcon(getClass().getResource("image/root.jpg"));
         if (l_node.getType() == GeoRasterTreeNode.ROOT) {
            l_text = "Rasters List";
            // The root row shows text only.
            l_image=null;
         } else if (l_node.getType() == GeoRasterTreeNode.DATABASE) {
            l_text = "GEORASTER OBJECTS";
            l_image =new ImageIcon(getClass().getResource("image/database.jpg"));
         } else if (l_node.getType() == GeoRasterTreeNode.INSTANCE) {
            // Instance captions come from the copied connection fields: host h, port 1521 and
            // database d give "DATABASE INSTANCE@h::1521::d".
            l_text="DATABASE INSTANCE@"+l_node.m_hostName+"::"+l_node.m_port+"::"+l_node.m_dbName;
            l_image =new ImageIcon(getClass().getResource("image/instance.jpg"));
         } else if (l_node.getType() == GeoRasterTreeNode.FILESYSTEM) {
            l_text="RASTER FILES";
            l_image =new ImageIcon(getClass().getResource("image/filesystem.jpg"));
         } else if (l_node.getType() == GeoRasterTreeNode.DBUSER) {
            l_text="USER: "+ p_value.toString();
            l_image =new ImageIcon(getClass().getResource("image/user.jpg"));
         } else if (l_node.getType() == GeoRasterTreeNode.SCHEMA) {
            l_text="SCHEMA: "+ p_value.toString();
            l_image =new ImageIcon(getClass().getResource("image/schema.jpg"));
         } else if (l_node.getType() == GeoRasterTreeNode.TABLE) {
            l_text="TABLE: "+p_value.toString();
            l_image =new ImageIcon(getClass().getResource("image/table.jpg"));
         } else if (l_node.getType() == GeoRasterTreeNode.COLUMN) {
            l_text="COLUMN: "+ p_value.toString();
            l_image =new ImageIcon(getClass().getResource("image/column.jpg"));
         } else if (l_node.getType() == GeoRasterTreeNode.OBJECT) {
            l_image =new ImageIcon(getClass().getResource("image/object.jpg"));
            l_text=p_value.toString();
         } else if (l_node.getType() == GeoRasterTreeNode.FILE) {
            l_image =new ImageIcon(getClass().getResource("image/object.jpg"));
            l_text="FILE: "+ p_value.toString();
         }else if (l_node.getType() == GeoRasterTreeNode.VirtualMosaic) {
             l_text="Virtual Mosaic";
             l_image =new ImageIcon(getClass().getResource("image/filesystem.jpg"));
          }else if (l_node.getType() == GeoRasterTreeNode.VMObject) {
             l_image =Icons.getIcon("object.jpg");
             l_text=p_value.toString(); 
          }
         
         if (m_graphics != null) {
            FontMetrics l_fm = m_graphics.getFontMetrics();
            // 30 pixels are added to the text width, so a 100-pixel caption gives a preferred size
            // of 130x20.
            double l_size = l_fm.stringWidth(l_text)+30;
            setPreferredSize(new Dimension((int)l_size,20));
         }
         setIcon(l_image);
        
         setText(l_text);
         setToolTipText(l_text);
         // The background is set on every call because the same label is reused for all rows; the
         // opaque setting from the constructor makes it visible.
         if (p_selected) {
            setBackground(new Color(204,204,255));
         } else { setBackground(Color.white); }
      }
      return this;
   }
   
   /**
    * Captures the Graphics so later renderer calls can measure caption widths, then delegates to
    * JLabel's painting.
    */
   public void paint(Graphics p_graphics) {
      m_graphics = p_graphics;
      super.paint(p_graphics);
   }
}

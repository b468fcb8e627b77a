/*
 * Defines the node used throughout the GeoRaster tree. Each node holds a user object for its
 * label, an int type code that decides leaf status and rendering, and the connection and location
 * strings that the tree model copies and matches on. Nodes can remove themselves from the tree and
 * report it through the model they are given. OBJECT nodes can first delete their raster row
 * through the node's connection.
 */
package oracle.spatial.georaster.tools;

import java.sql.PreparedStatement;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.spatial.georaster.JGeoRasterVM;

public class GeoRasterTreeNode extends DefaultMutableTreeNode {
   /**
    * Type codes stored in m_type; the model and renderer compare them with ==, so each value must
    * stay distinct.
    */
   public static final int ROOT       =1;
   public static final int DATABASE   =2;
   public static final int INSTANCE   =10; 
   public static final int FILESYSTEM =3;
   public static final int DBUSER     =4;
   public static final int SCHEMA     =5;
   public static final int TABLE      =6;
   public static final int COLUMN     =7;
   public static final int OBJECT     =8;
   public static final int FILE       =9;
   public static final int VirtualMosaic=11;
   public static final int VMObject=12;
   
   public static final int LOADING    =13;
   
   private int m_type;
   
   public ConnectionList.ConnectionLink connectionLink = null;
   
   /**
    * These default to empty strings, so the model's equalsIgnoreCase matching does not start from
    * an unset null field.
    */
   String m_filePath = "";
   String m_hostName = "";
   String m_port     = "";
   String m_dbName   = "";
   String m_userName = "";
   String m_schema   = "";
   String m_tableName= "";
   String m_columnName="";
   String m_rasterID = "";
   String m_rdt = "";
    
   JGeoRasterVM m_georastervm=null;
   
   private String georID=null;
   
   public GeoRasterTreeNode(Object p_object, int p_type) {
      super(p_object);
      m_type = p_type;
      georID=null;
   }
   
   /**
    * OBJECT, FILE and VMObject nodes always show as leaves, even if children are added; other
    * types are leaves only while they have no children.
    */
   public boolean isLeaf() {
      if ((m_type == OBJECT) ||(m_type == FILE) || (m_type==VMObject)) {
         return true;
      }
      return super.isLeaf();
   }
   
   public void setType(int p_type) {
      m_type = p_type;
   }
   
   public int getType() { return m_type; }
   
   public void setFilePath(String p_filePath) {
      m_filePath = p_filePath;
   }
   
   public String getFilePath() { return m_filePath; }
   
   /**
    * Deletes the table row whose raster id and raster data table match this OBJECT node, then
    * removes the node from the tree; other types return with no effect. A failed delete is printed
    * only in debug mode, and the node stays in the tree.
    */
   public void dropFromDB(GeoRasterTreeModel p_treeModel) {
      if (m_type != OBJECT) { return; }
         try {
            // table and column names are identifiers and cannot be bound
            String l_sql = "delete from " + m_tableName + " a where a." + m_columnName + ".rasterid = ? and a." + m_columnName + ".rasterdatatable = ?";
            PreparedStatement l_statement = connectionLink.getConnection().prepareStatement(l_sql);
            l_statement.setString(1, m_rasterID);
            // The raster data table name is bound upper-cased.
            l_statement.setString(2, m_rdt.toUpperCase());
            l_statement.executeUpdate();
            l_statement.close();
         } catch (Exception l_e) {
            if (GeoRasterTool.m_debug) {
               System.out.println(this.getClass().getName()+"-->"+l_e);
            }
            return;
         }
         GeoRasterTreeNode l_parent = (GeoRasterTreeNode)getParent();
         // The index is taken before removal, since the event needs the child's former position.
         int l_index = l_parent.getIndex(this);
         l_parent.remove(this);
         p_treeModel.fireTreeNodesRemoved(l_parent,l_parent.getPath(),new int[]{l_index}, new Object[]{this});
  	}
 	
   /**
    * Removes this node from its parent without touching the database and reports the removal
    * through the model; the node must have a parent.
    */
   public void dropFromTree(GeoRasterTreeModel p_treeModel) {
      GeoRasterTreeNode l_parent = (GeoRasterTreeNode)getParent();
      int l_index = l_parent.getIndex(this);
      l_parent.remove(this);
      p_treeModel.fireTreeNodesRemoved(l_parent,l_parent.getPath(),new int[]{l_index}, new Object[]{this});
   }
}

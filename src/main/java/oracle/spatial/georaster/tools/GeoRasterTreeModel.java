/*
 * Maintains a Swing tree model with two fixed branches, DATABASE and FILESYSTEM, under a
 * caller-supplied root, and grows it as users, files and virtual mosaic objects are added.
 * Database entries form a chain of instance, user, schema and virtual-mosaic nodes. Each node in
 * the chain is found by matching host, port, database name and further identifying fields copied
 * onto the nodes. Every structural change is made directly on the GeoRasterTreeNode and then
 * announced with the matching fireTreeNodes event, so a JTree showing the model redraws. Nodes
 * also call back into the model to announce their own removal.
 */
package oracle.spatial.georaster.tools;

import java.util.ArrayList;

import javax.swing.tree.DefaultTreeModel;

public class GeoRasterTreeModel extends DefaultTreeModel {
   
   /**
    * Same object as the DefaultTreeModel root, kept typed so init can attach the two fixed
    * branches to it.
    */
   GeoRasterTreeNode m_root;
   /**
    * Parent of every INSTANCE node; addUser, addVMObject and refresh all search or clear its
    * children.
    */
   GeoRasterTreeNode m_database;
   /**
    * Parent of every FILE node added through addFile; refresh leaves it untouched.
    */
   GeoRasterTreeNode m_filesystem;
   /**
    * Created empty in init; refreshVMosaic reads it to pick the nodes it regroups under a virtual
    * mosaic node.
    */
   ArrayList<GeoRasterTreeNode> m_vmosaicList=null;
   
   public GeoRasterTreeModel(GeoRasterTreeNode p_root) {
      super(p_root);  
      m_root = p_root;
      // init must run after super so the branches hang off the root the model already holds; no
      // events are fired because no listener can be registered before the constructor returns.
      init();
   }
   
   private void init() {
      m_database   = new GeoRasterTreeNode("DATABASE",GeoRasterTreeNode.DATABASE);
      m_filesystem = new GeoRasterTreeNode("FILESYSTEM",GeoRasterTreeNode.FILESYSTEM);
      // DATABASE is added first, so it sits at index 0 and FILESYSTEM at index 1.
      m_root.add(m_database);
      m_root.add(m_filesystem);
      
      m_vmosaicList=new ArrayList<GeoRasterTreeNode>();
   }

   /**
    * Remove all nodes from a TREE Node.  This does NOT remove the node, just 
    * all of it's children.
    *
    * @param p_node - the GeoRasterTreeNode whose children are to be removed.
    */
   public void removeAllChildren(GeoRasterTreeNode p_node) {
      // Children and their indices are captured before removal because getChildAt cannot reach
      // them afterwards, and the event must list both; for three children the indices are {0,1,2}.
      // An empty node yields empty arrays, and an event is still fired.
      int l_count = p_node.getChildCount();
      int[]    l_childIndices   = new int[l_count];
      Object[] l_removedChildren = new Object[l_count];
     
      for (int l_loop=0; l_loop<l_count; l_loop++) {
         l_removedChildren[l_loop]=p_node.getChildAt(l_loop);
         l_childIndices[l_loop]=l_loop;  // entry is same as index
      }
      
      for (int l_loop=(l_count-1); l_loop > -1; l_loop--) {
           p_node.remove(l_loop);  // work backwards so no collision
      }
      // One event reports all removals, with indices as they were before removal and in ascending
      // order, as TreeModelEvent expects.
      fireTreeNodesRemoved(p_node, p_node.getPath(), l_childIndices, l_removedChildren);
   }
   
   public void addChild(GeoRasterTreeNode p_node,GeoRasterTreeNode p_child) {
      p_node.add(p_child);
      // The index is read after add, so it reports where the child actually landed, which is the
      // last position.
      fireTreeNodesInserted(p_node, p_node.getPath(),new int[]{p_node.getIndex(p_child)}, new Object[]{p_child});
   }
   
   /**
    * Places a DBUSER node under the INSTANCE node for its host, port and database name, creating
    * that instance when needed, and returns the node that is now in the tree. Any other type
    * returns null and changes nothing. Callers should keep the returned node, because an existing
    * user of the same name is returned in place of the argument.
    */
   public GeoRasterTreeNode addUser(GeoRasterTreeNode p_user) {
      if (p_user.getType() == GeoRasterTreeNode.DBUSER) {
         // find database subnode for host::port::instanceName
         GeoRasterTreeNode l_db = null;
         for (int l_loopc=0;l_loopc<m_database.getChildCount();l_loopc++) {
            GeoRasterTreeNode l_node = (GeoRasterTreeNode)m_database.getChildAt(l_loopc);            
            // The instance match ignores case on all three fields, so hosts "DB1" and "db1" share
            // one instance.
            if (l_node.m_hostName.equalsIgnoreCase(p_user.m_hostName) &&
                l_node.m_port.equalsIgnoreCase(p_user.m_port) &&
                l_node.m_dbName.equalsIgnoreCase(p_user.m_dbName)) {
               l_db = l_node;break;
            }
        }         
        if (l_db != null) { // found instance        
           boolean l_found=false;
           for (int l_loopc=0;l_loopc<l_db.getChildCount();l_loopc++) {
              GeoRasterTreeNode l_node = (GeoRasterTreeNode)l_db.getChildAt(l_loopc);
              // User names match case-sensitively here, unlike the instance fields, so "GEO" and
              // "geo" become two separate user nodes.
              if (l_node.m_userName.equals(p_user.m_userName)) {
                 l_found=true;
                 p_user = l_node;
                 break;
              }
           }
           if (!l_found) { // user does not already exist
              l_db.add(p_user);
              // The index is read after add, so the event carries the user's real position within
              // the instance.
              fireTreeNodesInserted(l_db, l_db.getPath(),new int[]{l_db.getIndex(p_user)}, new Object[]{p_user});
           }        
           return p_user;
        } else { // no instance, create one
           // The instance node carries an empty user object; when rendered, its caption comes from
           // the copied host, port and database name.
           l_db = new GeoRasterTreeNode("",GeoRasterTreeNode.INSTANCE);
           l_db.m_dbName   = p_user.m_dbName;
           l_db.connectionLink = p_user.connectionLink;
           l_db.m_hostName = p_user.m_hostName;
           l_db.m_port     = p_user.m_port;
           
           // The user is attached before the instance joins the tree, so the single insert event
           // for the instance covers the user as well.
           l_db.add(p_user);
           m_database.add(l_db);
           fireTreeNodesInserted(m_database, m_database.getPath(),new int[]{m_database.getIndex(l_db)}, new Object[]{l_db});
           return p_user;
        }
      }
      return null;
   }

   /**
    * Appends a FILE node to the FILESYSTEM branch and returns true; any other type is rejected
    * with false and no change.
    */
   public boolean addFile(GeoRasterTreeNode p_file) {
      if (p_file.getType() == GeoRasterTreeNode.FILE) {
         m_filesystem.add(p_file);
         fireTreeNodesInserted(m_filesystem, m_filesystem.getPath(),new int[]{m_filesystem.getIndex(p_file)}, new Object[]{p_file});
         return true;
      }
      return false;
   }

   /**
    * Files a VMObject under the virtual mosaic node of its schema and returns true; other types
    * return false. It walks from DATABASE to instance to user to schema, comparing the identifying
    * fields without regard to case. The instance, user and schema nodes for the object must
    * already be in the tree, since only the virtual mosaic level is created here.
    */
   public boolean addVMObject(GeoRasterTreeNode p_file) {
      if (p_file.getType() == GeoRasterTreeNode.VMObject) {
       // find database subnode for host::port::instanceName
         GeoRasterTreeNode l_db = null;
         for (int l_loopc=0;l_loopc<m_database.getChildCount();l_loopc++) {
            GeoRasterTreeNode l_node = (GeoRasterTreeNode)m_database.getChildAt(l_loopc);            
            if (l_node.m_hostName.equalsIgnoreCase(p_file.m_hostName) &&
                l_node.m_port.equalsIgnoreCase(p_file.m_port) &&
                l_node.m_dbName.equalsIgnoreCase(p_file.m_dbName)) {
               l_db = l_node;break;
            }
        }
        
        // find user node within the database instance
        GeoRasterTreeNode l_user=null;
        // Unlike addUser, user matching here ignores case and also rechecks host, port and
        // database name on the user node.
        for (int l_loopc=0;l_loopc<l_db.getChildCount();l_loopc++) {
           GeoRasterTreeNode l_node = (GeoRasterTreeNode)l_db.getChildAt(l_loopc);
           if ((l_node.m_hostName.equalsIgnoreCase(p_file.m_hostName)) &&
               (l_node.m_port.equalsIgnoreCase(p_file.m_port)) &&
               (l_node.m_dbName.equalsIgnoreCase(p_file.m_dbName))&&
               (l_node.m_userName.equalsIgnoreCase(p_file.m_userName))) {
              l_user = l_node;
              break;
           }
        }
         
        // find schema node within the user
        GeoRasterTreeNode l_schema=null;
        for (int l_loopc=0;l_loopc<l_user.getChildCount();l_loopc++) {
           GeoRasterTreeNode l_node = (GeoRasterTreeNode)l_user.getChildAt(l_loopc);
           if ((l_node.m_hostName.equalsIgnoreCase(p_file.m_hostName)) &&
               (l_node.m_port.equalsIgnoreCase(p_file.m_port)) &&
               (l_node.m_dbName.equalsIgnoreCase(p_file.m_dbName))&&
               (l_node.m_userName.equalsIgnoreCase(p_file.m_userName))&&
               (l_node.m_schema.equalsIgnoreCase(p_file.m_schema))) {
              l_schema = l_node;
              break;
           }
        }
         
         // find vm node within the schema
         GeoRasterTreeNode l_vm=null;
         // The loop does not stop at a match, so when there are several VirtualMosaic children the
         // last one is used.
         for (int l_loopc=0;l_loopc<l_schema.getChildCount();l_loopc++) {
             GeoRasterTreeNode l_vmNode = (GeoRasterTreeNode) l_schema.getChildAt(l_loopc);
             if (l_vmNode.getType() == GeoRasterTreeNode.VirtualMosaic) {
                l_vm = l_vmNode;
             }
         }
         
         if (l_vm == null) { // no vm node, create one
            // A new mosaic node copies every identifying field of the schema, so it carries the
            // same connection and location as its schema.
            l_vm = new GeoRasterTreeNode("VirtualMosaicObjects",GeoRasterTreeNode.VirtualMosaic);
             l_vm.connectionLink = l_schema.connectionLink;
            l_vm.m_hostName = l_schema.m_hostName;
            l_vm.m_port     = l_schema.m_port;
            l_vm.m_dbName   = l_schema.m_dbName;
            l_vm.m_userName = l_schema.m_userName;
            l_vm.m_tableName=l_schema.m_tableName;
            l_vm.m_columnName=l_schema.m_columnName;
            l_vm.m_schema   = l_schema.m_schema;
            
            l_schema.add(l_vm);
            // The mosaic node is announced before the object is added, so the view learns of the
            // parent first and then of the child in its own event.
            fireTreeNodesInserted(l_schema, l_schema.getPath(),new int[]{l_schema.getIndex(l_vm)}, new Object[]{l_vm});
         }
         
            l_vm.add(p_file);
            fireTreeNodesInserted(l_vm, l_vm.getPath(),new int[]{l_vm.getIndex(p_file)}, new Object[]{p_file});
            
            return true;
      }
      return false;
   }
   
   /**
    * Empties the DATABASE branch by having each instance remove itself through dropFromTree, which
    * fires one removal event per instance; the FILESYSTEM branch is left as it is.
    */
   public void refresh(boolean p_filesystem) {
      // work backwards, since each child removes itself from m_database
      for (int l_loopc=m_database.getChildCount()-1;l_loopc>=0;l_loopc--) {
         ((GeoRasterTreeNode)m_database.getChildAt(l_loopc)).dropFromTree(this);
      }
   }
  
   /**
    * Groups every node in m_vmosaicList whose host, port, database and user match p_file under one
    * new VirtualMosaic child of p_file. Matching ignores case, and the schema is not compared. The
    * mosaic node is created only on the first match, so no match leaves p_file unchanged, and two
    * matches give one mosaic node with two children. Adding a node detaches it from any earlier
    * parent, as DefaultMutableTreeNode.add does.
    */
   public void refreshVMosaic(GeoRasterTreeNode p_file) {
       GeoRasterTreeNode l_vm=null;
       for(int i=0;i<m_vmosaicList.size();i++){
           GeoRasterTreeNode l_node=m_vmosaicList.get(i);
           if ((l_node.m_hostName.toLowerCase().equals(p_file.m_hostName.toLowerCase())) &&
                 (l_node.m_port.toLowerCase().equals(p_file.m_port.toLowerCase())) &&
                 (l_node.m_dbName.toLowerCase().equals(p_file.m_dbName.toLowerCase()))&&
                 (l_node.m_userName.toLowerCase().equals(p_file.m_userName.toLowerCase()))) {
                   if(l_vm==null){
                     l_vm = new GeoRasterTreeNode("VirtualMosaicObjects",GeoRasterTreeNode.VirtualMosaic);
                     l_vm.connectionLink = p_file.connectionLink;
                     l_vm.m_hostName = p_file.m_hostName;
                     l_vm.m_port     = p_file.m_port;
                     l_vm.m_dbName   = p_file.m_dbName;
                     l_vm.m_userName = p_file.m_userName;
                     l_vm.m_tableName=p_file.m_tableName;
                     l_vm.m_columnName=p_file.m_columnName;
                     l_vm.m_schema   = p_file.m_schema;
                     
                     p_file.add(l_vm);
                     fireTreeNodesInserted(p_file, p_file.getPath(),new int[]{p_file.getIndex(l_vm)}, new Object[]{l_vm});
                   }
                   l_vm.add(l_node);
                   fireTreeNodesInserted(l_vm, l_vm.getPath(),new int[]{l_vm.getIndex(l_node)}, new Object[]{l_node});                   
            }
       }
   }
   
   /**
    * Re-declared public and only delegating, so GeoRasterTreeNode, which is not a subclass of
    * DefaultTreeModel, can announce its own removal through the model.
    */
   @SuppressWarnings("all")
   @Override
   public void fireTreeNodesRemoved(Object source,Object[] path,int[] childIndices,Object[] children){
      super.fireTreeNodesRemoved(source,path,childIndices,children);
   
   }
}

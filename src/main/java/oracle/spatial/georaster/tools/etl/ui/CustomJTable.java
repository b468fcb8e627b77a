/*
 * Extends JTable with editors and renderers set for single cells, stored under "row:col" keys and
 * looked up before JTable's own column- and class-based choice. It also shows each cell's value as
 * a tooltip in the leftmost columns.
 */
package oracle.spatial.georaster.tools.etl.ui;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class CustomJTable extends JTable 
{
  /**
   * Keys are row, a colon and col, so row 12 column 3 is "12:3" and cannot clash with row 1 column
   * 23 ("1:23"); the indexes are the view indexes that JTable passes to these getters.
   */
  private Hashtable<String, TableCellEditor>  cellEditors = new Hashtable<String, TableCellEditor>();
  private Hashtable<String, TableCellRenderer>  cellRenderers = new Hashtable<String, TableCellRenderer>();
  /**
   * Columns with an index up to and including this value show their value as a tooltip; the
   * default -1 gives none.
   */
  private int toolTipColumns=-1;
  
  public CustomJTable()
  {
     super();
  }

  public CustomJTable(int documentColumns)
  {
     super();
     this.toolTipColumns = documentColumns;
  }
  
    public void addCellEditor(int row, int col, TableCellEditor cellEditor)
    {
        // Null editors and negative indexes are ignored, so no entry is stored for them.
        if(cellEditor != null && row >= 0 && col >= 0)
        {
            cellEditors.put(""+row + ":" +col, cellEditor);
        }
    }

    public void removeCellEditor(int row, int col)
    {
        cellEditors.remove(""+row+":"+col);
    }

    public TableCellEditor getCellEditor(int row, int col)
    {
        TableCellEditor editor = cellEditors.get(""+row+":"+col);
        if(editor!=null)
        {
            return editor;
        }
        return super.getCellEditor(row, col);
    }

    public void addCellRenderer(int row, int col, TableCellRenderer cellRender)
    {
        if(cellRender != null && row >= 0 && col >= 0)
        {
            cellRenderers.put(""+row+":"+col, cellRender);
        }
    }

    public void removeCellRenderer(int row, int col)
    {
        cellRenderers.remove(""+row+":"+col);
    }

    public TableCellRenderer getCellRenderer(int row, int col)
    {
        TableCellRenderer renderer = cellRenderers.get(""+row+":"+col);
        if(renderer != null)
        {
            return renderer;
        }
        return super.getCellRenderer(row, col);
    }
    
    public void forceTableEndEditing()
    {
        // JTable.editCellAt first stops any edit in progress and then rejects the invalid cell, so
        // this commits the current edit without opening a new one.
        editCellAt(-1,-1);
    }
    
  public Component prepareRenderer(TableCellRenderer renderer, int row, int col)  
  {
    Component comp = super.prepareRenderer(renderer, row, col);

    if (comp instanceof JComponent) 
    {
      JComponent jcomp = (JComponent)comp;
      // With toolTipColumns at 1, columns 0 and 1 get String.valueOf of the cell value, so a null
      // value shows "null".
      if (col <= this.toolTipColumns) {
        jcomp.setToolTipText(String.valueOf(this.getValueAt(row, col)));
      }
    }
    return comp;
    }
}

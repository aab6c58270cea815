package oracle.olap.app.calcfactory.ui;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Display a JTable with tooltips set to display the typed item, if any, in the
 * table. This is a cheesy way to handle case where the column size is too small
 * to show the text of a long CalcViewTableModel.DESCRIPTION
 */

 class MyJTable2 extends JTable
{
  
  public MyJTable2(TableModel model)
  {
    super(model);
  }
  
  /**
   * Every cell is read-only.
   */
  public boolean isCellEditable(int row, int col)
  {
    return false;
  }
  
  public Component prepareRenderer(TableCellRenderer renderer, int row, int col)
  {
    Component com = super.prepareRenderer(renderer, row, col);
    // The tooltip repeats the cell text so values too long for the column can still be read; each
    // cell value must be a String or null for the cast.
    if(com instanceof JComponent)
    {
      ((JComponent)com).setToolTipText((String)getValueAt(row, col));
    }
    return com;
  }
  
}

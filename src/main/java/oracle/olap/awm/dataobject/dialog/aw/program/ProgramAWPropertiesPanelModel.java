/*
 * Presents a data object's properties as a three-column table: column 0 is the name, column 1 the
 * value and column 2 the delete flag. The constructor wraps each Property in a RowData and appends
 * one blank row, and addRow appends further blank rows and notifies the listeners registered
 * through addModelListener. getData and setData read and write the RowData at the given row index.
 */
package oracle.olap.awm.dataobject.dialog.aw.program;

import java.util.Enumeration;
import java.util.Vector;

import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.bali.ewt.model.TwoDModelListener;
import oracle.bali.share.event.ListenerManager;
import oracle.olap.awm.dataobject.aw.AwDataObject;
import oracle.olap.awm.dataobject.aw.Property;

public class ProgramAWPropertiesPanelModel
  implements 
    TwoDModel
{
  /*****************************************************************************
   *****************************************************************************
   *
   * MEMBER VARIABLES
   *
   *****************************************************************************
   *****************************************************************************/

  private ListenerManager m_manager = new ListenerManager(); 
  /**
   * Each element is a RowData, and row indices from getData and setData go straight into
   * elementAt, so an index outside 0 to size-1 throws.
   */
  private Vector m_rowData = new Vector();

  /*****************************************************************************
   *****************************************************************************
   *
   * CONSTRUCTOR
   *
   *****************************************************************************
   *****************************************************************************/

  public ProgramAWPropertiesPanelModel(
    AwDataObject                 dataobject)
  {
    m_rowData = new Vector();
    
    // With a null data object the model stays empty, with not even the trailing blank row.
    if ( dataobject != null )
    {
      Vector properties = dataobject.getProperties();
      
      for ( Enumeration enumeration = properties.elements(); enumeration.hasMoreElements(); )
      {
        Property property = (Property)enumeration.nextElement();
        m_rowData.addElement(new RowData(property));
      }
      
      // trailing empty row for entering a new property
      m_rowData.addElement(new RowData());
    }
  }

  public void addRow()
  {
    m_rowData.addElement(new RowData());
    
    // Listeners are told only when the manager returns an enumeration; the event passes size-1,
    // the index of the new row, for example 4 after a fifth row is added.
    Enumeration listeners = m_manager.getListeners();
    if ( listeners != null )
    {
      // 2004: rows added event
      TwoDModelEvent event = new TwoDModelEvent(
        this, 
        2004, 
        0,0,m_rowData.size()-1,1);

      while ( listeners.hasMoreElements() )
      {
        ((TwoDModelListener)listeners.nextElement()).rowsAdded(event);
      }
    }
  }

  /*****************************************************************************
   *****************************************************************************
   *
   * TWODMODEL METHODS
   *
   *****************************************************************************
   *****************************************************************************/

   /**
    * Get the number of columns.
    */
   public int getColumnCount()
   {
    // Fixed at three to match the name, value and delete-flag branches in getData and setData.
    return 3;
   }

   /**
    * Get the number of rows.
    */
   public int getRowCount()
   {
    return m_rowData.size();
   }

   /**
    * Get the data item at a specific column and row.
    */
   public Object getData(int column, int row)
   {
    Object returnValue = null;

    if (column == 0)
    {
      returnValue = ((RowData)m_rowData.elementAt(row)).getName();
    }
    else if (column == 1)
    {
      returnValue = ((RowData)m_rowData.elementAt(row)).getValue();
    }
    else
    {
      // Any column other than 0 or 1 reaches this branch, so column 2 or higher reads the delete
      // flag.
      returnValue = ((RowData)m_rowData.elementAt(row)).isToBeDeleted();
    }

    return returnValue;
   }

   /**
    * Set the underlying data item at a specific column and row.
    */
   public void setData(int column, int row, Object value)
   {
    // Name and value are stored through string concatenation, so a null value becomes the text
    // null; the delete column needs a Boolean, and any other type throws ClassCastException.
    if (column == 0)
    {
      ((RowData)m_rowData.elementAt(row)).setName(value + "");
    }
    else if (column == 1)
    {
      ((RowData)m_rowData.elementAt(row)).setValue(value + "");
    }
    else
    {
      ((RowData)m_rowData.elementAt(row)).setToBeDeleted((Boolean) value);
    }
   }

   /**
    * Add a model listener. Model implementors should take care to
    * support multiple model listeners.
    */
   public void addModelListener(TwoDModelListener listener)
   {
    m_manager.addListener(listener);
   }

   /**
    * Remove a model listener.
    */
   public void removeModelListener(TwoDModelListener listener)
   {
    m_manager.removeListener(listener);
   }

   /**
    * Builds an invalidate event for the given column and row and delivers it to each registered
    * listener.
    */
   private void invalidateCell(int column, int row)
   {
    Enumeration listeners = m_manager.getListeners();
    if (listeners != null)
    {
      // 2007: invalidate cells event
      TwoDModelEvent event = new TwoDModelEvent(this, 2007, column, 1, row, 1);
      while (listeners.hasMoreElements())
      {
       ((TwoDModelListener)listeners.nextElement()).invalidateCells(event);
      }
    }
   }

}

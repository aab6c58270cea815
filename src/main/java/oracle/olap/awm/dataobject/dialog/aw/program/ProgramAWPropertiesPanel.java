/*
 * Edits a program's AW properties in a grid backed by ProgramAWPropertiesPanelModel.
 * initializeFields loads the rows from the ProgramDO, and a table listener keeps a blank row at
 * the end and reports real edits to the optional PanelChanged listener. validateFields checks the
 * names, and populateDataObject writes the kept rows back. Column 0 holds the name, 1 the value
 * and 2 the delete flag.
 */
package oracle.olap.awm.dataobject.dialog.aw.program;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import oracle.bali.ewt.grid.Grid;
import oracle.olap.awm.dataobject.aw.ProgramDO;
import oracle.olap.awm.dataobject.aw.Property;
import oracle.olap.awm.plugin.PanelChanged;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;

/**
 * The AW properties tab: a grid of the program's properties (name, value, delete) with an empty
 * last row for a new one.
 */
public class ProgramAWPropertiesPanel extends JPanel
{
  private ProgramAWPropertiesPanelModel m_model;
  private Grid m_grid = new Grid(null);
  /**
   * Null when the panel is built with the short constructor; edits are then not reported.
   */
  private PanelChanged m_listener;

  public ProgramAWPropertiesPanel(MdmMetadataProvider mdp, ProgramDO pdo, boolean isEdit)
  {
    this(null, mdp, pdo, isEdit);
  }

  public ProgramAWPropertiesPanel(PanelChanged listener, MdmMetadataProvider mdp, ProgramDO pdo,
                                  boolean isEdit)
  {
    m_listener = listener;
    m_grid.setColumnLabels(ResourceUtils.getString("PROPERTY_VIEWER.AW.AWPROPERTIES.NAME.COLUMN"),
                           ResourceUtils.getString("PROPERTY_VIEWER.AW.AWPROPERTIES.VALUE.COLUMN"),
                           ResourceUtils.getString("PROPERTY_VIEWER.AW.AWPROPERTIES.DELETE.COLUMN"));
    initializeFields(pdo);
    // Added after the first load, so loading the rows reports no change.
    m_grid.getTable().getModel().addTableModelListener(new TableModelListener()
    {
      public void tableChanged(TableModelEvent e)
      {
        int last = m_model.getRowCount() - 1;
        // When the edited row is the last one and has a name, a blank row is appended; for
        // example, with 2 rows, typing a name into row 1 makes 3 rows, so one empty row is always
        // left to type in.
        if (e.getLastRow() == last && last >= 0 && ((String)m_model.getData(0, last)).length() > 0)
          m_model.addRow();
        // Skips header events (first row -1) and whole-table events (last row Integer.MAX_VALUE),
        // so only edits to actual rows are reported.
        if (m_listener != null && e.getFirstRow() >= 0 && e.getLastRow() < Integer.MAX_VALUE)
          m_listener.changed();
      }
    });
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    add(m_grid, BorderLayout.CENTER);
  }

  /** Shows the properties of pdo. */
  public void initializeFields(ProgramDO pdo)
  {
    m_model = new ProgramAWPropertiesPanelModel(pdo);
    m_grid.setModel(m_model);
  }

  /** Sets the properties of pdo to the named rows not marked for deletion. */
  public void populateDataObject(ProgramDO pdo)
  {
    JTable table = m_grid.getTable();
    // Commits a cell that is still being edited, so its text reaches the model before the rows are
    // read.
    if (table.isEditing())
      table.getCellEditor().stopCellEditing();
    Vector<Property> properties = new Vector<Property>();
    for (int row = 0; row < m_model.getRowCount(); row++)
    {
      String name = ((String)m_model.getData(0, row)).trim();
      // Drops rows with a blank name, including the trailing empty row, and rows marked for
      // deletion.
      if (name.length() > 0 && !((Boolean)m_model.getData(2, row)))
        properties.add(new Property(name, (String)m_model.getData(1, row)));
    }
    pdo.setProperties(properties);
  }

  /** Refuses a value without a name and a name given twice. */
  public boolean validateFields(ProgramDO pdo)
  {
    Set<String> names = new HashSet<String>();
    for (int row = 0; row < m_model.getRowCount(); row++)
    {
      // Upper-cased so that names differing only in case count as duplicates.
      String name = ((String)m_model.getData(0, row)).trim().toUpperCase();
      String key = null;
      // A value without a name is refused even on a row marked for deletion, while a deleted row's
      // name does not count toward duplicates.
      if (name.length() == 0 && ((String)m_model.getData(1, row)).length() > 0)
        key = "PROPERTY_VIEWER.AW.AWPROPERTIES.ERROR.NO_NAME";
      else if (name.length() > 0 && !((Boolean)m_model.getData(2, row)) && !names.add(name))
        key = "PROPERTY_VIEWER.AW.AWPROPERTIES.ERROR.DUPLICATE_NAME";
      if (key != null)
      {
        // Only the first problem is shown, and checking stops there.
        MiscUtils.showError(ResourceUtils.getString(key, name), null);
        return false;
      }
    }
    return true;
  }
}

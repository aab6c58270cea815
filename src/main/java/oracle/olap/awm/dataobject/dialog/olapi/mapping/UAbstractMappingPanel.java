/*
 * Shows a logical object's ports next to the schema's source tables, and keeps the edges drawn on
 * the canvas and the rows of the table view in step with the ports' map data objects, which hold
 * the maps themselves. initialiseFieldsFast empties the ports, edges and canvas tables, lets the
 * subclass fill the top node through getMaps, and then builds the rows. Every edit (a canvas drop,
 * a table cell, Delete All, automap) changes the map data objects and then goes through changed,
 * which rebuilds edges and rows and marks the viewer dirty unless events are disabled. The toggles
 * and buttons all report to actionPerformed by their action command.
 */
package oracle.olap.awm.dataobject.dialog.olapi.mapping;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import oracle.bali.ewt.button.PushButton;
import oracle.olap.awm.businessobject.SchemaBO;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.dialog.PropertyViewerPanel;
import oracle.olap.awm.dataobject.dialog.ValidationError;
import oracle.olap.awm.dataobject.dialog.olapi.UModelPropertyViewer;
import oracle.olap.awm.dataobject.olapi.UModelMapDO;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;

/**
 * The mapping page of a cube or dimension: the schema's source tables, and the logical object's
 * ports shown either on a canvas (drag a column onto a port) or in a table (type the source
 * expression). Subclasses fill the ports in getMaps, add their own buttons to the button bar, and
 * then call jbInit themselves.
 */
public abstract class UAbstractMappingPanel extends PropertyViewerPanel
{
    /**
     * The graphical and table commands are also the CardLayout card names, so switchView shows a
     * card with the same constant that selected it.
     */
    private static final String ACTION_GRAPHICAL = "action_graphical", ACTION_TABLE = "action_table",
                                ACTION_AUTOMAP = "action_automap", ACTION_DELETE_ALL = "action_deleteall";
    /**
     * A root with no data object and an empty label; it is never replaced, and
     * initialiseFieldsFast only empties and refills its ports.
     */
    private final UModelNode m_topNode = UModelNode.createUModelNode(null, "");
    /**
     * Derived, not the source of truth: changed clears this list and rebuilds it from the ports'
     * columns, so an Edge added here directly does not survive the next change.
     */
    private final List<Edge> m_edges = new ArrayList<Edge>();
    private final MappingCanvas m_canvas = new MappingCanvas(this);
    /**
     * The port tree flattened depth first, indexed by the table model; it must be rebuilt through
     * convertToHArrayTwoDModel after the ports change, or table rows point at old ports.
     */
    private final List<MappingCanvas.Row> m_rows = new ArrayList<MappingCanvas.Row>();
    private final MapTableModel m_tableModel = new MapTableModel();
    private final JPanel m_views = new JPanel(new CardLayout());
    private final JList<String> m_sourceList = new JList<String>();
    private final JLabel m_message = new JLabel();
    private final ButtonBar m_buttonBar = new ButtonBar();
    private final JToggleButton m_graphicalButton = toggle("MODELER.MAPPING.GRAPHICAL.VIEW", ACTION_GRAPHICAL);
    private final JToggleButton m_tableButton = toggle("MODELER.MAPPING.TABLE.VIEW", ACTION_TABLE);
    /**
     * Created through the button bar as fields, so both are in the bar before any subclass adds
     * its own buttons, and setToolbarEnabled switches them along with the subclass's buttons.
     */
    private final JButton m_autoMapButton = m_buttonBar.addCustomButton(ResourceUtils.getString("MODELER.MAPPING.AUTOMAP"), ACTION_AUTOMAP);
    private final JButton m_deleteAllButton = m_buttonBar.addCustomButton(ResourceUtils.getString("MODELER.MAPPING.DELETE.ALL"), ACTION_DELETE_ALL);
    private UModelMapDO m_modelDO;
    /**
     * Set for the whole of initialiseFieldsFast, so rebuilding the page from the data object does
     * not count as a user edit.
     */
    private boolean m_eventsDisabled;
    /**
     * Remembers the shown card across data objects, so initialiseFieldsFast only switches to the
     * table when it is not already showing.
     */
    private boolean m_tableView;

    /** A link from a source column (the map's column) to a port. */
    public static class Edge
    {
        public final UModelMapDO m_map;
        public final UModelPort m_port;

        Edge(UModelMapDO map, UModelPort port)
        {
            m_map = map;
            m_port = port;
        }
    }

    /** The panel's row of buttons; its buttons report to the panel's actionPerformed. */
    public class ButtonBar extends JPanel
    {
        ButtonBar()
        {
            // Left aligned, with a 4 pixel gap between buttons and none above or below.
            super(new FlowLayout(FlowLayout.LEFT, 4, 0));
        }

        /**
         * The action command is what actionPerformed dispatches on; the base class acts only on
         * its own four commands.
         */
        public PushButton addCustomButton(String label, String action)
        {
            PushButton button = new PushButton(label);
            button.setActionCommand(action);
            button.addActionListener(UAbstractMappingPanel.this);
            add(button);
            return button;
        }
    }

    protected UAbstractMappingPanel(UModelPropertyViewer viewer)
    {
        super(viewer);
    }

    private JToggleButton toggle(String key, String action)
    {
        JToggleButton button = new JToggleButton(ResourceUtils.stripMnemonic(ResourceUtils.getString(key)));
        button.setActionCommand(action);
        button.addActionListener(this);
        return button;
    }

    public ButtonBar getButtonBar()
    {
        return m_buttonBar;
    }

    /** Lays the page out; the toolbar is set up first. */
    protected void jbInit()
    {
        setLayout(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        // setUpToolBar may be overridden; it runs before the views and the source list are laid
        // out.
        setUpToolBar(toolBar);
        add(toolBar, BorderLayout.NORTH);
        JTable table = new JTable(m_tableModel);
        table.getTableHeader().setReorderingAllowed(false);
        m_views.add(new JScrollPane(m_canvas), ACTION_GRAPHICAL);
        m_views.add(new JScrollPane(table), ACTION_TABLE);
        m_sourceList.setDragEnabled(true);
        // A double click adds the selected table to the canvas, but only while the canvas is
        // enabled, that is, while the object is mappable; it reads m_modelDO, so
        // initialiseFieldsFast must already have run.
        m_sourceList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2 && m_sourceList.getSelectedValue() != null && m_canvas.isEnabled())
                    m_canvas.addTable(m_modelDO.getSchema().getName(), m_sourceList.getSelectedValue());
            }
        });
        JScrollPane sources = new JScrollPane(m_sourceList);
        sources.setBorder(BorderFactory.createTitledBorder(ResourceUtils.getString("MODELER.MAPPING.SOURCE.TABLES")));
        JPanel center = new JPanel(new BorderLayout());
        center.add(m_message, BorderLayout.NORTH);
        center.add(m_views, BorderLayout.CENTER);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sources, center);
        // Gives the source table list about 170 pixels of width.
        split.setDividerLocation(170);
        add(split, BorderLayout.CENTER);
        // Matches the CardLayout, which first shows the first card added, the canvas.
        m_graphicalButton.setSelected(true);
    }

    protected void setUpToolBar(JToolBar toolBar)
    {
        // The group keeps exactly one of the two view toggles selected.
        ButtonGroup group = new ButtonGroup();
        group.add(m_graphicalButton);
        group.add(m_tableButton);
        toolBar.add(m_graphicalButton);
        toolBar.add(m_tableButton);
        toolBar.addSeparator();
        toolBar.add(m_buttonBar);
    }

    public void setToolbarEnabled(boolean enabled)
    {
        // Only the button bar is switched; the view toggles sit outside it, so the views can still
        // be changed when the object is not mappable.
        for (Component c : m_buttonBar.getComponents())
            c.setEnabled(enabled);
    }

    public void setAutoMapButtonEnabled(boolean enabled)
    {
        m_autoMapButton.setEnabled(enabled);
    }

    /** While disabled, changes to the maps do not mark the viewer dirty. */
    public void disableEvents(boolean disable)
    {
        m_eventsDisabled = disable;
    }

    public UModelMapDO getModelDO()
    {
        return m_modelDO;
    }

    public Connection getConnection()
    {
        return m_modelDO.getConnection();
    }

    public UModelNode getLogicalObjectTopNode()
    {
        return m_topNode;
    }

    public MappingCanvas getCanvas()
    {
        return m_canvas;
    }

    List<Edge> getEdges()
    {
        return m_edges;
    }

    /** Shows the maps of the data object; editing is off when it cannot be mapped. */
    public void initialiseFieldsFast(DataObject dataObject)
    {
        // The data object must be a UModelMapDO, otherwise the cast throws.
        m_modelDO = (UModelMapDO)dataObject;
        disableEvents(true);
        // reset runs before init, so the subclass can drop what was read earlier before the data
        // object reads its metadata again.
        reset();
        m_modelDO.init();
        deleteAllEdges();
        // Ports are removed from the front until none are left.
        while (m_topNode.getPortCount() > 0)
            m_topNode.removePort(m_topNode.getPort(0));
        m_canvas.clearTables();
        try
        {
            // If reading the schema's tables fails in any way, the error is logged and the list is
            // left empty, but the page still loads.
            m_sourceList.setListData(SchemaBO.getTablesForSchema(getConnection(), m_modelDO.getSchema().getName()));
        }
        catch (Exception e)
        {
            Logger.logError("UAbstractMappingPanel.initialiseFieldsFast", e);
            m_sourceList.setListData(new Vector<String>());
        }
        // One answer drives the message, the button bar and the canvas; a disabled canvas also
        // blocks the double click and table cell edits.
        boolean mappable = isMappable(m_modelDO);
        m_message.setText(mappable ? "" : getUnmappableErrorMessage(m_modelDO));
        m_message.setVisible(!mappable);
        setToolbarEnabled(mappable);
        m_canvas.setEnabled(mappable);
        getMaps(m_modelDO, m_topNode);
        // Links are put in port order only for column mapped objects.
        if (!isNonColumnMapped(m_modelDO))
            sortLinks();
        // Rows are built only after getMaps has added the ports; the node window is then packed to
        // its new content.
        convertToHArrayTwoDModel();
        m_canvas.getNodeWindow(m_topNode).pack();
        // Objects that are not column mapped are shown as the table view, where their expressions
        // are edited as text.
        if (isNonColumnMapped(m_modelDO) && !m_tableView)
            showTableView();
        disableEvents(false);
    }

    /** An unparsable source text, then the subclass's checks. */
    public ValidationError validateFields(DataObject dataObject)
    {
        // Checks every source text of every leaf row and returns at the first bad one; for
        // example, if port "Sales" holds a text for which getExpression returns null or throws,
        // the error carries {"Sales", that text}. Node rows, null and blank texts are skipped.
        for (MappingCanvas.Row row : m_rows)
            if (!(row.m_port instanceof UModelNode))
                for (Object o : row.m_port.getDataObject().getColumns())
                {
                    String column = ((UModelMapDO)o).getColumn();
                    try
                    {
                        // The throw sends a null expression down the same path as an exception
                        // from getExpression.
                        if (column != null && column.trim().length() > 0 && m_modelDO.getExpression(column) == null)
                            throw new IllegalArgumentException(column);
                    }
                    catch (RuntimeException e)
                    {
                        return new ValidationError("MODELER.MAPPING.INVALID.EXPRESSION", null, this, null,
                                                   new Object[] {row.m_port.getLabel(), column});
                    }
                }
        // The subclass's rules are checked only after every source text has passed.
        String error = verifyMappings();
        return error == null ? null : new ValidationError(null, error, this, null, null);
    }

    /** The maps are edited in place; after an update the page reads them again when the subclass asks. */
    public void populateDataObject(DataObject dataObject)
    {
        // Nothing is copied here, since edits change the maps directly; invokeLater defers the
        // reload until the current event is handled, and it runs only if the subclass asks for it
        // and the viewer has no unsaved edits.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (initialiseFieldsAfterUpdate() && !getViewer().isDirty())
                    getViewer().initialise(getViewer().getDataObject());
            }
        });
    }

    public void actionPerformed(ActionEvent e)
    {
        String action = e.getActionCommand();
        if (ACTION_GRAPHICAL.equals(action))
            showGraphicalView();
        else if (ACTION_TABLE.equals(action))
            showTableView();
        else if (ACTION_AUTOMAP.equals(action))
            autoMap();
        else if (ACTION_DELETE_ALL.equals(action))
        {
            // deleteAllMappings only clears the maps, so changed must follow to rebuild edges and
            // rows and mark the viewer dirty.
            deleteAllMappings(m_modelDO);
            changed();
        }
    }

    protected void showGraphicalView()
    {
        switchView(false);
    }

    protected void showTableView()
    {
        switchView(true);
    }

    private void switchView(boolean table)
    {
        // The rows are rebuilt and the window packed on every switch, so the table shows the
        // current ports.
        m_tableView = table;
        (table ? m_tableButton : m_graphicalButton).setSelected(true);
        convertToHArrayTwoDModel();
        m_canvas.getNodeWindow(m_topNode).pack();
        ((CardLayout)m_views.getLayout()).show(m_views, table ? ACTION_TABLE : ACTION_GRAPHICAL);
    }

    /** Maps the tables on the canvas (or else the selected source table) by name. */
    private void autoMap()
    {
        // With no table on the canvas, the selected source table is added first so automap has
        // something to match against.
        if (m_canvas.getTables().isEmpty() && m_sourceList.getSelectedValue() != null)
            m_canvas.addTable(m_modelDO.getSchema().getName(), m_sourceList.getSelectedValue());
        // Each canvas table comes as an Object[] of schema name, table name and column list,
        // handed to the subclass in that order; changed runs once after all of them.
        for (Object[] table : m_canvas.getTables())
            autoMapToColumns(m_modelDO, (String)table[0], (String)table[1], (ArrayList)table[2]);
        changed();
    }

    public void addEdge(UModelMapDO map, UModelPort port)
    {
        // Null or blank columns make no edge; for others, the table the column belongs to is put
        // on the canvas.
        if (map.getColumn() != null && map.getColumn().trim().length() > 0)
        {
            m_edges.add(new Edge(map, port));
            m_canvas.addTableOf(map.getColumn());
        }
    }

    public void deleteAllEdges()
    {
        m_edges.clear();
    }

    /** Orders the links as their ports are listed. */
    protected void sortLinks()
    {
        // Each edge is ranked by its port's position in the depth-first rows; for rows [node, A,
        // B], an edge of B (index 2) sorts after one of A (index 1). List.sort is stable, so edges
        // of the same port keep their order.
        final List<UModelPort> ports = new ArrayList<UModelPort>();
        for (MappingCanvas.Row row : MappingCanvas.Row.rows(m_topNode, 0, new ArrayList<MappingCanvas.Row>()))
            ports.add(row.m_port);
        m_edges.sort(new Comparator<Edge>()
        {
            public int compare(Edge a, Edge b)
            {
                return ports.indexOf(a.m_port) - ports.indexOf(b.m_port);
            }
        });
    }

    /** Takes the rows of the table view from the ports again. */
    protected void convertToHArrayTwoDModel()
    {
        // The list is cleared first because Row.rows appends to the list it is given.
        m_rows.clear();
        MappingCanvas.Row.rows(m_topNode, 0, m_rows);
        m_tableModel.fireTableDataChanged();
    }

    /** Maps the column to the port, in place of its columns unless it takes several. */
    void mapColumn(UModelPort port, String column)
    {
        // Unless both the panel and the map allow several maps, the old columns are dropped first;
        // a port mapped to T.A that receives T.B ends up with T.B alone.
        if (!isMultiTableMapAllowed() || !port.getDataObject().isMultiMapSupported())
            port.getDataObject().clearColumns();
        port.getDataObject().setColumn(column);
        changed();
    }

    void removeEdge(Edge edge)
    {
        // The column is removed from the port's map by its text.
        edge.m_port.getDataObject().removeColumn(edge.m_map.getColumn());
        changed();
    }

    void unmapPort(UModelPort port)
    {
        port.getDataObject().clearColumns();
        changed();
    }

    /** Draws the links again from the ports' maps and marks the viewer dirty. */
    private void changed()
    {
        // Edges come only from leaf rows, since node rows have no map of their own; the window is
        // packed because the links may have changed.
        m_edges.clear();
        for (MappingCanvas.Row row : MappingCanvas.Row.rows(m_topNode, 0, new ArrayList<MappingCanvas.Row>()))
            if (!(row.m_port instanceof UModelNode))
                for (Object o : row.m_port.getDataObject().getColumns())
                    addEdge((UModelMapDO)o, row.m_port);
        convertToHArrayTwoDModel();
        m_canvas.getNodeWindow(m_topNode).pack();
        if (!m_eventsDisabled)
            setDirty();
    }

    /** Clears the map of every port. */
    public void deleteAllMappings(UModelMapDO mapping)
    {
        // Walks m_rows, so it clears only the ports already in the rows; callers run changed
        // afterwards.
        for (MappingCanvas.Row row : m_rows)
            if (!(row.m_port instanceof UModelNode))
                row.m_port.getDataObject().clearColumns();
    }

    /** Mapping several tables to one object is off unless the subclass allows it. */
    public boolean isMultiTableMapAllowed()
    {
        return false;
    }

    /** Whether an object may take several maps and expressions. */
    public boolean allowAllMappings()
    {
        return isMultiTableMapAllowed();
    }

    public boolean initialiseFieldsAfterUpdate()
    {
        // With the default false, populateDataObject never reloads the page.
        return false;
    }

    /** Drops what the data object read from the metadata before the maps are shown again. */
    public void reset()
    {
    }

    public abstract void getMaps(UModelMapDO modelDO, UModelNode rootNode);

    public abstract boolean autoMapToColumns(UModelMapDO modelDO, String schemaName, String tableName, ArrayList columns);

    public abstract boolean isMappable(UModelMapDO modelDO);

    public abstract boolean isNonColumnMapped(UModelMapDO modelDO);

    public abstract String getUnmappableErrorMessage(UModelMapDO modelDO);

    /** A message when the maps break a rule of the subclass, else null. */
    public abstract String verifyMappings();

    /** The table view: each port, and the source columns or expressions of a leaf, separated by ';'. */
    private class MapTableModel extends AbstractTableModel
    {
        public int getRowCount()
        {
            return m_rows.size();
        }

        public int getColumnCount()
        {
            return 2;
        }

        public String getColumnName(int column)
        {
            return ResourceUtils.getString(column == 0 ? "MODELER.MAPPING.TABLE.ITEM" : "MODELER.MAPPING.TABLE.SOURCE");
        }

        public Object getValueAt(int row, int column)
        {
            MappingCanvas.Row r = m_rows.get(row);
            // Four spaces of indent for each level of depth show the tree in the flat table.
            if (column == 0)
                return "    ".repeat(r.m_depth) + r.m_port.getLabel();
            StringBuilder b = new StringBuilder();
            // Node rows show an empty source; leaf rows join their non-null texts, so columns T.A
            // and T.B show as "T.A; T.B".
            if (!(r.m_port instanceof UModelNode))
                for (Object o : r.m_port.getDataObject().getColumns())
                    if (((UModelMapDO)o).getColumn() != null)
                        b.append(b.length() > 0 ? "; " : "").append(((UModelMapDO)o).getColumn());
            return b.toString();
        }

        public boolean isCellEditable(int row, int column)
        {
            // Only the source cell of a leaf row is editable, and only while the object is
            // mappable.
            return column == 1 && !(m_rows.get(row).m_port instanceof UModelNode) && m_canvas.isEnabled();
        }

        public void setValueAt(Object value, int row, int column)
        {
            // The cell text replaces all of the port's columns: "T.A; ;T.B" becomes T.A and T.B
            // with the blank piece dropped, and an empty cell leaves the port unmapped.
            UModelMapDO map = m_rows.get(row).m_port.getDataObject();
            map.clearColumns();
            for (String text : value.toString().split(";"))
                if (text.trim().length() > 0)
                    map.setColumn(text.trim());
            changed();
        }
    }
}

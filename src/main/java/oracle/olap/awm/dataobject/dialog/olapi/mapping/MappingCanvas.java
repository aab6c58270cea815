/*
 * Draws source tables and the logical object as boxes and keeps their layout and size in step.
 * Mouse, key and drag-and-drop input becomes calls on the owning UAbstractMappingPanel, which
 * holds the edges and does the mapping. Source tables live in m_tables and are stacked down the
 * left, and pack rebuilds the single logical box from the logical object's port tree. Edges are
 * not stored here: each paint and hit test asks the panel for them and finds each line by parsing
 * the edge's column text against the table boxes.
 */
package oracle.olap.awm.dataobject.dialog.olapi.mapping;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;

import oracle.olap.awm.businessobject.SchemaBO;
import oracle.olap.awm.dataobject.olapi.UModelMapDO;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.ResourceUtils;

/**
 * The graphical view of a mapping: source table windows on the left, the logical object's window
 * on the right, and a line from each mapped source column to its port. A column dragged onto a
 * leaf port maps it; a selected line is removed with Delete or its popup menu. Tables dropped from
 * the source list are added.
 */
public class MappingCanvas extends JPanel
{
    /**
     * Pixel sizes: row height, title bar height, outer margin, and indent per tree level.
     */
    private static final int ROW = 18, TITLE = 20, MARGIN = 10, INDENT = 14;
    private final UAbstractMappingPanel m_panel;
    /**
     * Has no column list, which is how every NodeWindow method tells the logical box from a table
     * box.
     */
    private final NodeWindow m_logical = new NodeWindow(null, null, null);
    private final List<NodeWindow> m_tables = new ArrayList<NodeWindow>();
    /**
     * The table and row a drag started from. m_dragPoint stays null until the mouse actually
     * moves, so a plain click never maps a column.
     */
    private NodeWindow m_dragTable;
    private int m_dragRow;
    private Point m_dragPoint;
    /**
     * The edge drawn in red; a click on a line sets it and clearTables clears it.
     */
    private UAbstractMappingPanel.Edge m_selected;

    /** One row of the logical window: a port and its depth in the tree. */
    public static class Row
    {
        public final UModelPort m_port;
        public final int m_depth;

        Row(UModelPort port, int depth)
        {
            m_port = port;
            m_depth = depth;
        }

        /** The ports below the node, depth first. */
        public static List<Row> rows(UModelNode node, int depth, List<Row> out)
        {
            // Each port is listed before its children, which come one level deeper: ports A (a
            // node holding B) and C give A at 0, B at 1, C at 0.
            for (int i = 0; i < node.getPortCount(); i++)
            {
                out.add(new Row(node.getPort(i), depth));
                if (node.getPort(i) instanceof UModelNode)
                    rows((UModelNode)node.getPort(i), depth + 1, out);
            }
            return out;
        }
    }

    /** A box on the canvas: the logical object's ports, or the columns of a source table. */
    public class NodeWindow
    {
        final String m_owner, m_table;
        final List<String> m_columns;
        List<Row> m_rows = new ArrayList<Row>();
        final Rectangle m_bounds = new Rectangle();

        NodeWindow(String owner, String table, List<String> columns)
        {
            m_owner = owner;
            m_table = table;
            m_columns = columns;
        }

        int size()
        {
            // A table box counts its columns; the logical box counts its port rows.
            return m_columns != null ? m_columns.size() : m_rows.size();
        }

        String text(int i)
        {
            return m_columns != null ? m_columns.get(i) : m_rows.get(i).m_port.getLabel();
        }

        String title()
        {
            return m_columns != null ? m_owner + "." + m_table : m_panel.getModelDO().getName();
        }

        int rowY(int i)
        {
            // Vertical centre of row i: with bounds.y 10, row 2 is at 10 + 20 + 36 + 9 = 75.
            return m_bounds.y + TITLE + i * ROW + ROW / 2;
        }

        /** The row at the point, or -1. */
        int rowAt(Point p)
        {
            // Below the title, the row is (y - top - TITLE) / ROW; top 10 and y 70 give (70 - 10 -
            // 20) / 18 = 2. The 4 spare pixels at the bottom can yield an index equal to size(),
            // so callers check the index against size().
            return m_bounds.contains(p) && p.y >= m_bounds.y + TITLE ? (p.y - m_bounds.y - TITLE) / ROW : -1;
        }

        /** Takes the rows again and fits the box to them. */
        public void pack()
        {
            // Only the logical box rereads its rows, from the current port tree.
            if (m_columns == null)
                m_rows = Row.rows(m_panel.getLogicalObjectTopNode(), 0, new ArrayList<Row>());
            FontMetrics fm = getFontMetrics(getFont());
            // The width fits the widest of the title and the rows, each padded by two margins;
            // rows add 20 for the icon plus their indent. The height for 3 rows is 20 + 54 + 4 =
            // 78.
            int width = fm.stringWidth(String.valueOf(title())) + 2 * MARGIN;
            for (int i = 0; i < size(); i++)
                width = Math.max(width, fm.stringWidth(text(i)) + 2 * MARGIN + 20
                                        + (m_columns == null ? m_rows.get(i).m_depth * INDENT : 0));
            m_bounds.setSize(width, TITLE + size() * ROW + 4);
            // Every pack lays out all boxes again, since a table's width moves the logical box.
            layoutWindows();
        }
    }

    MappingCanvas(UAbstractMappingPanel panel)
    {
        m_panel = panel;
        setBackground(Color.WHITE);
        setFocusable(true);
        MouseAdapter mouse = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                requestFocusInWindow();
                // A popup trigger is handled by popup and starts no drag or selection; a disabled
                // canvas ignores presses.
                if (!popup(e) && isEnabled())
                {
                    m_dragTable = null;
                    // If table boxes overlap, the last matching table wins.
                    for (NodeWindow t : m_tables)
                        if (t.rowAt(e.getPoint()) >= 0 && t.rowAt(e.getPoint()) < t.size())
                        {
                            m_dragTable = t;
                            m_dragRow = t.rowAt(e.getPoint());
                        }
                    // A line is selected only when the press was not on a table row.
                    m_selected = m_dragTable == null ? edgeAt(e.getPoint()) : null;
                    repaint();
                }
            }

            public void mouseDragged(MouseEvent e)
            {
                if (m_dragTable != null)
                {
                    m_dragPoint = e.getPoint();
                    repaint();
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                // Maps only after a real drag that ends on a leaf port; the column is passed as
                // owner.table.column.
                if (!popup(e) && m_dragPoint != null && leafAt(e.getPoint()) != null)
                    m_panel.mapColumn(leafAt(e.getPoint()),
                                      m_dragTable.m_owner + "." + m_dragTable.m_table + "." + m_dragTable.text(m_dragRow));
                // The drag state is cleared on every release, whether or not a column was mapped.
                m_dragTable = null;
                m_dragPoint = null;
                repaint();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_DELETE && m_selected != null && isEnabled())
                    m_panel.removeEdge(m_selected);
            }
        });
        setTransferHandler(new TransferHandler()
        {
            public boolean canImport(TransferSupport support)
            {
                // Any string drop is accepted while the canvas is enabled; the text is taken as a
                // table name in the model's schema.
                return isEnabled() && support.isDataFlavorSupported(DataFlavor.stringFlavor);
            }

            public boolean importData(TransferSupport support)
            {
                try
                {
                    addTable(m_panel.getModelDO().getSchema().getName(),
                             (String)support.getTransferable().getTransferData(DataFlavor.stringFlavor));
                    return true;
                }
                catch (Exception e)
                {
                    // Any failure, whether reading the transfer or adding the table, refuses the
                    // drop.
                    return false;
                }
            }
        });
    }

    /** The window of the logical object's top node, or null for another node. */
    public NodeWindow getNodeWindow(UModelNode node)
    {
        // Only the top node has a box; any other node gets null.
        return node == m_panel.getLogicalObjectTopNode() ? m_logical : null;
    }

    /** Shows the source table, reading its columns when it is new to the canvas. */
    void addTable(String owner, String table)
    {
        // A table already shown, compared ignoring case, is not added twice.
        for (NodeWindow t : m_tables)
            if (t.m_owner.equalsIgnoreCase(owner) && t.m_table.equalsIgnoreCase(table))
                return;
        List<String> columns = new ArrayList<String>();
        try
        {
            // If the columns can't be read, the error is logged and the box is still added, with
            // no rows.
            columns.addAll(SchemaBO.getColumnsForTable(m_panel.getConnection(), owner, table));
        }
        catch (Exception e)
        {
            Logger.logError("MappingCanvas.addTable", e);
        }
        // Only the owner is upper-cased; the table name is kept as given.
        NodeWindow t = new NodeWindow(owner.toUpperCase(), table, columns);
        m_tables.add(t);
        t.pack();
    }

    /** Shows the table of a plain [SCHEMA.]TABLE.COLUMN text. */
    void addTableOf(String column)
    {
        String[] parts = parse(column);
        if (parts != null)
            addTable(parts[0], parts[1]);
    }

    void clearTables()
    {
        m_tables.clear();
        m_selected = null;
    }

    /** Source tables on the canvas as {owner, table, columns}. */
    List<Object[]> getTables()
    {
        List<Object[]> list = new ArrayList<Object[]>();
        for (NodeWindow t : m_tables)
            list.add(new Object[] {t.m_owner, t.m_table, new ArrayList<String>(t.m_columns)});
        return list;
    }

    /** Owner, table and column of a plain column reference (quotes dropped), or null. */
    private String[] parse(String column)
    {
        // Accepts two or three dot-separated names of letters, digits, _, $ or #, each optionally
        // in double quotes, such as "SH".SALES.AMOUNT; anything else, such as an expression, gives
        // null.
        if (column == null || !column.trim().matches("(\"?[\\w$#]+\"?\\.){1,2}\"?[\\w$#]+\"?"))
            return null;
        String text = column.trim().replace("\"", "");
        String owner = UModelMapDO.extractSchemaName(text);
        // When no schema name is extracted, the model's own schema is used as the owner.
        return new String[] {owner.length() > 0 ? owner : m_panel.getModelDO().getSchema().getName(),
                             UModelMapDO.extractTableName(text), UModelMapDO.extractColumnName(text)};
    }

    private void layoutWindows()
    {
        // Tables are stacked down the left, each 2 × MARGIN below the one before.
        int y = MARGIN, width = 0;
        for (NodeWindow t : m_tables)
        {
            t.m_bounds.setLocation(MARGIN, y);
            y += t.m_bounds.height + 2 * MARGIN;
            width = Math.max(width, t.m_bounds.width);
        }
        // The logical box sits 160 pixels right of the widest table, or at the margin when there
        // are no tables or none has width.
        m_logical.m_bounds.setLocation(MARGIN + (width > 0 ? width + 160 : 0), MARGIN);
        // The preferred size covers the logical box and the taller of the table stack and the
        // logical box, so a scroll pane can show everything.
        setPreferredSize(new Dimension(m_logical.m_bounds.x + m_logical.m_bounds.width + MARGIN,
                                       Math.max(y, m_logical.m_bounds.y + m_logical.m_bounds.height + MARGIN)));
        revalidate();
        repaint();
    }

    /** The line of an edge, or null when its column or port is not on the canvas. */
    private Line2D line(UAbstractMappingPanel.Edge edge)
    {
        // The port's row is found by identity among the logical box's rows.
        String[] parts = parse(edge.m_map.getColumn());
        int port = -1;
        for (int i = 0; i < m_logical.m_rows.size(); i++)
            if (m_logical.m_rows.get(i).m_port == edge.m_port)
                port = i;
        for (NodeWindow t : m_tables)
            if (parts != null && port >= 0 && t.m_owner.equalsIgnoreCase(parts[0]) && t.m_table.equalsIgnoreCase(parts[1]))
                for (int i = 0; i < t.m_columns.size(); i++)
                    if (t.m_columns.get(i).equalsIgnoreCase(parts[2]))
                        return new Line2D.Double(t.m_bounds.getMaxX(), t.rowY(i), m_logical.m_bounds.x, m_logical.rowY(port));
        return null;
    }

    private UAbstractMappingPanel.Edge edgeAt(Point p)
    {
        for (UAbstractMappingPanel.Edge edge : m_panel.getEdges())
            if (line(edge) != null && line(edge).ptSegDist(p) < 4)
                return edge;
        return null;
    }

    private UModelPort leafAt(Point p)
    {
        int i = m_logical.rowAt(p);
        // Only leaf ports are drop and unmap targets; a node row gives null.
        return i >= 0 && i < m_logical.m_rows.size() && !(m_logical.m_rows.get(i).m_port instanceof UModelNode)
            ? m_logical.m_rows.get(i).m_port : null;
    }

    /** Shows the menu of a port, line or table at a popup click. */
    private boolean popup(MouseEvent e)
    {
        if (!e.isPopupTrigger() || !isEnabled())
            return false;
        // Targets are found before the menu is built; a table under the point takes precedence
        // over a port, and a port over a line.
        final UModelPort port = leafAt(e.getPoint());
        final UAbstractMappingPanel.Edge edge = edgeAt(e.getPoint());
        NodeWindow table = null;
        for (NodeWindow t : m_tables)
            if (t.m_bounds.contains(e.getPoint()))
                table = t;
        final NodeWindow remove = table;
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem(ResourceUtils.stripMnemonic(ResourceUtils.getString(
            table != null ? "MODELER.MAPPING.REMOVE.TABLE" : "MODELER.MAPPING.REMOVE.MAP")));
        item.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent a)
            {
                if (remove != null)
                {
                    m_tables.remove(remove);
                    layoutWindows();
                }
                else if (port != null)
                    m_panel.unmapPort(port);
                else
                    m_panel.removeEdge(edge);
            }
        });
        // A port counts only when its data object has columns; with nothing under the point, the
        // item is shown disabled.
        item.setEnabled(table != null || edge != null || port != null && port.getDataObject().getColumns().size() > 0);
        menu.add(item);
        menu.show(this, e.getX(), e.getY());
        // Returning true tells the mouse handlers the event was a popup.
        return true;
    }

    protected void paintComponent(Graphics g0)
    {
        super.paintComponent(g0);
        Graphics2D g = (Graphics2D)g0;
        // The logical box is drawn last among the boxes; lines and then the drag line follow, so
        // they are drawn over the boxes.
        List<NodeWindow> windows = new ArrayList<NodeWindow>(m_tables);
        windows.add(m_logical);
        FontMetrics fm = g.getFontMetrics();
        for (NodeWindow w : windows)
        {
            Rectangle b = w.m_bounds;
            g.setColor(new Color(225, 230, 240));
            g.fillRect(b.x, b.y, b.width, TITLE);
            g.setColor(Color.BLACK);
            g.drawRect(b.x, b.y, b.width, b.height);
            g.drawString(String.valueOf(w.title()), b.x + 4, b.y + TITLE - 6);
            for (int i = 0; i < w.size(); i++)
            {
                // Port rows are indented by their depth; table columns are not.
                int x = b.x + 4 + (w.m_columns == null ? w.m_rows.get(i).m_depth * INDENT : 0);
                Icon icon = w.m_columns == null ? w.m_rows.get(i).m_port.getIcon() : null;
                if (icon != null)
                    icon.paintIcon(this, g, x, w.rowY(i) - icon.getIconHeight() / 2);
                // Node rows, which group other ports, are drawn in dark grey.
                boolean group = w.m_columns == null && w.m_rows.get(i).m_port instanceof UModelNode;
                g.setColor(group ? Color.DARK_GRAY : Color.BLACK);
                g.drawString(w.text(i), x + (icon != null ? icon.getIconWidth() + 2 : 0), w.rowY(i) + fm.getAscent() / 2 - 1);
            }
        }
        for (UAbstractMappingPanel.Edge edge : m_panel.getEdges())
        {
            Line2D line = line(edge);
            if (line != null)
            {
                // The selected edge is drawn red and two pixels wide.
                g.setColor(edge == m_selected ? Color.RED : Color.BLUE);
                g.setStroke(new BasicStroke(edge == m_selected ? 2 : 1));
                g.draw(line);
            }
        }
        if (m_dragPoint != null)
        {
            g.setColor(Color.GRAY);
            g.drawLine((int)m_dragTable.m_bounds.getMaxX(), m_dragTable.rowY(m_dragRow), m_dragPoint.x, m_dragPoint.y);
        }
    }
}

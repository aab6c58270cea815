/*
 * Drives the cube and dimension mapping pages on the Swing event thread the way a user would. Each
 * test opens a freshly loaded sample workspace, builds the page from a map data object, and edits
 * ports found by their label paths. It then applies the page and builds a new page from a newly
 * read map to check what was stored. The helpers share two fields: m_ws, set by open, and m_panel,
 * set by page. So page must run before port, remap or apply. Where a build is checked, its SQL is
 * read back from the build log by build id.
 */
package oracle.olap.awm.dataobject.dialog.olapi.mapping;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import oracle.olap.awm.SampleWorkspace;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.dataobject.olapi.UCubeMapDO;
import oracle.olap.awm.dataobject.olapi.UDimensionMapDO;
import oracle.olap.awm.dataobject.olapi.UHierarchyLevelMapDO;
import oracle.olap.awm.dataobject.olapi.ULevelMapDO;
import oracle.olap.awm.dataobject.olapi.UMeasureDO;
import oracle.olap.awm.dataobject.olapi.UModelMapDO;
import oracle.olap.awm.navigator.node.olapi.UMappingNode;
import oracle.olapi.metadata.mapping.CubeMap;
import oracle.olapi.metadata.mdm.MdmBaseMeasure;
import oracle.olapi.metadata.mdm.MdmCube;
import oracle.olapi.syntax.Query;

/** The cube and dimension mapping jobs through their mapping pages, on the stand-in's sample workspace. */
class MappingTest
{
    /**
     * Set by open, which every test calls first. cubeMap, dimMap, apply and sqlLog all read the
     * workspace held here, so opening a second workspace mid-test redirects them.
     */
    private WorkspaceDO m_ws;
    /**
     * Holds the panel from the latest page call. port, remap and apply always act on the most
     * recently built page, not on the map passed to them.
     */
    private UAbstractMappingPanel m_panel;

    /** A new database for each test: the sample workspace as it is first loaded. */
    private WorkspaceDO open(String sid) throws Exception
    {
        return m_ws = SampleWorkspace.open(sid);
    }

    /**
     * Runs the body on the event thread and blocks until it ends. Anything the body throws,
     * including assertion failures, is caught there and rethrown here as an AssertionError, so
     * JUnit reports it on the test thread.
     */
    private static void edt(Executable body) throws Exception
    {
        // A one-element array lets the lambda hand the throwable back, since a lambda cannot
        // assign a local.
        Throwable[] error = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try { body.execute(); } catch (Throwable t) { error[0] = t; }
        });
        if (error[0] != null)
            throw new AssertionError(error[0]);
    }

    /**
     * Wraps the first cube in a new map object on every call. Calling it after apply therefore
     * reads the stored metadata rather than the edited instance.
     */
    private UCubeMapDO cubeMap()
    {
        return new UCubeMapDO(m_ws.getCubeDOs().get(0));
    }

    /**
     * The tests pass 0 for the dimension they call time and 1 for the one they call product.
     */
    private UDimensionMapDO dimMap(int index)
    {
        return new UDimensionMapDO(m_ws.getDimensionDOs().get(index));
    }

    /** The mapping page of the Mappings node, filled from the map. */
    private UAbstractMappingPanel page(UModelMapDO map)
    {
        // Assumes the first panel of the edit-mode viewer is the mapping page; the cast fails
        // otherwise.
        PropertyViewer viewer = new UMappingNode(map).createPropertyViewer(PropertyViewer.MODE_EDIT);
        viewer.initialise(map);
        return m_panel = (UAbstractMappingPanel)viewer.getPanels().get(0);
    }

    /** The port at the path of labels, e.g. "Measures", "COST". */
    private UModelPort port(String... path)
    {
        // Walks down from the top node, taking at each level the first child whose label matches.
        // For ("Measures", "COST"), it goes from the top node to its Measures child, then to that
        // child's COST child. If a label matches nothing, the port stays at its parent, and the
        // check below fails by naming the label that was sought.
        UModelPort port = m_panel.getLogicalObjectTopNode();
        for (String label : path)
            for (int i = 0; i < ((UModelNode)port).getPortCount(); i++)
                if (((UModelNode)port).getPort(i).getLabel().equals(label))
                {
                    port = ((UModelNode)port).getPort(i);
                    break;
                }
        assertEquals(path[path.length - 1], port.getLabel());
        return port;
    }

    /** Maps the port to the column alone, as deleting its lines and drawing one does. */
    private void remap(UModelPort port, String column)
    {
        // Iterates over a copy because removeEdge changes the panel's edge list during the loop.
        // Edges are compared to the port by identity.
        for (UAbstractMappingPanel.Edge e : new ArrayList<UAbstractMappingPanel.Edge>(m_panel.getEdges()))
            if (e.m_port == port)
                m_panel.removeEdge(e);
        m_panel.mapColumn(port, column);
    }

    private static String column(UModelPort port)
    {
        // Reads the first column of the port's data object, or null when it has none. Tests use
        // null to check that a port is unmapped.
        return port.getDataObject().getColumns().isEmpty() ? null : ((UModelMapDO)port.getDataObject().getColumns().iterator().next()).getColumn();
    }

    /** Applies the page as the viewer does, then reads what was committed, as a restart does. */
    private void apply(UModelMapDO map) throws Exception
    {
        // A non-null validation result is an error message. It fails the test here, before
        // anything is written.
        assertNull(m_panel.validateFields(map));
        m_panel.populateDataObject(map);
        map.update();
        // Discards the session's unsaved state, so the next cubeMap or dimMap reads only what
        // update stored.
        m_ws.getDatabaseDO().rollbackOLAPI();
    }

    /**
     * Joins the output of every row with status SQL for this build, one row per line. The int id
     * is placed straight into the query text.
     */
    private String sqlLog(int buildId) throws Exception
    {
        StringBuilder b = new StringBuilder();
        try (ResultSet rs = m_ws.getConnection().createStatement().executeQuery(
                 "select output from cube_build_log where status = 'SQL' and build_id = " + buildId))
        {
            while (rs.next())
                b.append(rs.getString(1)).append('\n');
        }
        return b.toString();
    }

    @Test
    void cubeMappingRemapWhereAndShowSql() throws Exception
    {
        open("CUBEMAP");
        edt(() -> {
            UCubeMapDO map = cubeMap();
            page(map);
            // The sample cube's page starts with five lines drawn.
            assertEquals(5, m_panel.getEdges().size());
            remap(port("Measures", "COST"), "OLAPDEMO.SALES_FACT.QUANTITY");
            // The condition is typed without the schema. The check after apply expects it stored
            // with the OLAPDEMO prefix.
            m_panel.mapColumn(port("Where Condition"), "SALES_FACT.QUANTITY > 20");
            apply(map);
            page(cubeMap());
            assertEquals("OLAPDEMO.SALES_FACT.QUANTITY", column(port("Measures", "COST")));
            assertEquals("OLAPDEMO.SALES_FACT.QUANTITY > 20", column(port("Where Condition")));
            // The build id comes from the stored cube map's SQL. Its logged SQL must sum the
            // remapped column and still carry the WHERE condition.
            String sql = sqlLog(cubeMap().getSQL().getBuildID());
            assertTrue(sql.contains("SUM(OLAPDEMO.SALES_FACT.QUANTITY)") && sql.contains("QUANTITY > 20"), sql);
            // An expression over columns keeps the WHERE: its first column names the table.
            UCubeMapDO expressionMap = cubeMap();
            page(expressionMap);
            remap(port("Measures", "COST"), "OLAPDEMO.SALES_FACT.SALES - OLAPDEMO.SALES_FACT.COST");
            apply(expressionMap);
            sql = sqlLog(cubeMap().getSQL().getBuildID());
            assertTrue(sql.contains("SUM(OLAPDEMO.SALES_FACT.SALES - OLAPDEMO.SALES_FACT.COST)") && sql.contains("QUANTITY > 20"), sql);
        });
    }

    @Test
    void autoMapTakesSameNamedColumnOnce() throws Exception
    {
        open("AUTOMAP");
        // Runs on the test thread before the page exists, so the table already has UNITS when the
        // page loads.
        m_ws.getConnection().createStatement().execute("alter table sales_fact add units number");
        for (String name : new String[] {"UNITS", "UNIT"})
        {
            // Adds two measures whose names differ only by a trailing S.
            UMeasureDO m = new UMeasureDO(m_ws, m_ws.getCubeDOs().get(0), null);
            m.setName(name);
            m.create();
        }
        edt(() -> {
            page(cubeMap());
            // Auto-map must give the UNITS column to the UNITS measure only and leave UNIT
            // unmapped.
            m_panel.actionPerformed(new ActionEvent(m_panel, 0, "action_automap"));
            assertEquals("OLAPDEMO.SALES_FACT.UNITS", column(port("Measures", "UNITS")));
            assertNull(column(port("Measures", "UNIT")));
        });
    }

    @Test
    void summaryLevelJoinAndConsistentMapping() throws Exception
    {
        open("CUBERULES");
        edt(() -> {
            UCubeMapDO map = cubeMap();
            page(map);
            // Mapping QUARTER instead of MONTH to the fact column makes QUARTER the level the cube
            // aggregates from once applied.
            m_panel.unmapPort(port("Dimensions", "TIME", "MONTH"));
            m_panel.mapColumn(port("Dimensions", "TIME", "QUARTER"), "OLAPDEMO.SALES_FACT.MONTH_ID");
            apply(map);
            map = cubeMap();
            UDimensionMapDO time = map.getDimensionDOs().get(0);
            assertEquals("QUARTER", map.getAggFromLevel(time).getName());

            page(map);
            m_panel.unmapPort(port("Dimensions", "TIME", "QUARTER"));
            // MONTH is mapped to a TIMES column while the stored map still loads at QUARTER.
            // Validation then refuses with a message naming TIME.
            m_panel.mapColumn(port("Dimensions", "TIME", "MONTH"), "OLAPDEMO.TIMES.MONTH_ID");
            assertTrue(m_panel.validateFields(map).getMessage().contains("TIME"));

            page(map = cubeMap());
            // Maps QUANTITY to a column of TIMES rather than SALES_FACT. After apply, the cube
            // reads as union mapped, and the consistency report names QUANTITY.
            m_panel.mapColumn(port("Measures", "QUANTITY"), "OLAPDEMO.TIMES.MONTH_TIME_SPAN");
            apply(map);
            assertTrue(cubeMap().isUnionMapped());
            assertTrue(cubeMap().isCubeMappedConsistent().contains("QUANTITY"));
        });
    }

    @Test
    void unmappedDimensionIsReported() throws Exception
    {
        open("CUBEVALID");
        edt(() -> {
            UCubeMapDO map = cubeMap();
            page(map);
            m_panel.unmapPort(port("Dimensions", "PRODUCT", "ITEM"));
            assertEquals("Every dimension of the cube must be mapped.", m_panel.validateFields(map).getMessage());
        });
    }

    @Test
    void deleteAllInTheGraphicalViewClearsTheJoins() throws Exception
    {
        open("CUBEDELETE");
        edt(() -> {
            page(cubeMap());
            // Each action is sent as an ActionEvent with its command string, as the page's buttons
            // would send it. The join is entered in the table view, cleared by delete all in the
            // graphical view, and read back in the table view. This checks that delete all also
            // removes joins typed in the table view.
            m_panel.actionPerformed(new ActionEvent(m_panel, 0, "action_table"));
            m_panel.mapColumn(port("Dimensions", "TIME", "Join Condition"), "OLAPDEMO.SALES_FACT.MONTH_ID = OLAPDEMO.TIMES.MONTH_ID");
            m_panel.actionPerformed(new ActionEvent(m_panel, 0, "action_graphical"));
            m_panel.actionPerformed(new ActionEvent(m_panel, 0, "action_deleteall"));
            m_panel.actionPerformed(new ActionEvent(m_panel, 0, "action_table"));
            assertNull(column(port("Dimensions", "TIME", "Join Condition")));
        });
    }

    /** A cube not mapped yet takes a constant measure; a measure map without an expression gives way. */
    @Test
    void applyTakesMapsWithoutQueryOrExpression() throws Exception
    {
        open("CUBENOQUERY");
        // The cube maps are removed before the page is built, so the page starts from a cube with
        // no map.
        MdmCube cube = m_ws.getCubeDOs().get(0).getCube();
        for (CubeMap m : cube.getCubeMaps())
            cube.removeCubeMap(m);
        edt(() -> {
            UCubeMapDO map = cubeMap();
            page(map);
            // A constant, not a column, is taken as the measure's mapping and read back unchanged.
            m_panel.mapColumn(port("Measures", "SALES"), "1");
            m_panel.mapColumn(port("Dimensions", "TIME", "MONTH"), "OLAPDEMO.SALES_FACT.MONTH_ID");
            m_panel.mapColumn(port("Dimensions", "PRODUCT", "ITEM"), "OLAPDEMO.SALES_FACT.ITEM_ID");
            apply(map);
            page(cubeMap());
            assertEquals("1", column(port("Measures", "SALES")));
            assertEquals("OLAPDEMO.SALES_FACT.MONTH_ID", column(port("Dimensions", "TIME", "MONTH")));
        });
        // Replaces m_ws with a second workspace for the remaining case.
        open("CUBENOEXPR");
        MdmCube sales = m_ws.getCubeDOs().get(0).getCube();
        // Adds a second cube map over TIMES whose measure map, for the third measure, has no
        // expression set.
        CubeMap times = sales.createCubeMap();
        times.setQuery(new Query("OLAPDEMO", "TIMES"));
        times.findOrCreateMeasureMap((MdmBaseMeasure)sales.getMeasures().get(2));
        edt(() -> {
            UCubeMapDO map = cubeMap();
            page(map);
            // After apply, COST keeps its column and only one cube map remains, so the map without
            // an expression is not kept.
            m_panel.mapColumn(port("Measures", "QUANTITY"), "OLAPDEMO.SALES_FACT.SALES");
            apply(map);
            page(cubeMap());
            assertEquals("OLAPDEMO.SALES_FACT.COST", column(port("Measures", "COST")));
            assertEquals(1, cubeMap().getCube().getCubeMaps().size());
        });
    }

    @Test
    void snowflakeMapWithParentKeysAndShowSql() throws Exception
    {
        open("SNOWFLAKE");
        edt(() -> {
            UDimensionMapDO product = dimMap(1);
            page(product);
            // The first combo box on the page, set to its second entry, is stored as map type 2.
            // Reopening the page shows that entry again.
            combo(m_panel).setSelectedIndex(1);
            m_panel.mapColumn(port("Hierarchies", "STANDARD", "FAMILY", "Member"), "OLAPDEMO.PRODUCT_FAMILIES.FAMILY_ID");
            m_panel.mapColumn(port("Hierarchies", "STANDARD", "FAMILY", "Parent"), "OLAPDEMO.PRODUCT_FAMILIES.CLASS_ID");
            m_panel.mapColumn(port("Hierarchies", "STANDARD", "ITEM", "Parent"), "OLAPDEMO.PRODUCTS.FAMILY_ID");
            apply(product);
            product = dimMap(1);
            assertEquals(2, product.getMapType());
            page(product);
            assertEquals(1, combo(m_panel).getSelectedIndex());
            assertEquals("OLAPDEMO.PRODUCT_FAMILIES.CLASS_ID", column(port("Hierarchies", "STANDARD", "FAMILY", "Parent")));
            // The build's logged SQL must read from the family table the parents were mapped to.
            assertTrue(sqlLog(product.getSQL().getBuildID()).contains("FROM OLAPDEMO.PRODUCT_FAMILIES"));
        });
    }

    @Test
    void starMapTakesParentsFromTheLevelAbove() throws Exception
    {
        open("STAR");
        edt(() -> {
            UDimensionMapDO time = dimMap(0);
            page(time);
            // Applies the page with no edits. In the stored result, the second level of the first
            // hierarchy takes its parent from YEAR_ID, and the map type is 1.
            apply(time);
            UHierarchyLevelMapDO quarter = dimMap(0).getHierarchyDOs().get(0).getHierarchyLevelDOs().get(1);
            assertEquals("OLAPDEMO.TIMES.YEAR_ID", quarter.getDimensionParentMaps().get(0).getColumn());
            assertEquals(1, dimMap(0).getMapType());
        });
    }

    @Test
    void autoMapFillsLevelsFromSameNamedColumns() throws Exception
    {
        open("DIMAUTO");
        edt(() -> {
            UDimensionMapDO time = dimMap(0);
            page(time);
            // Delete all first clears the member mapping, so the values checked after auto-map
            // come from auto-map alone.
            m_panel.actionPerformed(new ActionEvent(m_panel, 0, "action_deleteall"));
            assertNull(column(port("Levels", "MONTH", "Member")));
            m_panel.actionPerformed(new ActionEvent(m_panel, 0, "action_automap"));
            assertEquals("OLAPDEMO.TIMES.MONTH_ID", column(port("Levels", "MONTH", "Member")));
            assertEquals("OLAPDEMO.TIMES.MONTH_END_DATE", column(port("Levels", "MONTH", "END_DATE")));
            // The long description takes the same column as the member key.
            assertEquals("OLAPDEMO.TIMES.MONTH_ID", column(port("Levels", "MONTH", "LONG_DESCRIPTION")));
        });
    }

    @Test
    void levelWithoutKeyIsReported() throws Exception
    {
        open("DIMVALID");
        edt(() -> {
            UDimensionMapDO time = dimMap(0);
            page(time);
            // With the MONTH key unmapped, the dimension no longer counts as mapped, and
            // validation asks for all levels or none.
            m_panel.unmapPort(port("Levels", "MONTH", "Member"));
            assertFalse(time.isMapped());
            assertEquals("Map all levels of a hierarchy, or none of them.", m_panel.validateFields(time).getMessage());
        });
    }

    @Test
    void levelKeyOfTwoTablesIsRefused() throws Exception
    {
        open("DIMKEY");
        edt(() -> {
            UDimensionMapDO product = dimMap(1);
            page(product);
            UModelMapDO key = port("Levels", "ITEM", "Member").getDataObject();
            // Giving the ITEM key a SALES_FACT column is refused. Once that column is removed and
            // a PRODUCTS column is set, validation passes.
            key.setColumn("OLAPDEMO.SALES_FACT.ITEM_ID");
            assertEquals("A level key is mapped to columns of more than one table.", m_panel.validateFields(product).getMessage());
            key.removeColumn("OLAPDEMO.SALES_FACT.ITEM_ID");
            key.setColumn("OLAPDEMO.PRODUCTS.ITEM_DESC");
            assertNull(m_panel.validateFields(product));
        });
    }

    /**
     * Searches depth first in component order and returns the first combo box found, or null when
     * there is none.
     */
    private static JComboBox combo(Container c)
    {
        for (Component child : c.getComponents())
        {
            JComboBox found = child instanceof JComboBox ? (JComboBox)child
                : child instanceof Container ? combo((Container)child) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}

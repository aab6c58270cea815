// Stands in for the OLAP Java API (oracle.olapi): keeps committed metadata in the database, as XML in
// SYS.OLAP_METADATA, and fills the dictionary tables the program reads.
package oracle.olapi.metadata.mdm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.olapi.metadata.deployment.AW;
import oracle.olapi.metadata.deployment.AWCubeOrganization;
import oracle.olapi.metadata.deployment.AWPrimaryDimensionOrganization;

final class MetadataStore {
  /**
   * In Oracle Database, ALL_AWS and the ALL_CUBE_... names are data dictionary views that the
   * database keeps up to date by itself and that programs cannot write. Here they are plain
   * tables, created on demand and given fewer columns than those views. write fills them by
   * deleting the owner's rows and inserting them again from the metadata being committed.
   */
  private static final String[] TABLES = {
    "OLAP_METADATA(OWNER VARCHAR(128) PRIMARY KEY, XML CLOB)",
    "ALL_AWS(OWNER VARCHAR(128), AW_NAME VARCHAR(128), AW_NUMBER INT, PRIMARY KEY(OWNER, AW_NAME))",
    "AW_OBJECTS(OWNER VARCHAR(128), AW_NAME VARCHAR(128), OBJ_NAME VARCHAR(128), OBJ_TYPE VARCHAR(30), DATA_TYPE VARCHAR(30), LD VARCHAR(4000), BODY CLOB, PRIMARY KEY(OWNER, AW_NAME, OBJ_NAME))",
    "ALL_CUBES(OWNER VARCHAR(128), CUBE_NAME VARCHAR(128), AW_NAME VARCHAR(128), DESCRIPTION VARCHAR(4000))",
    "ALL_CUBE_DIMENSIONS(OWNER VARCHAR(128), DIMENSION_NAME VARCHAR(128), DIMENSION_TYPE VARCHAR(30), AW_NAME VARCHAR(128), DESCRIPTION VARCHAR(4000))",
    "ALL_CUBE_DIMENSIONALITY(OWNER VARCHAR(128), CUBE_NAME VARCHAR(128), DIMENSION_NAME VARCHAR(128), ORDER_NUM INT)",
    "ALL_CUBE_MEASURES(OWNER VARCHAR(128), CUBE_NAME VARCHAR(128), MEASURE_NAME VARCHAR(128), MEASURE_TYPE VARCHAR(30), DATA_TYPE VARCHAR(128), EXPRESSION VARCHAR(4000), DESCRIPTION VARCHAR(4000))",
    "ALL_CUBE_HIERARCHIES(OWNER VARCHAR(128), DIMENSION_NAME VARCHAR(128), HIERARCHY_NAME VARCHAR(128), HIERARCHY_TYPE VARCHAR(30), IS_DEFAULT VARCHAR(1))",
    "ALL_CUBE_DIM_LEVELS(OWNER VARCHAR(128), DIMENSION_NAME VARCHAR(128), LEVEL_NAME VARCHAR(128), DESCRIPTION VARCHAR(4000))",
    "ALL_CUBE_HIER_LEVELS(OWNER VARCHAR(128), DIMENSION_NAME VARCHAR(128), HIERARCHY_NAME VARCHAR(128), LEVEL_NAME VARCHAR(128), ORDER_NUM INT)",
    "ALL_CUBE_DIM_VIEWS(OWNER VARCHAR(128), DIMENSION_NAME VARCHAR(128), HIERARCHY_NAME VARCHAR(128), VIEW_NAME VARCHAR(128))",
    "ALL_CUBE_DIM_VIEW_COLUMNS(OWNER VARCHAR(128), VIEW_NAME VARCHAR(128), COLUMN_NAME VARCHAR(128), COLUMN_TYPE VARCHAR(30), OBJECT_NAME VARCHAR(128))"};
  private static final MdmDescriptionType LONG = new MdmDescriptionType("LONG_DESCRIPTION");
  private static final MdmDescriptionType DESC = new MdmDescriptionType("DESCRIPTION");

  private MetadataStore() {}

  static void createTables(Connection c) throws SQLException {
    try (Statement st = c.createStatement()) {
      st.execute("CREATE SCHEMA IF NOT EXISTS SYS");
      for (String t : TABLES) st.execute("CREATE TABLE IF NOT EXISTS SYS." + t);
    }
  }

  static String read(Connection c, String owner) throws SQLException {
    try (PreparedStatement ps = c.prepareStatement("SELECT XML FROM SYS.OLAP_METADATA WHERE OWNER = ?")) {
      ps.setString(1, owner);
      try (ResultSet rs = ps.executeQuery()) { return rs.next() ? rs.getString(1) : null; }
    }
  }

  static void write(Connection c, MdmDatabaseSchema s, String xml) throws SQLException {
    String owner = s.getName();
    Map<String, List<Object[]>> rows = new LinkedHashMap<String, List<Object[]>>();
    add(rows, "OLAP_METADATA", owner, xml);
    Map<String, Integer> numbers = new HashMap<String, Integer>();
    int max = 0;
    try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT OWNER, AW_NAME, AW_NUMBER FROM SYS.ALL_AWS")) {
      while (rs.next()) {
        max = Math.max(max, rs.getInt(3));
        if (owner.equals(rs.getString(1))) numbers.put(rs.getString(2), rs.getInt(3));
      }
    }
    for (AW aw : s.getAWs()) add(rows, "ALL_AWS", owner, aw.getName(), numbers.containsKey(aw.getName()) ? numbers.get(aw.getName()) : ++max);
    for (MdmPrimaryDimension d : s.getDimensions()) {
      String aw = d.getOrganization() instanceof AWPrimaryDimensionOrganization
          ? name(((AWPrimaryDimensionOrganization) d.getOrganization()).getAW()) : null;
      add(rows, "ALL_CUBE_DIMENSIONS", owner, d.getName(), d instanceof MdmTimeDimension ? "TIME" : "STANDARD", aw, desc(d));
      if (aw != null) add(rows, "AW_OBJECTS", owner, aw, d.getName(), "DIMENSION", "TEXT", desc(d), null);
      for (MdmDimensionLevel l : d.getDimensionLevels()) add(rows, "ALL_CUBE_DIM_LEVELS", owner, d.getName(), l.getName(), desc(l));
      dimView(rows, owner, d, null);
      for (MdmHierarchy h : d.getHierarchies()) {
        add(rows, "ALL_CUBE_HIERARCHIES", owner, d.getName(), h.getName(), h instanceof MdmLevelHierarchy ? "LEVEL" : "VALUE",
            h == d.getDefaultHierarchy() ? "Y" : "N");
        if (h instanceof MdmLevelHierarchy) {
          int i = 0;
          for (MdmHierarchyLevel l : ((MdmLevelHierarchy) h).getHierarchyLevels())
            add(rows, "ALL_CUBE_HIER_LEVELS", owner, d.getName(), h.getName(), l.getName(), ++i);
        }
        dimView(rows, owner, d, h);
      }
    }
    for (MdmCube cube : s.getCubes()) {
      String aw = cube.getOrganization() instanceof AWCubeOrganization ? name(((AWCubeOrganization) cube.getOrganization()).getAW()) : null;
      add(rows, "ALL_CUBES", owner, cube.getName(), aw, desc(cube));
      int i = 0;
      for (MdmPrimaryDimension d : cube.getDimensions())
        add(rows, "ALL_CUBE_DIMENSIONALITY", owner, cube.getName(), d.getName(), ++i);
      for (MdmMeasure m : cube.getMeasures()) {
        boolean derived = m instanceof MdmDerivedMeasure;
        String expr = derived && ((MdmDerivedMeasure) m).getMeasureExpression() != null ? ((MdmDerivedMeasure) m).getMeasureExpression().toSyntax() : null;
        String type = m.getSQLDataType().getSQLText();
        add(rows, "ALL_CUBE_MEASURES", owner, cube.getName(), m.getName(), derived ? "DERIVED" : "BASE", type, expr, desc(m));
        if (aw != null && !derived)
          add(rows, "AW_OBJECTS", owner, aw, cube.getName() + "_" + m.getName(), "VARIABLE", type.startsWith("VARCHAR") ? "TEXT" : type.replaceAll("\\(.*", ""), desc(m), null);
      }
    }
    for (String t : TABLES) {
      String table = t.substring(0, t.indexOf('('));
      String del = "DELETE FROM SYS." + table + " WHERE OWNER = ?" + (table.equals("AW_OBJECTS") ? " AND OBJ_TYPE IN ('DIMENSION', 'VARIABLE')" : "");
      try (PreparedStatement ps = c.prepareStatement(del)) {
        ps.setString(1, owner);
        ps.executeUpdate();
      }
      List<Object[]> l = rows.get(table);
      if (l == null) continue;
      String marks = "?" + ", ?".repeat(l.get(0).length - 1);
      try (PreparedStatement ps = c.prepareStatement("INSERT INTO SYS." + table + " VALUES (" + marks + ")")) {
        for (Object[] r : l) {
          for (int i = 0; i < r.length; i++) ps.setObject(i + 1, r[i]);
          ps.executeUpdate();
        }
      }
    }
  }

  private static void dimView(Map<String, List<Object[]>> rows, String owner, MdmPrimaryDimension d, MdmHierarchy h) {
    String view = h == null ? d.getETViewName() : h.getETViewName();
    add(rows, "ALL_CUBE_DIM_VIEWS", owner, d.getName(), h == null ? null : h.getName(), view);
    add(rows, "ALL_CUBE_DIM_VIEW_COLUMNS", owner, view, d.getETKeyColumn().getName(), "KEY", d.getName());
    add(rows, "ALL_CUBE_DIM_VIEW_COLUMNS", owner, view, d.getETLevelNameColumn().getName(), "LEVEL_NAME", null);
    if (h != null) add(rows, "ALL_CUBE_DIM_VIEW_COLUMNS", owner, view, "PARENT", "PARENT", h.getName());
    for (MdmAttribute a : d.getAttributes()) add(rows, "ALL_CUBE_DIM_VIEW_COLUMNS", owner, view, a.getName(), "ATTRIBUTE", a.getName());
  }

  private static void add(Map<String, List<Object[]>> rows, String table, Object... values) {
    List<Object[]> l = rows.get(table);
    if (l == null) rows.put(table, l = new ArrayList<Object[]>());
    l.add(values);
  }

  private static String name(AW aw) { return aw == null ? null : aw.getName(); }

  private static String desc(MdmObject o) { return o.getDescription(LONG) != null ? o.getDescription(LONG) : o.getDescription(DESC); }
}

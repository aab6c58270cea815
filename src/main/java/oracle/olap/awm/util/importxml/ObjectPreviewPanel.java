/*
 * Parses a template file's XML and fills a list with one line for each workspace, cube and
 * dimension element directly under its root, each line worded to say whether the target schema
 * already holds an object of that name. configure rebuilds the list and the three name collections
 * from scratch, and the getters then report what was previewed. The schema comes from the
 * workspace when the panel was built with one, and otherwise from the database. A failure while
 * parsing or reading the schema leaves just a not-a-template line.
 */
package oracle.olap.awm.util.importxml;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.olap.awm.dataobject.DatabaseDO;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.mdm.MdmDatabaseSchema;
import oracle.olapi.metadata.mdm.MdmObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Lists the workspace, dimensions and cubes of the template selected in the chooser, marking
 * those whose name the target schema already holds.
 */
public class ObjectPreviewPanel extends JPanel
{
  private final WorkspaceDO m_workspaceDO;
  private final DatabaseDO m_databaseDO;
  private final DefaultListModel<String> m_model = new DefaultListModel<String>();
  private String m_awName;
  /**
   * These are filled by the latest configure. clear replaces the lists instead of emptying them,
   * so a list handed out earlier keeps its old names.
   */
  private List<String> m_cubeNames = new ArrayList<String>();
  private List<String> m_dimNames = new ArrayList<String>();

  public ObjectPreviewPanel(WorkspaceDO workspaceDO)
  {
    this(workspaceDO, workspaceDO.getDatabaseDO());
  }

  public ObjectPreviewPanel(DatabaseDO databaseDO)
  {
    this(null, databaseDO);
  }

  private ObjectPreviewPanel(WorkspaceDO workspaceDO, DatabaseDO databaseDO)
  {
    super(new BorderLayout());
    m_workspaceDO = workspaceDO;
    m_databaseDO = databaseDO;
    add(new JScrollPane(new JList<String>(m_model)), BorderLayout.CENTER);
  }

  public void configure(File file)
  {
    // Starts from an empty preview so that names from a previously chosen file never mix in.
    clear();
    try
    {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
      MdmDatabaseSchema schema = m_workspaceDO != null ? m_workspaceDO.getSchema() : m_databaseDO.getSchema();
      for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
      {
        if (!(n instanceof Element))
          continue;
        // Only direct child elements of the root are examined, and any tag ending in Dimension
        // counts as a dimension.
        String tag = ((Element)n).getTagName(), name = ((Element)n).getAttribute("name");
        List<? extends MdmObject> existing;
        if (tag.equals("AW"))
        {
          m_awName = name;
          existing = schema.getAWs();
        }
        else if (tag.equals("MdmCube"))
        {
          m_cubeNames.add(name);
          existing = schema.getCubes();
        }
        else if (tag.endsWith("Dimension"))
        {
          m_dimNames.add(name);
          existing = schema.getDimensions();
        }
        else
          continue;
        // Compares case-insensitively against every existing object of the same kind; for example,
        // a template cube SALES is marked as existing when the schema holds a cube Sales.
        boolean exists = false;
        for (MdmObject o : existing)
          exists |= o.getName().equalsIgnoreCase(name);
        // The type word comes from the resource keyed by the element's tag, so each tag needs a
        // TEMPLATE.TYPE entry or the key itself is shown.
        m_model.addElement(ResourceUtils.getString(exists ? "READ_FROM_TEMPLATE_DLG.OBJECT_EXISTS"
                                                   : "READ_FROM_TEMPLATE_DLG.OBJECT",
                                                   ResourceUtils.getString("TEMPLATE.TYPE." + tag), name));
      }
    }
    catch (Exception e)
    {
      // Drops any lines and names added before the failure, so a half-read file previews as
      // nothing but the error line.
      clear();
      m_model.addElement(ResourceUtils.getString("READ_FROM_TEMPLATE_DLG.NOT_A_TEMPLATE", file.getName()));
    }
  }

  public void clear()
  {
    m_model.clear();
    m_awName = null;
    m_cubeNames = new ArrayList<String>();
    m_dimNames = new ArrayList<String>();
  }

  public List<String> getPreviewedCubeNames()
  {
    return m_cubeNames;
  }

  public List<String> getPreviewedDimensionNames()
  {
    return m_dimNames;
  }

  public String getPreviewedAWName()
  {
    return m_awName;
  }
}

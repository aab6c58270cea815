/*
 * Shows, beside a file chooser, tabs that preview a selected template as objects and as XML, plus
 * a tab of import options. Once registered as a listener, it refreshes or clears both preview tabs
 * whenever the chooser's selected file changes. Its getters hand back the user's options and the
 * previewed names by delegating to those tabs. When a workspace is given, it scopes the object
 * preview and hides the AW details in the options tab; with only a database, the database drives
 * the preview instead.
 */
package oracle.olap.awm.util.importxml;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.DatabaseDO;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.util.ResourceUtils;

/**
 * Panel displayed as part of a JFileChooser to clarify object details and allow
 * the user to edit the import options
 */
public class ReadTemplAccessoryPanel
  extends JPanel
  implements PropertyChangeListener
{
  protected JTabbedPane tabbedPane = new JTabbedPane();
  private ObjectPreviewPanel objPrePanel = null;
  private ImportOptionsPanel importOptsPanel = null;
  private XMLPreviewPanel xmlPrePanel = null;

  private List<DataObject> m_dataObjs = new ArrayList<DataObject>();
  private WorkspaceDO m_workspaceDO = null;
  private DatabaseDO m_databaseDO = null;
  /**
   * Initial state passed to the options tab; only the two-argument workspace constructor sets it,
   * the others leave it false.
   */
  private boolean modifyExists=false;
  
  public ReadTemplAccessoryPanel(DatabaseDO databaseDO)
  {
    m_workspaceDO = null;
    m_databaseDO = databaseDO;
    jbInit();
  }
  /**
   * The workspace must be non-null, since its database is read from it before the tabs are built.
   */
  public ReadTemplAccessoryPanel(WorkspaceDO workspaceDO)
  {
    m_workspaceDO = workspaceDO;
    m_databaseDO = m_workspaceDO.getDatabaseDO();
    jbInit();
  }
  
  public ReadTemplAccessoryPanel(WorkspaceDO workspaceDO, boolean modifyIfExists)
  {
    m_workspaceDO = workspaceDO;
    // Must be set before jbInit, which reads it when creating the options tab.
    modifyExists = modifyIfExists;
    m_databaseDO = m_workspaceDO.getDatabaseDO();
    jbInit();
  }
  
  public void propertyChange(PropertyChangeEvent event)
  {
    // Only the chooser's selected-file property is handled. A null new value means the selection
    // was cleared, so both previews are emptied rather than configured.
    if (event.getPropertyName().equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY))
    {
      File file = (File)event.getNewValue();
      if (file != null)
      {
        xmlPrePanel.configure(file);
        objPrePanel.configure(file);
      }
      else
      {
        xmlPrePanel.clear();
        objPrePanel.clear();
      }
    }
  }

  /**
   * The getters below delegate to tabs that every constructor creates through jbInit, so they can
   * be used right after construction.
   */
  public boolean modifyIfExists()
  {
     return importOptsPanel.modifyIfExists();
  }

  public boolean includeOLAPDML()
  {
    return importOptsPanel.includeOLAPDML();
  }

  public List<String> getCubeNames()
  {
    return objPrePanel.getPreviewedCubeNames();
  }

  public List<String> getDimensionNames()
  {
    return objPrePanel.getPreviewedDimensionNames();
  }

  public String getAWName()
  {
    return objPrePanel.getPreviewedAWName();
  }

  private void jbInit()
  {

    this.setLayout(new GridBagLayout());

    GridBagConstraints     gridBagConstraints = new GridBagConstraints();

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.weightx = 1.0D;
    gridBagConstraints.weighty = 1.0D;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    this.add(tabbedPane, gridBagConstraints);

    tabbedPane.setPreferredSize(new Dimension(400, 200));

    
    // A workspace, when present, takes precedence over the database for the object preview.
    if (m_workspaceDO != null) {
      objPrePanel  = new ObjectPreviewPanel(m_workspaceDO);
    } else {
      objPrePanel  = new ObjectPreviewPanel(m_databaseDO); 
    }
    tabbedPane.addTab(ResourceUtils.getString("READ_FROM_TEMPLATE_DLG.OBJECTS_TAB_TITLE"), objPrePanel);

    xmlPrePanel  = new XMLPreviewPanel();
    tabbedPane.addTab(ResourceUtils.getString("READ_FROM_TEMPLATE_DLG.XML_TAB_TITLE"), xmlPrePanel);
    
    // AW details are shown only when the panel was built from a database alone.
    boolean showAWDetails = (m_workspaceDO == null);
    
    importOptsPanel = new ImportOptionsPanel(showAWDetails, modifyExists);
    tabbedPane.addTab(ResourceUtils.getString("SAVE_TO_TEMPLATE_DLG.OPTIONS_TAB_TITLE"), importOptsPanel);

  }

}

/*
 * A Swing panel that collects export options for a workspace: whether OLAP object names carry the
 * schema, which mapped objects are schema-qualified, and, when the workspace supports it, the
 * export file format version. The constructor calls jbInit, which builds the controls, groups the
 * radio buttons, sets defaults and lays out one or two stacked sub-panels. Callers then read the
 * choices through the three public getters. The check box is mirrored into a field by a listener,
 * while the radio choices are read from the button models each time a getter is called.
 */
package oracle.olap.awm.util.export;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.olap.awm.dataobject.DatabaseDO;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;

public class ExportOptionsPanel
  extends JPanel
{

  private JCheckBox includeSchemaNameOLAPObjCheckBox;
  private JRadioButton inclSchemaInNonOwnerMapObjButton;
  private JRadioButton inclSchemaInAllMapObjButton;
  private JRadioButton notInclSchemaInAllMapObjButton;
  private JRadioButton fileFormatVersion11_2_0_2;
  private JRadioButton fileFormatVersion11_2;
  private JRadioButton fileFormatVersion11_1;
  private JPanel fileFormatPanel = new JPanel();
  private JLabel fileFormatOptionsLabel = new JLabel();
  private JPanel inclSchemaPanel = new JPanel();
  private JLabel mappedOptionsLabel = new JLabel();
  private JLabel olapOptionsLabel = new JLabel();
  private WorkspaceDO m_workspaceDO = null;
  private DatabaseDO m_databaseDO = null;
  /**
   * Only the check box listener changes this field. It starts false, matching the unchecked box.
   */
  private boolean m_includeSchemaNameInOLAPObjects = false;
  private final String FILE_VERSION_11_2_0_2 = "11.2.0.2";
  private final String FILE_VERSION_11_2 = "11.2";
  /**
   * This is the value returned for the "11.1" button, whose label differs from the value.
   */
  private final String FILE_VERSION_11_1 = "11.1.0.7";
  
 /**
 * Constructor. Creates a new ExportOptionsPanel instance. 
 *
 * @param workspaceDO The workspace being exported
 *
 */  
  public ExportOptionsPanel(WorkspaceDO workspaceDO)
  {
    super();
    m_workspaceDO = workspaceDO;
    // workspaceDO must not be null; its database supplies the username shown in one option's
    // label.
    m_databaseDO = m_workspaceDO.getDatabaseDO();
    jbInit();
  }

  public boolean includeSchemaNameInOLAPObjects()
  {
    return m_includeSchemaNameInOLAPObjects;
  }

  /**
   * The fallback below matches the default selection made at the end of jbInit.
   */
  public String includeSchemaNameInMappedObjects()
  {
    if(inclSchemaInNonOwnerMapObjButton.getModel().isSelected())
    {
      return "NON_OWNER_MAPPED_QUALIFIED";
   }
    else if(inclSchemaInAllMapObjButton.getModel().isSelected())
    {
      return "ALL_MAPPED_QUALIFIED";
   }
    else if(notInclSchemaInAllMapObjButton.getModel().isSelected())
    {
      return "NONE_MAPPED_QUALIFIED";
   }
    // default return non-owner qualified
    return "NON_OWNER_MAPPED_QUALIFIED";
  }

  public String getFileFormatVersion(){
    // Support is checked again here rather than by looking for the panel, and null is returned
    // when the format is unsupported.
    if(m_workspaceDO.isExportFileFormatSupported()){
      if(fileFormatVersion11_2_0_2.getModel().isSelected()){
        return FILE_VERSION_11_2_0_2;

      }else if(fileFormatVersion11_2.getModel().isSelected()){
        return FILE_VERSION_11_2;

      }else if(fileFormatVersion11_1.getModel().isSelected()){
        return FILE_VERSION_11_1;
      }
      // default return 11.2.0.2
      return FILE_VERSION_11_2_0_2;
    }
    return null;
  }

  private void jbInit()
  {
    includeSchemaNameOLAPObjCheckBox =
            MiscUtils.NewJCheckBox("SAVE_TO_TEMPLATE_DLG.OPTIONS_TAB_OLAPSCHEMA_OPTION");
    includeSchemaNameOLAPObjCheckBox.addActionListener(new ActionListener()
    {
      // Keeps m_includeSchemaNameInOLAPObjects in step with each user click on the box.
      public void actionPerformed(ActionEvent e)
      {
        if (includeSchemaNameOLAPObjCheckBox.isSelected())
        {
          m_includeSchemaNameInOLAPObjects = true;
        }
        else
        {
          m_includeSchemaNameInOLAPObjects = false;
        }
      }
    }
                                                 );
    // This label includes the connection's username, so it is formatted here rather than created
    // through MiscUtils.
    String msgStr =
            ResourceUtils.getString("SAVE_TO_TEMPLATE_DLG.OPTIONS_TAB_MAPPEDSCHEMA_OPTION_SOME",
                                    m_databaseDO.getUsername());
    inclSchemaInNonOwnerMapObjButton = new JRadioButton(msgStr);
    inclSchemaInAllMapObjButton =
            MiscUtils.NewJRadioButton("SAVE_TO_TEMPLATE_DLG.OPTIONS_TAB_MAPPEDSCHEMA_OPTION_ALL");
    notInclSchemaInAllMapObjButton =
            MiscUtils.NewJRadioButton("SAVE_TO_TEMPLATE_DLG.OPTIONS_TAB_MAPPEDSCHEMA_OPTION_NONE");
    // The group makes the three mapped-object choices mutually exclusive.
    ButtonGroup bg = new ButtonGroup();
    bg.add(inclSchemaInAllMapObjButton);
    bg.add(inclSchemaInNonOwnerMapObjButton);
    bg.add(notInclSchemaInAllMapObjButton);
    mappedOptionsLabel = MiscUtils.NewJLabel("SAVE_TO_TEMPLATE_DLG.OPTIONS_TAB_MAPPEDSCHEMA_OPTIONS");
    olapOptionsLabel = MiscUtils.NewJLabel("SAVE_TO_TEMPLATE_DLG.OPTIONS_TAB_OLAPSCHEMA_OPTIONS");
    GridBagConstraints gbc = new GridBagConstraints();

    fileFormatOptionsLabel = MiscUtils.NewJLabel("SAVE_TO_TEMPLATE_DLG.OPTIONS_TAB_FILEFORMAT_OPTIONS");
    fileFormatVersion11_2_0_2 =
                 new JRadioButton(FILE_VERSION_11_2_0_2);
    fileFormatVersion11_2 = new JRadioButton(FILE_VERSION_11_2);
    fileFormatVersion11_1 = new JRadioButton("11.1");
    ButtonGroup fbg = new ButtonGroup();
    fbg.add(fileFormatVersion11_2_0_2);
    fbg.add(fileFormatVersion11_2);
    fbg.add(fileFormatVersion11_1);
    // by default select the latest file format
    fileFormatVersion11_2_0_2.getModel().setSelected(true);

    // set grid bag constraints
    gbc.gridx = 0;
    // A RELATIVE gridy in column 0 stacks each added component below the previous one.
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weighty = 1;
    gbc.fill = GridBagConstraints.BOTH;

    inclSchemaPanel.setLayout(new GridBagLayout());
    // Section labels get 5-pixel padding, and the options under them are indented by 10 pixels.
    gbc.insets = new Insets(5, 5, 5, 0);
    inclSchemaPanel.add(olapOptionsLabel, gbc);
    gbc.insets = new Insets(0, 10, 0, 0);
    inclSchemaPanel.add(includeSchemaNameOLAPObjCheckBox, gbc);
    gbc.insets = new Insets(5, 5, 5, 0);
    inclSchemaPanel.add(mappedOptionsLabel, gbc);
    gbc.insets = new Insets(0, 10, 0, 0);
    inclSchemaPanel.add(inclSchemaInAllMapObjButton, gbc);
    inclSchemaPanel.add(inclSchemaInNonOwnerMapObjButton, gbc);
    inclSchemaPanel.add(notInclSchemaInAllMapObjButton, gbc);

    // The constraints are reset for the second sub-panel; the insets are set again before each
    // add.
    gbc.gridx = 0;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weighty = 1;
    gbc.fill = GridBagConstraints.BOTH;

    fileFormatPanel.setLayout(new GridBagLayout());
    gbc.insets = new Insets(5, 5, 5, 0);
    fileFormatPanel.add(fileFormatOptionsLabel, gbc);
    gbc.insets = new Insets(0, 10, 0, 0);
    fileFormatPanel.add(fileFormatVersion11_2_0_2,  gbc);
    fileFormatPanel.add(fileFormatVersion11_2, gbc);
    fileFormatPanel.add(fileFormatVersion11_1, gbc);
    
    setLayout(new GridBagLayout());

    gbc.gridx = 0;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.weighty = 1;
    // The sub-panels stretch horizontally and are anchored to the top of their cells.
    gbc.fill = GridBagConstraints.HORIZONTAL;
    add(inclSchemaPanel, gbc); 
    // The file-format panel is added only when supported, matching the null return in
    // getFileFormatVersion.
    if(m_workspaceDO.isExportFileFormatSupported()){
      add(fileFormatPanel, gbc);
    }

    // setSelected does not fire action events, so the mirrored field keeps its initial false,
    // which agrees with the box.
    includeSchemaNameOLAPObjCheckBox.setSelected(false);
    inclSchemaInNonOwnerMapObjButton.getModel().setSelected(true);
  }
  }

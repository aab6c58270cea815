/*
 * Navigator node for a derived measure: it builds the right-click menu, handles the menu commands,
 * guards deletion, and creates derived measures from XML template files. Each menu item carries an
 * action command string, and actionPerformed matches these by prefix; data viewer commands may
 * carry a language code after a dot. doDeleteAction refuses the delete while other metadata
 * references the measure. showDeleteConfirmMsg lets the user also drop the DML programs behind a
 * program-based calculation. CreateDerivedMeasureFromFile reads the chosen files on a SwingWorker
 * while a modal busy dialog waits, then rethrows any worker exception on the calling thread, where
 * it becomes an error message and an OLAP rollback.
 */
package oracle.olap.awm.navigator.node.olapi;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.connection.AwAttachmentManager;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.dialog.aw.program.DMLProgramDeleteMenuPlugin;
import oracle.olap.awm.dataobject.dialog.olapi.UBiBeanUtil;
import oracle.olap.awm.dataobject.olapi.UDerivedMeasureDO;
import oracle.olap.awm.dataobject.olapi.UModelDO;
import oracle.olap.awm.dataobject.olapi.UXMLParserCallback;
import oracle.olap.awm.navigator.node.NodeInfo;
import oracle.olap.awm.ui.BusyBarDialog;
import oracle.olap.awm.ui.SwingWorker;
import oracle.olap.awm.util.ItemExistsException;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.Lookup;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.NoSuchItemException;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olap.awm.util.importxml.ReadTemplAccessoryPanel;
import oracle.olapi.metadata.InvalidMetadataException;
import oracle.olapi.metadata.InvalidMetadataObjectInfo;
import oracle.olapi.metadata.mdm.MdmDerivedMeasure;
import oracle.olapi.transaction.CommitWarningsException;

public class UDerivedMeasureNode extends UModelNode {
    /**
     * Pairs this node class with UDerivedMeasureDO, the data object class it displays.
     */
    public static final NodeInfo NODE_INFO = new NodeInfo(UDerivedMeasureNode.class, UDerivedMeasureDO.class);

    private static final String MEASURE_ICON = "derivedMeasure.gif";

    /**
     * Prefix of every data viewer command. Entries for multiple languages append "." and the
     * language code, which actionPerformed splits off again.
     */
    private static final String ACTION_DATA_VIEWER = "data_viewer";

    /**
     * actionPerformed tests this and ACTION_READ_XML with startsWith; neither string is a prefix
     * of the other, so at most one of them matches.
     */
    private static final String ACTION_SAVE_XML = "action_save_xml";

    private static final String ACTION_READ_XML = "action_read_xml";

    public UDerivedMeasureNode(UDerivedMeasureDO dataobject) {
      super(dataobject, MEASURE_ICON, false);
    }

    public boolean addSeparator() {
      return false;
    }

    public boolean canDelete() {
      return true;
    }

    public Class[] getCreateDataObjectTypes() {
      return new Class[] {UDerivedMeasureDO.class};
    }

    /**
     * The new object shares the workspace and owner cube of this node's measure, and is given null
     * as its third constructor argument; the location argument is not used.
     */
    public DataObject getNewDataObject(String location) throws Exception {
      UDerivedMeasureDO udmdo = (UDerivedMeasureDO)getDataObject();
      return new UDerivedMeasureDO(udmdo.getWorkspaceDO(), udmdo.getOwnerCubeDO(), null);
    }

      /**
       * Menu order is create from XML, save to template, a separator, then either one data viewer
       * item or a data viewer submenu.
       */
      public JPopupMenu getPopupMenu(InputEvent e) {
          UDerivedMeasureDO udmdo = (UDerivedMeasureDO) this.getDataObject();
          WorkspaceDO      wdo    = udmdo.getWorkspaceDO();

          JPopupMenu menu = new JPopupMenu();

          JMenuItem    item;

          item = menu.add(new JMenuItem(ResourceUtils.getString("NAVIGATOR.MODELER.DERIVEDMEASURE.CREATE.FROM.XML")));
          item.setActionCommand(ACTION_READ_XML);
          item.addActionListener(this);

        item = menu.add(new JMenuItem(ResourceUtils.getString("NAVIGATOR.OLAPI.CALC_MEAS.MENU.SAVE_TO_TEMPLATE_NEW", udmdo.getName())));
          item.setActionCommand(ACTION_SAVE_XML);
          item.addActionListener(this);
          menu.addSeparator();

          //
          // Add data viewers
          //
          if (wdo.getULanguages().size() > 1) {
            JMenu subMenu = new JMenu(ResourceUtils.getString("NAVIGATOR.MODELER.MEASURE.DATA.VIEWER",
                                                              udmdo.getName()));
            menu.add(subMenu);

            // iterate through the languages embedded in the workspace, not the names(values)
            Lookup languageLookup = wdo.getAllLanguagesLookup();
            for (String language : wdo.getULanguages()) {
              item = subMenu.add(new JMenuItem(ResourceUtils.getString("NAVIGATOR.MODELER.MEASURE.DATA.VIEWER.LANGUAGE", udmdo.getName(), languageLookup.getValue(language))));
              item.setActionCommand(ACTION_DATA_VIEWER + "." + language);
              item.addActionListener(this);
            }
          }
          else {
            // at most one language
            item = menu.add(new JMenuItem(ResourceUtils.getString("NAVIGATOR.MODELER.MEASURE.DATA.VIEWER", udmdo.getName())));
            // With zero or one language, the command has no suffix, so actionPerformed passes an
            // empty language to the viewer.
            item.setActionCommand(ACTION_DATA_VIEWER);
            item.addActionListener(this);
          }

          return menu;
      }

    public void actionPerformed(ActionEvent ev) {
      // The superclass handles its own commands first; the checks below are separate ifs, and each
      // command string matches at most one of them.
      super.actionPerformed(ev);

      UDerivedMeasureDO udmdo = (UDerivedMeasureDO)getDataObject();

      if(ev.getActionCommand().startsWith(ACTION_SAVE_XML)) {
        saveDerivedMeasureToXML(udmdo);
      }
      if(ev.getActionCommand().startsWith(ACTION_READ_XML)) {
        CreateDerivedMeasureFromFile(udmdo.getWorkspaceDO());
      }

      if(ev.getActionCommand().startsWith(ACTION_DATA_VIEWER)) {
        String language = "";

        // Splits on dots: "data_viewer.A" gives the tokens "data_viewer" and "A", so language
        // becomes "A". A bare "data_viewer" gives one token, and language stays "".
        StringTokenizer st = new StringTokenizer(ev.getActionCommand(), ".");
        if (st.countTokens() > 1) {
            st.nextToken();
            language = st.nextToken();
        }
          new UBiBeanUtil(udmdo.getWorkspaceDO()).showData(udmdo, language);
      }
    }

    /**
     * Delegates to the inherited saveToXML, passing resource keys for the dialog title, the file
     * filter description and the error message.
     */
    public void saveDerivedMeasureToXML(UDerivedMeasureDO udmdo) {
          saveToXML(udmdo,
            "MODELER.OLAPI.SAVE_CALC_MEAS_TO_TEMPLATE_DLG_TITLE_NEW",
            "SAVE_TO_TEMPLATE_DLG.TEMPLATE_FILE_FILTER_DESC",
            "NAVIGATOR.MODELER.DERIVEDMEASURE.SAVE.TO.XML.ERROR");
    }

    /**
     * Returns the same value as isProgramCalc; SQL and IO exceptions from that call propagate to
     * the caller.
     */
    public boolean hasProgramCalc() throws SQLException, IOException {
        if (((UDerivedMeasureDO)getDataObject()).isProgramCalc()) {
            return true;
        }
        return false;
    }

    /**
     * For program-based calculations this builds a custom Yes/No dialog with a delete-program
     * checkbox; a true result lets the delete go ahead. Any exception in this path, or a measure
     * that is not program based, falls through to the superclass confirmation.
     */
    public boolean showDeleteConfirmMsg() {
        UDerivedMeasureDO udmdo = (UDerivedMeasureDO) getDataObject();
        String title = ResourceUtils.getString("PROPERTY_VIEWER.DERIVED.MEASURE.DELETE");
        try {
            if (udmdo.isProgramCalc()) {
                String programName = udmdo.getProgramName();
                Connection conn = udmdo.getConnection();
                WorkspaceDO wsdo = udmdo.getWorkspaceDO();
                String wsName = wsdo.getQualifiedName();
                List cubeDOs = wsdo.getCubeDOs();
                DMLProgramDeleteMenuPlugin deleteMenuPlugin = new DMLProgramDeleteMenuPlugin();
                // The code treats the first line of this text as a ", "-separated list of program
                // names, and the rest as detail text whose {0} placeholder is filled with
                // programName.
                String message = deleteMenuPlugin.getDerivedMeasureConfirmationText(conn, wsName, programName, wsdo, cubeDOs, udmdo.getName());
                // now show the delete program pane
                String delMsg = ResourceUtils.getString("PROPERTY_VIEWER.DERIVED.MEASURE.DELETE.MSG", udmdo.getName());
                // If the text has no newline, indexOf returns -1 and substring throws; if the text
                // is null, the call fails too. Both exceptions are caught below, and the default
                // confirmation is shown instead.
                String progListStr = message.substring(0, message.indexOf("\n"));
                String delProgStr = ResourceUtils.getString("PROPERTY_VIEWER.DERIVED.MEASURE.PROGRAM.DELETE", progListStr);
                JCheckBox delProgCheckbox = new JCheckBox(delProgStr);
                JPanel boxPanel = new JPanel();
                boxPanel.setLayout(new BorderLayout());
                boxPanel.add(new JLabel(" "), BorderLayout.NORTH);
                boxPanel.add(delProgCheckbox, BorderLayout.CENTER);
                JPanel panel = new JPanel();
                panel.setLayout(new BorderLayout());
                panel.add(new JLabel(delMsg), BorderLayout.NORTH);
                panel.add(boxPanel, BorderLayout.CENTER);
                if (message != null) {
                     // The tail keeps its leading newline. MessageFormat substitutes programName
                     // for {0}.
                     String tailMsg = message.substring(message.indexOf("\n"));
                     tailMsg = MessageFormat.format(tailMsg, new Object[] {programName});
                     panel.add(MiscUtils.getMessagePanel(tailMsg), BorderLayout.SOUTH);
                }
                AwmFrame awmFrame = AwmFrame.getInstance();
                // Only Yes deletes; No or closing the dialog cancels the delete.
                if (JOptionPane.showConfirmDialog(awmFrame, panel, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                    return false;
                }
                // remove the program
                if (delProgCheckbox.isSelected()) {
                    // get all other olapi calc in the cube to check if they share the same program
                    List calcDOs = udmdo.getOwnerCubeDO().getDerivedMeasureDOs();
                    String[] pnames = progListStr.split(", ");
                    for (int i = 0; i < pnames.length; i++) {
                        boolean progDeleted = false;
                        // The first measure whose program name matches wins, so deleteProgram runs
                        // at most once per listed name.
                        for (Iterator j = calcDOs.iterator(); j.hasNext();) {
                            UDerivedMeasureDO current = (UDerivedMeasureDO) j.next();
                            String currentProgramName = current.getProgramName();
                            if (pnames[i].equals(currentProgramName)) {
                                current.deleteProgram();
                                progDeleted = true;
                                break;
                            }
                        }
                        if (!progDeleted) {
                            // this program isn't associated with an olapi measure, delete it directly
                            String su = "aw attach "+wsName+" first;";
                            su += "delete "+pnames[i]+";";
                            String spl = su + "update "+wsName + ";commit;";

                            //Executing the delete programs statement:
                            try {
                                DatabaseUtils.ExecuteSPL(conn, spl);
                            }
                            catch(Exception ex) {
                                // On failure the error is shown, and the workspace is detached and
                                // reattached read-write. Any failure of that reattach is ignored,
                                // and the loop moves on to the next program name.
                                Logger.logError("DMLProgramDeleteMenuPlugin.handle_2", ex);
                                MiscUtils.showError(ex);
                                su = "aw detach "+wsName+";";
                                su += "aw attach "+wsName+" rw first";
                                try {
                                    //reattach the workspace with a "rw" flag
                                    DatabaseUtils.ExecuteSPL(conn, su);
                                } catch (Exception ignoredEx) {
                                }
                            }
                        }
                    }
                    // now refresh
                    AwmFrame.getInstance().getNavigator().refreshTree();
                }
                return true;
            }
        } catch (Exception e) {
            // go thru the default delete confirmation
        }
        return super.showDeleteConfirmMsg();
    }

  public static void CreateDerivedMeasureFromFile(WorkspaceDO wdo) {
      // A one-element array, so the anonymous SwingWorker can record the name of the last derived
      // measure read, and the catch blocks below can use it in their messages.
      final String[] xmlCalcMember = {""};

    String title = ResourceUtils.getString("NAVIGATOR.MODELER.DERIVEDMEASURE.CREATE.FROM.XML.TITLE");
    boolean bmulti = true;

    ReadTemplAccessoryPanel readTemplAccessoryPanel = new ReadTemplAccessoryPanel(wdo, true);

    String[] fileNames = MiscUtils.getOpenFilesUsingFileChooser(
        AwmFrame.getInstance(),
        title,
        ResourceUtils.getString("NAVIGATOR.MODELER.TEMPLATE.CREATE.BUTTON"),
        ResourceUtils.getString("SAVE_TO_TEMPLATE_DLG.TEMPLATE_FILE_FILTER_DESC"),
        "XML",
        bmulti,
        readTemplAccessoryPanel,
        "awmmod_cs_dlg_create_from_template"
    );

    // A null result means the file chooser was cancelled, so nothing is created.
    if (fileNames == null)
      return;

    // Asked once, before any file is processed. The answer decides, for every selected file,
    // whether a DML file next to it is run.
    boolean bHasDMLFile = CreateDMLAskUser(GetDMLFileNames(fileNames));
    Exception exception = null;
    try {
        UXMLParserCallback callback = new UXMLParserCallback(wdo.getMetadataProvider());
        exception = null;
        // The worker's finished() stops this dialog. startModal below blocks until then.
        BusyBarDialog bb = new BusyBarDialog(
            AwmFrame.getInstance(),
            ResourceUtils.getString("NAVIGATOR.MODELER.DERIVEDMEASURE.CREATE.TEMPLATE.TITLE"),
            ResourceUtils.getString("NAVIGATOR.MODELER.DERIVEDMEASURE.CREATE.TEMPLATE.MESSAGE")
        );
        SwingWorker sw  = new SwingWorker() {
          public Object construct() {
            try {
            // For each file in turn: create its objects, commit OLAPI, run any DML embedded in the
            // XML, then run the optional companion DML file. The commit happens before the next
            // file is read.
            for (int i = 0; i < fileNames.length ; ++i) {
                String filename = fileNames[i];
                xmlCalcMember[0] = "";
                // a derived measure that already exists is an error; the last one read names a failure
                for (Object created : UModelDO.UCreateFromFile(wdo, filename, callback, readTemplAccessoryPanel.modifyIfExists())) {
                    if (created instanceof MdmDerivedMeasure) {
                        xmlCalcMember[0] = ((MdmDerivedMeasure) created).getName();
                        if (((MdmDerivedMeasure) created).isPersistent())
                            throw new ItemExistsException();
                    }
                }

                try {
                    wdo.commitOLAPI();
                }
                catch (CommitWarningsException cwe) {
                  cwe.printStackTrace();
                    // XOQ-02512 is tolerated, any other warning is rethrown
                    boolean throwEx = true;
                    Throwable t = cwe.getBaseException();
                    if (t instanceof InvalidMetadataException) {
                        InvalidMetadataException ime = (InvalidMetadataException)t;
                        for (Iterator it = ime.getInvalidObjectIds().iterator(); it.hasNext(); ) {
                            String id = (String)it.next();
                            for (Iterator itt = ime.getErrorInfoList(id).iterator(); itt.hasNext(); ) {
                                Object error = itt.next();
                                if (error instanceof oracle.olapi.metadata.InvalidMetadataObjectInfo) {
                                    oracle.olapi.metadata.InvalidMetadataObjectInfo imof =
                                                                    (oracle.olapi.metadata.InvalidMetadataObjectInfo)error;
                                    if ((imof.getFacility().equals("XOQ")) && (imof.getNumber() == 2512)) {
                                        throwEx = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (throwEx) {
                        throw cwe;
                    }
                }

                // Embedded DML is read only when the panel's OLAP DML option is checked. An empty
                // map skips execution.
                Map dmlMap = new HashMap();
                if (readTemplAccessoryPanel.includeOLAPDML()) {
                    dmlMap = UModelDO.GetDMLFromXML(filename);
                }

                if (!dmlMap.isEmpty()) {
                  UModelDO.ExecuteCreateDML(wdo.getConnection(), wdo.getQualifiedName(), dmlMap, readTemplAccessoryPanel.modifyIfExists());
                }

                if(bHasDMLFile) {
                    try {
// attach the workspace in read write mode
                        DatabaseUtils.ExecuteSPL(
                            wdo.getConnection(),
                            "aw attach " + wdo.getQualifiedName() + " rw"
                        );
                        // execute the DML file that sits next to the XML template
                        String DMLFileName = filename.substring(0, filename.length() - 4);
                        if (filename.endsWith(".XML"))
                            DMLFileName += ".DML";
                        if (filename.endsWith(".xml"))
                            DMLFileName += ".dml";

                        File dmlFile  = new File(DMLFileName);
                        // A missing DML file is skipped without a message.
                        if (dmlFile.exists()) {
                            String splText = UModelDO.ReadFile(DMLFileName);
                            DatabaseUtils.ExecuteSPL(wdo.getConnection(), splText);
                            DatabaseUtils.ExecuteSPL(
                                wdo.getConnection(),
                                "update " + wdo.getQualifiedName()
                            );
                            // The workspace update and the connection commit come after the DML,
                            // so its changes are saved.
                            wdo.getConnection().commit();
                        }
                    } catch (SQLException ex) {
                        MiscUtils.showError(ex);
                        AwAttachmentManager.getInstance().detach(
                            wdo.getConnection(),
                            wdo,
                            wdo.getQualifiedName(),
                            false
                        );
                        AwAttachmentManager.getInstance().attach(
                            wdo.getConnection(),
                            wdo,
                            wdo.getQualifiedName(),
                            1
                        );
                    }
                }
            }
          } catch (Exception ex) {
              // The exception is returned as the worker's value rather than thrown, so the calling
              // thread can rethrow it after the dialog closes.
              return ex;
          }
            return null;
          }
          public void finished() {
            bb.stop();
          }
       };
       sw.start();
       bb.startModal();
       // Rethrowing here routes worker failures to the typed catch blocks below.
       if (sw.get() != null) {
        throw (Exception) sw.get();
      }
        // Parser callback errors are reported even when every file was created without an
        // exception.
        if (callback != null) {
          if (callback.hasErrors()) {
              String msg = callback.getErrorMessage();
              MiscUtils.showMessage(msg, ResourceUtils.getString("NAVIGATOR.MODELER.DERIVEDMEASURE.CREATE.FROM.XML.ERROR.MESSAGE.TITLE"), AwmFrame.getInstance());
          }
        }
        AwmFrame.getInstance().getNavigator().refreshDataObjects(UDerivedMeasureDO.class, null);
        AwmFrame.getInstance().getNavigator().grabFocus      ();
    }
    catch (NoSuchItemException e) {
        Logger.logError("UModelerDerivedMeasureNode.createModelFromFile", e);
        MiscUtils.showError(ResourceUtils.getString("NAVIGATOR.MODELER.DERIVEDMEASURE.CREATE.FROM.XML.NO.DIMENSION.ERROR2", xmlCalcMember[0]), e);
        wdo.getDatabaseDO().rollbackOLAPI();
    }
    catch (ItemExistsException e) {
        Logger.logError("UModelerDerivedMeasureNode.createModelFromFile", e);
        MiscUtils.showError(ResourceUtils.getString("NAVIGATOR.MODELER.DERIVEDMEASURE.CREATE.FROM.XML.CALC.EXISTS", xmlCalcMember[0]), e);
        wdo.getDatabaseDO().rollbackOLAPI();
    }
    catch (Exception e) {
        Logger.logError("UModelerDerivedMeasureNode.createModelFromFile", e);
        MiscUtils.showError(ResourceUtils.getString("NAVIGATOR.MODELER.DERIVEDMEASURE.CREATE.FROM.XML.ERROR", xmlCalcMember[0]), e);
        wdo.getDatabaseDO().rollbackOLAPI();
    }
  }

  public String getPluginType() {
    return "CUBE_DERIVED_MEASURE";
  }

    /**
     * Blocks the delete, with a message, while another derived measure or a consistent solve
     * refers to this measure; otherwise the superclass delete runs.
     */
    public void doDeleteAction() {
        UDerivedMeasureDO dataObject = (UDerivedMeasureDO) getDataObject();
        if (dataObject.isMeasureReferencedInDerivedMeasure()) {
            MiscUtils.showMessage(ResourceUtils.getString("NAVIGATOR_NODE_OLAPI_CALCULATED_MEASURE_CANNOT_DELETE_DEPENDENCY_MSG"), ResourceUtils.getString("NAVIGATOR_NODE_OLAPI_CALCULATED_MEASURE_CANNOT_DELETE_DEPENDENCY_TITLE"));
            return;
        }

        if (dataObject.isReferencedInConsistentSolve()) {
            MiscUtils.showMessage(ResourceUtils.getString("NAVIGATOR_NODE_OLAPI_CALCULATED_MEASURE_CANNOT_DELETE_IN_CUBE_AGG_RULE_MSG"), ResourceUtils.getString("NAVIGATOR_NODE_OLAPI_CALCULATED_MEASURE_CANNOT_DELETE_DEPENDENCY_TITLE"));
            return;
        }

        super.doDeleteAction();
    }
}

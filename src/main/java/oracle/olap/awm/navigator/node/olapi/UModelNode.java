/*
 * Gives model object nodes their property viewer and holds the template code that the workspace,
 * cube and dimension nodes call. To save, saveToXML asks for a file and options, and ToXML exports
 * the metadata object, parses it into a DOM and appends OLAPDML elements fetched with OLAP DML
 * commands. To create, CreateFromTemplate asks for template files and asks about running matching
 * .dml files before anything changes. It then imports the first file and either commits or rolls
 * back and hands name clashes to the conflict resolver. OLAP DML runs only after the commit.
 */
package oracle.olap.awm.navigator.node.olapi;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.DatabaseDO;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.dataobject.dialog.olapi.UModelPropertyViewer;
import oracle.olap.awm.dataobject.dialog.olapi.derivedmeasure.UDerivedMeasurePropertyViewer;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UDerivedMeasureDO;
import oracle.olap.awm.dataobject.olapi.UModelDO;
import oracle.olap.awm.dataobject.olapi.UXMLParserCallback;
import oracle.olap.awm.navigator.node.BaseNode;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olap.awm.util.export.ExportOptionsPanel;
import oracle.olap.awm.util.importxml.ImportNameConflictResolver;
import oracle.olap.awm.util.importxml.ReadTemplAccessoryPanel;
import oracle.olapi.metadata.deployment.AW;
import oracle.olapi.metadata.mdm.MdmObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Base of the navigator nodes of OLAP model objects; their viewer shows the general page. Also
 * saves objects to XML templates and creates them from templates.
 */
public class UModelNode extends BaseNode
{
    /**
     * Action commands that WorkspaceNode.templateMenu assigns and that the nodes' actionPerformed
     * methods compare against.
     */
    public static final String ACTION_SAVE_TEMPLATE = "save_template";
    public static final String ACTION_READ_TEMPLATE = "read_template";

    public UModelNode(UModelDO dataObject, String iconName, boolean expandable)
    {
        super(dataObject, iconName, expandable);
    }

    public PropertyViewer createPropertyViewer(int mode)
    {
        // Calculated measures get their own viewer; every other model object gets the general
        // page.
        if (getDataObject() instanceof UDerivedMeasureDO)
            return new UDerivedMeasurePropertyViewer(mode);
        return UModelPropertyViewer.CreateGeneralViewer(mode, "model_general_tab");
    }

    /**
     * Asks for a file and the export options, and writes the workspace or model object there as a
     * template; a workspace's programs and formulas go with it as OLAPDML elements.
     */
    public static void saveToXML(DataObject dataObject, String titleKey, String filterKey, String errorKey)
    {
        // A workspace is used as it is. Any other object must be a UModelDO, and its workspace is
        // used.
        WorkspaceDO wdo = dataObject instanceof WorkspaceDO ? (WorkspaceDO)dataObject : ((UModelDO)dataObject).getWorkspaceDO();
        ExportOptionsPanel options = new ExportOptionsPanel(wdo);
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(ResourceUtils.getString(titleKey, dataObject.getName()));
        chooser.setFileFilter(new FileNameExtensionFilter(ResourceUtils.getString(filterKey), "xml"));
        chooser.setAccessory(options);
        chooser.setSelectedFile(new File(dataObject.getName() + ".xml"));
        // If the dialog is not approved, nothing is written.
        if (chooser.showSaveDialog(AwmFrame.getInstance()) != JFileChooser.APPROVE_OPTION)
            return;
        File file = chooser.getSelectedFile();
        // .xml is added only when the chosen name has no dot: sales becomes sales.xml, while
        // sales.v2 is kept as typed.
        if (!file.getName().contains("."))
            file = new File(file.getPath() + ".xml");
        try
        {
            // The text is built with the options chosen in the accessory panel and is written with
            // the platform's default charset.
            java.nio.file.Files.write(file.toPath(), ToXML(dataObject, options.includeSchemaNameInOLAPObjects(),
                options.includeSchemaNameInMappedObjects(), options.getFileFormatVersion()).getBytes());
        }
        catch (Exception e)
        {
            // Failures are shown with this object's error message and are not rethrown.
            MiscUtils.showError(ResourceUtils.getString(errorKey, dataObject.getName()), e);
        }
    }

    /** The template text of a workspace or model object, as saveToXML writes it. */
    public static String ToXML(DataObject dataObject, boolean olapQualified, String mappedQualified, String version)
        throws Exception
    {
        WorkspaceDO wdo = dataObject instanceof WorkspaceDO ? (WorkspaceDO)dataObject : ((UModelDO)dataObject).getWorkspaceDO();
        MdmObject object = null;
        // A model object exports its own metadata object. A workspace exports the AW in its schema
        // whose name equals the workspace's name, or the last such AW if several match.
        if (dataObject instanceof UModelDO)
            object = ((UModelDO)dataObject).getMetadataObject();
        else
            for (AW aw : wdo.getSchema().getAWs())
                if (aw.getName().equals(wdo.getName()))
                    object = aw;
        List<MdmObject> objects = new ArrayList<MdmObject>();
        objects.add(object);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
            wdo.getMetadataProvider().exportXML(objects, olapQualified, mappedQualified))));
        if (version != null)
            doc.getDocumentElement().setAttribute("version", version);
        Connection conn = wdo.getConnection();
        String aw = wdo.getQualifiedName();
        // Only a workspace gets the PROGRAM and FORMULA lists; for any other object the loop runs
        // over an empty array.
        for (String type : dataObject instanceof WorkspaceDO ? new String[] { "PROGRAM", "FORMULA" } : new String[0])
        {
            // The command attaches the workspace, limits the name list to objects of this type and
            // prints their names one per line.
            String names = DatabaseUtils.ExecuteSPL(conn, "aw attach " + aw + " rw first;lmt name to obj(type) eq '"
                                                    + type + "';show values(name)").trim();
            // An output of exactly NA means no objects. For output P1 and P2 on two lines, two
            // OLAPDML elements named P1 and P2 are added, each holding that object's fulldsc text.
            for (String name : names.equals("NA") ? new String[0] : names.split("\n"))
            {
                Element dml = doc.createElement("OLAPDML");
                dml.setAttribute("name", name.trim());
                dml.setTextContent(DatabaseUtils.ExecuteSPL(conn, "fulldsc " + aw + "!" + name.trim()));
                doc.getDocumentElement().appendChild(dml);
            }
        }
        if (dataObject instanceof UDerivedMeasureDO) // a calculated measure takes the OLAP DML objects it uses
            for (String name : ((UDerivedMeasureDO)dataObject).getOLAPDMLExpr())
            {
                Element dml = doc.createElement("OLAPDML");
                dml.setAttribute("name", name);
                dml.setTextContent(DatabaseUtils.ExecuteSPL(conn, "fulldsc " + aw + "!" + name));
                doc.getDocumentElement().appendChild(dml);
            }
        StringWriter out = new StringWriter();
        // A default transformer serializes the changed DOM back into the returned string.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    /** The OLAP DML files (same name, .dml or .DML) that lie beside the template files. */
    public static List<String> GetDMLFileNames(String[] fileNames)
    {
        List<String> dmlFiles = new ArrayList<String>();
        for (String fileName : fileNames)
        {
            // Only the last extension is removed, and only when it contains no dot, slash or
            // backslash. For example, dir.v1/sales.xml gives dir.v1/sales, and a name with no
            // extension stays whole.
            String base = fileName.replaceFirst("\\.[^.\\\\/]*$", "");
            for (String ext : new String[] { ".dml", ".DML" })
                if (new File(base + ext).isFile() && !dmlFiles.contains(base + ext))
                    dmlFiles.add(base + ext);
        }
        return dmlFiles;
    }

    /** Asks whether to run the OLAP DML files; false when there are none. */
    public static boolean CreateDMLAskUser(List<String> dmlFileNames)
    {
        // With an empty list no dialog is shown. Otherwise the file names appear one per line in
        // the question, and only a Yes answer returns true.
        return !dmlFileNames.isEmpty()
            && MiscUtils.showConfirmMessage(ResourceUtils.getString("NAVIGATOR.MODELER.TEMPLATE.RUN_DML", String.join("\n", dmlFileNames)),
                                            ResourceUtils.getString("NAVIGATOR.MODELER.TEMPLATE.RUN_DML.TITLE")) == JOptionPane.YES_OPTION;
    }

    /**
     * Asks for a template and creates its objects: a workspace with its objects in the database's
     * schema, or cubes and dimensions in the workspace. A name clash goes to the conflict resolver.
     */
    public static void CreateFromTemplate(DataObject target, String titleKey)
    {
        // A DatabaseDO target means a whole workspace is imported; any other target must be a
        // WorkspaceDO.
        boolean isAW = target instanceof DatabaseDO;
        WorkspaceDO wdo = isAW ? null : (WorkspaceDO)target;
        DatabaseDO db = isAW ? (DatabaseDO)target : wdo.getDatabaseDO();
        ReadTemplAccessoryPanel panel = isAW ? new ReadTemplAccessoryPanel(db) : new ReadTemplAccessoryPanel(wdo);
        String[] files = MiscUtils.getOpenFilesUsingFileChooser(AwmFrame.getInstance(), ResourceUtils.getString(titleKey),
            ResourceUtils.getString("NAVIGATOR.MODELER.TEMPLATE.CREATE.BUTTON"),
            ResourceUtils.getString("SAVE_TO_TEMPLATE_DLG.TEMPLATE_FILE_FILTER_DESC"), "XML", false, panel,
            "awmmod_cs_dlg_create_from_template");
        // A null result from the chooser ends the method before anything is read or changed.
        if (files == null)
            return;
        // The DML question is asked before the import starts, so its answer can also be passed to
        // the conflict resolver.
        boolean runDML = CreateDMLAskUser(GetDMLFileNames(files));
        try
        {
            // Only the first chosen file is imported, but every chosen file is used to look for
            // .dml files.
            String xml = UModelDO.ReadFile(files[0]);
            UXMLParserCallback callback = new UXMLParserCallback(db.getMetadataProvider());
            // A workspace template is imported into the database's schema. Otherwise its cubes and
            // dimensions are created in the workspace, and existing ones are changed if the panel
            // asks for that.
            List created = isAW ? db.getMetadataProvider().importXML(xml, db.getSchema(), false, null, callback)
                                : UCubeDO.CreateFromFile(wdo, files[0], callback, panel.modifyIfExists());
            // When the callback collected errors, the OLAPI transaction is rolled back and the
            // import is handed to the resolver with the panel's names and the DML answer. The
            // method then returns without committing or refreshing the tree.
            if (!callback.getErrors().isEmpty())
            {
                db.rollbackOLAPI();
                ImportNameConflictResolver resolver = isAW
                    ? new ImportNameConflictResolver(db, callback.getErrors(), panel.getAWName(), panel.getCubeNames(),
                                                     panel.getDimensionNames(), files[0], xml, runDML)
                    : new ImportNameConflictResolver(wdo, callback.getErrors(), panel.getCubeNames(),
                                                     panel.getDimensionNames(), files[0], runDML);
                resolver.setIncludeOLAPDML(panel.includeOLAPDML());
                resolver.ResolveConflict();
                return;
            }
            db.commitOLAPI();
            // The target workspace is the given one or, for a workspace import, owner.name of the
            // last AW among the created objects. If there is none, no OLAP DML runs.
            String aw = isAW ? null : wdo.getQualifiedName();
            for (Object o : created)
                if (o instanceof AW)
                    aw = ((AW)o).getOwnerName() + "." + ((AW)o).getName();
            // OLAP DML taken from the template runs only when the panel includes it and the XML
            // holds some.
            Map dml = panel.includeOLAPDML() ? UModelDO.GetDMLFromXML(xml) : new HashMap();
            if (aw != null && !dml.isEmpty())
                UModelDO.ExecuteCreateDML(db.getConnection(), aw, dml, panel.modifyIfExists());
            for (String dmlFile : aw != null && runDML ? GetDMLFileNames(files) : new ArrayList<String>())
                DatabaseUtils.ExecuteSPL(db.getConnection(), "aw attach " + aw + " rw first\n" + UModelDO.ReadFile(dmlFile)
                                         + "\nupdate " + aw + "\ncommit");
        }
        catch (Exception e)
        {
            // Any failure rolls back the OLAPI transaction and is shown to the user; the tree is
            // still refreshed below.
            db.rollbackOLAPI();
            MiscUtils.showError(e);
        }
        // Reached after success and after a caught failure, but not after a handoff to the
        // resolver.
        AwmFrame.getInstance().getNavigator().refreshTree();
    }
}

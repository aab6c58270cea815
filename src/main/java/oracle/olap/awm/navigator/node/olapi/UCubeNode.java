/*
 * Builds the navigator node of a cube. Its children are, in this order, a Measures folder that
 * lists and creates stored measures, the Mappings node, the Calculated Measures folder and the
 * Cube Scripts folder. Its popup menu gets the save-template item, the build item for this cube
 * and an item that opens the calculated measure generator. actionPerformed runs the inherited
 * handling first and then acts on whichever of these two commands it receives.
 */
package oracle.olap.awm.navigator.node.olapi;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

import oracle.olap.app.calcfactory.generator.MdmCalcCreator;
import oracle.olap.app.calcfactory.ui.CalcFactoryResources;
import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.olapi.UCubeDO;
import oracle.olap.awm.dataobject.olapi.UCubeMapDO;
import oracle.olap.awm.dataobject.olapi.UMeasureDO;
import oracle.olap.awm.navigator.node.BaseNode;
import oracle.olap.awm.navigator.node.FolderNode;
import oracle.olap.awm.navigator.node.NodeInfo;
import oracle.olap.awm.navigator.node.WorkspaceNode;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.wizard.awbuild.UBuildWizard;

import javax.swing.JPopupMenu;

/**
 * A cube, with its Measures, Mappings, Calculated Measures and Cube Scripts; its menu also opens the
 * calculated measure generator.
 */
public class UCubeNode extends UModelNode
{
    public static final NodeInfo NODE_INFO = new NodeInfo(UCubeNode.class, UCubeDO.class);
    /**
     * Reading UMeasureNode.NODE_INFO here means that initializing this class also initializes
     * UMeasureNode.
     */
    private static final NodeInfo MEASURE_NODE_INFO = UMeasureNode.NODE_INFO;

    public UCubeNode(UCubeDO dataObject)
    {
        super(dataObject, "cube.gif", true);
    }

    public String getPluginType()
    {
        return "CUBE";
    }

    public oracle.olap.awm.dataobject.dialog.PropertyViewer createPropertyViewer(int mode)
    {
        return new oracle.olap.awm.dataobject.dialog.olapi.cube.UCubePropertyViewer(mode);
    }

    protected List<BaseNode> createChildNodes()
    {
        List<BaseNode> children = new ArrayList<BaseNode>();
        children.add(new FolderNode(getDataObject(), "NAVIGATOR.NODE.MEASURES.LABEL", "CUBE_MEASURE_FOLDER")
        {
            protected List<BaseNode> createChildNodes()
            {
                List<BaseNode> nodes = new ArrayList<BaseNode>();
                // The cube is fetched through getDataObject when the folder builds its children,
                // giving one UMeasureNode per stored measure.
                for (UMeasureDO measure : ((UCubeDO)getDataObject()).getMeasureDOs())
                    nodes.add(new UMeasureNode(measure));
                return nodes;
            }

            public Class[] getCreateDataObjectTypes()
            {
                return new Class[] {UMeasureDO.class};
            }

            public DataObject getNewDataObject(String location)
            {
                UCubeDO cubeDO = (UCubeDO)getDataObject();
                // A new measure belongs to this cube and to the cube's workspace.
                return new UMeasureDO(cubeDO.getWorkspaceDO(), cubeDO, null);
            }
        });
        // A new UCubeMapDO for this cube is constructed each time the children are built.
        children.add(new UMappingNode(new UCubeMapDO((UCubeDO)getDataObject())));
        children.add(new UDerivedMeasureFolderNode((UCubeDO)getDataObject()));
        children.add(new UCubeScriptFolderNode((UCubeDO)getDataObject()));
        return children;
    }

    public JPopupMenu getPopupMenu(InputEvent event)
    {
        // Passes both the workspace and this cube to UBuildWizard, where the workspace node passes
        // null for the cube.
        JPopupMenu menu = UBuildWizard.addMenuItem(WorkspaceNode.templateMenu(this, super.getPopupMenu(event), "NAVIGATOR.MODELER.SAVE_TO_TEMPLATE.MENU"), ((UCubeDO)getDataObject()).getWorkspaceDO(), (UCubeDO)getDataObject());
        // The same string serves as the resource key for the label and as the action command that
        // actionPerformed compares against.
        addMenuItem(menu, new CalcFactoryResources().getString("CALCFACTORY.MENU"), "CALCFACTORY.MENU");
        return menu;
    }

    public void actionPerformed(ActionEvent event)
    {
        super.actionPerformed(event);
        // Because of the else-if, one command triggers at most one of the two actions.
        if (ACTION_SAVE_TEMPLATE.equals(event.getActionCommand()))
            saveToXML(getDataObject(), "NAVIGATOR.MODELER.CUBE.SAVE_TO_TEMPLATE.TITLE",
                      "SAVE_TO_TEMPLATE_DLG.TEMPLATE_FILE_FILTER_DESC", "NAVIGATOR.MODELER.SAVE_TO_TEMPLATE.ERROR");
        else if ("CALCFACTORY.MENU".equals(event.getActionCommand()))
            try
            {
                UCubeDO cube = (UCubeDO)getDataObject();
                // The generator receives the cube's connection, schema name and cube name. The
                // navigator tree is refreshed only when the dialog returns true.
                if (MdmCalcCreator.showDialog(AwmFrame.getInstance(), cube.getConnection(), cube.getSchema().getName(), cube.getName()))
                    AwmFrame.getInstance().getNavigator().refreshTree();
            }
            catch (Exception e)
            {
                // Failures from the dialog or the refresh are shown to the user and not rethrown.
                MiscUtils.showError(e);
            }
    }
}

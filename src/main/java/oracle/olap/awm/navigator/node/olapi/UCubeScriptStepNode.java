/*
 * Builds the node of one cube script step of either kind. Its label numbers the step by its place
 * in the script, and its property viewer depends on the step's class. A load step's viewer stores
 * the step by adding it to its script when it is new and then updating the whole script.
 */
package oracle.olap.awm.navigator.node.olapi;

import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.dataobject.dialog.olapi.olapdml.ULoadStepPanel;
import oracle.olap.awm.dataobject.dialog.olapi.olapdml.UOLAPDMLPropertyViewer;
import oracle.olap.awm.dataobject.olapi.ULoadStepDO;
import oracle.olap.awm.dataobject.olapi.UOLAPDMLStepDO;
import oracle.olap.awm.dataobject.olapi.USolveDO;
import oracle.olap.awm.navigator.node.NodeInfo;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;

/**
 * A step of a cube script: an OLAP DML step shows its command, a load step its measures.
 */
public class UCubeScriptStepNode extends UModelNode
{
    /**
     * Both step classes map to this one node class.
     */
    public static final NodeInfo[] NODE_INFOS = {new NodeInfo(UCubeScriptStepNode.class, UOLAPDMLStepDO.class),
                                                 new NodeInfo(UCubeScriptStepNode.class, ULoadStepDO.class)};

    public UCubeScriptStepNode(USolveDO step)
    {
        super(step, "measure.gif", false);
    }

    public UCubeScriptStepNode(UOLAPDMLStepDO step)
    {
        // The cast selects the USolveDO constructor; without it the call would resolve to this
        // same constructor and would not compile.
        this((USolveDO)step);
    }

    public UCubeScriptStepNode(ULoadStepDO step)
    {
        this((USolveDO)step);
    }

    /** The step's kind and its position in the script. */
    public String getLabel()
    {
        USolveDO step = (USolveDO)getDataObject();
        // The number is the 1-based index in the script's step list: the third step shows 3, and a
        // step not in the list shows 0.
        return ResourceUtils.getString("MODELER.CUBE.SCRIPT.STEP.LABEL", step.getCubeScriptDO().getStepDOs().indexOf(step) + 1, step.getName());
    }

    public boolean canDelete()
    {
        return true;
    }

    public PropertyViewer createPropertyViewer(int mode)
    {
        if (getDataObject() instanceof UOLAPDMLStepDO)
            return new UOLAPDMLPropertyViewer(mode);
        // Only load steps get the generic viewer below, with one general page holding a
        // ULoadStepPanel; any other step class gets null.
        if (!(getDataObject() instanceof ULoadStepDO))
            return null;
        PropertyViewer viewer = new PropertyViewer(mode, "cube_script_load_step")
        {
            /** A load step is stored by saving its script, once the step took the page's values. */
            public String doApplyAction(Object event)
            {
                String error = super.doApplyAction(event);
                ULoadStepDO step = (ULoadStepDO)getDataObject();
                // An error from the inherited apply is returned as it is, and nothing is added or
                // stored.
                if (error != null)
                    return error;
                // A new step is appended only if it is not already in the list, so applying twice
                // does not add it twice.
                if (step.getCreateState() && !step.getCubeScriptDO().getStepDOs().contains(step))
                    step.getCubeScriptDO().getStepDOs().add(step);
                try
                {
                    step.getCubeScriptDO().update();
                }
                catch (Exception e)
                {
                    MiscUtils.showError(e);
                    // String.valueOf turns a null message into the text null, so the caller still
                    // gets a non-null result; only success returns null.
                    return String.valueOf(e.getLocalizedMessage());
                }
                return null;
            }
        };
        viewer.addPanel(ResourceUtils.getString("PROPERTY_VIEWER.GENERAL.TAB"), new ULoadStepPanel(viewer));
        return viewer;
    }
}

/*
 * Shows the Mappings entry of a cube or dimension and builds its property viewer. The cube or
 * dimension mapping panel is chosen by the class of the node's map data object.
 */
package oracle.olap.awm.navigator.node.olapi;

import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.dataobject.dialog.olapi.UModelPropertyViewer;
import oracle.olap.awm.dataobject.dialog.olapi.cubemap.UCubeMappingPanel;
import oracle.olap.awm.dataobject.dialog.olapi.dimensionmap.UDimMappingPanel;
import oracle.olap.awm.dataobject.olapi.UCubeMapDO;
import oracle.olap.awm.dataobject.olapi.UModelMapDO;
import oracle.olap.awm.navigator.node.BaseNode;
import oracle.olap.awm.util.ResourceUtils;

/**
 * The Mappings of a cube or dimension: its viewer maps the object to source tables.
 */
public class UMappingNode extends BaseNode
{
    public UMappingNode(UModelMapDO dataObject)
    {
        super(dataObject, "mapping.gif", false);
    }

    public String getLabel()
    {
        // Every mapping node shows this same label, not the mapped object's name.
        return ResourceUtils.getString("NAVIGATOR.NODE.MAPPINGS.LABEL");
    }

    public PropertyViewer createPropertyViewer(int mode)
    {
        // Any map data object other than a UCubeMapDO gets the dimension mapping viewer id and
        // panel.
        boolean cube = getDataObject() instanceof UCubeMapDO;
        UModelPropertyViewer viewer = new UModelPropertyViewer(mode, cube ? "awmmod_cube_mapping" : "awmmod_dim_mapping");
        viewer.addPanel(ResourceUtils.getString("NAVIGATOR.NODE.MAPPINGS.LABEL"),
                        cube ? new UCubeMappingPanel(viewer) : new UDimMappingPanel(viewer));
        return viewer;
    }
}

/*
 * Groups ports under a labelled node; the node is itself a port, so nodes can nest inside nodes
 * and are walked with the leaves when the canvas rows are built. Ports stay in the order they were
 * added, which is the order of the rows and of sorted links.
 */
package oracle.olap.awm.dataobject.dialog.olapi.mapping;

import java.util.ArrayList;
import java.util.List;

import oracle.olap.awm.dataobject.olapi.UModelMapDO;

/**
 * A group of ports on the logical side of a mapping canvas (the measures, a dimension, a level).
 */
public class UModelNode extends UModelPort
{
    private final List<UModelPort> m_ports = new ArrayList<UModelPort>();

    protected UModelNode(UModelMapDO dataObject, String label)
    {
        super(dataObject, label, null);
    }

    public static UModelNode createUModelNode(UModelNode parent, String label)
    {
        return new UModelNode(null, label);
    }

    public static UModelNode createUModelNode(UModelNode parent, UModelMapDO dataObject)
    {
        return new UModelNode(dataObject, null);
    }

    public void addPort(UModelPort port)
    {
        m_ports.add(port);
    }

    public void removePort(UModelPort port)
    {
        m_ports.remove(port);
    }

    public int getPortCount()
    {
        return m_ports.size();
    }

    public UModelPort getPort(int index)
    {
        return m_ports.get(index);
    }
}

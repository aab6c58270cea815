package oracle.olap.awm.navigator.node;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import oracle.olap.awm.dataobject.DataObject;

/**
 * Pairs a navigator node class with the data object class it shows, so that a node can be made for
 * any data object (for instance to host the viewer that creates it).
 */
public class NodeInfo
{
    private static final Map<Class, NodeInfo> s_byDataObject = new HashMap<Class, NodeInfo>();

    private final Class m_nodeClass;
    private final Class m_dataObjectClass;

    public NodeInfo(Class nodeClass, Class dataObjectClass)
    {
        m_nodeClass = nodeClass;
        m_dataObjectClass = dataObjectClass;
        synchronized (s_byDataObject)
        {
            s_byDataObject.put(dataObjectClass, this);
        }
    }

    public Class getNodeClass()
    {
        return m_nodeClass;
    }

    /** A new node of the class registered for the data object's class. */
    public static BaseNode createNode(DataObject dataObject) throws Exception
    {
        NodeInfo info;
        synchronized (s_byDataObject)
        {
            info = s_byDataObject.get(dataObject.getClass());
        }
        if (info == null)
            throw new IllegalArgumentException(dataObject.getClass().getName());
        Constructor c = info.m_nodeClass.getConstructor(info.m_dataObjectClass);
        return (BaseNode)c.newInstance(dataObject);
    }
}

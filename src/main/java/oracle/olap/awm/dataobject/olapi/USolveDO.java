package oracle.olap.awm.dataobject.olapi;

import java.sql.Connection;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.mdm.MdmObject;

/**
 * A step of a cube script; as itself, the step that solves (aggregates) the cube. Steps are stored
 * with their script: creating or changing one saves the script.
 */
public class USolveDO extends UModelDO
{
    private UCubeDO m_ownerCubeDO;
    private UCubeScriptDO m_cubeScriptDO;

    public USolveDO(WorkspaceDO workspaceDO, MdmObject step)
    {
        super(workspaceDO, step);
    }

    public UCubeDO getOwnerCubeDO()
    {
        return m_ownerCubeDO;
    }

    public void setOwnerCubeDO(UCubeDO cubeDO)
    {
        m_ownerCubeDO = cubeDO;
    }

    public UCubeScriptDO getCubeScriptDO()
    {
        return m_cubeScriptDO;
    }

    public void setCubeScriptDO(UCubeScriptDO scriptDO)
    {
        m_cubeScriptDO = scriptDO;
    }

    /** What the step does, as the tree shows it. */
    public String getName()
    {
        return ResourceUtils.getString("MODELER.CUBE.SCRIPT.STEP." + getClass().getSimpleName());
    }

    /** Adds the step to its script and saves the script. */
    public void create(Connection connection) throws Exception
    {
        m_cubeScriptDO.getStepDOs().add(this);
        m_cubeScriptDO.update(connection, m_cubeScriptDO);
    }

    public void update(Connection connection, DataObject updatedDO) throws Exception
    {
        m_cubeScriptDO.update(connection, m_cubeScriptDO);
    }

    /** Removes the step from its script and saves the script. */
    public void delete(Connection connection) throws java.sql.SQLException
    {
        m_cubeScriptDO.getStepDOs().remove(this);
        try
        {
            m_cubeScriptDO.update(connection, m_cubeScriptDO);
        }
        catch (Exception e)
        {
            throw new java.sql.SQLException(e.getMessage(), e);
        }
    }

    /** Logs the step's XML as its script stores it. */
    public void printXMLToLog()
    {
        Logger.logInfo("USolveDO.printXMLToLog", UCubeScriptDO.StepXML(this));
    }

    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}

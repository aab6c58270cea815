/*
 * Turns a cube script's stored steps into step wrappers (OLAP DML, load, plain solve) on first
 * request and caches that list. Edits made to the cached list are what create and update write
 * back through writeSteps, which replaces the script's steps before the superclass commits.
 * getOLAPDMLExpr compiles each OLAP DML step as a temporary workspace program to collect the
 * objects it depends on, then reattaches the workspace.
 */
package oracle.olap.awm.dataobject.olapi;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.olap.app.db.DatabaseUtils;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olapi.metadata.mdm.MdmCubeScript;
import oracle.olapi.metadata.mdm.MdmCubeScriptStep;
import oracle.olapi.metadata.mdm.MdmMeasure;

/**
 * A script of a cube: its steps (OLAP DML, load, solve) run in order when the cube is maintained.
 * The steps are read once and written back whenever the script is saved.
 */
public class UCubeScriptDO extends UModelDO
{
    private final UCubeDO m_cubeDO;
    /**
     * Null until getStepDOs runs; the list it returns is the one writeSteps saves.
     */
    private List<USolveDO> m_stepDOs;

    public UCubeScriptDO(WorkspaceDO workspaceDO, UCubeDO cubeDO, MdmCubeScript script)
    {
        super(workspaceDO, script);
        m_cubeDO = cubeDO;
    }

    public UCubeDO getOwnerCubeDO()
    {
        return m_cubeDO;
    }

    public MdmCubeScript getCubeScript()
    {
        return (MdmCubeScript)getMetadataObject();
    }

    public boolean isDuplicate()
    {
        return isDuplicate(m_cubeDO.getCube().getCubeScripts());
    }

    /** The steps in order, read once from the script. */
    public List<USolveDO> getStepDOs()
    {
        // Once built, the list is not reread even if the script changes elsewhere.
        if (m_stepDOs != null)
            return m_stepDOs;
        m_stepDOs = new ArrayList<USolveDO>();
        // With no script an empty list is cached.
        for (MdmCubeScriptStep s : getCubeScript() == null ? new ArrayList<MdmCubeScriptStep>() : getCubeScript().getSteps())
        {
            USolveDO step;
            // Type strings are matched exactly; any other type, null included, becomes a plain
            // solve step.
            if ("OLAP_DML".equals(s.getStepType()))
            {
                step = new UOLAPDMLStepDO(getWorkspaceDO(), s);
                ((UOLAPDMLStepDO)step).setOLAPDML(s.getOLAPDML());
            }
            else if ("LOAD".equals(s.getStepType()))
            {
                ULoadStepDO load = new ULoadStepDO(getWorkspaceDO(), m_cubeDO);
                // Targets are the cube's stored measures listed in the step, in the cube's measure
                // order.
                for (UMeasureDO m : m_cubeDO.getMeasureDOs())
                    if (s.getMeasures().contains(m.getMeasure()))
                        load.addTargetMeasure(m);
                load.setLoadSynch(s.isLoadSynch());
                load.setWhereCondition(s.getWhereCondition());
                load.setMetadataObject(s);
                step = load;
            }
            else
                step = new USolveDO(getWorkspaceDO(), s);
            step.setOwnerCubeDO(m_cubeDO);
            step.setCubeScriptDO(this);
            m_stepDOs.add(step);
        }
        return m_stepDOs;
    }

    /** OLAP_DML, LOAD or SOLVE. */
    static String StepType(USolveDO step)
    {
        // The subclass checks come before the fallback, mirroring how getStepDOs chose the
        // wrapper.
        return step instanceof UOLAPDMLStepDO ? "OLAP_DML" : step instanceof ULoadStepDO ? "LOAD" : "SOLVE";
    }

    /** The step as an XML element, for the log. */
    static String StepXML(USolveDO step)
    {
        StringBuilder xml = new StringBuilder("<Step type=\"" + StepType(step) + "\"");
        if (step instanceof UOLAPDMLStepDO)
            xml.append(" olapdml=\"").append(((UOLAPDMLStepDO)step).getOLAPDML().replace("\"", "&quot;")).append('"');
        if (step instanceof ULoadStepDO)
        {
            xml.append(" synch=\"").append(((ULoadStepDO)step).getLoadSynch()).append("\" measures=\"");
            // Measure names are each followed by a space, so SALES and COST give "SALES COST ".
            for (UMeasureDO m : ((ULoadStepDO)step).getTargetMeasures())
                xml.append(m.getName()).append(' ');
            xml.append('"');
        }
        return xml.append("/>").toString();
    }

    /** Writes the steps into the script, in place of those it held. */
    private void writeSteps()
    {
        MdmCubeScript script = getCubeScript();
        // Old steps are removed and new ones made in list order, so the script's order follows the
        // list.
        for (MdmCubeScriptStep s : script.getSteps())
            script.removeStep(s);
        for (USolveDO step : getStepDOs())
        {
            MdmCubeScriptStep s = script.createStep();
            s.setStepType(StepType(step));
            if (step instanceof UOLAPDMLStepDO)
                s.setOLAPDML(((UOLAPDMLStepDO)step).getOLAPDML());
            if (step instanceof ULoadStepDO)
            {
                ULoadStepDO load = (ULoadStepDO)step;
                List<MdmMeasure> measures = new ArrayList<MdmMeasure>();
                for (UMeasureDO m : load.getTargetMeasures())
                    measures.add(m.getMeasure());
                s.setMeasures(measures);
                s.setLoadSynch(load.getLoadSynch());
                s.setWhereCondition(load.getWhereCondition());
            }
            // Each wrapper is pointed at its newly made step.
            step.setMetadataObject(s);
        }
    }

    public void create(Connection connection) throws Exception
    {
        setMetadataObject(m_cubeDO.getCube().findOrCreateCubeScript(getName()));
        writeSteps();
        super.create(connection);
    }

    public void update(Connection connection, DataObject updatedDO) throws Exception
    {
        writeSteps();
        super.update(connection, updatedDO);
    }

    public void delete(Connection connection) throws SQLException
    {
        // The script leaves the cube before the superclass delete runs.
        m_cubeDO.getCube().removeCubeScript(getCubeScript());
        super.delete(connection);
    }

    /** The workspace's programs and other objects that the OLAP DML steps use. */
    public List<String> getOLAPDMLExpr() throws SQLException, IOException
    {
        List<String> names = new ArrayList<String>();
        Connection conn = getConnection();
        String aw = getWorkspaceDO().getQualifiedName(), temp = "__AWM_TEMP_PROGRAM";
        boolean defined = false;
        try
        {
            for (USolveDO step : getStepDOs())
                if (step instanceof UOLAPDMLStepDO)
                {
                    // Any earlier temporary program is deleted so each step is defined afresh.
                    if (IsExistsInAW(conn, aw, temp))
                        DatabaseUtils.ExecuteSPL(conn, "delete " + aw + "!" + temp);
                    DatabaseUtils.ExecuteSPL(conn, "define " + aw + "!" + temp + " program\nprogram\n"
                                             + ((UOLAPDMLStepDO)step).getOLAPDML() + "\nend");
                    defined = true;
                    // Names are merged without repeats, keeping the order first seen.
                    for (String name : GetOLAPDMLDependencies(conn, getWorkspaceDO(), temp))
                        if (!names.contains(name))
                            names.add(name);
                }
        }
        finally
        {
            // Runs even when a step throws, as long as one program was defined, reattaching the
            // workspace read-write first.
            if (defined)
                DatabaseUtils.ExecuteSPL(conn, "aw detach " + aw + ";aw attach " + aw + " rw first");
        }
        return names;
    }
}

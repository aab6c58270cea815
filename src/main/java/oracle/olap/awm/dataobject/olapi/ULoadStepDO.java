/*
 * Holds the settings of one load step on a cube: the target measures, a synch flag, an optional
 * where condition and two state flags. create only sets the create state and logs the object's
 * XML. update copies the synch flag, target list and where condition from another load step. clone
 * gives the copy its own target list and rebuilds the where condition from its syntax text through
 * the owner cube's map.
 */
package oracle.olap.awm.dataobject.olapi;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olapi.syntax.Condition;
import oracle.olapi.syntax.Expression;

public class ULoadStepDO extends USolveDO implements UIMeasureSelectionDO
{

    private List<UMeasureDO> m_targetMeasures   = new ArrayList<UMeasureDO>();

    private boolean          m_createState      = false;

    private boolean          m_editState        = false;

    private boolean          m_bSynch           = false;

    private Condition        m_whereCond        = null;


    public ULoadStepDO(WorkspaceDO wdo, UCubeDO ucdo)
    {
        // The superclass gets a null second argument, and the owner cube is set right after
        // construction.
        super(wdo, null);
        this.setOwnerCubeDO(ucdo);
    }

    @Override
    public void create(Connection conn) throws SQLException
    {
        setCreateState(true);
        printXMLToLog();
    }

    @Override
    public void update(Connection conn, DataObject updatedDO) throws SQLException
    {
        // The cast means update must be given another ULoadStepDO, or it throws
        // ClassCastException.
        ULoadStepDO updatedLoadStepDO = (ULoadStepDO) updatedDO;
        setLoadSynch(updatedLoadStepDO.getLoadSynch());
        // The list reference is taken, not copied, so the two objects share one target list after
        // this, and add or clear calls on either are seen by both.
        m_targetMeasures = updatedLoadStepDO.getTargetMeasures();
        setWhereCondition(updatedLoadStepDO.getWhereCondition());
        printXMLToLog();
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        ULoadStepDO ulsdo = (ULoadStepDO) super.clone();
        ulsdo.setLoadSynch(getLoadSynch());
        // The new list holds the same measure objects, but adding or removing targets on the clone
        // leaves the original's list alone.
        List list = new ArrayList();
        for (UMeasureDO umdo : m_targetMeasures)
        {
            list.add(umdo);
        }
        ulsdo.m_targetMeasures = list;

        if (m_whereCond != null)
        {
            // Re-parse the where condition against the cloned cube's map
            String wc = m_whereCond.toSyntax();
            Condition whereCond = null;

            Expression cond = ulsdo.getOwnerCubeDO().getCubeMapDO().getExpression(wc);

            // If the re-parsed text is not a Condition, the clone's where condition ends up null
            // rather than keeping the old one.
            if (cond instanceof Condition)
            {
                whereCond = (Condition) cond;
            }
            ulsdo.setWhereCondition(whereCond);
        }
        return ulsdo;
    }

    public boolean getEditState()
    {
        return m_editState;
    }

    public void setEditState(boolean state)
    {
        m_editState = state;
    }

    public boolean getCreateState()
    {
        return m_createState;
    }

    public void setCreateState(boolean state)
    {
        m_createState = state;
    }

    public void setLoadSynch(boolean bloadsynch)
    {
        m_bSynch = bloadsynch;
    }

    public boolean getLoadSynch()
    {
        return m_bSynch;
    }

    public void setWhereCondition(Condition whereCond)
    {
        m_whereCond = whereCond;
    }

    public Condition getWhereCondition()
    {
        return m_whereCond;
    }

    public List<UMeasureDO> getTargetMeasures()
    {
        return m_targetMeasures;
    }

    public void addTargetMeasure(UMeasureDO umdo)
    {
        m_targetMeasures.add(umdo);
    }

    public void removeAllTargetMeasures()
    {
        m_targetMeasures.clear();
    }

}

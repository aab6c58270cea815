/*
 * Acts as its own TwoDModel for the Grid, with one row per dimension object given to setDimensions
 * and columns for name, operator and aggregate-from level. The grid reads cells through getData
 * and writes edits through setData, which changes the dimension object itself; only an operator
 * change is reported to the owning page. Level choices come from getAggLevels, whose first entry
 * is stored as null and shown back as the default.
 */
package oracle.olap.awm.dataobject.dialog.olapi.aggregate;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import oracle.bali.ewt.grid.ComboBoxInputHandler;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.grid.NullInputHandler;
import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.model.TwoDModelListener;
import oracle.olap.awm.dataobject.olapi.UDimensionPreSummarizationDO;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.metadata.mdm.MdmDimensionLevel;
import oracle.olapi.metadata.mdm.MdmHierarchy;
import oracle.olapi.metadata.mdm.MdmHierarchyLevel;
import oracle.olapi.metadata.mdm.MdmLevelHierarchy;

/**
 * Grid of the aggregation rules, one row per dimension: the operator, and the level aggregation
 * starts from (picked with GridCellAggLevelInputHandler). Edits go to the dimension objects.
 */
public class UDimensionModelOperatorGridPanel extends JPanel implements TwoDModel
{
    private static final String[] OPERATORS = {"SUM", "AVG", "MAX", "MIN", "FIRST", "LAST"};
    /**
     * Column indices used by getData and setData; any other column, in practice 0, shows the
     * dimension name.
     */
    private static final int OPERATOR = 1, AGG_LEVEL = 2;

    private final UAggregatePanel m_propertyPanel;
    private final Grid m_grid = new Grid(null);
    private List<UDimensionPreSummarizationDO> m_dims = new ArrayList<UDimensionPreSummarizationDO>();

    public UDimensionModelOperatorGridPanel(UAggregatePanel propertyPanel)
    {
        super(new BorderLayout());
        m_propertyPanel = propertyPanel;
        m_grid.setColumnLabels(ResourceUtils.getString("PROPERTY_VIEWER.AGGREGATION.DIMENSION"),
                               ResourceUtils.getString("PROPERTY_VIEWER.AGGREGATION.OPERATOR"),
                               ResourceUtils.getString("PROPERTY_VIEWER.AGGREGATION.AGG_FROM_LEVEL"));
        m_grid.setColumnInputHandler(0, NullInputHandler.getCellInputHandler());
        m_grid.setColumnInputHandler(OPERATOR, new ComboBoxInputHandler((Object[])OPERATORS));
        m_grid.setColumnInputHandler(AGG_LEVEL, new GridCellAggLevelInputHandler(this));
        m_grid.setModel(this);
        add(m_grid, BorderLayout.CENTER);
    }

    public UAggregatePanel getPropertyPanel()
    {
        return m_propertyPanel;
    }

    public void setDimensions(List<UDimensionPreSummarizationDO> dims)
    {
        m_dims = new ArrayList<UDimensionPreSummarizationDO>(dims);
        // addModelListener keeps no listeners, so setting the model again is this class's one way
        // to refresh the grid.
        m_grid.setModel(this);
    }

    /** The levels of the row's dimension in its default (or first) level hierarchy, lowest first. */
    public String[] getAggLevels(int row)
    {
        List<String> levels = new ArrayList<String>();
        UDimensionPreSummarizationDO dim = m_dims.get(row);
        List<MdmHierarchy> hiers = new ArrayList<MdmHierarchy>(dim.getDimension().getHierarchies());
        // The default hierarchy goes first so that its levels win. The loop fills the list only
        // from the first level hierarchy that yields any level; a null or non-level default fails
        // the instanceof test and is passed over.
        hiers.add(0, dim.getDimension().getDefaultHierarchy());
        for (MdmHierarchy h : hiers)
            if (h instanceof MdmLevelHierarchy && levels.isEmpty())
                for (MdmHierarchyLevel l : ((MdmLevelHierarchy)h).getHierarchyLevels())
                    levels.add(l.getName());
        if (levels.isEmpty())
            for (MdmDimensionLevel l : dim.getDimension().getDimensionLevels())
                levels.add(l.getName());
        // Reversal puts the last level of that order first, e.g. [TOTAL, YEAR, MONTH] becomes
        // [MONTH, YEAR, TOTAL].
        Collections.reverse(levels);
        return levels.toArray(new String[0]);
    }

    /** Aggregation of the row's dimension starts from the level; the lowest level needs no condition. */
    public void setAggLevel(int row, String level)
    {
        String[] levels = getAggLevels(row);
        // With levels [MONTH, YEAR, TOTAL], choosing MONTH or null stores null and choosing YEAR
        // stores YEAR. getData then shows MONTH for the stored null.
        m_dims.get(row).setAggFromLevel(level == null || levels.length > 0 && level.equals(levels[0]) ? null : level);
    }

    public int getColumnCount()
    {
        return 3;
    }

    public int getRowCount()
    {
        return m_dims.size();
    }

    public Object getData(int column, int row)
    {
        UDimensionPreSummarizationDO dim = m_dims.get(row);
        if (column == OPERATOR)
            return dim.getUIOperator();
        if (column == AGG_LEVEL)
        {
            String[] levels = getAggLevels(row);
            return dim.getAggFromLevel() != null || levels.length == 0 ? dim.getAggFromLevel() : levels[0];
        }
        return dim.getName();
    }

    public void setData(int column, int row, Object value)
    {
        // A null or unchanged operator is ignored, so only a real change calls fieldValueChanged.
        if (column == OPERATOR && value != null && !value.equals(m_dims.get(row).getUIOperator()))
        {
            m_dims.get(row).setUIOperator((String)value);
            m_propertyPanel.fieldValueChanged();
        }
        else if (column == AGG_LEVEL)
            setAggLevel(row, (String)value);
    }

    public void addModelListener(TwoDModelListener listener)
    {
    }

    public void removeModelListener(TwoDModelListener listener)
    {
    }
}

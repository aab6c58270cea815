package oracle.olap.awm.dataobject.olapi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.util.jdbc.SQLParam;
import oracle.olap.awm.util.jdbc.SQLWrapper;
import oracle.olapi.metadata.deployment.AWCubeOrganization;
import oracle.olapi.metadata.mapping.CubeDimensionalityMap;
import oracle.olapi.metadata.mapping.CubeMap;
import oracle.olapi.metadata.mdm.MdmCube;
import oracle.olapi.metadata.mdm.MdmDimension;
import oracle.olapi.metadata.mdm.MdmDimensionLevel;
import oracle.olapi.metadata.mdm.MdmHierarchyLevel;
import oracle.olapi.metadata.mdm.MdmPrimaryDimension;

/**
 * A dimension: its levels, and the cubes that use it.
 */
public class UDimensionDO extends UModelDO
{
    public UDimensionDO(WorkspaceDO workspaceDO, MdmPrimaryDimension dimension)
    {
        super(workspaceDO, dimension);
    }

    public MdmPrimaryDimension getDimension()
    {
        return (MdmPrimaryDimension)getMetadataObject();
    }

    /** True when no members are loaded: the dimension's view has no rows, or is not made yet (ORA-00942). */
    public boolean isEmpty() throws SQLException
    {
        SQLParam result;
        try
        {
            result = SQLWrapper.execute(getConnection(), "select count(*) from \"" + getSchema().getName() + "\".\""
                                        + getDimension().getETViewName() + "\"");
        }
        catch (SQLException e)
        {
            if (e.getErrorCode() == 942)
                return true;
            throw e;
        }
        try
        {
            result.getResultSet().next();
            return result.getResultSet().getInt(1) == 0;
        }
        finally
        {
            result.closeResultSet();
        }
    }

    public List<ULevelDO> getLevelDOs()
    {
        List<ULevelDO> list = new ArrayList<ULevelDO>();
        for (MdmDimensionLevel level : getDimension().getDimensionLevels())
            list.add(new ULevelDO(getWorkspaceDO(), this, level));
        return list;
    }

    public boolean isDuplicate()
    {
        return isDuplicate(getSchema().getDimensions());
    }

    /** The cubes of the schema dimensioned by this dimension. */
    List<MdmCube> getCubes()
    {
        List<MdmCube> list = new ArrayList<MdmCube>();
        for (MdmCube cube : getSchema().getCubes())
            if (cube.getDimensions().contains(getDimension()))
                list.add(cube);
        return list;
    }

    private List<MdmCube> getCubesWithMV()
    {
        List<MdmCube> list = new ArrayList<MdmCube>();
        for (MdmCube cube : getCubes())
            if (new UCubeDO(getWorkspaceDO(), cube).isMVOn())
                list.add(cube);
        return list;
    }

    /** The dimension has a materialized view when a cube that uses it has one. */
    public boolean isMVOn()
    {
        return !getCubesWithMV().isEmpty();
    }

    /** The names of the cubes with materialized views that use this dimension, comma separated. */
    public String getCubeListWithMV()
    {
        return names(getCubesWithMV());
    }

    /** True when a cube with a materialized view maps this dimension at the level. */
    public boolean isMappedByCubeWithMVLevel(MdmDimensionLevel level)
    {
        for (MdmCube cube : getCubesWithMV())
            for (CubeMap map : cube.getCubeMaps())
                for (CubeDimensionalityMap dimMap : map.getDimensionalityMaps())
                {
                    MdmDimension mapped = dimMap.getMappedDimension();
                    if (mapped == level || mapped instanceof MdmHierarchyLevel
                        && ((MdmHierarchyLevel)mapped).getDimensionLevel() == level)
                        return true;
                }
        return false;
    }

    /** The names of the cubes partitioned at the level, comma separated. */
    public String getListOfReferencedPartitionedCubes(MdmDimensionLevel level)
    {
        List<MdmCube> list = new ArrayList<MdmCube>();
        for (MdmCube cube : getCubes())
            if (cube.getOrganization() instanceof AWCubeOrganization
                && ((AWCubeOrganization)cube.getOrganization()).getPartitionLevel() != null
                && ((AWCubeOrganization)cube.getOrganization()).getPartitionLevel().getDimensionLevel() == level)
                list.add(cube);
        return names(list);
    }

    private static String names(List<MdmCube> cubes)
    {
        StringBuilder b = new StringBuilder();
        for (MdmCube cube : cubes)
            b.append(b.length() > 0 ? ", " : "").append(cube.getName());
        return b.toString();
    }
}

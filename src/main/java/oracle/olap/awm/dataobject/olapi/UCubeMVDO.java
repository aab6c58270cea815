package oracle.olap.awm.dataobject.olapi;

import oracle.olapi.metadata.deployment.AWCubeOrganization;

/**
 * The materialized view options of a cube.
 */
public class UCubeMVDO
{
    private final UCubeDO m_cubeDO;

    public UCubeMVDO(UCubeDO cubeDO)
    {
        m_cubeDO = cubeDO;
    }

    /** NONE, or how the cube's materialized view is used (e.g. REWRITE). */
    public String getMVOption()
    {
        if (m_cubeDO.getCube() != null && m_cubeDO.getCube().getOrganization() instanceof AWCubeOrganization)
            return ((AWCubeOrganization)m_cubeDO.getCube().getOrganization()).getMVOption();
        return "NONE";
    }

    /** A cube without a materialized view can be built measure by measure with a cube script. */
    public boolean isCubeScriptCompatible()
    {
        return getMVOption().equals("NONE");
    }
}

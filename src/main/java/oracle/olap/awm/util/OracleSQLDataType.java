package oracle.olap.awm.util;

/**
 * A SQL data type split into its name, size and scale, e.g. NUMBER(10,2) or VARCHAR2(30).
 */
public class OracleSQLDataType
{
    private String m_dataType;
    private String m_size = "";
    private String m_scale = "";

    public OracleSQLDataType(String sqlText)
    {
        String text = sqlText.trim().toUpperCase();
        int open = text.indexOf('(');
        m_dataType = open < 0 ? text : text.substring(0, open).trim();
        if (open >= 0)
        {
            String[] parts = text.substring(open + 1, text.indexOf(')', open)).split(",");
            m_size = parts[0].replaceAll("[^0-9*]", "");
            if (parts.length > 1)
                m_scale = parts[1].replaceAll("[^0-9-]", "");
        }
    }

    public String getDataType() { return m_dataType; }
    public void setDataType(String s) { m_dataType = s; }
    public String getDataTypeSize() { return m_size; }
    public void setDataTypeSize(String s) { m_size = s == null ? "" : s.trim(); }
    public String getDataTypeScale() { return m_scale; }
    public void setDataTypeScale(String s) { m_scale = s == null ? "" : s.trim(); }

    /** The SQL text: the name, then the size and scale in parentheses when there is a size. */
    public String toString()
    {
        if (m_size.length() == 0)
            return m_dataType;
        return m_dataType + "(" + m_size + (m_scale.length() > 0 ? "," + m_scale : "") + ")";
    }
}

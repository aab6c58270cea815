/*
 * Maps a model object to source columns written as schema.table.column text. It keeps a current
 * column and a sorted set of single-column map objects, ordered by ColumnComparator, plus lists of
 * dimension and parent maps. getExpression and getEQCondition parse text into OLAP syntax objects
 * through the metadata provider, with the workspace schema as default. The static parseColumnName
 * helpers split dotted names into right-aligned schema, table and column parts. The traversals
 * find the first column expression in a syntax tree; the anonymous visitors store it in the query
 * and cexpr fields, which each call resets first.
 */
package oracle.olap.awm.dataobject.olapi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olapi.data.source.BuildResult;
import oracle.olapi.metadata.mdm.MdmAttribute;
import oracle.olapi.metadata.mdm.MdmObject;
import oracle.olapi.metadata.mdm.MdmPrimaryDimension;
import oracle.olapi.metadata.mdm.MdmTimeDimension;
import oracle.olapi.syntax.ColumnExpression;
import oracle.olapi.syntax.Condition;
import oracle.olapi.syntax.Expression;
import oracle.olapi.syntax.LiteralExpression;
import oracle.olapi.syntax.Query;
import oracle.olapi.syntax.SyntaxObject;

public class UModelMapDO extends UModelDO
{

    /**
     * These are fields so the anonymous visitors can assign them. They are shared by all calls on
     * the object.
     */
    private Query            query         = null;
    private ColumnExpression cexpr         = null;


    private String           m_column;

    private TreeSet          m_columns;

    private List             m_dimensionMaps;

    private List             m_dimensionParentMaps;

    private UModelMapDO      m_parentDO;

    private boolean          m_multiMapNotSupported;

    static final String      MEMBER        = "Member";

    static final String      PARENT        = "Parent";

    static final String      MEMBER_COLUMN = "MemberColumn";

    static final String      PARENT_COLUMN = "ParentColumn";


    private UModelMapDO(WorkspaceDO dobjWorkspace, MdmObject dobjMetadataObject)
    {
        this(dobjWorkspace, null, dobjMetadataObject);
    }

    UModelMapDO(WorkspaceDO dobjWorkspace, String dobjName)
    {
        this(dobjWorkspace, null, (MdmObject) null);

        this.setName(dobjName);
    }

    public UModelMapDO(WorkspaceDO dobjWorkspace, UModelMapDO parentDO, String dobjName)
    {
        this(dobjWorkspace, parentDO, (MdmObject) null);

        assert (dobjWorkspace != null);

        this.setName(dobjName);
    }

    public UModelMapDO(WorkspaceDO dobjWorkspace, UModelMapDO parentDO,
            MdmObject dobjMetadataObject)
    {
        super(dobjWorkspace, dobjMetadataObject);

        assert (dobjWorkspace != null);

        m_parentDO = parentDO;
        // ColumnComparator decides ordering and which entries the set treats as duplicates, so an
        // entry it rates equal to an existing one is not added.
        m_columns = new TreeSet(new ColumnComparator());
        m_dimensionMaps = new ArrayList();
        m_dimensionParentMaps = new ArrayList();
    }

    public Expression getExpression(String syntax)
    {
        // Each part that is not a valid unquoted identifier is quoted. For example,
        // "SCOTT.EMP.sal" becomes SCOTT.EMP."sal". Empty parts pass the check, so they stay empty
        // and are left out of the name.
        String owner = extractSchemaName(syntax);
        if (!IsValidUnquotedIdentifier(owner))
            owner = "\"" + owner + "\"";
        String table = extractTableName(syntax);
        if (!IsValidUnquotedIdentifier(table))
            table = "\"" + table + "\"";
        String column = extractColumnName(syntax);
        if (!IsValidUnquotedIdentifier(column))
            column = "\"" + column + "\"";
        String fqn = UModelMapDO.GetFullQualifiedName(owner, table, column);

        Expression expr = null;
        if (syntax != null && syntax.length() > 0)
        {
            String defaultSchemaName = getSchema().getName();
            // The quoted name is tried first. On any Throwable, the raw text is parsed instead,
            // and a non-Expression result leaves null. An error in that second parse is not caught
            // here.
            try
            {
                expr = (Expression) SyntaxObject.fromSyntax(fqn, getMetadataProvider(),
                        defaultSchemaName);
            }
            catch (Throwable t1)
            {
                SyntaxObject so = SyntaxObject.fromSyntax(syntax, getMetadataProvider(),
                        defaultSchemaName);
                if (so instanceof Expression)
                {
                    expr = (Expression) so;
                }
            }
        }

        return expr;
    }

    // Return a condition in form of leftString = rightString. leftString and
    // rightString are expected to be
    // fqn. If leftString does not equal to rightString, the condition will
    // return false.
    public Condition getEQCondition(String leftString, String rightString)
    {
        // For example, "S.T.A" and "S.U.B" give the text "S.T.A = S.U.B", parsed against the
        // workspace schema.
        String exprStr = leftString + ' ' + '=' + ' ' + rightString;
        String defaultSchemaName = getSchema().getName();

        SyntaxObject so = SyntaxObject.fromSyntax(exprStr, getMetadataProvider(),
                defaultSchemaName);
        if (so instanceof Condition)
        {
            return (Condition) so;
        }

        return null;

    }

    public BuildResult getSQL() throws Exception
    {
        return null;
    }

    public List<UModelMapDO> getDimensionMaps()
    {
        return m_dimensionMaps;
    }

    public List<UModelMapDO> getDimensionParentMaps()
    {
        return m_dimensionParentMaps;
    }

    /**
     * @param dimensionMapDO
     */
    public void addDimensionMap(UModelMapDO dimensionMapDO)
    {
        m_dimensionMaps.add(dimensionMapDO);
    }

    /**
     * @param dimensionParentMapDO
     */
    public void addDimensionParentMap(UModelMapDO dimensionParentMapDO)
    {
        m_dimensionParentMaps.add(dimensionParentMapDO);
    }

    public List<UAttributeProjectionMapDO> getAttributeProjectionDOs()
    {
        return new ArrayList();
    }

    /**
     * Obtain a collection of MDM attributes that defines default properties for this dimension level.
     * 
     * 
     * @return a collection of MDM attributes as a list
     * @see oracle.olapi.metadata.mdm.MdmAttribute
     */
    public static List<MdmAttribute> GetStandardAttributes(MdmPrimaryDimension mdmDimension)
    {
        // Adds, in this order, the value description and short value description attributes, then
        // for time dimensions the end date and time span attributes. Each is added only if it is
        // non-null and visible for all, and the contains checks keep the same attribute from being
        // added twice.
        final List<MdmAttribute> attrs = new ArrayList<MdmAttribute>();

        // add default descriptive attributes

        MdmAttribute baseAttribute = mdmDimension.getValueDescriptionAttribute();
        if (baseAttribute != null)
        {
            if (baseAttribute.isVisibleForAll() && !attrs.contains(baseAttribute))
            {
                attrs.add(baseAttribute);
            }
        }

        baseAttribute = mdmDimension.getShortValueDescriptionAttribute();
        if (baseAttribute != null)
        {
            if (baseAttribute.isVisibleForAll() && !attrs.contains(baseAttribute))
            {
                attrs.add(baseAttribute);
            }
        }

        if (mdmDimension instanceof MdmTimeDimension)
        {
            final MdmTimeDimension mdmTimeDimension = (MdmTimeDimension) mdmDimension;

            baseAttribute = mdmTimeDimension.getEndDateAttribute();
            if (baseAttribute != null)
            {
                if (baseAttribute.isVisibleForAll() && !attrs.contains(baseAttribute))
                {
                    attrs.add(baseAttribute);
                }
            }

            baseAttribute = mdmTimeDimension.getTimeSpanAttribute();
            if (baseAttribute != null)
            {
                if (baseAttribute.isVisibleForAll() && !attrs.contains(baseAttribute))
                {
                    attrs.add(baseAttribute);
                }
            }

        }

        return attrs;
    }

    public void setColumn(String col)
    {
        // A null or blank column is ignored and the previous current column is kept.
        if (col == null)
            return;
        if (col.trim().length() == 0)
            return;

        m_column = col;
        if (m_columns == null)
            m_columns = new TreeSet(new ColumnComparator());

        if (col != null)
        {
            // Each column is kept as its own map object carrying the same metadata object, so the
            // set holds one entry per column.
            UModelMapDO u = new UModelMapDO(getWorkspaceDO(), this.getMetadataObject());
            u.m_column = col;
            m_columns.add(u);
        }
    }

    public void setColumn(List<UModelMapDO> list)
    {
        // The first entry's column becomes the current column. An empty list leaves the current
        // column unchanged but still creates the set if needed.
        if (list.size() > 0)
        {
            this.m_column = list.get(0).m_column;
        }

        if (m_columns == null)
            m_columns = new TreeSet(new ColumnComparator());

        m_columns.addAll(list);
    }

    public void replaceColumn(String oldColumn, String newColumn)
    {
        // removeColumn sets the current column to "", so an empty new column leaves it "" with the
        // old column gone from the set.
        removeColumn(oldColumn);
        if (newColumn.length() > 0)
            setColumn(newColumn);
    }

    public void clearColumns()
    {
        m_column = null;
        m_columns = new TreeSet(new ColumnComparator());
    }

    public void removeColumn(String col)
    {
        // The current column becomes "", not null. Set entries whose column is null are removed
        // along with the matching ones.
        m_column = "";
        for (final Iterator iterator = m_columns.iterator(); iterator.hasNext();)
        {
            final String column = ((UModelMapDO) iterator.next()).getColumn();
            if (column == null || column.equals(col))
                iterator.remove();
        }

    }

    public String getColumn()
    {
        return m_column;
    }

    public Set getColumns()
    {
        return m_columns;
    }

    public boolean isColumnExpression()
    {
        String colMap = getColumn();

        // A null or blank column counts as a column expression. Text that fails to parse, or
        // parses to another syntax type, does not.
        if (colMap == null)
            return true;
        if (colMap.trim().length() == 0)
        {
            return true;
        }

        String defaultSchemaName = getSchema().getName();
        try
        {
            SyntaxObject so = SyntaxObject
                    .fromSyntax(colMap, getMetadataProvider(), defaultSchemaName);
            if (!(so instanceof ColumnExpression))
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }

        return true;

    }

    public boolean isMultiMapSupported()
    {
        // The flag is stored negated, so a new object, whose boolean defaults to false, reports
        // multi-mapping as supported.
        return !m_multiMapNotSupported;
    }

    /**
     * @param multiMapSupported
     */
    public void setMultiMapSupported(boolean multiMapSupported)
    {
        m_multiMapNotSupported = !multiMapSupported;
    }

    // ****************************
    // find the query of the first column expression
    // ****************************
    Query extractQuery(Expression expr, boolean fullQName)
    {
        // Reset so a result from an earlier call is not returned. The first ColumnExpression met
        // in traversal order wins. An SQLException is printed and whatever was found so far is
        // returned.
        query = null;
        final String ownerName = this.getDatabaseDO().getUsername().toUpperCase();

        try
        {
            SyntaxTree.Traverse(expr, new SyntaxVisitor()
            {
                public void visit(SyntaxObject obj) throws SQLException
                {
                    if (query == null && obj instanceof ColumnExpression)
                    {
                        query = ((ColumnExpression) obj).getQuery();
                    }
                    if (obj instanceof LiteralExpression)
                    {
                    }
                }
            });
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
        }

        return query;
    }

    /**
     * Interrogates the column string stored in this map for the schema, table and column object it represents. The
     * column must contain the full table name i.e. schema.table.column. If any of the schema, table or column is not
     * supplied then an empty string will be returned for it.
     * 
     * @return the full column name with placeholders for any empty schema, table or column name.
     */
    public String[] parseColumnName()
    {
        String column = null;
        column = getColumn();

        // Parses the current column, then splits the first column expression's syntax if one is
        // found, or else the raw column text. The result is upper-cased before splitting, and an
        // SQLException during traversal is ignored.
        final Expression expr = getExpression(column);

        cexpr = null;
        try
        {
            SyntaxTree.Traverse(expr, new SyntaxVisitor()
            {
                public void visit(SyntaxObject obj) throws SQLException
                {
                    if (cexpr == null && obj instanceof ColumnExpression)
                    {
                        cexpr = (ColumnExpression) obj;
                    }
                }
            });
        }
        catch (final SQLException e)
        {
        }

        if (cexpr != null)
        {
            column = cexpr.toSyntax();
        }

        if (column != null)
            column = column.toUpperCase();

        return UModelMapDO.parseColumnName(column);
    }

    public String getSourceSchemaName()
    {
        String schemaName = "";
        // The schema is filled only when the column parses as a column expression, but the table
        // and column getters parse regardless.
        if (this.isColumnExpression())
            schemaName = this.parseColumnName()[0];

        return schemaName;
    }

    public String getSourceTableName()
    {
        return this.parseColumnName()[1];
    }

    public String getSourceColumnName()
    {
        return this.parseColumnName()[2];
    }

    public static String extractSchemaName(String colName)
    {
        return UModelMapDO.parseColumnName(colName)[0];
    }

    public static String extractTableName(String colName)
    {
        return UModelMapDO.parseColumnName(colName)[1];
    }

    public static String extractColumnName(String colName)
    {
        return UModelMapDO.parseColumnName(colName)[2];
    }

    public static String extractQualifiedTableName(String colName)
    {
        final String schemaName = extractSchemaName(colName);
        final String tabName = extractTableName(colName);
        // For example, "SCOTT.EMP.SAL" gives "SCOTT.EMP", and "EMP.SAL" gives "EMP".
        return (schemaName.length() == 0) ? tabName : schemaName + "." + tabName;
    }

    private static String[] parseColumnName(String colName)
    {
        if (colName == null)
        {
            return new String[]
            { "", "", "" };
        }

        // StringTokenizer returns no empty tokens, so "A..B" yields two tokens. A dot inside a
        // quoted name still splits it.
        final StringTokenizer tokens = new StringTokenizer(colName, ".");
        String[] tokenValues = new String[tokens.countTokens()];

        int i = 0;
        while (tokens.hasMoreTokens())
        {
            tokenValues[i++] = tokens.nextToken();
        }

        // The last three tokens are schema, table and column, right-aligned
        final int noOfTokens = 3;
        final String[] name = new String[noOfTokens];
        // The last three tokens fill the array from the right, and missing parts become "". For
        // example, "EMP.SAL" gives ["", "EMP", "SAL"], and "X.A.B.C" gives ["A", "B", "C"].
        for (i = 0; i < noOfTokens; i++)
        {
            name[noOfTokens - i - 1] = "";
            if (tokenValues.length > i)
            {
                name[noOfTokens - i - 1] = tokenValues[tokenValues.length - i - 1];
            }
        }
        return name;
    }

    //
    // Builds the owner.table.column name. Without a table name only the owner prefix is returned.
    //
    private static String GetFullQualifiedName(String owner, String table, String column)
    {
        String fqn = "";

        // For example, owner S with an empty table gives "S.". An empty owner with table T and
        // column C gives "T.C".
        if (owner != null && owner.length() > 0)
        {
            fqn = owner + ".";
        }
        if (table != null && table.length() > 0)
        {
            fqn += table + "." + column;
        }

        return fqn;
    }

    private static boolean IsValidUnquotedIdentifier(String identifier)
    {
        // If IsValidUnquotedIdentifier(identifier) then the identifier does not need to be
        // quoted when identifier is the first one
        boolean isfirst = true;

        // An empty string returns true. Only uppercase A to Z, _, $ and #, plus digits after the
        // first character, pass, so any lowercase letter forces quoting.
        for (int i = 0; i < identifier.length(); i++)
        {
            if (!UModelMapDO.IsValidUnquotedIdentifierChar(identifier.charAt(i), isfirst))
            {
                return false;
            }
            isfirst = false;
        }
        return true;
    }

    private static boolean IsValidUnquotedIdentifierChar(char c, boolean isfirst)
    {
        return (c >= 'A' && c <= 'Z') || (c == '_') || (c == '$') || (c == '#')
                || (!isfirst && c >= '0' && c <= '9');
    }

    private static String StripQuote(String identifier)
    {
        final StringBuffer buf = new StringBuffer(identifier);
        for (int i = 0; i < buf.length(); i++)
        {
            if (buf.charAt(i) == '"')
            {
                buf.deleteCharAt(i);
            }
        }
        return buf.toString();
    }

    public void clearMaps()
    {
        // Fresh collections are assigned rather than cleared, so lists previously returned or
        // shared with a clone keep their contents.
        m_dimensionMaps = new ArrayList();
        m_dimensionParentMaps = new ArrayList();
        m_column = null;
        m_columns = new TreeSet(new ColumnComparator());
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        final UModelMapDO clonedDO = (UModelMapDO) super.clone();

        // The clone shares these lists and the column set with the original. Additions through
        // either object are seen by both until clearMaps or clearColumns gives one of them new
        // collections.
        clonedDO.m_dimensionMaps = m_dimensionMaps;
        clonedDO.m_dimensionParentMaps = m_dimensionParentMaps;

        clonedDO.m_columns = m_columns;
        clonedDO.m_column = m_column;

        return clonedDO;
    }
}

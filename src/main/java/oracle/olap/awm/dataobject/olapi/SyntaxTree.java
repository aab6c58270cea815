package oracle.olap.awm.dataobject.olapi;

import java.sql.SQLException;

import oracle.olapi.syntax.SyntaxObject;

/**
 * Walks a syntax tree.
 */
public class SyntaxTree
{
    /** Visits the node, then its children depth first; a null tree visits nothing. */
    public static void Traverse(SyntaxObject obj, SyntaxVisitor visitor) throws SQLException
    {
        if (obj == null)
            return;
        visitor.visit(obj);
        for (SyntaxObject child : obj.getChildren())
            Traverse(child, visitor);
    }
}

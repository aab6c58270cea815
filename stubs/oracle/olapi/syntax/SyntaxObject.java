// Stands in for the OLAP Java API (oracle.olapi): base of the syntax objects of mappings and calculations.
package oracle.olapi.syntax;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import oracle.olapi.metadata.mdm.MdmMetadataProvider;

public abstract class SyntaxObject {
  public abstract String toSyntax();

  /** Direct sub-objects, for walking the tree. */
  public List<SyntaxObject> getChildren() { return new ArrayList<SyntaxObject>(); }

  /** Parses mapping syntax; column references are checked against the provider's objects and tables. */
  public static SyntaxObject fromSyntax(String text, MdmMetadataProvider mp, String defaultSchema) {
    return new SyntaxParser(text, mp, defaultSchema, mp != null, null).parse();
  }

  /** For reading stored metadata: no table look-ups, and ids maps SCHEMA.NAME of tables and dimensions. */
  public static SyntaxObject fromSyntax(String text, MdmMetadataProvider mp, String defaultSchema, UnaryOperator<String> ids) {
    return new SyntaxParser(text, mp, defaultSchema, false, ids).parse();
  }

  public boolean equals(SyntaxObject o, boolean ignoreCase) {
    return o != null && o.getClass() == getClass()
        && (ignoreCase ? toSyntax().equalsIgnoreCase(o.toSyntax()) : toSyntax().equals(o.toSyntax()));
  }

  public boolean equals(Object o) { return o instanceof SyntaxObject && equals((SyntaxObject) o, false); }
  public int hashCode() { return toSyntax().hashCode(); }
  public String toString() { return toSyntax(); }

  static String ident(String s) {
    return s.matches("[A-Z][A-Z0-9_$#]*") ? s : "\"" + s.replace("\"", "\"\"") + "\"";
  }

  static String join(List<? extends SyntaxObject> l) {
    StringBuilder b = new StringBuilder();
    for (SyntaxObject o : l) b.append(b.length() > 0 ? ", " : "").append(o == null ? "NULL" : o.toSyntax());
    return b.toString();
  }
}

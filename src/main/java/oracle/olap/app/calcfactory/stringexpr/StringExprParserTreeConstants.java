/*
 * Gives each parse-tree node kind a numeric id and a display name. jjtNodeName is indexed by those
 * ids, so both lists must stay in the same order, from 0 through 24.
 */
package oracle.olap.app.calcfactory.stringexpr;

public interface StringExprParserTreeConstants
{
  public int JJTSTRINGEXPR = 0;
  public int JJTVOID = 1;
  public int JJTCONCATSTRINGELEMENT = 2;
  public int JJTSTRINGLITERAL = 3;
  public int JJTIDENTIFIER = 4;
  public int JJTNUMERICEXPR = 5;
  public int JJTADDITIVEEXPRESSION = 6;
  public int JJTMULTIPLICATIVEEXPRESSION = 7;
  public int JJTNEGATIVEUNARYEXPRESSION = 8;
  public int JJTBASICNUMERICEXPR = 9;
  public int JJTNUMERICLITERAL = 10;
  public int JJTINSTR = 11;
  public int JJTLENGTH = 12;
  public int JJTTRUNC = 13;
  public int JJTMOD = 14;
  public int JJTSUBSTR = 15;
  public int JJTUPPER = 16;
  public int JJTLOWER = 17;
  public int JJTLTRIM = 18;
  public int JJTRTRIM = 19;
  public int JJTTRIM = 20;
  public int JJTINITCAP = 21;
  public int JJTREPLACE = 22;
  public int JJTTOCHAR = 23;
  public int JJTREGEXREPLACE = 24;
  /**
   * Index this by a node id; for example, jjtNodeName[JJTADDITIVEEXPRESSION] is
   * AdditiveExpression. Adding a node kind means adding a constant and a name at the matching
   * position.
   */
  public String[] jjtNodeName = {
    "StringExpr",
    "void",
    "ConcatStringElement",
    "StringLiteral",
    "Identifier",
    "NumericExpr",
    "AdditiveExpression",
    "MultiplicativeExpression",
    "NegativeUnaryExpression",
    "BasicNumericExpr",
    "NumericLiteral",
    "Instr",
    "Length",
    "Trunc",
    "Mod",
    "Substr",
    "Upper",
    "Lower",
    "LTrim",
    "RTrim",
    "Trim",
    "Initcap",
    "Replace",
    "ToChar",
    "RegexReplace"
  };
}

/*
 * Runs each expression in a table through StringExprParser. It prints the expression with its
 * evaluated result and marks the line as failed when the result differs from the expected string.
 * A parse error prints a stack trace, and the loop moves on to the next pair.
 */
package oracle.olap.app.calcfactory.stringexpr;

/**
 * Test driver for the string expression parser.
 */

public class AAStringExprTest
{
  public static void main(String[] args)
  {
    // This is a flat list of pairs: each even index holds an expression and the next index holds
    // its expected result. The length must stay even, or exprs[i+1] runs past the end.
    String[] exprs = {
      "substr({measure}, 1) || 'foo'",
      "UNITSfoo",
      "substr('1234567890',-4,3)",
      "789",
      "substr('foobar', instr('foobar', 'bar'))",
      "bar",
      "substr('abc', 2)", //2 args
      "bc",
      "substr('foobar', 4, 7)",
      "bar", //will use substring w/ endPosition = length
      "'a' || 'b'", "ab",
      "ltrim(' abc')","abc",
      "rtrim('abc  ')","abc",
      "trim(' abc  ')","abc",
      "to_char(length('abc'))","3",
      "lower('ABC')","abc",
      "upper('abc')","ABC",
      "initcap('abc')","Abc",
      "replace('foobar', 'bar', 'bar2')","foobar2",
      "regex_replace('12foo12bar', '^12', '34')","34foo12bar",
      "to_char(1+2)","3",
      "to_char(5-3)","2",
      "to_char(6-9)","-3",
      "to_char(3*2)","6",
      "to_char(10/3)","3.3333333",
      "to_char(trunc(10/3))","3",
      "to_char(mod(10,3))","1",
      "substr('CALENDAR_YEAR', 10, 1)","Y",
      "substr('CALENDAR_YEAR', instr('CALENDAR_YEAR', '_')+1, 1)","Y",
      "'UNITS' || '_' || substr('CALENDAR_YEAR', instr('CALENDAR_YEAR', '_')+1, 1) || 'TD_PP'","UNITS_YTD_PP"
    };
    
     // Resolves the key measure, in any case, to UNITS, so the first pair expects UNITSfoo; any
     // other key comes back unchanged.
     MyParamValue paramValue = new MyParamValue();
     for(int i = 0; i < exprs.length;i+=2)
     {
         try{
             System.out.print("  " + exprs[i]);
             String value = StringExprParser.getParseTree(exprs[i], paramValue).getValue();
             System.out.print(" ====> " + value);
             if(!value.equals(exprs[i+1]))
             {
               System.out.println("***********Test failed***********");
            }
             System.out.println();
         }catch(ParseException pe){
             System.out.println();
            pe.printStackTrace();
         }
     }
  }
}

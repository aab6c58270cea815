/*
 * Runs the expression driver's main with standard output and error captured. It then checks that
 * every non-blank output line holds a ' ====> ' pair, that none reports a failure, that an
 * expected name appears and that nothing went to error.
 */
package oracle.olap.app.calcfactory.stringexpr;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class StringExprParserTest {

  @Test
  void driverPairsAllPass() {
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream buf = new ByteArrayOutputStream(), errBuf = new ByteArrayOutputStream();
    try {
      System.setOut(new PrintStream(buf, true));
      System.setErr(new PrintStream(errBuf, true));
      AAStringExprTest.main(new String[0]);
    } finally {
      // Restored in finally so that a throwing driver still leaves later tests with the real
      // streams.
      System.setOut(out);
      System.setErr(err);
    }
    String text = buf.toString();
    assertTrue(text.contains("UNITS_YTD_PP"), text);
    assertFalse(text.contains("Test failed"), text);
    assertEquals("", errBuf.toString());
    for (String line : text.split("\n"))
      assertTrue(line.isBlank() || line.contains(" ====> "), line);
  }
}

package oracle.olap.app.calcfactory.stringexpr;

/**
 * A naming rule that can't be parsed or evaluated.
 */
public class NameSyntaxParseException extends Exception {
  public NameSyntaxParseException(String rule, Throwable cause) {
    super(rule + ": " + cause.getMessage(), cause);
  }
}

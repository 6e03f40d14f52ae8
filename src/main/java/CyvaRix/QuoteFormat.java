package CyvaRix;

import java.util.Locale;

/**
 * How a target database quotes identifiers: the pattern around the name ("[%s]", "\"%s\""), the parameter
 * mark, and the case and parts of names it is given.
 */
public final class QuoteFormat {
  private final String pattern;
  private final String parameterMark;
  private final boolean upperCase;
  private final boolean quoteAll;
  private final boolean lowerCase;
  private final boolean omitCatalog;
  private final boolean omitSchema;

  public QuoteFormat(String pattern, String parameterMark, boolean upperCase, boolean quoteAll, boolean lowerCase,
      boolean omitCatalog, boolean omitSchema) {
    this.pattern = pattern;
    this.parameterMark = parameterMark;
    this.upperCase = upperCase;
    this.quoteAll = quoteAll;
    this.lowerCase = lowerCase;
    this.omitCatalog = omitCatalog;
    this.omitSchema = omitSchema;
  }

  /** The name inside the quotes, in the case the target wants; the closing quote in it doubled. */
  public String quote(String name) {
    String n = upperCase ? name.toUpperCase(Locale.ROOT) : lowerCase ? name.toLowerCase(Locale.ROOT) : name;
    String close = pattern.substring(pattern.indexOf("%s") + 2);
    if (!close.isEmpty())
      n = n.replace(close, close + close);
    return String.format(pattern, n);
  }

  public String getParameterMark() {
    return parameterMark;
  }

  /** Whether every identifier is quoted, not only those that need it. */
  public boolean isQuoteAll() {
    return quoteAll;
  }

  public boolean isOmitCatalog() {
    return omitCatalog;
  }

  public boolean isOmitSchema() {
    return omitSchema;
  }
}

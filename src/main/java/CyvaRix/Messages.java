package CyvaRix;

/** Fills {0}, {1} ... of a message template; quotes around a placeholder stay as they are. */
public final class Messages {
  private Messages() {
  }

  public static String format(String template, Object... args) {
    if (template == null || args == null || args.length == 0)
      return template;
    StringBuilder sb = new StringBuilder(template.length() + 16);
    int i = 0;
    while (i < template.length()) {
      char c = template.charAt(i);
      int close = c == '{' ? template.indexOf('}', i) : -1;
      if (close > i + 1) {
        String digits = template.substring(i + 1, close);
        if (digits.chars().allMatch(Character::isDigit)) {
          int n = Integer.parseInt(digits);
          if (n < args.length) {
            sb.append(args[n]);
            i = close + 1;
            continue;
          }
        }
      }
      sb.append(c);
      i++;
    }
    return sb.toString();
  }

  // The text in the user's language; the server's texts are English only.
  public static String translate(String text) {
    return text;
  }
}

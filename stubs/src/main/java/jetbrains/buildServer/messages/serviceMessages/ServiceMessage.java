// Stand-in for the host: ServiceMessage, a "##teamcity[name key='value' ...]" line of a test run's output, parsed.
package jetbrains.buildServer.messages.serviceMessages;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.text.ParseException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ServiceMessage {
  private static final String PREFIX = "##teamcity[";

  private final String myName;
  private final String myArgument;
  private final Map<String, String> myAttributes;

  private ServiceMessage(@NotNull String name, @Nullable String argument, @NotNull Map<String, String> attributes) {
    myName = name;
    myArgument = argument;
    myAttributes = Collections.unmodifiableMap(attributes);
  }

  /** The message in the text, or null if the text is not a service message; a malformed message throws. */
  public static @Nullable ServiceMessage parse(@NotNull String text) throws ParseException {
    String line = text.trim();
    if (!line.startsWith(PREFIX)) return null;
    if (!line.endsWith("]")) throw new ParseException("Service message does not end with ']': " + line, line.length());
    String body = line.substring(PREFIX.length(), line.length() - 1);
    int i = 0;
    while (i < body.length() && !Character.isWhitespace(body.charAt(i)) && body.charAt(i) != '\'') i++;
    String name = body.substring(0, i);
    if (name.isEmpty()) throw new ParseException("Service message has no name: " + line, PREFIX.length());
    while (i < body.length() && Character.isWhitespace(body.charAt(i))) i++;
    if (i < body.length() && body.charAt(i) == '\'') {
      int end = closingQuote(body, i + 1);
      if (end < 0) throw new ParseException("Unclosed value: " + line, PREFIX.length() + i);
      return new ServiceMessage(name, unescape(body.substring(i + 1, end)), new LinkedHashMap<>());
    }
    Map<String, String> attributes = new LinkedHashMap<>();
    while (i < body.length()) {
      int eq = body.indexOf('=', i);
      if (eq < 0 || eq + 1 >= body.length() || body.charAt(eq + 1) != '\'') {
        throw new ParseException("Bad attribute: " + line, PREFIX.length() + i);
      }
      String key = body.substring(i, eq).trim();
      int end = closingQuote(body, eq + 2);
      if (end < 0) throw new ParseException("Unclosed value: " + line, PREFIX.length() + eq);
      attributes.put(key, unescape(body.substring(eq + 2, end)));
      i = end + 1;
      while (i < body.length() && Character.isWhitespace(body.charAt(i))) i++;
    }
    return new ServiceMessage(name, null, attributes);
  }

  private static int closingQuote(@NotNull String s, int from) {
    for (int i = from; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '|') i++;
      else if (c == '\'') return i;
    }
    return -1;
  }

  private static @NotNull String unescape(@NotNull String s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != '|' || i + 1 >= s.length()) {
        sb.append(c);
        continue;
      }
      char next = s.charAt(++i);
      switch (next) {
        case 'n': sb.append('\n'); break;
        case 'r': sb.append('\r'); break;
        case 'x': sb.append('\u0085'); break;
        case 'l': sb.append('\u2028'); break;
        case 'p': sb.append('\u2029'); break;
        case '0':
          if (i + 4 < s.length()) {
            sb.append((char)Integer.parseInt(s.substring(i + 1, i + 5), 16));
            i += 4;
          }
          break;
        default: sb.append(next);
      }
    }
    return sb.toString();
  }

  public @NotNull String getMessageName() {
    return myName;
  }

  public @NotNull Map<String, String> getAttributes() {
    return myAttributes;
  }

  public @Nullable String getArgument() {
    return myArgument;
  }

  public void visit(@NotNull ServiceMessageVisitor visitor) {
    // Every message reaches visitServiceMessage here, since parse builds no subtypes; in
    // TeamCity's library, test and build messages parse into subclasses whose visit calls their
    // own visitor methods.
    visitor.visitServiceMessage(this);
  }
}

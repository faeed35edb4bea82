// Stand-in for the host: JsonStringLiteral, a JSON string.
package com.intellij.json.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class JsonStringLiteral extends ASTWrapperPsiElement implements JsonValue {
  public JsonStringLiteral(@NotNull ASTNode node) {
    super(node);
  }

  /** The string without its quotes and with its escapes (\n, \", \u00e9...) decoded. */
  public @NotNull String getValue() {
    String text = getText();
    // Only a closing double quote is cut off here; the IntelliJ literal also strips single quotes.
    int end = text.length() > 1 && text.endsWith("\"") ? text.length() - 1 : text.length();
    StringBuilder result = new StringBuilder();
    for (int i = 1; i < end; i++) {
      char c = text.charAt(i);
      if (c != '\\' || i + 1 >= end) {
        result.append(c);
        continue;
      }
      char escaped = text.charAt(++i);
      switch (escaped) {
        case 'n' -> result.append('\n');
        case 't' -> result.append('\t');
        case 'r' -> result.append('\r');
        case 'b' -> result.append('\b');
        case 'f' -> result.append('\f');
        case 'u' -> {
          if (i + 4 < end) {
            result.append((char)Integer.parseInt(text.substring(i + 1, i + 5), 16));
            i += 4;
          }
        }
        default -> result.append(escaped);
      }
    }
    return result.toString();
  }
}

// Stand-in for the host: Format, how XMLOutputter lays out XML (indent and line separator).
package org.jdom.output;

import org.jetbrains.annotations.NotNull;

public class Format {
  String myIndent;
  String myLineSeparator = "\r\n";

  private Format() {
  }

  /** One element a line, indented by two spaces, surrounding whitespace of text trimmed. */
  public static @NotNull Format getPrettyFormat() {
    Format format = new Format();
    format.myIndent = "  ";
    return format;
  }

  public @NotNull Format setIndent(@NotNull String indent) {
    myIndent = indent;
    return this;
  }

  public @NotNull Format setLineSeparator(@NotNull String separator) {
    myLineSeparator = separator;
    return this;
  }
}

/*
 * Token kind with debug name ESCAPED_PERCENT and no data beyond the base range and text.
 */
package com.selradex.inspections.fmtstring.parser.tokens;

public class GoFmtStringEscapedPercent extends GoFmtStringToken {
  public GoFmtStringEscapedPercent() {
    super("ESCAPED_PERCENT");
  }
}

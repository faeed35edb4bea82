/*
 * Text token that keeps its own range, replacing the shared marker.
 */
package com.selradex.inspections.fmtstring.parser.tokens;

public class GoFmtStringTextParsed extends GoFmtStringToken {
  public GoFmtStringTextParsed() {
    super("TEXT");
  }
}

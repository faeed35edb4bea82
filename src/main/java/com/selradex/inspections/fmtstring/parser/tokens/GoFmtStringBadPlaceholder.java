/*
 * Marks input that failed to scan; the adapter emits one after a scanner error.
 */
package com.selradex.inspections.fmtstring.parser.tokens;

public class GoFmtStringBadPlaceholder extends GoFmtStringToken {
  public GoFmtStringBadPlaceholder() {
    super("BAD_PLACEHOLDER");
  }
}

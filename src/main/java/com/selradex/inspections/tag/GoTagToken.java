/*
 * Defines the token types that the tag lexer emits, each bound to the tag language. The parser and
 * highlighter compare tokens by identity, so these constants are the only instances those checks
 * recognize.
 */
package com.selradex.inspections.tag;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class GoTagToken extends IElementType {
  public static final GoTagToken KEY = new GoTagToken("KEY");
  public static final GoTagToken COLON = new GoTagToken("COLON");
  public static final GoTagToken VALUE = new GoTagToken("VALUE");
  public static final GoTagToken SPACE = new GoTagToken("SPACE");
  public static final GoTagToken TEXT = new GoTagToken("TEXT");

  public GoTagToken(@NonNls @NotNull String debugName) {super(debugName, GoTagLanguage.INSTANCE);}
}

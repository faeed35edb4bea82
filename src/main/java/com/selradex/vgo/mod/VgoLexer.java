/*
 * Adapts the _VgoLexer flex scanner to the platform Lexer interface through FlexAdapter.
 */
package com.selradex.vgo.mod;

import com.selradex.vgo.mod.lexer._VgoLexer;
import com.intellij.lexer.FlexAdapter;

public class VgoLexer extends FlexAdapter {
  public VgoLexer() {
    super(new _VgoLexer());
  }
}

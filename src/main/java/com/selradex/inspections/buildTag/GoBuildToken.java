/*
 * Defines the shared token types of build-constraint expressions: left and right parentheses, AND,
 * OR, NOT and tags. Each type is registered under GoBuildLanguage, with its name as the debug
 * name.
 */
package com.selradex.inspections.buildTag;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class GoBuildToken extends IElementType {
  public final static GoBuildToken LPAREN = new GoBuildToken("LPAREN");
  public final static GoBuildToken RPAREN = new GoBuildToken("RPAREN");
  public final static GoBuildToken AND = new GoBuildToken("AND");
  public final static GoBuildToken OR = new GoBuildToken("OR");
  public final static GoBuildToken NOT = new GoBuildToken("NOT");
  public final static GoBuildToken TAG = new GoBuildToken("TAG");

  public GoBuildToken(@NotNull String debugName) {
    super(debugName, GoBuildLanguage.INSTANCE);
  }
}

/*
 * Token types the plus-build lexer emits: spaces, commas, negation and tag names, each bound to
 * the plus-build language. The highlighter compares them by identity, so each constant is one
 * shared instance.
 */
package com.selradex.inspections.buildTag.plusBuild;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class GoPlusBuildToken extends IElementType {
  public static final GoPlusBuildToken SPACE = new GoPlusBuildToken("SPACE");
  public static final GoPlusBuildToken COMMA = new GoPlusBuildToken("COMMA");
  public static final GoPlusBuildToken NOT = new GoPlusBuildToken("NOT");
  public static final GoPlusBuildToken TAG = new GoPlusBuildToken("TAG");

  public GoPlusBuildToken(@NotNull String debugName) {
    super(debugName, GoPlusBuildLanguage.INSTANCE);
  }
}

package com.selradex.parser;

import com.selradex.GoLanguage;
import com.selradex.psi.impl.GoBlockImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.ILazyParseableElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Type of a braced statement block. The file parser only matches the braces; the statements
 * inside are parsed from the block's own text, by {@link GoParser} with this type as the root,
 * when the block is first looked into.
 */
public class GoBlockElementType extends ILazyParseableElementType {
  public GoBlockElementType(@NotNull String debugName) {
    super(debugName, GoLanguage.INSTANCE);
  }

  @Override
  @Nullable
  public ASTNode createNode(@Nullable CharSequence text) {
    return new GoBlockImpl(this, text);
  }
}

// Stand-in for the host: SyntaxHighlighterBase, helpers for building a SyntaxHighlighter's token styles.
package com.intellij.openapi.fileTypes;

import java.util.Map;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SyntaxHighlighterBase implements SyntaxHighlighter {
  protected static final TextAttributesKey[] EMPTY = TextAttributesKey.EMPTY_ARRAY;

  /** The key as a one-element array, or an empty array for null. */
  public static TextAttributesKey @NotNull [] pack(@Nullable TextAttributesKey key) {
    return key == null ? EMPTY : new TextAttributesKey[]{key};
  }

  public static void fillMap(@NotNull Map<IElementType, TextAttributesKey> map, @NotNull TextAttributesKey value,
                             IElementType @NotNull ... types) {
    for (IElementType type : types) map.put(type, value);
  }
}

// Stand-in for the host: makes the syntax tree nodes for token and node types.
package com.intellij.lang;

import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ASTFactory {
  private ASTFactory() {
  }

  /** A leaf: whitespace and comment tokens (as the language's parser definition names them) get their PSI kinds. */
  @NotNull
  public static LeafElement leaf(@NotNull IElementType type, @NotNull CharSequence text) {
    if (type == TokenType.WHITE_SPACE) return new PsiWhiteSpaceImpl(text);
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(type.getLanguage());
    if (definition != null) {
      if (definition.getWhitespaceTokens().contains(type)) return new PsiWhiteSpaceImpl(type, text);
      if (definition.getCommentTokens().contains(type)) return new PsiCommentImpl(type, text);
    }
    return new LeafPsiElement(type, text);
  }

  @NotNull
  public static LeafElement whitespace(@NotNull CharSequence text) {
    return new PsiWhiteSpaceImpl(text);
  }

  @NotNull
  public static CompositeElement composite(@NotNull IElementType type) {
    if (type instanceof ILazyParseableElementType) return lazy((ILazyParseableElementType)type, null);
    return new CompositeElement(type);
  }

  /** A node parsed from its text on first use (children given later when the text is null). */
  @NotNull
  public static LazyParseableElement lazy(@NotNull ILazyParseableElementType type, @Nullable CharSequence text) {
    ASTNode node = type.createNode(text);
    return node instanceof LazyParseableElement ? (LazyParseableElement)node : new LazyParseableElement(type, text);
  }
}

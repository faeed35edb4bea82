// Stand-in for the host: steps over syntax nodes, skipping white space.
package com.intellij.psi.formatter;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks a syntax tree from a node to its nearest siblings or leaves, skipping white space, empty
 * leaves or the given element types; a null node gives null or false.
 */
public final class FormatterUtil {
  /** The next sibling whose type is none of {@code typesToIgnore}. */
  @Nullable
  public static ASTNode getNext(@Nullable ASTNode node, IElementType @NotNull ... typesToIgnore) {
    if (node == null) return null;
    ASTNode next = node.getTreeNext();
    while (next != null && isOneOf(next.getElementType(), typesToIgnore)) next = next.getTreeNext();
    return next;
  }

  @Nullable
  public static ASTNode getNextNonWhitespaceSibling(@Nullable ASTNode node) {
    ASTNode next = node == null ? null : node.getTreeNext();
    while (next != null && isWhitespace(next)) next = next.getTreeNext();
    return next;
  }

  @Nullable
  public static ASTNode getPreviousNonWhitespaceSibling(@Nullable ASTNode node) {
    ASTNode prev = node == null ? null : node.getTreePrev();
    while (prev != null && isWhitespace(prev)) prev = prev.getTreePrev();
    return prev;
  }

  /** The previous leaf in the whole tree that is neither white space nor empty. */
  @Nullable
  public static ASTNode getPreviousNonWhitespaceLeaf(@Nullable ASTNode node) {
    ASTNode leaf = node == null ? null : previousLeaf(node);
    while (leaf != null && (isWhitespace(leaf) || leaf.getTextLength() == 0)) leaf = previousLeaf(leaf);
    return leaf;
  }

  /** Whether some earlier sibling of {@code node} has the element type {@code type}. */
  public static boolean hasPrecedingSiblingOfType(@Nullable ASTNode node, @NotNull IElementType type) {
    for (ASTNode prev = node == null ? null : node.getTreePrev(); prev != null; prev = prev.getTreePrev()) {
      if (prev.getElementType() == type) return true;
    }
    return false;
  }

  @Nullable
  private static ASTNode previousLeaf(@NotNull ASTNode node) {
    ASTNode e = node;
    while (e != null && e.getTreePrev() == null) e = e.getTreeParent();
    if (e == null) return null;
    ASTNode leaf = e.getTreePrev();
    while (leaf.getLastChildNode() != null) leaf = leaf.getLastChildNode();
    return leaf;
  }

  private static boolean isWhitespace(@NotNull ASTNode node) {
    return node.getElementType() == TokenType.WHITE_SPACE || node.getPsi() instanceof PsiWhiteSpace;
  }

  private static boolean isOneOf(@NotNull IElementType type, IElementType @NotNull [] types) {
    for (IElementType t : types) {
      if (t == type) return true;
    }
    return false;
  }
}

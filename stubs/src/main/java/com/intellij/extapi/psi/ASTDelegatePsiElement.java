// Stand-in for the host: the base of PSI elements that wrap a syntax node made by the parser.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ASTDelegatePsiElement extends PsiElementBase {
  @Override
  public abstract ASTNode getNode();

  @NotNull
  @Override
  public Language getLanguage() {
    return getNode().getElementType().getLanguage();
  }

  @Nullable
  protected PsiElement findChildByType(@NotNull IElementType type) {
    ASTNode node = getNode().findChildByType(type);
    return node == null ? null : node.getPsi();
  }

  /** The first child (tokens included) of the given class. */
  @Nullable
  protected <T> T findChildByClass(@NotNull Class<T> aClass) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  /** The given child, which a well-formed tree always has; fails when it is missing. */
  @NotNull
  protected <T> T notNullChild(@Nullable T child) {
    if (child == null) throw new IllegalStateException("A required child is missing in " + this);
    return child;
  }
}

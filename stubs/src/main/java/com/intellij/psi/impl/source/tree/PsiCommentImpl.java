// Stand-in for the host: a comment token, a host that other languages can be injected into (its text taken as it is).
package com.intellij.psi.impl.source.tree;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class PsiCommentImpl extends LeafPsiElement implements PsiComment, PsiLanguageInjectionHost {
  public PsiCommentImpl(@NotNull IElementType type, @NotNull CharSequence text) {
    super(type, text);
  }

  @NotNull
  @Override
  public IElementType getTokenType() {
    return getElementType();
  }

  /** A comment's references come from the registered reference providers. */
  @Override
  public PsiReference @NotNull [] getReferences() {
    return PsiReferenceRegistrar.getReferencesFromProviders(this);
  }

  @Override
  public PsiReference getReference() {
    PsiReference[] references = getReferences();
    return references.length == 0 ? null : references[0];
  }

  @Override
  public boolean isValidHost() {
    return true;
  }

  /** Puts a comment with the new text in this one's place. */
  @Override
  public PsiLanguageInjectionHost updateText(@NotNull String text) {
    // The platform routes this through the comment's element manipulator; this stub builds a fresh
    // PsiCommentImpl and swaps it in with replaceChild, with no manipulator involved.
    PsiCommentImpl comment = new PsiCommentImpl(getElementType(), text);
    getTreeParent().replaceChild(this, comment);
    return comment;
  }

  @NotNull
  @Override
  public LiteralTextEscaper<PsiCommentImpl> createLiteralTextEscaper() {
    return new LiteralTextEscaper<>(this) {
      @Override
      public boolean decode(@NotNull TextRange rangeInsideHost, @NotNull StringBuilder outChars) {
        outChars.append(rangeInsideHost.subSequence(myHost.getText()));
        return true;
      }

      @Override
      public int getOffsetInHost(int offsetInDecoded, @NotNull TextRange rangeInsideHost) {
        int offset = rangeInsideHost.getStartOffset() + offsetInDecoded;
        return offset > rangeInsideHost.getEndOffset() ? -1 : offset;
      }

      @Override
      public boolean isOneLine() {
        return false;
      }
    };
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitComment(this);
  }

  @Override
  public String toString() {
    return "PsiComment(" + getElementType() + ")";
  }
}

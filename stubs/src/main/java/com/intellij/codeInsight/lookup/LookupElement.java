// Stand-in for the host: one item of a completion list.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LookupElement extends UserDataHolderBase {
  public static final LookupElement[] EMPTY_ARRAY = new LookupElement[0];

  /** The text that is matched against the typed prefix and inserted. */
  public abstract @NotNull String getLookupString();

  public @NotNull Set<String> getAllLookupStrings() {
    return Collections.singleton(getLookupString());
  }

  /** The object the item stands for; the item itself unless a subclass says otherwise. */
  public @NotNull Object getObject() {
    return this;
  }

  public @Nullable PsiElement getPsiElement() {
    Object o = getObject();
    return o instanceof PsiElement ? (PsiElement)o : null;
  }

  public boolean isValid() {
    PsiElement element = getPsiElement();
    return element == null || element.isValid();
  }

  /** Called after the lookup string has been put into the document. */
  public void handleInsert(@NotNull InsertionContext context) {
  }

  public @NotNull AutoCompletionPolicy getAutoCompletionPolicy() {
    return AutoCompletionPolicy.SETTINGS_DEPENDENT;
  }

  public void renderElement(@NotNull LookupElementPresentation presentation) {
    presentation.setItemText(getLookupString());
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}

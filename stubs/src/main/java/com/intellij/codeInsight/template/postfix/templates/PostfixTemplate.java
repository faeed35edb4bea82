// Stand-in for the host: a postfix template, typed after an expression (expr.key) and expanded around it.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PostfixTemplate {
  private final String myId;
  private final String myPresentableName;
  private final String myKey;
  private final String myExample;
  private final PostfixTemplateProvider myProvider;

  protected PostfixTemplate(@Nullable String id, @NotNull String name, @NotNull String example, @Nullable PostfixTemplateProvider provider) {
    this(id, name, "." + name, example, provider);
  }

  protected PostfixTemplate(@Nullable String id, @NotNull String name, @NotNull String key, @NotNull String example,
                            @Nullable PostfixTemplateProvider provider) {
    myId = id != null ? id : getClass().getName() + "#" + key;
    myPresentableName = name;
    myKey = key;
    myExample = example;
    myProvider = provider;
  }

  public @NotNull String getId() {
    return myId;
  }

  /** What is typed after the expression, with the dot. */
  public @NotNull String getKey() {
    return myKey;
  }

  public @NotNull String getExample() {
    return myExample;
  }

  public @Nullable PostfixTemplateProvider getProvider() {
    return myProvider;
  }

  public boolean isBuiltin() {
    return true;
  }

  public boolean isEditable() {
    return true;
  }

  /** Whether the template applies at the offset (right after its key was typed) of the context's document. */
  public abstract boolean isApplicable(@NotNull PsiElement context, @NotNull Document copyDocument, int newOffset);

  /** Replaces the expression before the key (the key already removed) with the template's code. */
  public abstract void expand(@NotNull PsiElement context, @NotNull Editor editor);
}

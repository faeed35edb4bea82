// Stand-in for the host: a made-up element that sits under a real parent and can be shown and renamed.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node-less element under a fixed parent that supplies its file, manager, language and validity;
 * a null parent means Language.ANY and always valid, and setName changes nothing.
 */
public abstract class RenameableFakePsiElement extends PsiElementBase implements PsiNamedElement {
  private final PsiElement myParent;

  protected RenameableFakePsiElement(@Nullable PsiElement parent) {
    myParent = parent;
  }

  @Override
  public PsiElement getParent() {
    return myParent;
  }

  @Override
  public PsiFile getContainingFile() {
    return myParent == null ? null : myParent.getContainingFile();
  }

  @Override
  public PsiManager getManager() {
    return myParent == null ? null : myParent.getManager();
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return myParent == null ? Language.ANY : myParent.getLanguage();
  }

  @Override
  public boolean isValid() {
    return myParent == null || myParent.isValid();
  }

  @Override
  public PsiElement setName(@NotNull String name) {
    return this;
  }

  public abstract String getTypeName();

  @Nullable
  public abstract Icon getIcon();
}

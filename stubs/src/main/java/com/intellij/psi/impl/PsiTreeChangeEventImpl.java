// Stand-in for the host: the tree change event the PSI manager sends out.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiTreeChangeEvent;

import org.jetbrains.annotations.Nullable;

public class PsiTreeChangeEventImpl extends PsiTreeChangeEvent {
  public PsiTreeChangeEventImpl(@Nullable PsiFile file, @Nullable PsiElement parent, @Nullable PsiElement child,
                                @Nullable PsiElement oldChild, @Nullable PsiElement newChild) {
    myFile = file;
    myParent = parent;
    myChild = child;
    myOldChild = oldChild;
    myNewChild = newChild;
  }
}

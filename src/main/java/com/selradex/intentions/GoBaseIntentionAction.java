/*
 * Base for Go intentions that may hide themselves inside Go code fragments; a subclass returns
 * false from isAvailableInCodeFragment to opt out.
 */
package com.selradex.intentions;

import com.selradex.psi.GoCodeFragment;
import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public abstract class GoBaseIntentionAction extends BaseElementAtCaretIntentionAction {
  protected boolean isAvailableInCodeFragment() {
    return true;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // In ordinary files the action is available whatever the flag returns.
    return isAvailableInCodeFragment() || !(element.getContainingFile() instanceof GoCodeFragment);
  }
}

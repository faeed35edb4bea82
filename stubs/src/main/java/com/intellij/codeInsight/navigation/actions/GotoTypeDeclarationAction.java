// Stand-in for the host: the action that goes to the declaration of the type of the symbol at the caret.
// Choosing among targets needs an editor on screen, so running it is not supported here.
package com.intellij.codeInsight.navigation.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class GotoTypeDeclarationAction extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    throw new UnsupportedOperationException("GotoTypeDeclarationAction needs an editor on screen");
  }
}

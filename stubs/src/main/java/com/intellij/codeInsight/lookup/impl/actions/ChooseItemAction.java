// Stand-in for the host: ChooseItemAction ("EditorChooseLookupItem"), Enter in a completion list: its item is inserted.
package com.intellij.codeInsight.lookup.impl.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

/** The stand-in's completion inserts its first item at once and leaves no list open (see CodeCompletionAction): nothing is left to choose. */
public class ChooseItemAction extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
  }
}

/*
 * A base class for intentions that run an IDE action, looked up by the id from getMethodName,
 * against the current editor. invoke builds an action event from the editor's data context and
 * calls the action directly. getShortcut and getIcon(int) expose that action's shortcut and the
 * subclass icon to the intention list. In this base, availability only requires the element's
 * parent to be a GoSpecType, and checkFile accepts every file.
 */
package com.selradex.intentions;

import com.selradex.psi.GoSpecType;
import com.selradex.util.SizedIcon;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ShortcutProvider;
import com.intellij.openapi.actionSystem.ShortcutSet;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoGotoIntentionBase extends GoBaseIntentionAction implements HighPriorityAction, ShortcutProvider, Iconable {

  @Nullable
  private static GoSpecType findTypeSpec(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    if (parent instanceof GoSpecType) {
      return (GoSpecType)parent;
    }
    return null;
  }

  @Nullable
  private AnAction findImplementMethodsAction() {
    // Returns null when no action is registered under the id; both invoke and getShortcut tolerate
    // that.
    return ActionManager.getInstance().getAction(getMethodName());
  }

  @NotNull
  abstract String getMethodName();

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    // Only EditorImpl editors dispatch the action, and any other editor makes invoke a no-op. The
    // event uses the place "unknown" and has no input event.
    if (editor instanceof EditorImpl) {
      AnAction action = findImplementMethodsAction();
      if (action != null) {
        action.actionPerformed(AnActionEvent.createFromDataContext("unknown", null, EditorUtil.getEditorDataContext(editor)));
      }
    }
  }

  @Override
  protected boolean checkFile(@NotNull PsiFile file) {
    return true;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    return findTypeSpec(element) != null;
  }

  @Override
  public boolean startInWriteAction() {
    // invoke only dispatches another action and edits nothing itself, so it runs outside a write
    // action.
    return false;
  }

  @Nullable
  @Override
  public ShortcutSet getShortcut() {
    AnAction action = findImplementMethodsAction();
    // With no registered action the intention has no shortcut.
    return action != null ? action.getShortcutSet() : null;
  }

  @Override
  public Icon getIcon(int flags) {
    // Wraps the subclass icon in a 16×16 SizedIcon; the flags are ignored.
    return new SizedIcon(getIcon(), 16, 16);
  }

  @NotNull
  protected abstract Icon getIcon();
}

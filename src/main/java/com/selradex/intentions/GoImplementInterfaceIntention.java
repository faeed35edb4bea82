/*
 * Offers an editor intention, shown with high priority and an interface icon, when the element's
 * parent is a type spec that GoImplementMethodsHandler.isValidTypeSpec accepts. The intention does
 * no editing of its own. It looks up the action registered as ImplementMethods and runs it with a
 * data context built from the editor. The same lookup supplies the shortcut shown beside the
 * intention, so both follow whatever that action is bound to.
 */
package com.selradex.intentions;

import com.selradex.GoIcons;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.refactor.GoImplementMethodsHandler;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ShortcutProvider;
import com.intellij.openapi.actionSystem.ShortcutSet;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoImplementInterfaceIntention extends GoBaseIntentionAction implements HighPriorityAction, ShortcutProvider, Iconable {
  @Nls
  @NotNull
  @Override
  public String getText() {
    return GoBundle.message("go.intention.implement.interface.text");
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.implement.interface.name");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Only the element's direct parent is checked, so the intention appears only when that parent
    // is a valid type spec.
    return findTypeSpec(element) != null;
  }

  protected boolean checkFile(@NotNull PsiFile file) {
    // Returning true places no restriction on the kind of file, so availability depends only on
    // isAvailable.
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    invoke(editor);
  }

  /**
   * Does nothing when there is no editor or no ImplementMethods action is registered. The event is
   * created with the place "unknown" and no presentation.
   */
  public static void invoke(Editor editor) {
    if (editor != null) {
      AnAction implMethodsAction = findImplementMethodsAction();
      if (implMethodsAction != null) {
        implMethodsAction.actionPerformed(AnActionEvent.createFromDataContext("unknown", null, EditorUtil.getEditorDataContext(editor)));
      }
    }
  }

  @Nullable
  private static GoSpecType findTypeSpec(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    return parent instanceof GoSpecType && GoImplementMethodsHandler.isValidTypeSpec(GoPsiImplUtil.getTypeSpecSafe((GoSpecType)parent))
           ? (GoSpecType)parent
           : null;
  }

  @Override
  public boolean startInWriteAction() {
    // Returning false keeps the delegated action, which runs its own UI and edits, from starting
    // inside a write action.
    return false;
  }

  @Nullable
  @Override
  public ShortcutSet getShortcut() {
    AnAction action = findImplementMethodsAction();
    // Null when the action isn't registered, in which case no shortcut is displayed.
    return action != null ? action.getShortcutSet() : null;
  }

  @Override
  public Icon getIcon(int flags) {
    return GoIcons.INTERFACE;
  }

  @Nullable
  private static AnAction findImplementMethodsAction() {
    return ActionManager.getInstance().getAction("ImplementMethods");
  }
}

// Stand-in for the host: the rename handler that edits a member's name in place (MemberInplaceRenamer).
package com.intellij.refactoring.rename.inplace;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandlerFactory;
import com.intellij.refactoring.rename.RenameHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MemberInplaceRenameHandler implements RenameHandler {
  @Override
  public boolean isAvailableOnDataContext(@NotNull DataContext dataContext) {
    Editor editor = dataContext.getData(CommonDataKeys.EDITOR);
    PsiFile file = dataContext.getData(CommonDataKeys.PSI_FILE);
    PsiElement element = dataContext.getData(CommonDataKeys.PSI_ELEMENT);
    return editor != null && file != null && isAvailable(element, editor, file);
  }

  protected boolean isAvailable(@Nullable PsiElement element, @NotNull Editor editor, @NotNull PsiFile file) {
    return element instanceof PsiNameIdentifierOwner;
  }

  protected @NotNull MemberInplaceRenamer createMemberRenamer(@NotNull PsiElement element,
                                                              @NotNull PsiNameIdentifierOwner elementToRename,
                                                              @NotNull Editor editor) {
    return new MemberInplaceRenamer(elementToRename, element, editor);
  }

  /** The element of the data context, else the one whose name or reference is at the caret, edited in place. */
  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    PsiElement element = dataContext == null ? null : dataContext.getData(CommonDataKeys.PSI_ELEMENT);
    if (element == null && editor != null && file != null) {
      int offset = editor.getCaretModel().getOffset();
      PsiReference reference = file.findReferenceAt(offset);
      element = reference != null ? reference.resolve() : PsiTreeUtil.getParentOfType(file.findElementAt(offset), PsiNameIdentifierOwner.class);
    }
    if (editor != null && element != null) doRename(element, editor, dataContext);
  }

  /** The first element edited in place in the data context's editor; without an editor, in the rename dialog. */
  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
    Editor editor = dataContext == null ? null : dataContext.getData(CommonDataKeys.EDITOR);
    if (editor == null) RefactoringActionHandlerFactory.getInstance().createRenameHandler().invoke(project, elements, dataContext);
    else doRename(elements[0], editor, dataContext);
  }

  /** Starts editing the element's name in place with the renamer that the handler makes; null when it has no name to edit. */
  public @Nullable MemberInplaceRenamer doRename(@NotNull PsiElement elementToRename, @NotNull Editor editor, @Nullable DataContext dataContext) {
    if (!(elementToRename instanceof PsiNameIdentifierOwner owner)) return null;
    MemberInplaceRenamer renamer = createMemberRenamer(elementToRename, owner, editor);
    renamer.performInplaceRefactoring(null);
    return renamer;
  }
}

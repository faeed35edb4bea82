// Stand-in for the host: renames a member by editing its name in place in the editor.
package com.intellij.refactoring.rename.inplace;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.rename.RenameProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MemberInplaceRenamer {
  protected final PsiNamedElement myElementToRename;
  protected final PsiElement mySubstituted;
  protected final Editor myEditor;

  public MemberInplaceRenamer(@NotNull PsiNamedElement elementToRename, @Nullable PsiElement substituted, @NotNull Editor editor) {
    myElementToRename = elementToRename;
    mySubstituted = substituted;
    myEditor = editor;
  }

  /** Whether the reference is edited together with the name. */
  protected boolean acceptReference(PsiReference reference) {
    return true;
  }

  /** The processor that renames the element once the new name is typed. */
  protected RenameProcessor createRenameProcessor(PsiElement element, String newName) {
    return new MyRenameProcessor(element, newName);
  }

  protected class MyRenameProcessor extends RenameProcessor {
    public MyRenameProcessor(@NotNull PsiElement element, @NotNull String newName) {
      super(element.getProject(), element, newName, false, false);
    }
  }
}

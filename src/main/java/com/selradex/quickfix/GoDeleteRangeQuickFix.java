/*
 * Removes a run of sibling PSI elements from start through end inclusive. It works as a quick fix,
 * an intention, or through the static deleteRange helper. Both ends must share a parent; the
 * constructor logs an error if they do not, and deleteRange then silently does nothing.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDeleteRangeQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private static final Logger LOG = Logger.getInstance(GoDeleteRangeQuickFix.class);

  @IntentionName
  private final String myName;
  
  public GoDeleteRangeQuickFix(@NotNull PsiElement startElement, @NotNull PsiElement endElement, @NotNull @IntentionName String name) {
    super(startElement, endElement);
    // Only an error is logged here; the fix is still built, and deleteRange repeats the parent
    // check when it runs.
    if (!startElement.getParent().equals(endElement.getParent())) {
      LOG.error("Cannot delete range of elements with different parents");
    }

    myName = name;
  }

  @NotNull
  @Override
  public String getText() {
    return myName;
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.delete.range.name");
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable("is null when called from inspection") Editor editor,
                     @NotNull PsiElement start,
                     @NotNull PsiElement end) {
    // The editor is ignored, so the fix behaves the same from an inspection and from an intention.
    deleteRange(start, end);
  }

  /**
   * Does nothing if either element has been invalidated since the fix was created, or if their
   * parents differ.
   */
  public static void deleteRange(@NotNull PsiElement start, @NotNull PsiElement end) {
    if (!start.isValid() || !end.isValid()) return;

    PsiElement parent = start.getParent();
    if (parent == null || !parent.equals(end.getParent())) return;
    
    // removeRange excludes its second argument, so passing the node after end makes end itself
    // part of the deletion. When end is the last child, getTreeNext is null and removal runs to
    // the parent's end.
    parent.getNode().removeRange(start.getNode(), end.getNode().getTreeNext());
  }
}

/*
 * Flags a `:=` token inside a var or const spec that sits directly under a top-level declaration,
 * and offers a fix that swaps it for `=`. The visitor only reports the token; the nested fix later
 * gets that same token back from the problem descriptor and edits the tree around it.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionProblemUtil;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.GoVisitor;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoInvalidVarAssignInVarOrConstSpecInspection extends GoVisitor {
  
  @NotNull
  private final GoProblemsHolder myHolder;

  public GoInvalidVarAssignInVarOrConstSpecInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }
  
  @Override
  public void visitVarOrConstSpec(@NotNull GoVarOrConstSpec o) {
    if (!(o.getParent() instanceof GoTopLevelDeclaration)) return;
    // A spec that already has a plain `=` is not reported, even if a `:=` also appears.
    if (o.getAssign() != null) return;
    ASTNode[] children = o.getNode().getChildren(TokenSet.create(GoTypes.VAR_ASSIGN));
    // With no match there is nothing to flag, and with two or more matches none is reported rather
    // than guessing which one to mark.
    if (children.length != 1) return;
    ASTNode varAssign = children[0];
    myHolder.registerProblem(varAssign.getPsi(),
                             GoInspectionProblemUtil.message("go.error.parser.expected.got", "=", ":="),
                             new MyReplaceByAssignQuickFix());
  }
  
  private static class MyReplaceByAssignQuickFix implements LocalQuickFix {
    @Override
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    public String getFamilyName() {
      return GoBundle.message("go.fix.replace.assign.with.equals.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement varAssign = descriptor.getPsiElement();
      // The descriptor can outlive later edits, so a stale or replaced element ends the fix
      // without changes.
      if (varAssign == null || !varAssign.isValid()) return;
      ASTNode node = varAssign.getNode();
      if (node == null || node.getElementType() != GoTypes.VAR_ASSIGN) return;
      ASTNode parentNode = varAssign.getParent().getNode();
      if (parentNode == null) return;
      // The parser error that follows the `:=` is removed first, so it does not linger beside the
      // new `=`.
      PsiElement error = varAssign.getNextSibling();
      if (error instanceof PsiErrorElement) {
        error.delete();
      }
      // The old token is the insertion anchor for the new `=` leaf, so it may only be deleted
      // after this call.
      parentNode.addLeaf(GoTypes.ASSIGN, "=", varAssign.getNode());
      varAssign.delete();
      CodeEditUtil.markToReformat(parentNode.getTreeParent(), true);
    }
  }
}

/*
 * Reports Go semicolons that can be deleted and attaches a delete fix to each. Semicolons are
 * gathered from blocks, import declarations, import lists, the file, and top-level declarations
 * other than function or method declarations. checkSemicolon then judges each one by its nearest
 * significant neighbours.
 */
package com.selradex.inspections;

import com.selradex.GoTypes;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoEmptyStatement;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoImportDeclaration;
import com.selradex.psi.GoImportList;
import com.selradex.psi.GoLabeledStatement;
import com.selradex.psi.GoStatementsHolder;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoDeleteQuickFix;
import com.selradex.stubs.GoTokenSets;
import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoRedundantSemicolonInspection extends GoInspectionBase implements CleanupLocalInspectionTool {
  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCompositeElement(@NotNull GoCompositeElement o) {
        super.visitCompositeElement(o);
        if (GoTokenSets.BLOCKS.contains(o.getNode().getElementType()) || 
            o instanceof GoTopLevelDeclaration && !(o instanceof GoFunctionOrMethodDeclaration) ||
            o instanceof GoImportDeclaration || o instanceof GoImportList) {
          checkBlock(o);
        }
      }

      @Override
      public void visitGoFile(@NotNull GoFile file) {
        super.visitGoFile(file);
        checkBlock(file);
      }

      private void checkBlock(@NotNull PsiElement o) {
        // getChildren returns only direct children. Each semicolon is checked by the container
        // that holds it, and nested ones wait until the visitor reaches their own container.
        ASTNode[] semicolons = o.getNode().getChildren(TokenSet.create(GoTypes.SEMICOLON));
        Arrays.stream(semicolons).forEach(this::checkSemicolon);
      }

      private void checkSemicolon(@NotNull ASTNode semicolon) {
        PsiElement semicolonPsi = semicolon.getPsi();
        // prev skips whitespace and comments backward. next is the following leaf, found by
        // nextSignificantNode.
        PsiElement prev = PsiTreeUtil.skipWhitespacesAndCommentsBackward(semicolonPsi);
        PsiElement next = nextSignificantNode(semicolonPsi);
        IElementType nextElementType = next != null ? next.getNode().getElementType() : null;
        // A semicolon after a label on an empty statement is kept unless a closing brace follows
        // it.
        if (prev instanceof GoLabeledStatement && ((GoLabeledStatement)prev).getStatement() instanceof GoEmptyStatement && (next == null || nextElementType != GoTypes.RBRACE)) {
          return;
        }
        PsiElement parent = semicolonPsi.getParent();
        // A semicolon is redundant at the end of input, before a token on another line, or before
        // a closing brace or paren. Inside a statements holder it is also redundant after an empty
        // statement or before another semicolon. So in x++; } the brace makes it redundant, but in
        // a(); b() on one line it stays.
        if (next == null || 
            GoPsiUtil.onDifferentLines(semicolonPsi, next) || 
            nextElementType == GoTypes.RBRACE || 
            nextElementType == GoTypes.RPAREN ||
            (parent instanceof GoStatementsHolder && 
             (prev instanceof GoEmptyStatement || 
              nextElementType == GoTypes.SEMICOLON))
           ) {
          registerProblem(semicolonPsi);
        }
      }

      @Nullable
      private PsiElement nextSignificantNode(@NotNull PsiElement node) {
        PsiElement nextLeaf = PsiTreeUtil.nextVisibleLeaf(node);
        // The loop skips every leaf that isWhiteSpaceOrCommentOrEmpty accepts. It returns the next
        // such token, or null when no leaf remains.
        while (nextLeaf != null && GoPsiUtil.isWhiteSpaceOrCommentOrEmpty(nextLeaf)) {
          nextLeaf = PsiTreeUtil.nextVisibleLeaf(nextLeaf);
        }
        return nextLeaf;
      }

      private void registerProblem(@NotNull PsiElement semicolon) {
        // Every report shares the same DELETE_SEMICOLON_FIX instance.
        holder.registerProblem(semicolon, message("go.inspection.problem.redundant.semicolon"), ProblemHighlightType.GENERIC_ERROR_OR_WARNING, 
                               GoDeleteQuickFix.Fixes.DELETE_SEMICOLON_FIX);
      }
    };
  }
}

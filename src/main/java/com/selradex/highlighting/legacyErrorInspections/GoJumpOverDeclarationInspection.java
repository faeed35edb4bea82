/*
 * Reports a forward goto that skips over declarations in the block holding its label. The label is
 * resolved, and the statement of that block which encloses the goto is located. Every statement
 * strictly between the two is then scanned for definitions. One problem is raised per declaring
 * statement, each with a fix that navigates to the declaration.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionProblemUtil;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoGotoStatement;
import com.selradex.psi.GoLabelRef;
import com.selradex.psi.GoLabeledStatement;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoNavigateToQuickFix;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoJumpOverDeclarationInspection extends GoVisitor {
  
  @NotNull
  private final GoProblemsHolder myHolder;

  public GoJumpOverDeclarationInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitGotoStatement(@NotNull GoGotoStatement o) {
    GoLabelRef ref = o.getLabelRef();
    PsiElement resolve = ref != null ? ref.getReference().resolve() : null;
    GoLabeledStatement labeledStatement = resolve != null ? ObjectUtils.tryCast(resolve.getParent(), GoLabeledStatement.class) : null;
    GoBlock block = labeledStatement != null ? ObjectUtils.tryCast(labeledStatement.getParent(), GoBlock.class) : null;
    // An unresolved label, or a label not placed directly in a block, gives no report.
    if (block == null) return;
    
    // The goto may be nested, for example inside an if, so findPrevParent climbs from the
    // reference to the ancestor that is a direct child of the label's block; that statement's
    // position is the one compared.
    GoStatement parentStatement = ObjectUtils.tryCast(PsiTreeUtil.findPrevParent(block, ref), GoStatement.class);
    List<GoStatement> statementList = block.getStatementList();
    int indexOfGoto = statementList.indexOf(parentStatement);
    int indexOfLabel = statementList.indexOf(labeledStatement);
    // Only forward jumps count: with the goto at index 1 and the label at 4, statements 2 and 3
    // are checked, while a goto at or after the label, or outside the block, returns here.
    if (indexOfGoto < 0 || indexOfLabel < 0 || indexOfGoto >= indexOfLabel) return;
    
    for (GoStatement statement : statementList.subList(indexOfGoto + 1, indexOfLabel)) {
      // Only the first definition found in each statement is reported, so a statement declaring
      // several names still yields a single problem.
      GoNamedElement newElement = getElementFromDeclaration(statement);
      if (newElement != null) {
        GoInspectionMessage message = GoInspectionProblemUtil.message("go.inspection.problem.reference.jumps.over.declaration", ref.getText(), newElement.getName());
        myHolder.registerProblem(o, message, new GoNavigateToQuickFix(newElement, GoBundle.message("go.terms.declaration")));
      }
    }
  }

  @Nullable
  private static GoNamedElement getElementFromDeclaration(@NotNull GoStatement statement) {
    // The processor stops at the first element it receives, and getFoundValue stays null when the
    // statement defines nothing.
    CommonProcessors.FindFirstProcessor<GoNamedElement> processor = new CommonProcessors.FindFirstProcessor<GoNamedElement>();
    GoPsiUtil.processDefinitions(statement, processor);
    return processor.getFoundValue();
  }
}

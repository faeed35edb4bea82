/*
 * Flags a reference inside a function literal when that literal is called directly by a go or
 * defer statement, the statement is the last one in a for loop body, and the reference resolves to
 * a loop variable. A loop variable here is one declared or assigned by the range clause, or one
 * updated by the for clause's post statement. The visitor checks every field name and reference
 * expression and walks outward through each enclosing function literal. Each hit is reported with
 * a quick fix that inserts `name := name` just before the go or defer statement.
 */
package com.selradex.inspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoDeferStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoForClause;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoGoStatement;
import com.selradex.psi.GoIncDecStatement;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoLoopClosureInspection extends GoInspectionBase {
  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    // Each visit method calls super first and then runs the same closure check on the visited
    // element.
    return new GoVisitor() {
      @Override
      public void visitFieldName(@NotNull GoFieldName o) {
        super.visitFieldName(o);
        checkReferenceElement(o);
      }

      @Override
      public void visitReferenceExpression(@NotNull GoReferenceExpression o) {
        super.visitReferenceExpression(o);
        checkReferenceElement(o);
      }

      // Every enclosing literal is tried, not only the nearest. A reference in `go func(){ func(){
      // x }() }()` is checked against the inner literal and again against the outer one, and only
      // the outer one sits directly under the go statement.
      private void checkReferenceElement(@NotNull GoResolvable o) {
        GoFunctionLit functionLit = PsiTreeUtil.getParentOfType(o, GoFunctionLit.class);
        while (functionLit != null) {
          checkFunctionLiteral(o, functionLit);
          functionLit = PsiTreeUtil.getParentOfType(functionLit, GoFunctionLit.class);
        }
      }

      private void checkFunctionLiteral(@NotNull GoResolvable o, @NotNull GoFunctionLit functionLit) {
        // The literal must be the direct child of a call expression, and that call must be the
        // direct child of the go or defer statement, as in `go func(){ ... }()`.
        PsiElement call = functionLit.getParent();
        if (!(call instanceof GoCallExpr)) {
          return;
        }

        PsiElement statement = call.getParent();
        if (!(statement instanceof GoGoStatement || statement instanceof GoDeferStatement)) {
          return;
        }

        GoBlock block = ObjectUtils.tryCast(statement.getParent(), GoBlock.class);
        // Only the last statement of the block qualifies. A go statement followed by any other
        // statement in the loop body is never reported.
        if (block == null || ContainerUtil.getLastItem(block.getStatementList()) != statement) {
          return;
        }

        GoForStatement forStatement = ObjectUtils.tryCast(block.getParent(), GoForStatement.class);
        if (forStatement == null) {
          return;
        }

        // Unresolved references, targets that are not named elements, and nameless targets are all
        // skipped, because the quick fix needs a name.
        GoNamedElement resolve = ObjectUtils.tryCast(o.resolve(), GoNamedElement.class);
        if (resolve == null) {
          return;
        }

        String name = resolve.getName();
        if (name == null) {
          return;
        }

        // Each checker returns false for its own missing clause, so one for statement is tested
        // both as a range loop and as a three-part loop.
        if (checkRangeClause(forStatement.getRangeClause(), resolve) || checkForClause(forStatement.getForClause(), resolve)) {
          // This keyword is passed into the message so the warning names the statement the user
          // actually wrote.
          @NlsSafe String statementName = statement instanceof GoGoStatement ? "go" : "defer";
          holder.registerProblem(
            o, GoLoopClosureInspection.message("go.inspection.loop.closure.message", statementName), ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
            new GoCreateVariableDeclarationFix(statement, name));
        }
      }

      // Only the post statement is inspected; the init statement and the condition are ignored.
      // The variable matches when it is a left-hand operand of an assignment such as `i, j = i+1,
      // j-1`, or the operand of `i++` or `i--`.
      private boolean checkForClause(@Nullable GoForClause forClause, @NotNull GoNamedElement resolve) {
        if (forClause == null) {
          return false;
        }
        GoStatement postStatement = forClause.getPostStatement();
        if (postStatement instanceof GoAssignmentStatement) {
          for (GoExpression expression : ((GoAssignmentStatement)postStatement).getLeftHandExprList().getExpressionList()) {
            if (checkExpression(expression, resolve)) {
              return true;
            }
          }
        }
        if (postStatement instanceof GoIncDecStatement) {
          return checkExpression(((GoIncDecStatement)postStatement).getExpression(), resolve);
        }
        return false;
      }

      private boolean checkExpression(@Nullable GoExpression expression, @NotNull GoNamedElement resolve) {
        if (expression == null) {
          return false;
        }
        // Only plain references can match, compared by resolving them to the same element.
        // Left-hand forms such as `a[i]` or `s.f` never match.
        if (expression instanceof GoReferenceExpression &&
            resolve.equals(((GoReferenceExpression)expression).resolve())) {
          return true;
        }
        return false;
      }

      private boolean checkRangeClause(@Nullable GoRangeClause rangeClause, @NotNull GoNamedElement resolve) {
        if (rangeClause == null) {
          return false;
        }
        PsiElement varAssign = rangeClause.getVarAssign();
        if (varAssign != null) {
          // With a variable-assign token present, the range clause defines its own variables, so
          // the target must be one of those definitions. Otherwise the existing left-hand
          // expressions are resolved and compared.
          if (resolve instanceof GoVarDefinition && rangeClause.getVarDefinitionList().contains((GoVarDefinition)resolve)) {
            return true;
          }
        }
        else {
          for (GoExpression expression : rangeClause.getLeftExpressionsList()) {
            if (checkExpression(expression, resolve)) {
              return true;
            }
          }
        }
        return false;
      }
    };
  }

  /**
   * Holds the go or defer statement as its start element, along with the variable name captured
   * when the problem was registered.
   */
  private static final class GoCreateVariableDeclarationFix extends LocalQuickFixOnPsiElement {
    private final String myVariableName;

    private GoCreateVariableDeclarationFix(@NotNull PsiElement statement, @NotNull String name) {
      super(statement);
      myVariableName = name;
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // Nothing is inserted unless the start element is a statement. The new `name := name`
      // declaration goes into the same block, directly before the go or defer statement, so the
      // closure's reference then resolves to that fresh variable.
      if (startElement instanceof GoStatement) {
        GoStatement declaration = GoElementFactory.createShortVarDeclarationStatement(project, myVariableName, myVariableName);
        startElement.getParent().addBefore(declaration, startElement);
      }
    }

    /**
     * The fix's display text and its family name come from the same bundle key.
     */
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getText() {
      return GoBundle.message("go.create.intermediate.variable.declaration.fix.name");
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return GoBundle.message("go.create.intermediate.variable.declaration.fix.name");
    }
  }
}

/*
 * Reports struct literals whose elements are all positional and offers a quick fix that adds field
 * names. Typed composite literals and literal values not directly under a composite literal are
 * both sent to process. process finds the struct type and confirms keys can be added. It then
 * picks a severity from the two options, from whether the struct's file is directly accessible
 * from the literal's file, and from the user's configured level. When the problem is not reported
 * in full, only an information-level highlight is added, and only on the fly.
 */
package com.selradex.inspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.intentions.expressions.structLiteral.GoFillStructInfo;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoVisitor;
import com.selradex.quickfix.GoAddKeysToStructLiteralValueQuickFix;
import com.selradex.util.GoUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ui.MultipleCheckboxOptionsPanel;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoStructInitializationWithoutFieldNamesInspection extends GoInspectionBase {
  /**
   * Built once and shared by every registration below.
   */
  private static final GoInspectionMessage PROBLEM_MESSAGE = message("go.inspection.problem.fields.are.assigned.without.explicit.names");
    
  /**
   * Public so the options panel can bind it by name; the string "reportLocalStructs" in
   * createOptionsPanel must match this field name exactly.
   */
  public boolean reportLocalStructs;
  /**
   * Bound by name to the "reportStructLiteralsWithoutType" checkbox; when false, literal values
   * without their own type are shown only at information level on the fly.
   */
  public boolean reportStructLiteralsWithoutType;

  @Override
  @NotNull
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCompositeLit(@NotNull GoCompositeLit o) {
        // The literal value may be null; process returns early in that case.
        process(o.getLiteralValue(), o);
      }

      @Override
      public void visitLiteralValue(@NotNull GoLiteralValue o) {
        // Literal values directly under a composite literal are already handled by
        // visitCompositeLit, so this skip prevents reporting them twice.
        if (ObjectUtils.tryCast(o.getParent(), GoCompositeLit.class) == null) {
          process(o, null);
        }
      }

      private void process(@Nullable GoLiteralValue literalValue, @Nullable GoCompositeLit compositeLit) {
        GoStructType type = GoInspectionUtil.findStructTypeForLiteralValue(literalValue);
        if (literalValue == null || type == null || !canAddKeys(literalValue, type)) {
          return;
        }

        // Register the problem on the parent composite literal if it's present,
        // with secondary information-level highlighting on the inner literal value.
        // If composite literal is not present, just register the problem on the literal value.
        // Local struct types and literals without a type are reported only if enabled in the options,
        // otherwise only information level is registered on the fly.
        PsiElement targetElement = compositeLit != null ? compositeLit : literalValue;
        // Example: a literal of a struct whose file is directly accessible from the literal's
        // file, with reportLocalStructs off, makes the first term false, so only the on-the-fly
        // information highlight is added; a value with no composite literal needs
        // reportStructLiteralsWithoutType on.
        boolean shouldReportProblem = (reportLocalStructs || !GoUtil.isDirectlyAccessible(type.getContainingFile(), literalValue.getContainingFile())) &&
                                      (reportStructLiteralsWithoutType || compositeLit != null);

        if (shouldReportProblem) {
          // If information severity is manually set by user, just use it.
          if (!isInformationLevel(targetElement)) {
            holder.registerProblem(targetElement, PROBLEM_MESSAGE, ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                   new GoAddKeysToStructLiteralValueQuickFix());

            // The extra information highlight goes on the inner literal value only when the
            // problem sits on an enclosing composite literal, and only in on-the-fly mode.
            if (targetElement != literalValue && holder.isOnTheFly()) {
              holder.registerProblem(literalValue, PROBLEM_MESSAGE, ProblemHighlightType.INFORMATION,
                                     new GoAddKeysToStructLiteralValueQuickFix());
            }
          } else {
            // The null range passed with information level keeps the problem on the whole target
            // element.
            holder.registerProblem(targetElement, PROBLEM_MESSAGE, ProblemHighlightType.INFORMATION, (TextRange)null,
                                   new GoAddKeysToStructLiteralValueQuickFix());
          }
        } else if (holder.isOnTheFly()) {
          // In batch mode a literal that is not reported gets no problem at all.
          holder.registerProblem(targetElement, PROBLEM_MESSAGE, ProblemHighlightType.INFORMATION, (TextRange)null,
                                 new GoAddKeysToStructLiteralValueQuickFix());
        }
      }
    };
  }

  @Override
  public JComponent createOptionsPanel() {
    // Each checkbox is tied to a field by its name string, so renaming a field without changing
    // the string below breaks the binding.
    MultipleCheckboxOptionsPanel optionsPanel = new MultipleCheckboxOptionsPanel(this);
    optionsPanel.addCheckbox(GoBundle.message("go.inspection.struct.initialization.settings.report.for.local.type.checkbox"), 
                             "reportLocalStructs");
    optionsPanel.addCheckbox(GoBundle.message("go.inspection.struct.initialization.settings.report.for.literals.without.type.checkbox"), 
                             "reportStructLiteralsWithoutType");
    return optionsPanel;
  }

  /**
   * Returns false for an empty literal or one with any keyed element, including a mix of keyed and
   * positional ones. Example: with fields A, B, C, the literal {1, 2} checks only A and B and
   * passes if both are accessible. The literal {1, 2, 3, 4} fails because there are too few
   * fields.
   */
  private static boolean canAddKeys(@NotNull GoLiteralValue literalValue, @NotNull GoStructType structType) {
    List<GoElement> elements = literalValue.getElementList();
    if (elements.isEmpty() || !elements.stream().allMatch(e -> e.getKey() == null)) {
      return false;
    }

    // Check there are enough declared fields and they are all accessible
    List<GoNamedElement> fields = structType.getFieldDefinitions();
    if (fields.size() < elements.size()) {
      return false;
    }
    List<GoNamedElement> filledFields = fields.subList(0, elements.size());
    // Positional elements fill fields in declaration order, so only the first elements.size()
    // fields are checked, and every one of them must be accessible from the literal.
    return GoFillStructInfo.getAccessibleFieldsCount(structType, filledFields, literalValue) == elements.size();
  }
}

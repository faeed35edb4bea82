/*
 * Flags Go type conversions whose result type is identical to, or would be accepted in place of,
 * the operand's type, and offers a quick fix that deletes the conversion. The visitor turns plain
 * calls, builtin calls and explicit conversion expressions into a target type plus one argument
 * and hands them to a shared check. That check first rules out cases where the conversion fixes a
 * type (C types, nil, untyped values, numeric changes), then reports identical types directly or
 * asks the expected types at the site. The fix climbs from the reported element back to the
 * enclosing conversion and replaces it with the argument text.
 */
package com.selradex.inspections;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoBuiltinArgumentList;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoConversionExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoSizes;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.expectedTypes.GoExpectedTypes;
import com.selradex.util.GoTargetSystem;
import com.selradex.util.GoUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoRedundantConversionInspection extends GoInspectionBase {

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr e) {
        // getTypeIfConversion yields null for ordinary function calls, so checkConversion returns
        // at once for them; only the first argument is ever examined.
        checkConversion(e, e.getExpression(), GoPsiUtil.getTypeIfConversion(e),
                        ContainerUtil.getFirstItem(e.getArgumentList().getExpressionList()));
      }

      @Override
      public void visitBuiltinCallExpr(@NotNull GoBuiltinCallExpr o) {
        GoBuiltinArgumentList argumentList = o.getBuiltinArgumentList();
        GoType type = argumentList.getType();
        // When the builtin's arguments hold a type instead of expressions, the resolved
        // declaration of that type serves as the argument; a result that is not a GoTypeOwner
        // becomes null and stops the check.
        if (type != null) {
          GoTypeReferenceExpression expression = type.getTypeReferenceExpression();
          PsiElement resolve = expression != null ? expression.resolve(null) : null;
          checkConversion(o, o.getExpression(), GoPsiUtil.getTypeIfConversion(o),
                          ObjectUtils.tryCast(resolve, GoTypeOwner.class));
        }
        else {
          checkConversion(o, o.getExpression(), GoPsiUtil.getTypeIfConversion(o),
                          ContainerUtil.getFirstItem(argumentList.getExpressionList()));
        }
      }

      @Override
      public void visitConversionExpr(@NotNull GoConversionExpr o) {
        // The type node is both where the problem is shown and the target type of the conversion.
        checkConversion(o, o.getType(), o.getType(), o.getExpression());
      }

      private void checkConversion(@NotNull GoExpression conversion, @NotNull PsiElement elementToReport, 
                                   @Nullable GoType conversionType, @Nullable GoTypeOwner argument) {
        // Conversions involving C types and nil operands are never reported.
        if (conversionType == null || argument == null || GoTypeUtil.isCType(conversionType, conversion) || GoExpressionUtil.isNil(argument)) {
          return;
        }

        GoType argumentType = argument.getGoType(null);
        // These exits keep conversions that give an untyped value its type: an untyped operand in
        // a const spec, or a conversion whose sibling operand in a binary expression is untyped.
        if (argumentType == null || 
            GoTypeUtil.isCType(argumentType, conversion) || 
            isUntypedValueInConstSpec(argumentType, conversion) ||
            isInBinaryOperatorWithUntypedArgument(conversion, argument)) {
          return;
        }

        // Identical types are reported even without expected types; for float or complex operands
        // the weaker "possibly redundant" message and the side-effect fix name are used.
        if (GoTypeUtil.identical(conversionType, argumentType, true, conversion)) {
          registerProblem(elementToReport, isFloatingType(argumentType, conversion));
          return;
        }

        // From here the types differ, so deleting the conversion would change the inferred type of
        // a variable declared without an explicit type, e.g. var x = int64(y).
        if (isInVarSpecWithoutType(conversion)) {
          return;
        }
        // An untyped numeric operand gets its type only from this conversion.
        if (argumentType instanceof GoLightType.LightUntypedNumericType) {
          return;
        }
        // Underlying types are compared, so a named type defined over float64 is judged as
        // float64.
        if (isNecessaryNumericTypesConversion(argumentType.getUnderlyingType(argument), 
                                              conversionType.getUnderlyingType(argument), argument)) {
          return;
        }

        GoExpectedTypes expectedTypes = GoTypeUtil.getExpectedTypes(conversion);
        ResolveState resolveState = GoPsiImplUtil.createContextOnElement(argument);
        // If an interface or any is expected, removing the conversion would change the dynamic
        // type stored, so nothing is reported.
        if (expectedTypes.containInterfaceType(resolveState) || expectedTypes.containDocOnlyAnyType(resolveState)) {
          return;
        }

        if (expectedTypes.areCompatibleWith(argumentType, argument, true, false, resolveState)) {
          registerProblem(elementToReport, false);
        }
      }

      // For shifts only the left operand matters: in int64(1) << n the conversion types the
      // untyped 1 and the result. For other operators an untyped sibling operand would adopt the
      // conversion's type, so the conversion is kept.
      private boolean isInBinaryOperatorWithUntypedArgument(@NotNull GoExpression conversion, @Nullable GoTypeOwner conversionArgument) {
        GoBinaryExpr binaryExpression = ObjectUtils.tryCast(conversion.getParent(), GoBinaryExpr.class);
        if (binaryExpression == null) return false;
        IElementType operator = GoExpressionUtil.getOperatorType(binaryExpression);
        GoExpression leftArgument = binaryExpression.getLeft();
        if (operator == GoTypes.SHIFT_LEFT || operator == GoTypes.SHIFT_RIGHT) {
          return conversion == leftArgument && conversionArgument != null && 
                 conversionArgument.getGoType(null) instanceof GoLightType.LightUntypedType;
        }
        GoExpression otherArgument = conversion == leftArgument ? binaryExpression.getRight() : leftArgument;
        return otherArgument != null && otherArgument.getGoType(null) instanceof GoLightType.LightUntypedType;
      }

      private boolean isUntypedValueInConstSpec(@NotNull GoType expressionType, @NotNull PsiElement context) {
        return expressionType instanceof GoLightType.LightUntypedType && PsiTreeUtil.getParentOfType(context, GoConstSpec.class) != null;
      }

      private boolean isFloatingType(@NotNull GoType type, @Nullable GoTypeOwner context) {
        return GoTypeUtil.isComplexType(type, context) || GoTypeUtil.isFloatType(type, context);
      }

      // The upward search stops at the first function literal, call, index or slice, or var/const
      // spec; only a spec reached first and lacking a type returns true, so var x = f(int64(y))
      // stops at the call and gives false.
      private boolean isInVarSpecWithoutType(@NotNull GoExpression expression) {
        GoCompositeElement parent = PsiTreeUtil.getParentOfType(expression, GoFunctionLit.class, GoCallExpr.class, GoIndexOrSliceExpr.class,
                                                                GoVarOrConstSpec.class);
        return parent instanceof GoVarOrConstSpec && ((GoVarOrConstSpec)parent).getType() == null;
      }

      // Returns true when the conversion changes the value's numeric kind: signedness differs
      // (uint8 to int), float becomes non-float, the target is smaller in bytes on the module's
      // target system, or one of the two types has a fixed size and the other does not. int32 to
      // int64 passes all four tests and returns false.
      private boolean isNecessaryNumericTypesConversion(@NotNull GoType argumentType, @NotNull GoType conversionType, 
                                                        @NotNull PsiElement context) {
        if (!GoTypeUtil.isNumericType(argumentType, context) || !GoTypeUtil.isNumericType(conversionType, context)) {
          return false;
        }
        boolean isArgumentUint = GoTypeUtil.isUintType(argumentType, context);
        boolean isConversionUint = GoTypeUtil.isUintType(conversionType, context);
        if (isArgumentUint != isConversionUint) return true;

        if (GoTypeUtil.isFloatType(argumentType, context) && !GoTypeUtil.isFloatType(conversionType, context)) return true;
        GoSizes sizes = GoSizes.forTarget(GoTargetSystem.forModule(GoUtil.module(context)));
        if (sizes.sizeOf(conversionType, context) < sizes.sizeOf(argumentType, context)) return true;
        return sizes.isBasicTypeWithFixedSize(conversionType, context) != sizes.isBasicTypeWithFixedSize(argumentType, context);
      }

      // The flag selects message, highlighting and fix name together; only the semantic case may
      // be re-highlighted through nonDefaultHighlightingType.
      private void registerProblem(@NotNull PsiElement e, boolean changesSemantics) {
        GoInspectionMessage message = changesSemantics 
                                      ? GoRedundantConversionInspection.message("go.inspection.problem.possibly.redundant.type.conversion")
                                      : GoRedundantConversionInspection.message("go.inspection.problem.redundant.type.conversion");
        ProblemHighlightType highlightType = changesSemantics ? nonDefaultHighlightingType(ProblemHighlightType.WEAK_WARNING, e) 
                                                              : ProblemHighlightType.LIKE_UNUSED_SYMBOL;
        holder.registerProblem(e, message, highlightType, new Fix(changesSemantics));
      }
    };
  }

  /**
   * The flag only changes the displayed name; the family name is shared so both variants are
   * grouped when applied in batch.
   */
  private static class Fix implements LocalQuickFix {
    private final boolean myChangesSemantics;

    protected Fix(boolean changesSemantics) {
      myChangesSemantics = changesSemantics;
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getName() {
      return myChangesSemantics ? GoBundle.message("go.fix.delete.conversion.with.side.effects.name") 
                                : GoBundle.message("go.fix.delete.conversion.name");
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return GoBundle.message("go.fix.delete.conversion.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement startElement = descriptor.getStartElement();
      if (!startElement.isValid()) return;
      
      // The reported element is the callee, the type node or the builtin's callee, so its nearest
      // conversion-shaped ancestor is the whole expression to replace.
      PsiElement e = PsiTreeUtil.getParentOfType(startElement, GoCallExpr.class, GoBuiltinCallExpr.class, GoConversionExpr.class);
      if (e == null || !e.isValid()) return;
      
      if (e instanceof GoCallExpr) {
        GoExpression replacement = ContainerUtil.getFirstItem(((GoCallExpr)e).getArgumentList().getExpressionList());
        if (replacement != null) {
          e.replace(GoElementFactory.createExpression(project, getReplacementText(e, replacement)));
        }
      }
      else if (e instanceof GoBuiltinCallExpr) {
        GoBuiltinArgumentList argumentList = ((GoBuiltinCallExpr)e).getBuiltinArgumentList();
        GoType type = argumentList.getType();
        // A builtin holding a type is replaced by that type's text alone.
        if (type != null) {
          e.replace(GoElementFactory.createExpression(project, type.getText()));
        }
        else {
          GoExpression replacement = ContainerUtil.getFirstItem(argumentList.getExpressionList());
          if (replacement != null) {
            e.replace(GoElementFactory.createExpression(project, getReplacementText(e, replacement)));
          }
        }
      }
      else if (e instanceof GoConversionExpr) {
        GoExpression replacement = ((GoConversionExpr)e).getExpression();
        if (replacement != null) {
          e.replace(GoElementFactory.createExpression(project, getReplacementText(e, replacement)));
        }
      }
    }

    public String getReplacementText(PsiElement host, GoExpression replacement) {
      // Wraps the argument in parentheses when needParentheses says its bare text would not fit
      // the host's position.
      return GoExpressionUtil.needParentheses(host, replacement) ? "(" + replacement.getText() + ")" : replacement.getText();
    }
  }
}

/*
 * Offers to add ... after the last argument of a call when that argument is a slice that can stand
 * for all of a variadic function's variadic arguments. canUnpack makes this decision, and both
 * isAvailable and invoke go through it, so the fix is offered and applied under the same test.
 * invoke rewrites the whole call from text, keeping the callee and the arguments and appending the
 * dots to the last one.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Passes a slice to a variadic function as its variadic arguments: {@code f(a, xs)} becomes
 * {@code f(a, xs...)} when xs is a slice of the variadic parameter's type.
 */
public class GoUnpackSliceQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public GoUnpackSliceQuickFix(@NotNull GoCallExpr call) {
    super(call);
  }

  @NotNull
  @Override
  public String getText() {
    return getFamilyName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.unpack.slice.name");
  }

  /**
   * Lets code that collects fixes add this one only when its availability check passes for the
   * stored call.
   */
  public void addIfAvailable(@NotNull List<LocalQuickFix> fixes) {
    if (isAvailable()) fixes.add(this);
  }

  @Override
  public boolean isAvailable(@NotNull Project project,
                             @NotNull PsiFile file,
                             @NotNull PsiElement startElement,
                             @NotNull PsiElement endElement) {
    return startElement instanceof GoCallExpr && canUnpack((GoCallExpr)startElement);
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // The test is made again when the fix runs, so a call that changed since the fix was offered
    // is left alone.
    if (!(startElement instanceof GoCallExpr) || !canUnpack((GoCallExpr)startElement)) return;
    GoCallExpr call = (GoCallExpr)startElement;
    // Arguments are joined with a comma and a space, so f(a,xs) becomes f(a, xs...); the new call
    // is parsed in the old call's context.
    String arguments = call.getArgumentList().getExpressionList().stream().map(PsiElement::getText).collect(Collectors.joining(", "));
    call.replace(GoElementFactory.createExpression(project, call.getExpression().getText() + "(" + arguments + "...)", call));
  }

  private static boolean canUnpack(@NotNull GoCallExpr call) {
    GoArgumentList argumentList = call.getArgumentList();
    // A call whose arguments already end in ... has nothing left to unpack.
    if (argumentList.getTripleDot() != null) return false;
    GoNamedSignatureOwner function = GoInspectionUtil.resolveCall(call);
    // Without a resolved function declaration, the signature is taken from the callee's function
    // type instead.
    GoSignature signature = function != null ? function.getSignature() : GoTypeUtil.getSignatureFromFunctionType(call);
    if (signature == null) return false;
    GoParameters parameters = signature.getParameters();
    if (!parameters.isVariadic()) return false;
    int parameterCount = 0;
    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      // Each declaration counts its names, or one when it has none: func(a, b int, xs ...string)
      // counts 2 + 1 = 3, and func(int, ...string) counts 1 + 1 = 2.
      parameterCount += Math.max(1, declaration.getParamDefinitionList().size());
    }
    List<GoExpression> arguments = argumentList.getExpressionList();
    // The slice takes the place of all the variadic arguments, so it must be the last of exactly as
    // many arguments as parameters.
    if (arguments.size() != parameterCount) return false;
    // The last declaration is the variadic one, and its type is the element type the slice must
    // have.
    GoParameterDeclaration variadic = ContainerUtil.getLastItem(parameters.getParameterDeclarationList());
    GoType elementType = variadic != null ? variadic.getType() : null;
    GoExpression last = ContainerUtil.getLastItem(arguments);
    GoType argumentType = last != null ? last.getGoType(null) : null;
    // Going through the underlying type lets a named slice type pass: an argument of type Names,
    // declared as []string, meets ...string.
    GoType underlying = argumentType != null ? argumentType.getUnderlyingType(last) : null;
    // An array is refused even with a matching element type; only a slice whose element type is
    // identical to the parameter's type passes.
    return elementType != null && underlying instanceof GoArrayOrSliceType && !((GoArrayOrSliceType)underlying).isArray() &&
           GoTypeUtil.identical(((GoArrayOrSliceType)underlying).getType(), elementType, call);
  }
}

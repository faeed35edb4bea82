/*
 * Reports signature errors on named signature owners, function literals and function types. Each
 * visit method hands its node to check, which takes the input and result parameter lists from the
 * signature and runs the checks on them in turn. One check flags a list that mixes named and
 * unnamed entries, and the others flag misplaced triple dots. Errors go through the holder from
 * the base class, and triple-dot errors carry a quick fix that deletes the dot.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.quickfix.GoDeleteQuickFix;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageViewUtil;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public class GoFunctionTypeSpecChecker extends GoSpecCheckerBase {
  /**
   * Bundle keys; both messages get the capitalized owner type and the offending list's text as
   * arguments.
   */
  private static final @PropertyKey(resourceBundle = "messages.GoBundle") String NAMED_AND_UNNAMED_RETURN_PARAMETERS = "go.error.annotator.named.and.unnamed.return.parameters";
  private static final @PropertyKey(resourceBundle = "messages.GoBundle") String NAMED_AND_UNNAMED_PARAMETERS = "go.error.annotator.named.and.unnamed.parameters";

  public GoFunctionTypeSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitNamedSignatureOwner(@NotNull GoNamedSignatureOwner o) {
    check(o);
  }

  @Override
  public void visitFunctionLit(@NotNull GoFunctionLit o) {
    check(o);
  }

  @Override
  public void visitFunctionType(@NotNull GoFunctionType o) {
    check(o);
  }

  /**
   * Stops early when there is no signature; the result list stays null when there is no result or
   * it has no parameters.
   */
  private void check(@NotNull GoSignatureOwner signatureOwner) {
    GoSignature signature = signatureOwner.getSignature();
    if (signature == null) return;
    GoParameters parameters = signature.getParameters();
    GoParameters resultParameters = Optional.ofNullable(signature.getResult()).map(GoResult::getParameters).orElse(null);
    String signatureOwnerType = UsageViewUtil.getType(signatureOwner);
    checkNamedAndUnnamedParameters(parameters, signatureOwnerType, false);
    checkNamedAndUnnamedParameters(resultParameters, signatureOwnerType, true);
    checkVariadicInParameters(parameters);
    checkVariadicInResultParameters(resultParameters);
  }

  private void checkNamedAndUnnamedParameters(@Nullable GoParameters parameters,
                                              @NotNull String signatureOwnerType,
                                              boolean isReturnParameters) {
    // A null or empty list cannot mix the two kinds, so nothing is reported.
    if (parameters == null || parameters.getParameterDeclarationList().isEmpty()) return;

    boolean hasNamed = false;
    boolean hasUnnamed = false;
    for (GoParameterDeclaration parameterDeclaration : parameters.getParameterDeclarationList()) {
      // Lets a cancelled highlighting pass stop inside a long list.
      ProgressManager.checkCanceled();
      // A declaration with no definitions is a bare type such as int, while one like a, b int
      // counts as named.
      if (parameterDeclaration.getParamDefinitionList().isEmpty()) {
        hasUnnamed = true;
      }
      else {
        hasNamed = true;
      }
      // Only one error per list: in (a int, string) the first declaration sets hasNamed and the
      // second sets hasUnnamed, so the whole list is flagged once and the loop ends.
      if (hasNamed && hasUnnamed) {
        String key = isReturnParameters
                     ? GoFunctionTypeSpecChecker.NAMED_AND_UNNAMED_RETURN_PARAMETERS
                     : GoFunctionTypeSpecChecker.NAMED_AND_UNNAMED_PARAMETERS;
        myHolder.newErrorAnnotation(parameters, GoInspectionMessageWithI18n.message(key, StringUtil.capitalize(signatureOwnerType), parameters.getText()))
          .create();

        break;
      }
    }
  }

  private void checkVariadicInParameters(@NotNull GoParameters parameters) {
    List<GoParameterDeclaration> list = parameters.getParameterDeclarationList();
    int size = list.size();

    for (int i = 0; i < size; i++) {
      GoParameterDeclaration declaration = list.get(i);
      PsiElement dot = declaration.getTripleDot();
      // Declarations without a triple dot are skipped, so only variadic ones reach the position
      // test.
      if (dot == null) continue;

      // variadic is only allowed for a single parameter in the last position
      if (declaration.getParamDefinitionList().size() > 1 || i != size - 1) {
        // In (a int, b ...string) the dot sits at i = 1 = size - 1 with one name, so nothing is
        // reported; (a, b ...int) is flagged for its two names, and (x ...int, y int) because i =
        // 0 is not 1.
        GoInspectionMessage message =
          GoInspectionMessageWithI18n.message("go.error.annotator.can.only.use.triple.dot.as.final.argument");
        // The error is placed on the dot token itself, so the delete fix removes just that token.
        withQuickFix(myHolder.newErrorAnnotation(dot, message),
                     GoDeleteQuickFix.Fixes.DELETE_TRIPLE_DOT_FIX, dot, message)
          .create();
      }
    }
  }

  /**
   * In results any triple dot is an error wherever it appears, and each one gets its own
   * annotation and fix.
   */
  private void checkVariadicInResultParameters(@Nullable GoParameters parameters) {
    if (parameters == null) return;

    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      PsiElement dot = declaration.getTripleDot();
      if (dot != null) {
        GoInspectionMessage message =
          GoInspectionMessageWithI18n.message("go.error.annotator.cannot.use.triple.dot.for.output.arguments");
        withQuickFix(myHolder.newErrorAnnotation(dot, message),
                     GoDeleteQuickFix.Fixes.DELETE_TRIPLE_DOT_FIX, dot, message)
          .create();
      }
    }
  }
}

/*
 * Shows parameter info for the type arguments of an index expression such as F[int, string], but
 * only while type parameter support is enabled in the code insight settings.
 * findElementForParameterInfo resolves the indexed name to a generic function or type and stores
 * its type parameter list as the single item to show; showParameterInfo opens the hint only when
 * that item was set. Updates map the caret offset to the position of the current comma-separated
 * type argument, and drawing is handed to GoTypeArgumentsParameterInfoHandler.updateUI. Being
 * DumbAware, the handler may also run while indexes are being built.
 */
package com.selradex.editor;

import com.selradex.GoTypes;
import com.selradex.codeInsight.GoCodeInsightSettings;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeList;
import com.selradex.psi.GoTypeParameters;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.lang.parameterInfo.CreateParameterInfoContext;
import com.intellij.lang.parameterInfo.ParameterInfoHandlerWithTabActionSupport;
import com.intellij.lang.parameterInfo.ParameterInfoUIContext;
import com.intellij.lang.parameterInfo.ParameterInfoUtils;
import com.intellij.lang.parameterInfo.UpdateParameterInfoContext;
import com.intellij.openapi.project.DumbAware;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoCallTypeArgumentsParameterInfoHandler implements ParameterInfoHandlerWithTabActionSupport<GoIndexOrSliceExpr,
  Object, GoType>, DumbAware {

  @Override
  public @Nullable GoIndexOrSliceExpr findElementForParameterInfo(@NotNull CreateParameterInfoContext context) {
    if (!GoCodeInsightSettings.getInstance().isEnableTypeParametersSupport()) {
      return null;
    }
    // Passing false lets the element at the caret count itself when it is already an index
    // expression.
    GoIndexOrSliceExpr expr = PsiTreeUtil.getParentOfType(context.getFile().findElementAt(context.getOffset()), GoIndexOrSliceExpr.class, false);
    GoTypeParameters typeParameters = resolveTypeParameters(expr);
    if (typeParameters != null) {
      // The type parameters object is the only item, later handed back to updateUI as its list
      // argument.
      context.setItemsToShow(new Object[] { typeParameters });
      return expr;
    }

    return null;
  }

  private static @Nullable GoTypeParameters resolveTypeParameters(@Nullable GoIndexOrSliceExpr expr) {
    // Slice expressions are rejected; only the index form can carry type arguments.
    if (expr == null || !expr.isIndexExpression()) return null;
    List<GoExpression> expressionList = expr.getExpressionList();
    // Zero or more than two expressions are rejected; the first expression is the one resolved as
    // the generic declaration.
    if (expressionList.size() != 1 && expressionList.size() != 2) return null;
    // Expressions that are not resolvable, or resolve to nothing, give a null declaration and so
    // no parameter info.
    PsiElement declaration = ObjectUtils.doIfCast(expressionList.get(0), GoResolvable.class, e -> e.resolve());
    // A generic function takes its type parameters from its signature; without a signature there
    // is nothing to show.
    if (declaration instanceof GoFunctionDeclaration) {
      GoSignature signature = ((GoFunctionDeclaration)declaration).getSignature();
      return signature != null ? signature.getTypeParameters() : null;
    }
    if (declaration instanceof GoTypeSpec) {
      return ((GoTypeSpec)declaration).getSpecType().getTypeParameters();
    }
    return null;
  }

  @Override
  public void showParameterInfo(final @NotNull GoIndexOrSliceExpr element, @NotNull CreateParameterInfoContext context) {
    // Empty when findElementForParameterInfo found no type parameters, so no hint is shown.
    if (!ArrayUtil.isEmpty(context.getItemsToShow())) {
      context.showHint(element, element.getTextRange().getStartOffset(), this);
    }
  }

  @Override
  public @Nullable GoIndexOrSliceExpr findElementForUpdatingParameterInfo(@NotNull UpdateParameterInfoContext context) {
    // Unlike the initial lookup, updates neither re-check the setting nor re-resolve the
    // declaration.
    return PsiTreeUtil.getParentOfType(context.getFile().findElementAt(context.getOffset()), GoIndexOrSliceExpr.class, false);
  }

  @Override
  public void updateParameterInfo(@NotNull GoIndexOrSliceExpr expr, @NotNull UpdateParameterInfoContext context) {
    GoType type = expr.getType();
    // Stays 0 when the index holds a single type rather than a type list; e.g. with the caret
    // after the first comma in F[int, string] the index computed below is 1.
    int currentParameter = 0;
    if (type instanceof GoTypeList) {
      currentParameter = ParameterInfoUtils.getCurrentParameterIndex(type.getNode(), context.getOffset(), GoTypes.COMMA);
    }
    context.setCurrentParameter(currentParameter);
  }

  @Override
  public void updateUI(Object list, @NotNull ParameterInfoUIContext context) {
    // Any item that is not a type parameter list is passed on as null.
    GoTypeArgumentsParameterInfoHandler.updateUI(ObjectUtils.tryCast(list, GoTypeParameters.class), context);
  }

  @Override
  public GoType @NotNull [] getActualParameters(@NotNull GoIndexOrSliceExpr o) {
    // Collects the types already written between the brackets, in source order, as the actual
    // arguments.
    List<GoType> typesFromTypeList = GoTypeUtil.getListOfTypesFromTypeList(o.getType());
    return ArrayUtil.toObjectArray(typesFromTypeList, GoType.class);
  }

  @Override
  public @NotNull IElementType getActualParameterDelimiterType() {
    return GoTypes.COMMA;
  }

  @Override
  public @NotNull IElementType getActualParametersRBraceType() {
    return GoTypes.RBRACE;
  }

  @Override
  public @NotNull Set<Class<?>> getArgumentListAllowedParentClasses() {
    // Both sets are empty, so no extra parent or stop classes are declared for locating the
    // argument list.
    return new HashSet<>();
  }

  @Override
  public @NotNull Set<? extends Class<?>> getArgListStopSearchClasses() {
    return new HashSet<>();
  }

  @Override
  public @NotNull Class<GoIndexOrSliceExpr> getArgumentListClass() {
    return GoIndexOrSliceExpr.class;
  }
}

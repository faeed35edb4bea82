/*
 * Shows parameter hints for Go calls. findElementForParameterInfo goes from the caret to the
 * enclosing argument list, then to its call and the callee's function type. It stores that
 * signature's GoParameters as the single item to show, and showParameterInfo opens the hint only
 * when an item was stored. As the caret moves, updateParameterInfo counts commas to pick the
 * current argument. updateUI then renders each parameter as escaped HTML, with the current one
 * bold and colored. The remaining overrides tell the platform which element types delimit and
 * close the arguments and where an argument list may sit.
 */
package com.selradex.editor;

import com.selradex.GoTypes;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.codeInsight.CodeInsightBundle;
import com.intellij.lang.parameterInfo.CreateParameterInfoContext;
import com.intellij.lang.parameterInfo.ParameterInfoContext;
import com.intellij.lang.parameterInfo.ParameterInfoHandlerWithTabActionSupport;
import com.intellij.lang.parameterInfo.ParameterInfoUIContext;
import com.intellij.lang.parameterInfo.ParameterInfoUtils;
import com.intellij.lang.parameterInfo.UpdateParameterInfoContext;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.ColorUtil;
import com.intellij.ui.JBColor;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.xml.util.XmlStringUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the parameters of the called function while its arguments are typed, with the parameter
 * under the caret in bold.
 */
public class GoParameterInfoHandler implements ParameterInfoHandlerWithTabActionSupport<GoArgumentList, Object, GoExpression>,
                                               DumbAware {
  /**
   * The first color applies to light themes and the second to dark ones; updateUI writes it into
   * the bold tag as a hex value.
   */
  public static final Color HIGHLIGHTED_COLOR = new JBColor(new Color(0x00, 0x33, 0x99), new Color(0x6A, 0x9F, 0xE8));

  /** The function type of the callee, when it is one (a function, a method or a function value). */
  @Nullable
  public static GoFunctionType findCallType(@NotNull GoCallExpr call) {
    // A direct function type is returned at once; any other type is checked through its underlying
    // type, so a value of a named type declared as a func type still gets a hint.
    GoType type = call.getExpression().getGoType(null);
    if (type instanceof GoFunctionType) return (GoFunctionType)type;
    GoType underlying = type != null ? type.getUnderlyingType(call) : null;
    return underlying instanceof GoFunctionType ? (GoFunctionType)underlying : null;
  }

  @NotNull
  public static List<String> getParameterPresentations(@NotNull GoParameters parameters,
                                                       @NotNull Function<? super GoType, String> typePresentationFunction) {
    return getParameterPresentations(parameters, typePresentationFunction, false);
  }

  /**
   * One entry per parameter: {@code a int}, {@code b int} for {@code a, b int}, {@code ...string}
   * for a variadic one, or only the type text when names are omitted or absent.
   */
  @NotNull
  public static List<String> getParameterPresentations(@NotNull GoParameters parameters,
                                                       @NotNull Function<? super GoType, String> typePresentationFunction,
                                                       boolean omitParameterNames) {
    List<String> result = new ArrayList<>();
    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      // A null presentation becomes an empty string, so the checks below can rely on isEmpty.
      String typePresentation = StringUtil.notNullize(typePresentationFunction.fun(declaration.getType()));
      if (declaration.isVariadic()) typePresentation = "..." + typePresentation;
      List<GoParamDefinition> definitions = declaration.getParamDefinitionList();
      for (GoParamDefinition definition : definitions) {
        String name = StringUtil.notNullize(definition.getName());
        // For a declaration {@code a, b int} this adds "a int" and then "b int"; an empty name
        // gives only the type text, and an empty type text gives only the name.
        result.add(omitParameterNames || name.isEmpty() ? typePresentation : typePresentation.isEmpty() ? name : name + " " + typePresentation);
      }
      // A declaration without names, as in {@code func(int, string)}, still yields one entry
      // holding its type text.
      if (definitions.isEmpty()) result.add(typePresentation);
    }
    return result;
  }

  @Nullable
  @Override
  public GoArgumentList findElementForParameterInfo(@NotNull CreateParameterInfoContext context) {
    GoArgumentList arguments = getArgumentList(context);
    // An argument list whose parent is not a call expression gives null here, and so no hint.
    GoCallExpr call = arguments != null ? ObjectUtils.tryCast(arguments.getParent(), GoCallExpr.class) : null;
    GoFunctionType type = call != null ? findCallType(call) : null;
    GoSignature signature = type != null ? type.getSignature() : null;
    if (signature == null) return null;
    // The GoParameters object stored here is what updateUI later receives as its item.
    context.setItemsToShow(new Object[]{signature.getParameters()});
    return arguments;
  }

  @Nullable
  private static GoArgumentList getArgumentList(@NotNull ParameterInfoContext context) {
    // With strict set to false, the element at the caret counts when it is itself the argument
    // list; a null element yields null.
    PsiElement element = context.getFile().findElementAt(context.getOffset());
    return PsiTreeUtil.getParentOfType(element, GoArgumentList.class, false);
  }

  @Override
  public void showParameterInfo(@NotNull GoArgumentList o, @NotNull CreateParameterInfoContext context) {
    // When findElementForParameterInfo stored no items, no hint is shown.
    if (!ArrayUtil.isEmpty(context.getItemsToShow())) {
      context.showHint(o, o.getTextRange().getStartOffset(), this);
    }
  }

  @Nullable
  @Override
  public GoArgumentList findElementForUpdatingParameterInfo(@NotNull UpdateParameterInfoContext context) {
    return getArgumentList(context);
  }

  @Override
  public void updateParameterInfo(@NotNull GoArgumentList o, @NotNull UpdateParameterInfoContext context) {
    // The index is the number of commas in the argument list before the caret, so {@code f(a, b|)}
    // gives 1.
    context.setCurrentParameter(ParameterInfoUtils.getCurrentParameterIndex(o.getNode(), context.getOffset(), GoTypes.COMMA));
  }

  @Override
  public void updateUI(Object item, @NotNull ParameterInfoUIContext context) {
    // Any item other than a parameter list is shown disabled.
    if (!(item instanceof GoParameters)) {
      context.setUIComponentEnabled(false);
      return;
    }
    GoParameters parameters = (GoParameters)item;
    List<String> presentations = getParameterPresentations(parameters, GoPsiImplUtil::getPresentationText);
    StringBuilder buffer = new StringBuilder();
    if (presentations.isEmpty()) {
      buffer.append(XmlStringUtil.escapeString(CodeInsightBundle.message("parameter.info.no.parameters")));
    }
    else {
      // For {@code func(a int, xs ...int)} with the caret in the fourth argument, the index 3
      // becomes 1 below, so xs stays bold.
      int current = context.getCurrentParameterIndex();
      // Arguments past a variadic parameter still belong to it.
      if (parameters.isVariadic() && current >= presentations.size()) current = presentations.size() - 1;
      for (int i = 0; i < presentations.size(); i++) {
        if (i != 0) buffer.append(", ");
        // Escaping comes before the bold tag is added, so type text such as {@code <-chan int} is
        // not read as markup.
        String text = XmlStringUtil.escapeString(presentations.get(i));
        // For a function that is not variadic, an index past the last parameter makes no entry
        // bold.
        buffer.append(i == current ? "<b color=" + ColorUtil.toHex(HIGHLIGHTED_COLOR) + ">" + text + "</b>" : text);
      }
    }
    // The raw presentation passes the built HTML through as it is.
    context.setupRawUIComponentPresentation(buffer.toString());
  }

  @Override
  public GoExpression @NotNull [] getActualParameters(@NotNull GoArgumentList o) {
    // The argument expressions, in source order, are the actual parameters the platform moves
    // between.
    return o.getExpressionList().toArray(new GoExpression[0]);
  }

  @NotNull
  @Override
  public IElementType getActualParameterDelimiterType() {
    return GoTypes.COMMA;
  }

  @NotNull
  @Override
  public IElementType getActualParametersRBraceType() {
    return GoTypes.RPAREN;
  }

  @NotNull
  @Override
  public Set<Class<?>> getArgumentListAllowedParentClasses() {
    // Only argument lists directly under a call expression are treated as argument lists.
    return Collections.singleton(GoCallExpr.class);
  }

  @NotNull
  @Override
  public Set<? extends Class<?>> getArgListStopSearchClasses() {
    return Collections.emptySet();
  }

  @NotNull
  @Override
  public Class<GoArgumentList> getArgumentListClass() {
    return GoArgumentList.class;
  }
}

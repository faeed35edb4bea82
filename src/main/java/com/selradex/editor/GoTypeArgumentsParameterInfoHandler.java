/*
 * Shows parameter info for the type arguments of a generic type reference, listing the referenced
 * type's type parameters. Creating the hint is gated on a settings flag. It then finds the
 * enclosing type-argument node, resolves the type reference just before it to a type spec, and
 * stores that spec's type parameters as the only item. Updates recount the current index from
 * commas in the type list, and updateUI renders each parameter with the current one in bold. The
 * static updateUI and getTypeParameterPresentations can also render a type parameter list without
 * this handler's lookup.
 */
package com.selradex.editor;

import com.selradex.GoTypes;
import com.selradex.codeInsight.GoCodeInsightSettings;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeArguments;
import com.selradex.psi.GoTypeList;
import com.selradex.psi.GoTypeParamDefinition;
import com.selradex.psi.GoTypeParameterDeclaration;
import com.selradex.psi.GoTypeParameters;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.codeInsight.CodeInsightBundle;
import com.intellij.lang.parameterInfo.CreateParameterInfoContext;
import com.intellij.lang.parameterInfo.ParameterInfoContext;
import com.intellij.lang.parameterInfo.ParameterInfoHandlerWithTabActionSupport;
import com.intellij.lang.parameterInfo.ParameterInfoUIContext;
import com.intellij.lang.parameterInfo.ParameterInfoUtils;
import com.intellij.lang.parameterInfo.UpdateParameterInfoContext;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.ColorUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.xml.util.XmlStringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeArgumentsParameterInfoHandler implements ParameterInfoHandlerWithTabActionSupport<GoTypeArguments, Object, GoType>,
                                                            DumbAware {
  @Override
  public @Nullable GoTypeArguments findElementForParameterInfo(@NotNull CreateParameterInfoContext context) {
    // When type-parameter support is switched off in settings, no hint is created at all.
    if (!GoCodeInsightSettings.getInstance().isEnableTypeParametersSupport()) return null;
    
    GoTypeArguments arguments = getTypeArguments(context);
    if (arguments == null) return null;
    
    // A hint is only possible when the node directly before the type arguments is a type reference
    // expression; any other previous sibling ends the lookup.
    GoTypeReferenceExpression expr = ObjectUtils.tryCast(arguments.getPrevSibling(), GoTypeReferenceExpression.class);
    if (expr == null) return null;
    
    PsiElement resolve = expr.resolve();
    GoTypeSpec spec = ObjectUtils.tryCast(resolve, GoTypeSpec.class);
    // A reference that does not resolve to a type spec, or a spec whose type has no type
    // parameters, leaves typeParameters null and returns null, so no hint is shown.
    GoTypeParameters typeParameters = spec != null ? spec.getSpecType().getTypeParameters() : null;

    if (typeParameters != null) {
      context.setItemsToShow(new Object[]{typeParameters});
      return arguments;
    }
    return null;
  }

  /**
   * Unlike the struct-literal lookup, no stop class is given, so the nearest enclosing
   * GoTypeArguments anywhere up the tree is used.
   */
  private static @Nullable GoTypeArguments getTypeArguments(@NotNull ParameterInfoContext context) {
    PsiElement element = context.getFile().findElementAt(context.getOffset());
    return PsiTreeUtil.getParentOfType(element, GoTypeArguments.class, false);
  }

  @Override
  public void showParameterInfo(@NotNull GoTypeArguments o, @NotNull CreateParameterInfoContext context) {
    if (!ArrayUtil.isEmpty(context.getItemsToShow())) {
      context.showHint(o, o.getTextRange().getStartOffset(), this);
    }
  }

  @Override
  public @Nullable GoTypeArguments findElementForUpdatingParameterInfo(@NotNull UpdateParameterInfoContext context) {
    return getTypeArguments(context);
  }

  @Override
  public void updateParameterInfo(@NotNull GoTypeArguments o, @NotNull UpdateParameterInfoContext context) {
    GoType typeList = o.getTypeList();
    // A single type argument is not a GoTypeList, so the index stays 0. With several arguments,
    // commas before the caret are counted, so in [int, str|ing] the index is 1.
    int currentParameterIndex = typeList instanceof GoTypeList
                                ? ParameterInfoUtils.getCurrentParameterIndex(typeList.getNode(), context.getOffset(), GoTypes.COMMA) 
                                : 0;
    context.setCurrentParameter(currentParameterIndex);
  }

  @Override
  public void updateUI(Object item, @NotNull ParameterInfoUIContext context) {
    // Items that are not GoTypeParameters arrive as null and disable the hint.
    updateUI(ObjectUtils.tryCast(item, GoTypeParameters.class), context);
  }
  
  static void updateUI(@Nullable GoTypeParameters params, @NotNull ParameterInfoUIContext context) {
    if (params == null) {
      context.setUIComponentEnabled(false);
      return;
    }

    // Parameter names are kept, and each type is shown through GoPsiImplUtil::getPresentationText.
    List<String> parametersPresentations = getTypeParameterPresentations(params, GoPsiImplUtil::getPresentationText, false);

    @NlsContexts.Label StringBuilder buffer = new StringBuilder();
    if (!parametersPresentations.isEmpty()) {
      int currentParameter = context.getCurrentParameterIndex();
      for (int i = 0; i < parametersPresentations.size(); i++) {
        if (i != 0) {
          buffer.append(", ");
        }
        String parameterText = XmlStringUtil.escapeString(parametersPresentations.get(i));
        // The current parameter is marked by wrapping it in a colored bold tag rather than with
        // highlight offsets, which is why a raw presentation is set below. Escaping the text
        // before wrapping keeps the tag as markup while user text stays literal.
        buffer.append(i == currentParameter 
                      ? "<b color=" + ColorUtil.toHex(GoParameterInfoHandler.HIGHLIGHTED_COLOR) + ">"
                        + parameterText
                        + "</b>" 
                      : parameterText);
      }
    }
    else {
      // An empty parameter list shows the "no parameters" message.
      buffer.append(XmlStringUtil.escapeString(CodeInsightBundle.message("parameter.info.no.parameters")));
    }

    context.setupRawUIComponentPresentation(buffer.toString());
  }

  @Override
  public GoType @NotNull [] getActualParameters(@NotNull GoTypeArguments o) {
    // Each type in the argument list is one actual parameter.
    return o.getTypes().toArray(new GoType[0]);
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
    return new HashSet<>();
  }

  @Override
  public @NotNull Set<? extends Class<?>> getArgListStopSearchClasses() {
    return new HashSet<>();
  }

  @Override
  public @NotNull Class<GoTypeArguments> getArgumentListClass() {
    return GoTypeArguments.class;
  }

  /**
   * Produces one entry per defined name, sharing the declaration's type text. K, V any gives "K
   * any" and "V any", or "any" twice when omitParameterNames is true. A declaration with no
   * definitions still contributes its type once, so it keeps a slot.
   */
  public static @NotNull List<String> getTypeParameterPresentations(@NotNull GoTypeParameters o,
                                                                    @NotNull Function<? super GoType, String> typePresentationFunction,
                                                                    boolean omitParameterNames) {
    List<String> parameters = new ArrayList<>();
    List<GoTypeParameterDeclaration> declarations = o.getTypeParameterDeclarationList();
    for (GoTypeParameterDeclaration declaration : declarations) {
      GoType type = declaration.getType();
      // The type presentation is computed once per declaration and reused for every name in it.
      String typePresentation = typePresentationFunction.fun(type);
      List<GoTypeParamDefinition> definitions = declaration.getTypeParamDefinitionList();
      for (GoTypeParamDefinition definition : definitions) {
        String name = StringUtil.notNullize(definition.getName());
        parameters.add(omitParameterNames || name.isEmpty() ? typePresentation : name + " " + typePresentation);
      }
      if (definitions.isEmpty()) {
        parameters.add(typePresentation);
      }
    }
    return parameters;
  }
}

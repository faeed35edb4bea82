/*
 * Shows parameter info for struct composite literals. When the caret is inside a literal value's
 * braces, the enclosing literal is found, the struct type behind it is stored as the single item
 * to show, and the hint lists that struct's fields with the field at the caret highlighted.
 * findElementForParameterInfo has to run before showParameterInfo, because the hint only appears
 * once items have been set. On each caret move, findElementForUpdatingParameterInfo and
 * updateParameterInfo recompute the index, and updateUI renders the field list.
 */
package com.selradex.editor;

import com.selradex.GoTypes;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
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
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.xml.util.XmlStringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoStructLiteralParameterInfoHandler
  implements ParameterInfoHandlerWithTabActionSupport<GoLiteralValue, Object, GoElement>, DumbAware {
  /**
   * Each element of the literal counts as one actual argument for the framework. Elements are
   * separated by commas (getActualParameterDelimiterType) and closed by the right brace
   * (getActualParametersRBraceType).
   */
  @Override
  public GoElement @NotNull [] getActualParameters(@NotNull GoLiteralValue literalValue) {
    List<GoElement> elements = literalValue.getElementList();
    return elements.toArray(new GoElement[0]);
  }

  @NotNull
  @Override
  public IElementType getActualParameterDelimiterType() {
    return GoTypes.COMMA;
  }

  @NotNull
  @Override
  public IElementType getActualParametersRBraceType() {
    return GoTypes.RBRACE;
  }

  @NotNull
  @Override
  public Set<Class<?>> getArgumentListAllowedParentClasses() {
    return Collections.singleton(GoCompositeLit.class);
  }

  @NotNull
  @Override
  public Set<? extends Class<?>> getArgListStopSearchClasses() {
    return Collections.emptySet();
  }

  @NotNull
  @Override
  public Class<GoLiteralValue> getArgumentListClass() {
    return GoLiteralValue.class;
  }

  @Nullable
  @Override
  public GoLiteralValue findElementForParameterInfo(@NotNull CreateParameterInfoContext context) {
    GoLiteralValue literalValue = findLiteral(context);
    GoType type = GoInspectionUtil.findStructTypeForLiteralValue(literalValue);
    // When no struct type is found, no items are set, so showParameterInfo displays nothing even
    // though the literal itself is still returned.
    if (type != null) {
      context.setItemsToShow(new Object[]{type});
    }
    return literalValue;
  }

  @Override
  public void showParameterInfo(@NotNull GoLiteralValue o, @NotNull CreateParameterInfoContext context) {
    if (!ArrayUtil.isEmpty(context.getItemsToShow())) {
      context.showHint(o, o.getTextRange().getStartOffset(), this);
    }
  }

  @Nullable
  @Override
  public GoLiteralValue findElementForUpdatingParameterInfo(@NotNull UpdateParameterInfoContext context) {
    return findLiteral(context);
  }
  
  /**
   * Walks up from the leaf at the caret, which can itself match because strict is false. If a
   * GoArgumentList is met first, the search returns null, so a caret inside a call nested in the
   * literal does not get the literal's hint.
   */
  private static @Nullable GoLiteralValue findLiteral(@NotNull ParameterInfoContext context) {
    PsiElement element = context.getFile().findElementAt(context.getOffset());
    return PsiTreeUtil.getParentOfType(element, GoLiteralValue.class, false, GoArgumentList.class);
  }

  @Override
  public void updateParameterInfo(@NotNull GoLiteralValue o, @NotNull UpdateParameterInfoContext context) {
    // Counts the literal's top-level commas before the caret; in {a, b|, c} the index is 1.
    int currentParameterIndex = ParameterInfoUtils.getCurrentParameterIndex(o.getNode(), context.getOffset(), GoTypes.COMMA);
    //noinspection MagicConstant
    context.setCurrentParameter(currentParameterIndex);
  }

  @Override
  public void updateUI(Object item, @NotNull ParameterInfoUIContext context) {
    // The lookup returns any GoType, so items that are not struct types disable the hint instead
    // of rendering.
    GoStructType s = ObjectUtils.tryCast(item, GoStructType.class);
    if (s == null) {
      context.setUIComponentEnabled(false);
      return;
    }
    List<String> parameterPresentations = getParameterPresentations(s);
    // A struct with no fields shows the "no fields" message in place of an empty list.
    if (parameterPresentations.isEmpty()) {
      String message = CodeInsightBundle.message("parameter.info.no.fields");
      context.setupRawUIComponentPresentation(XmlStringUtil.escapeString(message));
      return;
    }
    // If the index is past the last field, no entry matches, the offsets stay 0 and nothing is
    // highlighted.
    int currentParameter = context.getCurrentParameterIndex();
    int highlightStartOffset = 0;
    int highlightEndOffset = 0;
    @NlsContexts.Label StringBuilder builder = new StringBuilder();
    for (int i = 0; i < parameterPresentations.size(); i++) {
      if (i > 0) {
        builder.append(", ");
      }
      // The text is escaped before it is measured, so the highlight offsets point into the escaped
      // string. For fields "a int" and "b string" with index 1, the builder holds "a int, " (7
      // chars), so the highlight spans 7 to 15.
      String parameterString = XmlStringUtil.escapeString(parameterPresentations.get(i));
      if (i == currentParameter) {
        highlightStartOffset = builder.length();
        highlightEndOffset = highlightStartOffset + parameterString.length();
      }
      builder.append(parameterString);
    }
    String text = builder.toString();
    context.setupUIComponentPresentation(text, highlightStartOffset, highlightEndOffset, false, false, false,
                                         context.getDefaultParameterColor());
  }

  /**
   * Builds one string per field, as "name type", or just the type when the name is empty. The
   * order matches the struct's declarations, which is the order the comma index refers to.
   */
  @NotNull
  public static List<String> getParameterPresentations(@NotNull GoStructType type) {
    List<String> result = new ArrayList<>();
    for (GoFieldDeclaration declaration : type.getFieldDeclarationList()) {
      GoAnonymousFieldDefinition anon = declaration.getAnonymousFieldDefinition();
      if (anon != null) {
        GoTypeReferenceExpression expr = anon.getTypeReferenceExpression();
        // Embedded fields without a type reference are skipped, so they take no slot in the list.
        if (expr == null) continue;
        String name = anon.getName();
        GoType type1 = anon.getGoType(ResolveState.initial());
        // An unresolved type gives empty type text, so a named entry ends up as the name followed
        // by a space.
        String typeText = type1 != null ? type1.getText() : "";
        result.add(StringUtil.isEmpty(name) ? typeText : name + " " + typeText);
      }
      else {
        // A declaration such as x, y int yields two entries, "x int" and "y int", one per defined
        // name.
        for (GoFieldDefinition definition : declaration.getFieldDefinitionList()) {
          String name = StringUtil.notNullize(definition.getName());
          GoType type1 = definition.getGoType(ResolveState.initial());
          String typeText = type1 != null ? type1.getText() : "";
          result.add(name.isEmpty() ? typeText : name + " " + typeText);
        }
      }
    }
    return result;
  }
}

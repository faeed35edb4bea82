/*
 * Supplies inline hints for Go code: parameter names before call arguments, field names before
 * positional struct literal elements, and result names before returned values. getParameterHints
 * picks the case from the element's type, and the struct and return cases only run when their
 * option is enabled. getHintInfo maps the same elements to the method or option shown in hint
 * settings. The call and return cases share annotateParameters, which pairs expressions with
 * parameter presentations by index and filters them through showInlay.
 */
package com.selradex.highlighting;

import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.editor.GoParameterInfoHandler;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoLiteral;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoValue;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.quickfix.GoAddKeysToStructLiteralValueQuickFix;
import com.intellij.codeInsight.hints.HintInfo;
import com.intellij.codeInsight.hints.InlayInfo;
import com.intellij.codeInsight.hints.InlayParameterHintsProvider;
import com.intellij.codeInsight.hints.Option;
import com.intellij.lang.Language;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnstableApiUsage")
public class GoInlayParameterHintsProvider implements InlayParameterHintsProvider {
  /**
   * The option id, its message key and a default of true. The value is read again each time hints
   * are computed.
   */
  private static final Option SHOW_UNNAMED_FIELDS =
    new Option("go.struct.unnamed.struct.fields", GoBundle.messagePointer("go.inlays.show.unnamed.fields.in.structure.values.option"), true);
  private static final Option SHOW_RETURN_PARAMETERS =
    new Option("go.return.parameters", GoBundle.messagePointer("go.inlays.show.return.parameters.option"), true);

  @NotNull
  @Override
  public List<InlayInfo> getParameterHints(@NotNull PsiElement o) {
    if (o instanceof GoArgumentList) {
      PsiElement parent = o.getParent();
      if (parent instanceof GoCallExpr) {
        // A call whose type cannot be resolved, or whose type has no signature, gets no hints.
        GoFunctionType type = GoParameterInfoHandler.findCallType((GoCallExpr)parent);
        GoSignature signature = type != null ? type.getSignature() : null;
        if (signature != null) {
          return annotateParameters(signature.getParameters(), ((GoArgumentList)o).getExpressionList());
        }
      }
    }
    else if (o instanceof GoLiteralValue && SHOW_UNNAMED_FIELDS.get()) {
      GoStructType type = GoInspectionUtil.findStructTypeForLiteralValue(((GoLiteralValue)o));
      if (type == null) return Collections.emptyList();

      List<GoNamedElement> fields = type.getFieldDefinitions();
      List<GoElement> elements = ((GoLiteralValue)o).getElementList();
      // If even one element has a key, no field hints are produced for the literal.
      if (elements.stream().anyMatch(e -> e.getKey() != null)) return Collections.emptyList();

      List<InlayInfo> result = new ArrayList<>(fields.size());
      // processElements pairs elements with fields and decides whether the collected hints are
      // returned. When it returns false, the method falls through to an empty list. A null from
      // createFieldInlay adds nothing.
      if (GoAddKeysToStructLiteralValueQuickFix.processElements(elements, fields,
                                                                (element, field) -> ContainerUtil.addIfNotNull(result,
                                                                                                               createFieldInlay(element,
                                                                                                                                field)))) {
        return result;
      }
    }
    else if (o instanceof GoReturnStatement && SHOW_RETURN_PARAMETERS.get()) {
      // The nearest enclosing element with a signature supplies the result parameters. A return
      // with no such owner, or one whose signature has no result, gets no hints.
      GoSignatureOwner parent = PsiTreeUtil.getParentOfType(o, GoSignatureOwner.class);
      GoSignature signature = parent != null ? parent.getSignature() : null;
      GoResult goResult = signature != null ? signature.getResult() : null;
      GoParameters parameters = goResult != null ? goResult.getParameters() : null;
      if (parameters != null) {
        return annotateParameters(parameters, ((GoReturnStatement)o).getExpressionList());
      }
    }
    return Collections.emptyList();
  }

  @NotNull
  private static List<InlayInfo> annotateParameters(@NotNull GoParameters parameters, @NotNull List<GoExpression> exprs) {
    // Presentations are built with a type renderer that returns an empty string. Empty entries and
    // blank-identifier entries are skipped below.
    List<String> parametersPresentations = GoParameterInfoHandler.getParameterPresentations(parameters, (t) -> "");
    List<InlayInfo> result = new ArrayList<>(parametersPresentations.size());
    // Expressions and parameters are paired by position, and extra expressions get no hint: three
    // arguments against two parameters hint only the first two.
    for (int i = 0; i < exprs.size(); i++) {
      if (i >= parametersPresentations.size()) break;
      GoExpression e = exprs.get(i);
      String text = parametersPresentations.get(i);
      if (StringUtil.isNotEmpty(text) && !"_".equals(text)) {
        if (showInlay(e)) {
          // The hint is anchored at the start offset of the argument expression.
          result.add(new InlayInfo(text, e.getTextRange().getStartOffset()));
        }
      }
    }
    return result;
  }

  private static InlayInfo createFieldInlay(@NotNull GoElement e, @NotNull GoNamedElement field) {
    if (e.getKey() != null) return null;
    String name = field.getName();
    if (name == null) return null;
    GoValue value = e.getValue();
    // A value such as Point{...} for a field named point would repeat the name, so its hint is
    // dropped. The comparison ignores case.
    if (value != null && isCompositeLiteralWithSimilarName(value, name)) return null;
    return new InlayInfo(name, e.getTextRange().getStartOffset());
  }

  private static boolean isCompositeLiteralWithSimilarName(@NotNull GoValue value, @NotNull String name) {
    GoCompositeLit literal = ObjectUtils.tryCast(value.getExpression(), GoCompositeLit.class);
    // Each step yields null if the previous one did, and equalsIgnoreCase(null) is false, so a
    // value that is not a composite literal with a type name never matches.
    GoTypeReferenceExpression expression = ObjectUtils.doIfNotNull(literal, d -> d.getTypeReferenceExpression());
    PsiElement identifier = ObjectUtils.doIfNotNull(expression, d -> d.getIdentifier());
    String text = ObjectUtils.doIfNotNull(identifier, d -> d.getText());
    return name.equalsIgnoreCase(text);
  }

  // Shown only for simple expressions whose direct children are all simple too
  private static boolean showInlay(@NotNull GoExpression e) {
    // Only one level of children is checked: (1 + f(x)) still qualifies because its children are
    // the parentheses and a binary expression, while a plain call f(x) does not.
    return isSimpleExpression(e) && GoPsiTreeUtil.goTraverser().api.children(e).filter(c -> !isSimpleExpression(c)).isEmpty();
  }

  private static boolean isSimpleExpression(PsiElement c) {
    // nil and boolean literals are recognised through GoExpressionUtil rather than by node type.
    // Leaf tokens such as operators and parentheses also count as simple.
    return c instanceof GoStringLiteral || c instanceof GoLiteral || c instanceof GoBinaryExpr || c instanceof GoUnaryExpr ||
           c instanceof LeafPsiElement || c instanceof GoParenthesesExpr || GoExpressionUtil.isNil(c) ||
           GoExpressionUtil.isBooleanLiteral(c);
  }

  @Nullable
  @Override
  public HintInfo getHintInfo(@NotNull PsiElement element) {
    if (element instanceof GoArgumentList) {
      PsiElement parent = element.getParent();
      if (parent instanceof GoCallExpr) {
        GoFunctionType type = GoParameterInfoHandler.findCallType((GoCallExpr)parent);
        GoSignature signature = type != null ? type.getSignature() : null;
        if (signature != null) {
          GoParameters parameters = signature.getParameters();
          List<String> parametersPresentations = GoParameterInfoHandler.getParameterPresentations(parameters, (t) -> "");
          // The method text is the resolved callee's documentation reference text when one exists,
          // otherwise the callee expression's source text. Together with the parameter list, it
          // identifies the call when the user blacklists hints.
          GoSignatureOwner resolve = GoPsiImplUtil.resolveCall((GoCallExpr)parent);
          String referenceText = GoDocumentationProvider.getReferenceText(resolve, false);
          String text = referenceText != null ? referenceText : ((GoCallExpr)parent).getExpression().getText();
          return new HintInfo.MethodInfo(text, parametersPresentations);
        }
      }
    }
    else if (element instanceof GoLiteralValue) {
      // Struct literal and return hints are switched through their option rather than by
      // per-method blacklisting.
      return new HintInfo.OptionInfo(SHOW_UNNAMED_FIELDS);
    }
    else if (element instanceof GoReturnStatement) {
      return new HintInfo.OptionInfo(SHOW_RETURN_PARAMETERS);
    }
    return null;
  }

  @NotNull
  @Override
  public Set<String> getDefaultBlackList() {
    // No methods are blacklisted by default, and no blacklist is taken over from another language.
    return Collections.emptySet();
  }

  @Nullable
  @Override
  public Language getBlackListDependencyLanguage() {
    return null;
  }

  @NotNull
  @Override
  public List<Option> getSupportedOptions() {
    return new SmartList<>(SHOW_UNNAMED_FIELDS, SHOW_RETURN_PARAMETERS);
  }

  @Nls
  @Override
  public String getProperty(String key) {
    // Option names are looked up as keys in GoBundle.
    return GoBundle.message(key);
  }
}

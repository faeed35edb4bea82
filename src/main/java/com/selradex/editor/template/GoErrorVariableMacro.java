/*
 * Suggests error-typed variables that are visible at the caret, for Go live templates. The
 * template's value is the first suggestion that has a non-empty name, and the lookup list offers
 * all of them as variable completions. Both come from the same scope walk, which starts at the PSI
 * element under the caret after the document has been committed. The public getErrorsInScope can
 * also filter by a given expected type instead of the built-in error check, and it skips
 * definitions that a later definition shadows.
 */
package com.selradex.editor.template;

import com.selradex.completion.GoCompletionUtil;
import com.selradex.completion.GoLookupElementOptions;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoReference;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.expectedTypes.GoExpectedTypes;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoErrorVariableMacro extends Macro {
  @Override
  public String getName() {
    return "errorVariable";
  }

  @Nullable
  @Override
  public Result calculateResult(Expression @NotNull [] params, ExpressionContext context) {
    // The set keeps the order of the scope walk, so the first usable name found wins.
    for (GoNamedElement element : variableNames(context)) {
      String name = element.getName();
      if (StringUtil.isNotEmpty(name)) {
        return new TextResult(name);
      }
    }
    return null;
  }

  @Override
  public LookupElement @Nullable [] calculateLookupItems(Expression @NotNull [] params, ExpressionContext context) {
    // A variant without a name maps to null instead of becoming a lookup item.
    return ContainerUtil.map2Array(variableNames(context), LookupElement.class, e -> {
      String name = e.getName();
      if (StringUtil.isEmpty(name)) {
        return null;
      }
      // The resolve state is built from the template's start element, so types are shown as seen
      // from that position.
      ResolveState state = GoPsiImplUtil.createContextOnElement(context.getPsiElementAtStartOffset());
      GoLookupElementOptions options = new GoLookupElementOptions().setLookupString(name)
        .setInsertHandler(GoCompletionUtil.Lazy.VARIABLE_OR_FUNCTION_INSERT_HANDLER).setResolveState(state);
      return GoCompletionUtil.createVariableLikeLookupElement(e, options);
    });
  }

  @Override
  public boolean isAcceptableInContext(TemplateContextType context) {
    return context instanceof GoLiveTemplateContextType;
  }

  @NotNull
  private static Set<GoNamedElement> variableNames(ExpressionContext context) {
    PsiElement psiElement = getContextElement(context);

    return getErrorsInScope(psiElement, null, null);
  }

  /**
   * Either argument may be null. A null scope is passed on to the variant walk as it is, and a
   * null errorType falls back to the plain error-type check.
   */
  @NotNull
  public static Set<GoNamedElement> getErrorsInScope(@Nullable PsiElement position, @Nullable PsiElement scope, @Nullable GoType errorType) {
    if (position == null)
      return Collections.emptySet();

    GoExpectedTypes expectedTypes = errorType != null ? GoExpectedTypes.create(errorType) : null;

    Set<GoNamedElement> errorVariables = new LinkedHashSet<>();
    // The shadowed set is filled during the same walk. An element is left out only if the
    // definition that shadows it was visited first, because elements already added are never
    // removed.
    Set<PsiElement> shadowed = new HashSet<>();
    ResolveState state = GoPsiImplUtil.createContextOnElement(position);

    GoReference.processResolvableVariants(position, scope, (name, e) -> {
      if (e instanceof GoNamedElement) {
        GoNamedElement named = (GoNamedElement)e;

        ContainerUtil.addIfNotNull(shadowed, ObjectUtils.doIfCast(named, GoVarOrConstDefinition.class, GoExpressionUtil::getShadowedElement));

        // Because && binds tighter than ||, exactly one branch applies: without an expected type
        // the element's own type must be an error, and with one the element must be compatible
        // with it.
        if (expectedTypes == null && GoTypeUtil.isError(named.getGoType(state), e) ||
            expectedTypes != null && expectedTypes.areCompatibleWith(named, true, false, state)) {
          if (!shadowed.contains(named))
            errorVariables.add(named);
        }
      }
      // Returning true keeps the walk going over every variant instead of stopping at the first
      // match.
      return true;
    });

    return errorVariables;
  }

  @Nullable
  private static PsiElement getContextElement(@NotNull ExpressionContext expressionContext) {
    Project project = expressionContext.getProject();
    Editor editor = expressionContext.getEditor();
    // A missing or disposed project or editor means no context, which makes getErrorsInScope
    // return an empty set.
    if (project != null && editor != null && !project.isDisposed() && !editor.isDisposed()) {
      PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
      Document document = editor.getDocument();
      // The document is committed first so that the PSI lookup at the caret sees text that was
      // just typed rather than a stale tree.
      documentManager.commitDocument(document);
      PsiFile file = documentManager.getPsiFile(document);
      return file != null ? file.findElementAt(editor.getCaretModel().getOffset()) : null;
    }
    return null;
  }
}

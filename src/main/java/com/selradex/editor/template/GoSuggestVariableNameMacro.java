/*
 * Implements the `goSuggestVariableName` macro, offered only in Go live-template contexts. It
 * suggests names for the typed element whose leaf sits at the template's start offset. The
 * element's current name is excluded, and names derived from that initial name are turned off. The
 * first suggestion becomes the default text, and a lookup list appears only when there are at
 * least two candidates.
 */
package com.selradex.editor.template;

import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoTypeOwner;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupFocusDegree;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSuggestVariableNameMacro extends Macro {
  @Override
  public String getName() {
    return "goSuggestVariableName";
  }

  @Override
  public boolean isAcceptableInContext(TemplateContextType context) {
    return context instanceof GoLiveTemplateContextType;
  }

  @Nullable
  @Override
  public Result calculateResult(Expression @NotNull [] params, ExpressionContext context) {
    // An empty suggestion set gives a null result, so no text is inserted.
    String name = ContainerUtil.getFirstItem(getSuggestedNames(context), null);
    return name != null ? new TextResult(name) : null;
  }

  @Override
  public LookupElement @Nullable [] calculateLookupItems(Expression @NotNull [] params, ExpressionContext context) {
    Set<String> suggestedNames = getSuggestedNames(context);
    // A single candidate is already inserted as the result, so a popup appears only for two or
    // more.
    return suggestedNames.size() >= 2
           ? ContainerUtil.map2Array(suggestedNames, LookupElement.class, LookupElementBuilder::create)
           : null;
  }

  @NotNull
  private static Set<String> getSuggestedNames(ExpressionContext context) {
    // If the editor, PSI file or leaf at the start offset is missing, the chain yields null and no
    // names are suggested.
    PsiElement element = Optional.of(context).map(ExpressionContext::getEditor).map(Editor::getDocument)
      .map(document -> PsiDocumentManager.getInstance(context.getProject()).getPsiFile(document))
      .map(file -> file.findElementAt(context.getStartOffset())).orElse(null);
    // The leaf is a token, so its parent is checked as the element that owns a type.
    PsiElement parent = element != null ? element.getParent() : null;

    GoTypeOwner typeOwner = ObjectUtils.tryCast(parent, GoTypeOwner.class);
    if (typeOwner == null) {
      return Collections.emptySet();
    }

    // The element's own name is excluded so that the suggestions differ from what is already
    // written.
    Set<String> exclude = typeOwner instanceof GoNamedElement
                          ? Collections.singleton(((GoNamedElement)typeOwner).getName())
                          : Collections.emptySet();

    // Switches off suggestions based on the initial name, so only suggestions derived from the
    // element's type and usage remain.
    GoNameSuggestionProvider.Settings settings = new GoNameSuggestionProvider.Settings(
      Collections.emptySet(),
      exclude,
      GoNameSuggestionProvider.Option.DO_NOT_SUGGEST_NAMES_BASED_ON_INITIAL_NAME
    );

    return GoNameSuggestionProvider.getSuggestedNames(typeOwner, typeOwner, settings);
  }

  @NotNull
  @Override
  public LookupFocusDegree getLookupFocusDegree() {
    // Shows the lookup without a focused item, so typing continues without an item being picked.
    return LookupFocusDegree.UNFOCUSED;
  }
}

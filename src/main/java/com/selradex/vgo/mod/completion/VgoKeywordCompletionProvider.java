/*
 * Offers the six top-level go.mod keywords at the start of a directive. Three of them (module, go,
 * retract) simply insert a trailing space after completion. The other three (require, replace,
 * exclude) instead run a live template, so accepting them expands a template rather than just the
 * word. The template ID is built from a shared prefix plus the keyword.
 */
package com.selradex.vgo.mod.completion;

import com.selradex.completion.GoKeywordCompletionProvider;
import com.selradex.completion.SingleCharInsertHandler;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class VgoKeywordCompletionProvider extends CompletionProvider<CompletionParameters> {
  @NonNls
  public static final String VGO_TEMPLATE_PREFIX = "vgo_lang_";

  @NonNls
  private static final String REQUIRE_KEYWORD = "require";
  @NonNls
  private static final String EXCLUDE_KEYWORD = "exclude";
  @NonNls
  private static final String REPLACE_KEYWORD = "replace";
  @NonNls
  private static final String MODULE_KEYWORD = "module";
  @NonNls
  private static final String GO_KEYWORD = "go";
  @NonNls
  private static final String RETRACT_KEYWORD = "retract";

  /**
   * Only these keywords are completed through templates; module, go and retract are added
   * separately with a space handler.
   */
  private static final String[] OUR_KEYWORDS = {REQUIRE_KEYWORD, REPLACE_KEYWORD, EXCLUDE_KEYWORD};

  /**
   * One shared handler serves all three plain keywords and adds a single space after the inserted
   * word.
   */
  private static final SingleCharInsertHandler ADD_SPACE_INSERT_HANDLER = new SingleCharInsertHandler(' ');

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    result.addElement(LookupElementBuilder.create(MODULE_KEYWORD).withInsertHandler(ADD_SPACE_INSERT_HANDLER));
    result.addElement(LookupElementBuilder.create(GO_KEYWORD).withInsertHandler(ADD_SPACE_INSERT_HANDLER));
    result.addElement(LookupElementBuilder.create(RETRACT_KEYWORD).withInsertHandler(ADD_SPACE_INSERT_HANDLER));

    for (String keyword : OUR_KEYWORDS) {
      result.addElement(createKeywordLookupElement(keyword));
    }
  }

  @NotNull
  private static LookupElement createKeywordLookupElement(@NotNull String keyword) {
    // The handler is a lambda that captures the keyword, so each item opens its own template when
    // accepted.
    LookupElementBuilder builder = LookupElementBuilder.create(keyword).withInsertHandler(
      (context, item) -> GoKeywordCompletionProvider.runTemplateBasedInsertHandler(getTemplateId(keyword), context));
    return builder;
  }

  @NotNull
  private static String getTemplateId(@NotNull String keyword) {
    // For example, "require" gives the template ID "vgo_lang_require".
    String templateId = VGO_TEMPLATE_PREFIX + keyword;
    return templateId;
  }
}

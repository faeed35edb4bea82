/*
 * Adds a fixed list of Go keywords to completion, all in bold and ranked with one shared priority.
 * What happens on insertion is decided only when an item is chosen. If a live template with the id
 * built from the prefix and the keyword exists, runTemplateBasedInsertHandler deletes the typed
 * keyword and starts that template in its place. Otherwise the handler makes sure one space
 * follows the keyword and puts the caret after it.
 */
package com.selradex.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TemplateSettings;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

/**
 * Offers Go keywords, in bold and with the given priority. A keyword that has a live template named
 * {@code go_lang_<keyword>} expands it when chosen; any other gets a space after it.
 */
public class GoKeywordCompletionProvider extends CompletionProvider<CompletionParameters> {
  /**
   * Joined with a keyword to form a template id: for example, "for" gives "go_lang_for".
   */
  private static final String TEMPLATE_PREFIX = "go_lang_";

  private final int myPriority;
  /**
   * Kept as the varargs array passed in; each entry becomes one lookup element on every call to
   * addCompletions.
   */
  private final String[] myKeywords;

  public GoKeywordCompletionProvider(int priority, @NotNull String... keywords) {
    myPriority = priority;
    myKeywords = keywords;
  }

  @Override
  public void addCompletions(@NotNull CompletionParameters parameters,
                             @NotNull ProcessingContext context,
                             @NotNull CompletionResultSet result) {
    for (String keyword : myKeywords) {
      LookupElementBuilder builder = LookupElementBuilder.create(keyword).bold().withInsertHandler((ctx, item) -> {
        // The id is built and looked up at insertion time, not when the item is added, so the
        // template's presence is checked when the item is chosen.
        String templateId = TEMPLATE_PREFIX + keyword;
        if (TemplateSettings.getInstance().getTemplateById(templateId) != null) {
          runTemplateBasedInsertHandler(templateId, ctx);
        }
        else {
          int tail = ctx.getTailOffset();
          CharSequence text = ctx.getDocument().getCharsSequence();
          // The length check comes before charAt, so a keyword at the very end of the document
          // still gets a space; a space already present is reused, not doubled.
          if (tail >= text.length() || text.charAt(tail) != ' ') {
            ctx.getDocument().insertString(tail, " ");
          }
          // Runs in both cases, so the caret always lands one past the tail, just after the space.
          ctx.getEditor().getCaretModel().moveToOffset(tail + 1);
        }
      });
      result.addElement(PrioritizedLookupElement.withPriority(builder, myPriority));
    }
  }

  /**
   * Replaces the inserted lookup string with the live template of the given id; does nothing when
   * no such template is known.
   */
  public static void runTemplateBasedInsertHandler(@NotNull String templateId, @NotNull InsertionContext context) {
    TemplateImpl template = TemplateSettings.getInstance().getTemplateById(templateId);
    // The template is looked up again here, so a direct call with an unknown id leaves the
    // document untouched.
    if (template == null) return;
    int start = context.getStartOffset();
    // Removes the keyword that was already inserted, so the template text replaces it instead of
    // following it.
    context.getDocument().deleteString(start, context.getTailOffset());
    // The template starts at the caret, so the caret is moved to where the keyword began.
    context.getEditor().getCaretModel().moveToOffset(start);
    TemplateManager.getInstance(context.getProject()).startTemplate(context.getEditor(), template);
  }
}

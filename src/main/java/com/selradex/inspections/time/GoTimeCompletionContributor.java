/*
 * Offers basic completion of time-format layout tokens in GoTimeFile text. The popup first lists
 * seven ISO-style aliases such as YYYY and MM, each of which inserts the matching token's text. It
 * then lists seven category names; choosing one removes the typed name and starts a one-variable
 * live template whose drop-down lists that category's concrete tokens. Every element carries its
 * position in ITEM_WEIGHT, and GoTimeWeigher reads it back, so the popup keeps array order. Both
 * paths finish in TokenInsertHandler, which writes the chosen token text.
 */
package com.selradex.inspections.time;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionSorter;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.lookup.AutoCompletionPolicy;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementDecorator;
import com.intellij.codeInsight.lookup.LookupElementWeigher;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.MacroCallNode;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.macro.EnumMacro;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.time.GoTimeToken.*;

/**
 * Being DumbAware, it offers completion even while indexing runs; the provider reads only the file
 * text and the static tables below.
 */
public class GoTimeCompletionContributor extends CompletionContributor implements DumbAware {
  /**
   * Holds each lookup element's position in the popup: 0 to 6 for the aliases and 7 to 13 for the
   * categories. It is written in addCompletions and read by GoTimeWeigher.
   */
  private static final Key<Integer> ITEM_WEIGHT = Key.create("GO_TIME_ITEM_WEIGHT");
  /**
   * Each alias takes its type text from GoTimeParameterInfoHandler.DESCRIPTIONS and inserts the
   * token's expected text, so accepting "YYYY" writes LONG_YEAR's text; "hh" maps to HOUR, the
   * 24-hour token.
   */
  private static final GoTimeCompletionItem[] ISO_ALIASES =
    {new GoTimeCompletionItem("YY", ZERO_YEAR),
      new GoTimeCompletionItem("YYYY", LONG_YEAR),
      new GoTimeCompletionItem("MM", ZERO_MONTH),
      new GoTimeCompletionItem("DD", ZERO_DAY),
      new GoTimeCompletionItem("hh", HOUR),
      new GoTimeCompletionItem("mm", ZERO_MINUTE),
      new GoTimeCompletionItem("ss", ZERO_SECOND),
    };
  /**
   * The categories appear in popup order. Items built from a token show that token's expected text
   * as type text and also insert it. The string-only items set both explicitly, so "fraction of
   * second" is shown with ".0+" but inserts ".0".
   */
  private static final GoTimeCompletionCategory[] CATEGORIES = {
    new GoTimeCompletionCategory("year",
                                 createCategoryItem(ZERO_YEAR, "2-digit"),
                                 createCategoryItem(LONG_YEAR, "4-digit")),
    new GoTimeCompletionCategory("month",
                                 createCategoryItem(MONTH, "short name"),
                                 createCategoryItem(LONG_MONTH, "full name"),
                                 createCategoryItem(NUM_MONTH, "month of year"),
                                 createCategoryItem(ZERO_MONTH, "month of year, zero-padded")),
    new GoTimeCompletionCategory("day",
                                 createCategoryItem(LONG_WEEK_DAY, "full name"),
                                 createCategoryItem(WEEK_DAY, "short name"),
                                 createCategoryItem(DAY, "day of month"),
                                 createCategoryItem(ZERO_DAY, "day of month, zero-padded"),
                                 createCategoryItem(UNDER_DAY, "day of month, space-padded"),
                                 createCategoryItem(ZERO_YEAR_DAY, "day of year, zero-padded"),
                                 createCategoryItem(UNDER_YEAR, "day of year, space-padded")),
    new GoTimeCompletionCategory("hour",
                                 createCategoryItem(HOUR12, "12-hour"),
                                 createCategoryItem(ZERO_HOUR12, "12-hour, zero-padded"),
                                 createCategoryItem(HOUR, "24-hour, zero-padded"),
                                 createCategoryItem(PM_SMALL, "am/pm"),
                                 createCategoryItem(PM_BIG, "AM/PM")),
    new GoTimeCompletionCategory("minute",
                                 createCategoryItem(MINUTE, "minute of hour"),
                                 createCategoryItem(ZERO_MINUTE, "minute of hour, zero padded")),
    new GoTimeCompletionCategory("second",
                                 createCategoryItem(SECOND, "second of minute"),
                                 createCategoryItem(ZERO_SECOND, "second of minute, zero-padded"),
                                 createCategoryItem("millisecond", ".000", ".000"),
                                 createCategoryItem("millisecond, no trailing zeros", ".999", ".999"),
                                 createCategoryItem("fraction of second", ".0+", ".0"),
                                 createCategoryItem("fraction of second, no trailing zeros", ".9+", ".9")),
    new GoTimeCompletionCategory("zone",
                                 createCategoryItem(TZ, "name"),
                                 createCategoryItem(NUM_SHORT_TZ, "±hh"),
                                 createCategoryItem(ISO_8601_SHORT_TZ, "±hh, Z for UTC"),
                                 createCategoryItem(NUM_TZ, "±hhmm"),
                                 createCategoryItem(ISO_8601_TZ, "±hhmm, Z for UTC"),
                                 createCategoryItem(NUM_SECONDS_TZ, "±hhmmss"),
                                 createCategoryItem(ISO_8601_SECONDS_TZ, "±hhmmss, Z for UTC"),
                                 createCategoryItem(NUM_COLON_TZ, "±hh:mm"),
                                 createCategoryItem(ISO_8601_COLON_TZ, "±hh:mm, Z for UTC"),
                                 createCategoryItem(NUM_COLON_SECONDS_TZ, "±hh:mm:ss"),
                                 createCategoryItem(ISO_8601_COLON_SECONDS_TZ, "±hh:mm:ss, Z for UTC")),
  };

  public GoTimeCompletionContributor() {
    // Only basic completion is handled, and only for positions whose PSI lies inside a GoTimeFile.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().inside(GoTimeFile.class), new GoTimeCompletionProvider());
  }

  /**
   * Takes the run of letters that ends at the completion offset and drops one leading "T". For
   * example, with text "TMMx" and offset 3, the walk reaches index 0, the substring is "TMM" and
   * the result is "MM".
   */
  @NotNull
  private static String getPrefix(@NotNull CompletionParameters parameters, @NotNull GoTimeFile file) {
    String text = file.getText();
    int completionOffset = parameters.getOffset();
    int prefixStart = completionOffset;
    // walk back over the letters typed before the caret
    for (int i = completionOffset; i >= 0 && Character.isAlphabetic(text.charAt(i)); i--) {
      // The character at the offset itself is tested first, so a non-letter there leaves the
      // prefix empty; the i >= 0 bound stops the walk at the start of the text.
      prefixStart = i;
    }
    String prefix = text.substring(prefixStart, completionOffset);
    // a leading ISO date/time separator is not part of the prefix
    prefix = StringUtil.trimStart(prefix, "T");
    return prefix;
  }

  /**
   * Uses the token's expected text both as the description and as the inserted text.
   */
  private static GoTimeCompletionItem createCategoryItem(@NotNull GoTimeToken token, @NotNull String lookupString) {
    return createCategoryItem(token, lookupString, Objects.requireNonNull(token.getExpectedText()));
  }

  /**
   * Takes the description from the token but inserts the caller's text.
   */
  private static GoTimeCompletionItem createCategoryItem(@NotNull GoTimeToken token, @NotNull String lookupString, @NotNull String insertText) {
    return createCategoryItem(lookupString, Objects.requireNonNull(token.getExpectedText()), insertText);
  }

  private static GoTimeCompletionItem createCategoryItem(@NotNull String lookupString, @NotNull String description, @NotNull String insertText) {
    return new GoTimeCompletionItem(lookupString, description, insertText);
  }

  /**
   * Builds the top-level popup: aliases first, then categories, all bound to the file-specific
   * prefix and ordering.
   */
  private static class GoTimeCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition();
      GoTimeFile file = ObjectUtils.tryCast(position.getContainingFile(), GoTimeFile.class);
      // Positions outside a GoTimeFile produce no items.
      if (file == null) return;
      String prefix = getPrefix(parameters, file);
      // Matching uses the letter run from getPrefix rather than the result set's own prefix.
      result = result.withPrefixMatcher(new PlainPrefixMatcher(prefix, false));

      // GoTimeWeigher is the only weigher in this sorter, so order depends solely on ITEM_WEIGHT,
      // ascending.
      result = result.withRelevanceSorter(CompletionSorter.emptySorter().weigh(new GoTimeWeigher()));

      // The counter runs across both loops, which places every alias before every category.
      int weight = 0;
      List<LookupElement> elements = new ArrayList<>();

      for (GoTimeCompletionItem item : ISO_ALIASES) {
        LookupElement element = LookupElementBuilder.create(item.myLookupString).withTypeText(item.myDescription)
          .withInsertHandler(new TokenInsertHandler(item.myInsertText)).withAutoCompletionPolicy(AutoCompletionPolicy.NEVER_AUTOCOMPLETE);
        element.putUserData(ITEM_WEIGHT, weight++);
        // The wrapper reports each item as worth showing, so it also appears in the automatic
        // popup.
        elements.add(new LookupElementDecorator<LookupElement>(element) {
          public boolean isWorthShowingInAutoPopup() { return true; }
        });
      }

      for (GoTimeCompletionCategory category : CATEGORIES) {
        // The grey "..." tail marks an entry that opens a second choice instead of inserting text.
        LookupElement element = LookupElementBuilder.create(category.myName)
          .withTailText("...", true)
          .withInsertHandler(new GoTimeCategoryInsertHandler(category))
          .withAutoCompletionPolicy(AutoCompletionPolicy.NEVER_AUTOCOMPLETE);
        element.putUserData(ITEM_WEIGHT, weight++);
        elements.add(new LookupElementDecorator<LookupElement>(element) {
          public boolean isWorthShowingInAutoPopup() { return true; }
        });
      }

      // Adding all elements in one call keeps the weights assigned above together with their
      // elements.
      result.addAllElements(elements);
    }
  }

  /**
   * Replaces the accepted lookup text with the stored token text.
   */
  private static class TokenInsertHandler implements InsertHandler<LookupElement> {
    private final String myTokenText;

    TokenInsertHandler(@NotNull String tokenText) {myTokenText = tokenText;}

    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      int start = context.getStartOffset();
      int end = context.getTailOffset();
      Document document = context.getEditor().getDocument();
      // a token starting with '.' replaces a dot that is already typed
      if (myTokenText.startsWith(".") && start > 0 && document.getCharsSequence().charAt(start - 1) == '.') {
        // After typing "05." and choosing ".000", the existing dot is included in the replaced
        // range, giving "05.000" rather than "05..000".
        start--;
      }
      document.replaceString(start, end, myTokenText);
    }
  }

  /**
   * Turns an accepted category name into a live template offering that category's items.
   */
  private static class GoTimeCategoryInsertHandler implements InsertHandler<LookupElement> {
    private final GoTimeCompletionCategory myCategory;

    GoTimeCategoryInsertHandler(@NotNull GoTimeCompletionCategory category) {myCategory = category;}

    @Override
    public void handleInsert(@NotNull InsertionContext ctx, @NotNull LookupElement item) {
      int start = ctx.getStartOffset();
      int end = ctx.getTailOffset();
      // The typed category name is removed first, so the template starts where the name was.
      ctx.getDocument().deleteString(start, end);

      TemplateImpl template = new TemplateImpl("", "");
      // The items are built when the macro asks for them. Each item uses TokenInsertHandler, so
      // the final text comes from the item's insert text.
      MacroCallNode categoryItem = new MacroCallNode(new EnumMacro() {
        @Override
        public LookupElement[] calculateLookupItems(Expression @NotNull [] params, ExpressionContext context) {
          List<LookupElement> elements = new ArrayList<>();
          for (GoTimeCompletionItem item : myCategory.myItems) {
            // The extra lookup strings are the words of the visible name, so typing "year" also
            // matches "month of year".
            LookupElement element = LookupElementBuilder.create(item.myLookupString)
              .withTypeText(item.myDescription)
              .withLookupStrings(item.myAdditionalLookupStrings)
              .withInsertHandler(new TokenInsertHandler(item.myInsertText))
              .withAutoCompletionPolicy(AutoCompletionPolicy.NEVER_AUTOCOMPLETE);
            elements.add(element);
          }
          return elements.toArray(LookupElement.EMPTY_ARRAY);
        }
      });
      // V is the only variable; passing true makes the template always stop there for a choice.
      template.addVariable("V", categoryItem, true);
      // Starts the template in the current editor at the caret, which now sits where the deleted
      // name was.
      TemplateManager.getInstance(ctx.getProject()).startTemplate(ctx.getEditor(), template);
    }
  }

  /**
   * Holds the visible lookup string, the type-text description, the text to insert and the extra
   * word lookups for one choice.
   */
  private static class GoTimeCompletionItem {
    private final String myLookupString;
    private final String myDescription;
    private final String myInsertText;
    private final List<String> myAdditionalLookupStrings;

    private GoTimeCompletionItem(@NotNull String lookupString, @NotNull GoTimeToken token) {
      // If a token has no expected text, requireNonNull throws while the static tables are being
      // built.
      this(lookupString, GoTimeParameterInfoHandler.DESCRIPTIONS.get(token),
           Objects.requireNonNull(token.getExpectedText()));
    }

    private GoTimeCompletionItem(@NotNull String lookupString, @NotNull String description, @NotNull String insertText) {
      myLookupString = lookupString;
      myDescription = description;
      myInsertText = insertText;
      // Splits the lookup string into words, for matching on any word of a multi-word name.
      myAdditionalLookupStrings = StringUtil.getWordsIn(lookupString);
    }
  }

  /**
   * Holds a top-level popup name and the items its template offers.
   */
  private static class GoTimeCompletionCategory {
    private final String myName;
    private final GoTimeCompletionItem[] myItems;

    private GoTimeCompletionCategory(@NotNull String name, GoTimeCompletionItem... items) {
      myName = name;
      myItems = items;
    }
  }

  private static class GoTimeWeigher extends LookupElementWeigher {
    GoTimeWeigher() {
      super("GoTimeWeigher");
    }

    @Nullable
    @Override
    public Comparable weigh(@NotNull LookupElement element) {
      // Returns the index stored in addCompletions; elements without one get null.
      return element.getUserData(ITEM_WEIGHT);
    }
  }
}

/*
 * Offers completion inside the quoted value of a Go struct tag entry, such as json:"..." in a
 * raw-string tag. The provider parses the tag literal, maps the caret into the parsed tag, finds
 * the enclosing entry and looks up that entry's key in the static OPTIONS table. It then takes the
 * word before the caret as the prefix. In the first slot it suggests styled variants of the field
 * name; after a comma it suggests the key's fixed option words.
 */
package com.selradex.inspections.tag;

import com.selradex.psi.GoStringLiteral;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTagValueCompletionContributor extends CompletionContributor {
  public static final char OPTIONS_DELIMITER = ',';

  /**
   * Looked up by the exact key text of the entry; a key that has no entry here gets no completion.
   */
  static final Map<String, Options> OPTIONS = new HashMap<>();

  static {
    OPTIONS.put("json", new Options("omitempty"));
    OPTIONS.put("xml", new Options("attr", "cdata", "chardata", "innerxml", "comment", "any", "omitempty"));
    // The false flag makes the first slot of an asn1 value offer option words instead of
    // field-name variants. Items ending in ':' can still match typed text, because getPrefix
    // counts ':' as part of a word.
    OPTIONS.put("asn1", new Options(false, "optional", "explicit", "generalized", "utc", "ia5", "printable", "numeric", "utf8",
                                    "default:", "tag:", "set", "application", "private", "omitempty"));
    OPTIONS.put("bson", new Options("omitempty", "minsize", "inline"));
    OPTIONS.put("yaml", new Options("omitempty", "inline", "flow"));
  }

  public GoTagValueCompletionContributor() {
    // Only basic completion is handled, and only where the caret matches the struct-tag raw-string
    // pattern.
    extend(CompletionType.BASIC, rawStringInStructTag(), new GoTagValueCompletionProvider());
  }

  @NotNull
  static PsiElementPattern.Capture<PsiElement> rawStringInStructTag() {
    return GoTagUtil.RAW_STRING_IN_STRUCT_TAG;
  }

  private static class GoTagValueCompletionProvider extends CompletionProvider<CompletionParameters> {
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      GoStringLiteral tagStringLiteral = PsiTreeUtil.getParentOfType(parameters.getPosition(), GoStringLiteral.class,
                                                                              false);
      if (tagStringLiteral == null) return;

      GoTagFile goTag = GoTagUtil.parseTagLiteral(tagStringLiteral);
      if (goTag == null) return;

      // The parsed tag has its own offsets, so the document offset is shifted by the tag's start
      // offset before findElementAt.
      int offsetInTag = parameters.getOffset() - GoTagUtil.getTagStartOffset(tagStringLiteral);
      GoTagEntry entry = PsiTreeUtil.getParentOfType(goTag.findElementAt(offsetInTag), GoTagEntry.class, false);
      if (entry == null) return;

      Options options = OPTIONS.get(entry.getKey().getText());
      if (options == null) return;

      PrefixInfo prefix = getPrefix(entry, offsetInTag);
      if (prefix == null) return;
      // The matcher is replaced so that suggestions are filtered by the current option word only,
      // not by the whole value text.
      result = result.withPrefixMatcher(new PlainPrefixMatcher(prefix.myPrefix, false));

      // The insert handler records the chosen style through setLastUsedStyle when a suggestion is
      // accepted.
      if (prefix.myIsInFirstPosition && options.isStartsWithFieldName()) {
        String fieldName = GoTagUtil.getFieldNameForTag(tagStringLiteral);
        if (StringUtil.isNotEmpty(fieldName)) {
          for (GoTagFieldNameStyle style : GoTagFieldNameStyle.getStyles()) {
            result.addElement(LookupElementBuilder.create(style.apply(fieldName))
                                .withInsertHandler((ctx, element) -> GoTagFieldNameStyle.setLastUsedStyle(style)));
          }
        }
      }
      else {
        for (String item : options.getLookupItems()) {
          result.addElement(LookupElementBuilder.create(item));
        }
      }
    }

    @Nullable
    private static PrefixInfo getPrefix(@NotNull GoTagEntry entry, int offsetInTag) {
      PsiElement value = entry.getValue();
      TextRange valueRange = value.getTextRange();
      // The +1 and -1 skip the value's surrounding quotes, so a caret right after the opening
      // quote or right before the closing one is still accepted.
      int valueStart = valueRange.getStartOffset() + 1;
      int valueEnd = valueRange.getEndOffset() - 1;
      if (offsetInTag < valueStart || offsetInTag > valueEnd) return null;
      int offset = offsetInTag - valueStart;
      String text = value.getText();
      text = text.substring(1, text.length() - 1);
      // walk back over the option word under the caret
      int i;
      // For text "name,omit" with the caret at offset 9, i falls from 8 to 4, where ',' stops the
      // loop, giving the prefix "omit" that is not first. With the caret at offset 4, i reaches
      // -1, giving the prefix "name" that is first.
      for (i = offset - 1; i >= 0;i--) {
        char c = text.charAt(i);
        if (c != ':' && !Character.isAlphabetic(c) && !Character.isDigit(c)) break;
      }

      if (i == -1) {
        return new PrefixInfo(text.substring(0, offset), true);
      }
      else if (text.charAt(i) == OPTIONS_DELIMITER) {
        return new PrefixInfo(text.substring(i + 1, offset), false);
      }
      // Any other character before the word, such as a space or '-', means no completion.
      return null;
    }

    private static class PrefixInfo {
      private final String myPrefix;
      private final boolean myIsInFirstPosition;

      private PrefixInfo(String prefix, boolean isInFirstPosition) {
        myPrefix = prefix;
        myIsInFirstPosition = isInFirstPosition;
      }
    }
  }

  /**
   * Holds, for one tag key, whether the first slot completes field names and which option words
   * follow.
   */
  static class Options {
    private final boolean myStartsWithFieldName;
    private final String[] myLookupItems;

    private Options(String... lookupItems) {
      this(true, lookupItems);
    }

    private Options(boolean startsWithFieldName, String... lookupItems) {
      myStartsWithFieldName = startsWithFieldName;
      myLookupItems = lookupItems;
    }

    boolean isStartsWithFieldName() {
      return myStartsWithFieldName;
    }

    private String[] getLookupItems() {
      return myLookupItems;
    }
  }
}

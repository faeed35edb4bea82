/*
 * Offers completion inside the backquoted struct tags of Go fields: tag keys from
 * GoTagValueCompletionContributor.OPTIONS, a command that adds a tag key to all fields, and, when
 * nothing is typed yet, applicable live templates. The provider lexes the text between the
 * backquotes around the caret with GoTagLexer and offers nothing when the caret is inside a quoted
 * value. Picking a key runs GoTagKeyInsertHandler, which either appends :"" and reopens the popup,
 * or, for keys whose options start with the field name, starts a template that offers the field
 * name in each naming style. Those styles are ordered by how often the struct already uses them
 * for that key, with a bonus for the style picked last.
 */
package com.selradex.inspections.tag;

import com.selradex.completion.GoInvokeIntentionInsertHandler;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoTag;
import com.selradex.refactor.template.GoLookupExpression;
import com.selradex.refactor.template.GoTemplate;
import com.intellij.codeInsight.AutoPopupController;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.AutoCompletionPolicy;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupFocusDegree;
import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.impl.LiveTemplateLookupElementImpl;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTagKeyCompletionContributor extends CompletionContributor {
  public GoTagKeyCompletionContributor() {
    extend(CompletionType.BASIC, GoTagUtil.RAW_STRING_IN_STRUCT_TAG, new GoTagAddKeyCompletionProvider());
  }

  // Returns null when the caret is not inside a backquoted tag; otherwise the token under the caret (may hold null).
  @Nullable
  private static Ref<IElementType> getTagToken(@NotNull String text, int caretOffset) {
    // Finds the backquote before the caret and the one at or after it; if either is missing the
    // caret is not in a tag.
    int startOffset = StringUtil.lastIndexOf(text, '`', 0, caretOffset);
    if (startOffset < 0) return null;
    int endOffset = StringUtil.indexOf(text, '`', caretOffset);
    if (endOffset < 0) return null;

    GoTagLexer lexer = new GoTagLexer();
    startOffset += 1;
    // Only the tag body is lexed, so the caret is rebased to it: for `json:"a"` with the caret at
    // 3, the body starts at 1, the caret becomes 2 and falls in the KEY token spanning 0 to 4.
    lexer.start(text.substring(startOffset, endOffset), 0, endOffset - startOffset);
    caretOffset -= startOffset;

    IElementType token;
    while ((token = lexer.getTokenType()) != null) {
      int tokenStart = lexer.getTokenStart();
      int tokenEnd = lexer.getTokenEnd();
      if (tokenStart <= caretOffset && caretOffset < tokenEnd) {
        return Ref.create(token);
      }
      lexer.advance();
    }

    // Reached when no token contains the caret, such as a caret just before the closing backquote,
    // since token ends are exclusive; a Ref holding null tells this apart from a caret outside any
    // tag.
    return Ref.create(null);
  }

  /**
   * Returns the first non-space character found walking backward, as an int, not its position; -1
   * when only spaces or nothing precede the offset.
   */
  private static int skipSpacesBackward(@NotNull CharSequence text, int offset) {
    for (; offset >= 0; offset--) {
      char ch = text.charAt(offset);
      if (ch != ' ') return ch;
    }
    return -1;
  }

  @Nullable
  private static String getTagKeyPrefix(@NotNull String text, int caretOffset) {
    // Takes the text between the nearest space, backquote or double quote and the caret: for
    // `json:"a" ya with the caret after ya, the prefix is ya; null when none of these characters
    // precede the caret.
    for (int i = caretOffset - 1; i >= 0; i--) {
      int ch = text.charAt(i);
      if (ch == ' ' || ch == '`' || ch == '"') return text.substring(i + 1, caretOffset);
    }
    return null;
  }

  private static class GoTagAddKeyCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // Adds nothing while the add-key intention is running on this file.
      if (GoTagAddKeyIntention.isInProgress(parameters.getOriginalFile())) return;

      Editor editor = parameters.getEditor();
      Document document = editor.getDocument();
      String text = document.getText();
      int caretOffset = parameters.getOffset();

      Ref<IElementType> tokenRef = getTagToken(text, caretOffset);
      if (tokenRef == null) return;

      IElementType token = tokenRef.get();
      if (token == GoTagToken.VALUE) return;

      // Looks at the character just before the caret, skipping spaces.
      int prevIndex = skipSpacesBackward(text, caretOffset - 1);

      // A caret right after the opening backquote or after a closing quote is where a new key can
      // start, so the add-to-all-fields command is offered there; priority 5.0 ranks it above
      // items added without a priority.
      if (prevIndex == '"' || prevIndex == '`') {
        result.addElement(PrioritizedLookupElement.withPriority(
          LookupElementBuilder
            .create(GoBundle.message("go.completion.add.tag.key.to.all.fields"))
            .withInsertHandler(new GoInvokeIntentionInsertHandler(new GoTagAddKeyIntention()))
            .withAutoCompletionPolicy(AutoCompletionPolicy.NEVER_AUTOCOMPLETE),
          5.0
        ));
      }

      String prefix = getTagKeyPrefix(text, caretOffset);
      if (prefix != null) {
        // Keys are matched against the text since the last space or quote instead of the default
        // prefix.
        result = result.withPrefixMatcher(new PlainPrefixMatcher(prefix, false));

        for (Map.Entry<String, GoTagValueCompletionContributor.Options> lookups : GoTagValueCompletionContributor.OPTIONS.entrySet()) {
          result.addElement(LookupElementBuilder
                              .create(lookups.getKey())
                              .withInsertHandler(new GoTagKeyInsertHandler(lookups.getKey(), lookups.getValue()))
                              .withAutoCompletionPolicy(AutoCompletionPolicy.NEVER_AUTOCOMPLETE));
        }

        // Live templates are listed only when no key text has been typed.
        if (prefix.isEmpty()) {
          PsiFile file = parameters.getPosition().getContainingFile();
          List<TemplateImpl> liveTemplates =
            TemplateManagerImpl.listApplicableTemplates(TemplateActionContext.expanding(file, editor));
          for (TemplateImpl liveTemplate : liveTemplates) {
            result.addElement(new LiveTemplateLookupElementImpl(liveTemplate, false));
          }
        }
      }
    }
  }

  private static class GoTagKeyInsertHandler implements InsertHandler<LookupElement> {
    private final String myKey;
    private final GoTagValueCompletionContributor.Options myTagOptions;

    private GoTagKeyInsertHandler(@NotNull String key, @NotNull GoTagValueCompletionContributor.Options options) {
      myKey = key;
      myTagOptions = options;
    }

    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      Document document = context.getDocument();
      // A colon already follows the inserted key, as when a key is retyped in front of an existing
      // value, so nothing is appended.
      if (document.getText().charAt(context.getTailOffset()) == ':') {
        return;
      }

      // Empty when the tag's field name cannot be found, which selects the plain insertion below.
      String fieldName = getFieldNameForTag(context);

      if (myTagOptions.isStartsWithFieldName() && StringUtil.isNotEmpty(fieldName)) {
        // Insertion order keeps the ranked style order; putIfAbsent keeps the higher-ranked style
        // when two styles give the same text, as a one-word name often does.
        Map<String, GoTagFieldNameStyle> variants = new LinkedHashMap<>();
        for (GoTagFieldNameStyle style : getSortedStyles(context)) {
          variants.putIfAbsent(style.apply(fieldName), style);
        }

        GoTemplate template = new GoTemplate((GoFile)context.getFile());

        // The template types :" then the NAME choice, then leaves the caret before the closing
        // quote.
        template.addTextSegment(":\"");
        template.addPrimaryVariable("NAME", new GoLookupExpression(variants.keySet(), LookupFocusDegree.FOCUSED) {
          @NotNull
          @Override
          protected LookupElement createLookupElement(@NotNull String name) {
            return LookupElementBuilder.create(name).withInsertHandler(new InsertHandler<LookupElement>() {
              @Override
              public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
                // Remembers the picked style so getSortedStyles gives it a bonus next time.
                GoTagFieldNameStyle.setLastUsedStyle(variants.get(name));
              }
            });
          }
        });
        template.addEndVariable();
        template.addTextSegment("\"");

        template.startTemplate(context.getEditor(), context.getTailOffset(), "", null);
      }
      else {
        // Computed before inserting :"", so tail plus 2 is the spot between the two quotes.
        int offset = context.getTailOffset() + 2;
        document.insertString(context.getTailOffset(), ":\"\"");
        context.getEditor().getCaretModel().moveToOffset(offset);
        // Reopens the popup so completion continues inside the empty value.
        AutoPopupController.getInstance(context.getProject()).scheduleAutoPopup(context.getEditor());
      }
    }

    @NotNull
    private List<GoTagFieldNameStyle> getSortedStyles(@NotNull InsertionContext context) {
      Map<GoTagFieldNameStyle, Double> styleScore = new HashMap<>();
      // The last used style starts at 0.5, so it wins ties: with two fields in snake style and two
      // in the last used camel style, camel scores 2.5 against 2.
      styleScore.put(GoTagFieldNameStyle.getLastUsedStyle(), 0.5);

      PsiElement position = context.getFile().findElementAt(context.getTailOffset());
      GoStructType structType = PsiTreeUtil.getParentOfType(position, GoStructType.class);
      if (structType != null) {
        for (GoFieldDeclaration declaration : structType.getFieldDeclarationList()) {
          GoTag tag = declaration.getTag();
          String tagValue = tag != null ? tag.getValue(myKey) : null;
          if (StringUtil.isNotEmpty(tagValue)) {
            // Only the part before the first comma is the name: user_id,omitempty gives user_id.
            int commaIndex = tagValue.indexOf(',');
            String fieldName = commaIndex == -1 ? tagValue : tagValue.substring(0, commaIndex);
            GoTagFieldNameStyle style = GoTagFieldNameStyle.guessStyle(fieldName);
            if (style != null) {
              styleScore.compute(style, (k, v) -> v != null ? v + 1 : 1);
            }
          }
        }
      }

      // Sorted by descending score; styles never seen score 0.
      return ContainerUtil.sorted(GoTagFieldNameStyle.getStyles(),
                                  (o1, o2) -> Comparing.compare(styleScore.getOrDefault(o2, 0.0), styleScore.getOrDefault(o1, 0.0)));
    }

    @NotNull
    private static String getFieldNameForTag(@NotNull InsertionContext context) {
      Document document = context.getDocument();
      // Commits the document so the PSI includes the inserted key before the element at the tail
      // offset is looked up.
      PsiDocumentManager.getInstance(context.getProject()).commitDocument(document);

      PsiElement position = context.getFile().findElementAt(context.getTailOffset());
      return StringUtil.notNullize(GoTagUtil.getFieldNameForTag(position));
    }
  }
}

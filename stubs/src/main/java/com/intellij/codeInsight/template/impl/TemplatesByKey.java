// Stand-in for the host: the templates that a key typed before the caret expands, on Tab and from the completion list.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.impl.source.PsiFileImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A postfix template of the file's language (its registered postfixTemplateProviders) is typed as {@code expr.key}, its
 * key (with the dot) ending at the caret; it applies where it says it does on a copy of the file without the key. A
 * live template (see {@link TemplateSettings}) is typed as its key, the word before the caret, and applies where one of
 * its contexts does.
 */
public final class TemplatesByKey {
  private static final LanguageExtension<PostfixTemplateProvider> PROVIDERS =
    new LanguageExtension<>("com.intellij.codeInsight.template.postfixTemplateProvider");

  private TemplatesByKey() {
  }

  /** Tab: expands the template whose key ends at the caret, postfix ones first; false if there is none. */
  public static boolean expand(@NotNull Project project, @NotNull Editor editor) {
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    Runnable expansion = ApplicationManager.getApplication().runReadAction((Computable<Runnable>)() -> find(project, editor));
    if (expansion == null) return false;
    WriteCommandAction.runWriteCommandAction(project, expansion);
    return true;
  }

  private static @Nullable Runnable find(@NotNull Project project, @NotNull Editor editor) {
    Document document = editor.getDocument();
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (file == null) return null;
    int offset = editor.getCaretModel().getOffset();
    CharSequence text = document.getCharsSequence();
    for (PostfixTemplateProvider provider : PROVIDERS.allForLanguage(file.getLanguage())) {
      for (PostfixTemplate template : provider.getTemplates()) {
        String key = template.getKey();
        if (offset >= key.length() && key.contentEquals(text.subSequence(offset - key.length(), offset)) &&
            isApplicable(template, copyWithout(provider, file, editor, offset - key.length(), offset), offset - key.length())) {
          return () -> expandPostfix(provider, template, editor, offset);
        }
      }
    }
    int start = offset;
    while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) start--;
    String word = text.subSequence(start, offset).toString();
    int keyStart = start;
    for (TemplateImpl template : TemplateManagerImpl.listApplicableTemplates(TemplateActionContext.expanding(file, editor))) {
      if (!word.isEmpty() && template.getKey().equals(word)) {
        return () -> {
          document.deleteString(keyStart, offset);
          PsiDocumentManager.getInstance(project).commitDocument(document);
          editor.getCaretModel().moveToOffset(keyStart);
          TemplateManager.getInstance(project).startTemplate(editor, template);
        };
      }
    }
    return null;
  }

  /**
   * The completion list's part: the live templates that apply at the caret and, after a provider's terminal symbol (the
   * dot) that starts a postfix template's key, the postfix templates that apply to what is before it; the result set keeps those that match its
   * prefix, the word typed before the caret.
   */
  public static void addLookupElements(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    Editor editor = parameters.getEditor();
    PsiFile file = parameters.getOriginalFile();
    int offset = editor.getCaretModel().getOffset();
    for (TemplateImpl template : TemplateManagerImpl.listApplicableTemplates(TemplateActionContext.expanding(file, editor))) {
      result.addElement(new LiveTemplateLookupElementImpl(template, false));
    }
    int start = offset - result.getPrefixMatcher().getPrefix().length();
    if (start < 1) return;
    char terminal = editor.getDocument().getCharsSequence().charAt(start - 1);
    for (PostfixTemplateProvider provider : PROVIDERS.allForLanguage(file.getLanguage())) {
      if (!provider.isTerminalSymbol(terminal)) continue;
      PsiFile copy = copyWithout(provider, file, editor, start - 1, offset);
      for (PostfixTemplate template : provider.getTemplates()) {
        String key = template.getKey();
        if (key.length() > 1 && key.charAt(0) == terminal && result.getPrefixMatcher().prefixMatches(key.substring(1)) &&
            isApplicable(template, copy, start - 1)) {
          result.addElement(new PostfixLookupElement(provider, template));
        }
      }
    }
  }

  /** A copy of the file with [keyStart, keyEnd) taken out, as the provider has it checked. */
  private static @NotNull PsiFile copyWithout(@NotNull PostfixTemplateProvider provider, @NotNull PsiFile file, @NotNull Editor editor,
                                             int keyStart, int keyEnd) {
    CharSequence text = editor.getDocument().getCharsSequence();
    String copyText = text.subSequence(0, keyStart) + text.subSequence(keyEnd, text.length()).toString();
    PsiFile copy = PsiFileFactory.getInstance(file.getProject()).createFileFromText(file.getName(), file.getLanguage(), copyText);
    if (copy instanceof PsiFileImpl) ((PsiFileImpl)copy).setOriginalFile(file);
    return provider.preCheck(copy, editor, keyStart);
  }

  /** Whether the template applies to what ends at the offset of the copy, where its key was. */
  private static boolean isApplicable(@NotNull PostfixTemplate template, @NotNull PsiFile copy, int offset) {
    PsiElement context = offset == 0 ? null : copy.findElementAt(offset - 1);
    return context != null && template.isApplicable(context, new DocumentImpl(copy.getText()), offset);
  }

  /** Takes out the key that ends at the offset and expands the template on what is before it. */
  private static void expandPostfix(@NotNull PostfixTemplateProvider provider, @NotNull PostfixTemplate template, @NotNull Editor editor,
                                    int offset) {
    Project project = editor.getProject();
    Document document = editor.getDocument();
    int keyStart = offset - template.getKey().length();
    document.deleteString(keyStart, offset);
    editor.getCaretModel().moveToOffset(keyStart);
    PsiDocumentManager.getInstance(project).commitDocument(document);
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (file == null) return;
    provider.preExpand(file, editor);
    PsiElement context = file.findElementAt(keyStart - 1);
    if (context != null) template.expand(context, editor);
    provider.afterExpand(file, editor);
  }

  /** A postfix template as a completion item: its key less the first char, put in after that char, then expanded. */
  private static final class PostfixLookupElement extends LookupElement {
    private final PostfixTemplateProvider myProvider;
    private final PostfixTemplate myTemplate;

    PostfixLookupElement(@NotNull PostfixTemplateProvider provider, @NotNull PostfixTemplate template) {
      myProvider = provider;
      myTemplate = template;
    }

    @Override
    public @NotNull String getLookupString() {
      return myTemplate.getKey().substring(1);
    }

    @Override
    public void renderElement(@NotNull LookupElementPresentation presentation) {
      presentation.setItemText(getLookupString());
      presentation.setTypeText(myTemplate.getExample());
    }

    @Override
    public void handleInsert(@NotNull InsertionContext context) {
      expandPostfix(myProvider, myTemplate, context.getEditor(), context.getTailOffset());
    }
  }
}

// Stand-in for the host: CodeCompletionAction ("CodeCompletion"), basic completion at the caret.
package com.intellij.codeInsight.completion.actions;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionSorter;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.OffsetMap;
import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.impl.TemplatesByKey;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.impl.source.PsiFileImpl;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Completion works on a copy of the file with a dummy identifier inserted at the caret, so that what is typed reads
 * as a name (a keyword prefix too); in an injected fragment, on the injected file of the copy. The registered
 * contributors of that file's language are asked for items at the copy's leaf at the caret (the identifier typed so
 * far is the prefix); with no list to choose from on a screen, the first item is inserted.
 */
public class CodeCompletionAction extends AnAction {
  private static final LanguageExtension<CompletionContributor> CONTRIBUTORS = new LanguageExtension<>("com.intellij.completion.contributor");
  private static final String DUMMY_IDENTIFIER = "completionDummyName";

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (project == null || editor == null) return;
    Document document = editor.getDocument();
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (file == null) return;
    int offset = editor.getCaretModel().getOffset();
    CharSequence text = document.getCharsSequence();
    int start = offset;
    while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) start--;
    String prefix = text.subSequence(start, offset).toString();
    List<LookupElement> items = new ArrayList<>();
    ApplicationManager.getApplication().runReadAction(() -> {
      String copyText = text.subSequence(0, offset) + DUMMY_IDENTIFIER + text.subSequence(offset, text.length());
      PsiFile copy = PsiFileFactory.getInstance(project).createFileFromText(file.getName(), file.getLanguage(), copyText);
      if (copy instanceof PsiFileImpl) ((PsiFileImpl)copy).setOriginalFile(file);
      PsiElement injected = InjectedLanguageManager.getInstance(project).findInjectedElementAt(copy, offset);
      PsiElement position = injected != null ? injected : copy.findElementAt(offset);
      if (position == null) return;
      // in an injected fragment, its file in the copy stands for the original, the caret where the dummy identifier starts
      PsiFile original = injected != null ? injected.getContainingFile() : file;
      int originalOffset = injected == null ? offset
                                            : injected.getTextRange().getStartOffset() + Math.max(injected.getText().indexOf(DUMMY_IDENTIFIER), 0);
      CompletionParameters parameters = new CompletionParameters(position, original, CompletionType.BASIC, originalOffset, 1, editor);
      CompletionResultSet result = new CompletionResultSet(new PlainPrefixMatcher(prefix), CompletionSorter.emptySorter(),
                                                           r -> items.add(r.getLookupElement()));
      for (CompletionContributor contributor : CONTRIBUTORS.allForLanguage(original.getLanguage())) {
        contributor.fillCompletionVariants(parameters, result);
      }
      // and the templates whose keys the prefix starts
      if (injected == null) TemplatesByKey.addLookupElements(parameters, result);
    });
    if (!items.isEmpty()) insert(project, editor, start, offset, items.get(0));
  }

  private static void insert(@NotNull Project project, @NotNull Editor editor, int start, int end, @NotNull LookupElement item) {
    Document document = editor.getDocument();
    WriteCommandAction.runWriteCommandAction(project, () -> {
      document.replaceString(start, end, item.getLookupString());
      int tail = start + item.getLookupString().length();
      editor.getCaretModel().moveToOffset(tail);
      OffsetMap offsets = new OffsetMap(document);
      offsets.addOffset(CompletionInitializationContext.START_OFFSET, start);
      offsets.addOffset(InsertionContext.TAIL_OFFSET, tail);
      PsiDocumentManager.getInstance(project).commitDocument(document);
      PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
      if (file != null) item.handleInsert(new InsertionContext(offsets, '\n', new LookupElement[]{item}, file, editor, false));
    });
  }
}

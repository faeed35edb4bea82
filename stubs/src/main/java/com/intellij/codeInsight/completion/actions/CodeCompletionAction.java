// Stand-in for the host: CodeCompletionAction ("CodeCompletion"), basic completion at the caret; "SmartTypeCompletion" is the same of type SMART.
package com.intellij.codeInsight.completion.actions;

import com.intellij.codeInsight.completion.CamelHumpMatcher;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResult;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionSorter;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.AutoCompletionPolicy;
import com.intellij.codeInsight.lookup.impl.LookupImpl;
import com.intellij.codeInsight.template.impl.TemplatesByKey;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.impl.source.PsiFileImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Completion works on a copy of the file with a dummy identifier inserted at the caret, so that what is typed reads
 * as a name (a keyword prefix too); in an injected fragment, on the injected file of the copy. The registered
 * contributors of that file's language are asked for items at the copy's leaf at the caret, matched by camel humps with
 * the identifier typed so far as the prefix unless a contributor's result set carries another matcher, and ordered by
 * the host's sorter unless it carries another one. A press at the place and on the text of the press before counts as
 * the next invocation (2 for the second). A single item is inserted at once unless it never is
 * ({@link AutoCompletionPolicy#NEVER_AUTOCOMPLETE}); otherwise the items stay as the editor's open list ({@link LookupImpl}).
 * Completion of type SMART asks the contributors' providers registered for SMART or for every type, and offers no templates.
 * An automatic popup ({@link #invokeAutoPopup}) is invocation 0 and always leaves its items as the open list.
 */
public class CodeCompletionAction extends AnAction {
  private static final LanguageExtension<CompletionContributor> CONTRIBUTORS = new LanguageExtension<>("com.intellij.completion.contributor");
  private static final String DUMMY_IDENTIFIER = "completionDummyName";
  private static final Key<Press> LAST_PRESS = Key.create("CodeCompletionAction.lastPress");

  private final CompletionType myType;

  /** A press of the action: the completion type, the caret's offset, the document's modification stamp, and how many presses in a row it made there. */
  private record Press(CompletionType type, int offset, long stamp, int count) {
  }

  public CodeCompletionAction() {
    this(CompletionType.BASIC);
  }

  public CodeCompletionAction(@NotNull CompletionType type) {
    myType = type;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (project == null || editor == null) return;
    complete(project, editor, false);
  }

  /** Basic completion opened by itself at the editor's caret: its items, if any, as the open list. */
  public static void invokeAutoPopup(@NotNull Project project, @NotNull Editor editor) {
    new CodeCompletionAction().complete(project, editor, true);
  }

  private void complete(@NotNull Project project, @NotNull Editor editor, boolean autoPopup) {
    Document document = editor.getDocument();
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (file == null) return;
    LookupImpl open = LookupImpl.getActiveLookup(editor);
    if (open != null) open.hide();
    int offset = editor.getCaretModel().getOffset();
    int invocationCount = autoPopup ? 0 : press(editor, offset);
    CharSequence text = document.getCharsSequence();
    int start = offset;
    while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) start--;
    String prefix = text.subSequence(start, offset).toString();
    List<CompletionResult> items = new ArrayList<>();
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
      CompletionParameters parameters = new CompletionParameters(position, original, myType, originalOffset, invocationCount, editor);
      CompletionResultSet result = new CompletionResultSet(new CamelHumpMatcher(prefix), CompletionSorter.defaultSorter(parameters), items::add);
      for (CompletionContributor contributor : CONTRIBUTORS.allForLanguage(original.getLanguage())) {
        contributor.fillCompletionVariants(parameters, result);
      }
      // and the templates whose keys the prefix starts
      if (injected == null && myType == CompletionType.BASIC) TemplatesByKey.addLookupElements(parameters, result);
    });
    if (items.isEmpty()) return;
    List<CompletionResult> sorted = sort(items);
    LookupImpl lookup = new LookupImpl(project, editor, offset, sorted);
    if (!autoPopup && sorted.size() == 1 && sorted.get(0).getLookupElement().getAutoCompletionPolicy() != AutoCompletionPolicy.NEVER_AUTOCOMPLETE) {
      lookup.finishLookup();
    }
    else {
      lookup.show();
    }
  }

  /** This press's invocation count at the offset, remembered for the next one. */
  private int press(@NotNull Editor editor, int offset) {
    long stamp = editor.getDocument().getModificationStamp();
    Press last = editor.getUserData(LAST_PRESS);
    int count = last != null && last.type() == myType && last.offset() == offset && last.stamp() == stamp ? last.count() + 1 : 1;
    editor.putUserData(LAST_PRESS, new Press(myType, offset, stamp, count));
    return count;
  }

  /** The results of each sorter together, the sorters in the order of their first result, each in its sorter's order. */
  public static @NotNull List<CompletionResult> sort(@NotNull List<CompletionResult> items) {
    Map<CompletionSorter, List<CompletionResult>> bySorter = new LinkedHashMap<>();
    for (CompletionResult item : items) bySorter.computeIfAbsent(item.getSorter(), s -> new ArrayList<>()).add(item);
    List<CompletionResult> sorted = new ArrayList<>();
    bySorter.forEach((sorter, results) -> sorted.addAll(sorter.sort(results)));
    return sorted;
  }
}

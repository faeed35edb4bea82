// Stand-in for the host: EnterAction ("EditorEnter", and Enter typed through TypedAction), a line break with the new line indented.
package com.intellij.openapi.editor.actions;

import com.intellij.codeInsight.intention.actions.ShowIntentionActionsAction;
import com.intellij.codeInsight.lookup.impl.LookupImpl;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.lang.BracePair;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.codeStyle.lineIndent.JavaLikeLangLineIndentProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Replaces the selection by a line break and indents the new line as the first registered line indent provider suitable
 * for the file's language says, else like the line the caret was on. Between the braces of a structural pair of the
 * language's brace matcher the closing brace goes on a line of its own, indented like the opening brace's line.
 * In an open completion or Alt+Enter list, Enter chooses the list's item (EditorChooseLookupItem) instead.
 */
public class EnterAction extends AnAction {
  private static final ExtensionPointName<Object> LINE_INDENT_PROVIDERS = ExtensionPointName.create("com.intellij.lineIndentProvider");
  private static final LanguageExtension<PairedBraceMatcher> BRACE_MATCHERS = new LanguageExtension<>("com.intellij.lang.braceMatcher");

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor != null) pressed(editor);
  }

  /** Enter as the user presses it, also typed: in an open completion or Alt+Enter list it chooses the list's item. */
  public static void pressed(@NotNull Editor editor) {
    if (LookupImpl.getActiveLookup(editor) != null || ShowIntentionActionsAction.getOpenList(editor) != null) {
      ActionUtil.performActionDumbAwareWithCallbacks(ActionManager.getInstance().getAction("EditorChooseLookupItem"),
                                                     AnActionEvent.createFromDataContext("EditorChooseLookupItem", null, EditorUtil.getEditorDataContext(editor)));
      return;
    }
    Project project = editor.getProject();
    // a template being typed goes to its next variable
    if (project != null && TemplateManagerImpl.getInstanceImpl(project).nextOrExpand(editor, '\n')) return;
    enter(editor);
  }

  /** Enter at the editor's caret, in a command. */
  private static void enter(@NotNull Editor editor) {
    Project project = editor.getProject();
    PsiFile file = project == null ? null : PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    Language language = file == null ? null : file.getLanguage();
    CommandProcessor.getInstance().executeCommand(project, () -> ApplicationManager.getApplication().runWriteAction(() -> {
      Document document = editor.getDocument();
      // the break replaces the selection (the caret's offset when there is none)
      SelectionModel selection = editor.getSelectionModel();
      int start = selection.getSelectionStart();
      int end = selection.getSelectionEnd();
      selection.removeSelection();
      String outer = lineIndent(document.getCharsSequence(), start);
      boolean betweenBraces = language != null && isBetweenBraces(editor, start, end, BRACE_MATCHERS.forLanguage(language));
      document.replaceString(start, end, "\n");
      int caret = start + 1;
      if (betweenBraces) document.insertString(caret, "\n" + outer);
      String indent = project == null || language == null ? null : providedIndent(project, editor, language, caret);
      if (indent == null) indent = outer;
      document.insertString(caret, indent);
      editor.getCaretModel().moveToOffset(caret + indent.length());
    }), null, null);
    if (project != null) PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
  }

  private static @Nullable String providedIndent(@NotNull Project project, @NotNull Editor editor, @NotNull Language language, int offset) {
    for (Object extension : LINE_INDENT_PROVIDERS.getExtensionList()) {
      if (extension instanceof JavaLikeLangLineIndentProvider provider && provider.isSuitableForLanguage(language)) {
        return provider.getLineIndent(project, editor, language, offset);
      }
    }
    return null;
  }

  /** The whitespace that starts the line holding the offset, up to the offset. */
  private static @NotNull String lineIndent(@NotNull CharSequence text, int offset) {
    int start = offset;
    while (start > 0 && text.charAt(start - 1) != '\n') start--;
    int end = start;
    while (end < offset && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    return text.subSequence(start, end).toString();
  }

  /** Whether the tokens just before the start and just after the end are the left and right brace of one structural pair. */
  private static boolean isBetweenBraces(@NotNull Editor editor, int start, int end, @Nullable PairedBraceMatcher braceMatcher) {
    if (braceMatcher == null || start == 0 || end >= editor.getDocument().getTextLength()) return false;
    HighlighterIterator before = editor.getHighlighter().createIterator(start - 1);
    HighlighterIterator after = editor.getHighlighter().createIterator(end);
    if (before.atEnd() || after.atEnd() || before.getEnd() != start || after.getStart() != end) return false;
    for (BracePair pair : braceMatcher.getPairs()) {
      if (pair.isStructural() && pair.getLeftBraceType() == before.getTokenType() && pair.getRightBraceType() == after.getTokenType()) {
        return true;
      }
    }
    return false;
  }
}

// Stand-in for the host: the host's own intentions that split a list one element a line or join it onto one line.
package com.intellij.openapi.editor.actions.lists;

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Offered on the list around the caret that the first of the contexts registered for the file's language under
 * listSplitJoinContext can split (or join); the context's edits are made in the document, then the lines of the list
 * are indented by the language's formatter.
 */
public abstract class ListSplitJoinIntention extends BaseElementAtCaretIntentionAction {
  private static final LanguageExtension<ListSplitJoinContext> CONTEXTS = new LanguageExtension<>("com.intellij.listSplitJoinContext");

  private final JoinOrSplit myMode;

  protected ListSplitJoinIntention(@NotNull JoinOrSplit mode) {
    myMode = mode;
  }

  public static final class Split extends ListSplitJoinIntention {
    public Split() {
      super(JoinOrSplit.SPLIT);
    }
  }

  public static final class Join extends ListSplitJoinIntention {
    public Join() {
      super(JoinOrSplit.JOIN);
    }
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    Pair<ListSplitJoinContext, ListWithElements> found = find(element);
    if (found == null) return false;
    setText(myMode == JoinOrSplit.SPLIT ? found.first.getSplitText(found.second) : found.first.getJoinText(found.second));
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    Pair<ListSplitJoinContext, ListWithElements> found = find(element);
    if (found == null) return;
    Document document = editor.getDocument();
    TextRange list = found.second.getList().getTextRange();
    int end = list.getEndOffset();
    List<Pair<TextRange, String>> replacements = found.first.getReplacements(found.second, myMode);
    // from the last back, so that the offsets of those still to come stay right
    for (int i = replacements.size() - 1; i >= 0; i--) {
      Pair<TextRange, String> replacement = replacements.get(i);
      document.replaceString(replacement.first.getStartOffset(), replacement.first.getEndOffset(), replacement.second);
      end += replacement.second.length() - replacement.first.getLength();
    }
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (file != null) CodeStyleManager.getInstance(project).adjustLineIndent(file, new TextRange(list.getStartOffset(), end));
  }

  private @Nullable Pair<ListSplitJoinContext, ListWithElements> find(@NotNull PsiElement element) {
    for (ListSplitJoinContext context : CONTEXTS.allForLanguage(element.getContainingFile().getLanguage())) {
      ListWithElements data = context.extractData(element);
      if (data != null && context.isAvailable(data, myMode)) return Pair.create(context, data);
    }
    return null;
  }
}

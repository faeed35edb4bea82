/*
 * Makes a lookup item act as a command. The handler deletes the text that was inserted, puts the
 * caret back at the start offset, and invokes the wrapped intention there if it is still
 * available.
 */
package com.selradex.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * For an item that stands for an action: removes the inserted lookup text and runs the intention
 * at the caret instead.
 */
public class GoInvokeIntentionInsertHandler implements InsertHandler<LookupElement> {
  private final IntentionAction myIntention;

  public GoInvokeIntentionInsertHandler(@NotNull IntentionAction intention) {
    myIntention = intention;
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    context.getDocument().deleteString(context.getStartOffset(), context.getTailOffset());
    context.getEditor().getCaretModel().moveToOffset(context.getStartOffset());
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(context.getProject());
    // Commits the document so that the file's PSI reflects the deletion before isAvailable and
    // invoke examine it.
    documentManager.commitDocument(context.getDocument());
    PsiFile file = documentManager.getPsiFile(context.getDocument());
    if (file != null && myIntention.isAvailable(context.getProject(), context.getEditor(), file)) {
      myIntention.invoke(context.getProject(), context.getEditor(), file);
    }
  }
}

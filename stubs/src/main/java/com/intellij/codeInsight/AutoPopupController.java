// Stand-in for the host: opens completion and parameter info popups by itself while typing.
// The completion list opens later on the event thread, once the typed char is in; parameter info has no popup here.
package com.intellij.codeInsight;

import com.intellij.codeInsight.completion.actions.CodeCompletionAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AutoPopupController {
  private static final Map<Project, AutoPopupController> INSTANCES = new WeakHashMap<>();

  public static @NotNull AutoPopupController getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, p -> new AutoPopupController());
    }
  }

  /**
   * Through the application's invokeLater (after the typing that asked for it), basic completion at the editor's caret as an
   * automatic popup ({@link CodeCompletionAction#invokeAutoPopup}), when the editor's file passes the condition.
   */
  public void autoPopupMemberLookup(@NotNull Editor editor, @Nullable Condition<? super PsiFile> condition) {
    ApplicationManager.getApplication().invokeLater(() -> {
      Project project = editor.getProject();
      if (project == null || editor.isDisposed()) return;
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
      if (file == null || condition != null && !condition.value(file)) return;
      CodeCompletionAction.invokeAutoPopup(project, editor);
    });
  }

  public void autoPopupParameterInfo(@NotNull Editor editor, @Nullable PsiElement highlightedMethod) {
  }

  public void scheduleAutoPopup(@NotNull Editor editor) {
    autoPopupMemberLookup(editor, null);
  }
}

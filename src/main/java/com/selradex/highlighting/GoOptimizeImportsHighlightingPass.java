/*
 * Automatically rewrites a Go file's imports from inside the editor's highlighting cycle.
 * doCollectInformation runs during analysis: it records the document's modification stamp and asks
 * GoImportOptimizer for a task. doApplyInformationToEditor checks the settings, editor focus and
 * error highlights, then schedules the task with invokeLater. The scheduled action checks the
 * stamp, the undo state and the caret position again before it commits documents and runs the
 * task. The two volatile fields pass the stamp and the task from the collecting thread to the
 * applying thread.
 */
package com.selradex.highlighting;

import com.selradex.codeInsight.imports.GoImportOptimizer;
import com.selradex.codeInsight.imports.GoImportsSettings;
import com.selradex.codeInsight.imports.GoManualImportDetector;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportList;
import com.intellij.codeHighlighting.TextEditorHighlightingPass;
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx;
import com.intellij.codeInsight.daemon.impl.DaemonListeners;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoType;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.testFramework.TestModeFlags;
import com.intellij.util.DocumentUtil;

import org.jetbrains.annotations.NotNull;

public class GoOptimizeImportsHighlightingPass extends TextEditorHighlightingPass {
  /**
   * In unit-test mode, setting this flag through TestModeFlags lets optimization run even when the
   * editor component does not have focus.
   */
  public static final Key<Boolean> TESTING_IMPORTS_OPTIMIZATION = Key.create("GO_TESTING_IMPORTS_OPTIMIZATION");
  private final GoFile myFile;
  private final Editor myEditor;
  /**
   * Stamp of the text the task was computed from; the deferred action compares against it and
   * drops a task built for older text.
   */
  private volatile long myStamp;
  /**
   * Null when the file is read-only or the editor is disposed, in which case nothing is applied.
   */
  private volatile GoImportOptimizer.Task myOptimizeTask;

  public GoOptimizeImportsHighlightingPass(@NotNull GoFile file, @NotNull Editor editor) {
    super(file.getProject(), editor.getDocument());
    myEditor = editor;
    myFile = file;
  }

  @Override
  public void doCollectInformation(@NotNull ProgressIndicator progress) {
    progress.checkCanceled();
    // The stamp is taken before the task is computed, so any edit made after this point makes the
    // later comparison fail and the task is skipped.
    myStamp = myEditor.getDocument().getModificationStamp();
    if (!myFile.isWritable() || myEditor.isDisposed()) {
      myOptimizeTask = null;
      return;
    }
    myOptimizeTask = GoImportOptimizer.processFileForHighlightingPass(myFile);
  }

  @Override
  public void doApplyInformationToEditor() {
    // The volatile field is read once, so the checks and the deferred lambda all use the same
    // task.
    GoImportOptimizer.Task optimizeTask = myOptimizeTask;
    // Code fragments are optimized even when the on-the-fly setting is turned off.
    boolean shouldOptimize = optimizeTask != null && (GoImportsSettings.getInstance(myProject).isOptimizeImportsOnTheFly() 
                                                      || myFile instanceof GoCodeFragment);
    if (!shouldOptimize) {
      return;
    }
    
    // Only a focused editor is changed, unless the test flag is set in unit-test mode.
    if (!myEditor.getContentComponent().hasFocus() && 
        !(ApplicationManager.getApplication().isUnitTestMode() && TestModeFlags.is(TESTING_IMPORTS_OPTIMIZATION))) {
      return;
    }
    if (hasErrorsPreventingOptimization(myProject, myFile, myEditor)) {
      return;
    }
    // By the time this runs the document may have changed, so the stamp and the editor state are
    // checked again on the event queue.
    ApplicationManager.getApplication().invokeLater(() -> {
      GoFile file = myFile;
      if (myEditor.getDocument().getModificationStamp() == myStamp && timeToOptimizeImportsOnTheFly(myProject, file, myEditor)) {
        optimizeImportsOnTheFly(myEditor, file, optimizeTask);
      }
    });
  }

  /**
   * Returns true, meaning skip, when there is no import declaration, when highlighting is
   * unavailable for the file, when error analysis has not finished, or when an error blocks
   * optimization. Waiting for error analysis to finish means the final check sees the complete set
   * of error highlights.
   */
  private static boolean hasErrorsPreventingOptimization(@NotNull Project project,
                                                         @NotNull GoFile file,
                                                         @NotNull Editor editor) {
    GoImportList importList = file.getImportList();
    if (importList == null || importList.getImportDeclarationList().isEmpty()) return true;
    DaemonCodeAnalyzerEx codeAnalyzer = DaemonCodeAnalyzerEx.getInstanceEx(project);
    if (!codeAnalyzer.isHighlightingAvailable(file)) return true;
    if (!codeAnalyzer.isErrorAnalyzingFinished(file)) return true;
    return containsErrorsPreventingOptimize(importList, editor.getDocument(), project);
  }

  /**
   * Decides at apply time whether an edit is allowed. The project, file and editor must still be
   * alive and the file writable, and no undo or redo may be running. Neither the caret offset nor
   * the start of the caret's visual line may lie inside the import list, so text the user is
   * editing there is left alone. DaemonListeners.canChangeFileSilently has the final say.
   */
  private static boolean timeToOptimizeImportsOnTheFly(@NotNull Project project,
                                                       @NotNull GoFile file,
                                                       @NotNull Editor editor) {
    if (project.isDisposed() || !file.isValid() || editor.isDisposed() || !file.isWritable()) return false;
    UndoManager undoManager = UndoManager.getInstance(project);
    if (undoManager.isUndoInProgress() || undoManager.isRedoInProgress()) return false;
    GoImportList importList = file.getImportList();
    if (importList == null) return false;
    CaretModel caretModel = editor.getCaretModel();
    TextRange importsRange = importList.getTextRange();
    return !importsRange.contains(caretModel.getOffset()) &&
           !importsRange.contains(caretModel.getVisualLineStart()) &&
           DaemonListeners.canChangeFileSilently(file);
  }

  /**
   * All documents are committed first so the task sees PSI that matches the text.
   * RESET_MANUAL_IMPORTS_TASK only clears manual-import state and EMPTY_TASK does nothing. Any
   * other task runs in an undo-transparent write action, so the automatic import edit is not
   * recorded as an undo step of its own.
   */
  private static void optimizeImportsOnTheFly(@NotNull Editor editor,
                                              @NotNull GoFile file,
                                              @NotNull GoImportOptimizer.Task task) {
    PsiDocumentManager.getInstance(file.getProject()).commitAllDocuments();
    if (task == GoImportOptimizer.RESET_MANUAL_IMPORTS_TASK) {
      GoManualImportDetector.resetManualImport(file);
    }
    else if (task != GoImportOptimizer.EMPTY_TASK) {
      DocumentUtil.writeInRunUndoTransparentAction(() -> {
        task.run();
        // Completes postponed PSI operations and unblocks the document so that its text matches
        // the PSI the task modified.
        PsiDocumentManager.getInstance(file.getProject()).doPostponedOperationsAndUnblockDocument(editor.getDocument());
      });
    }
  }

  // Only error highlights lying inside the import list are tolerated; any other one stops the processing
  private static boolean containsErrorsPreventingOptimize(@NotNull GoImportList importList,
                                                          @NotNull Document document,
                                                          @NotNull Project project) {
    TextRange importsRange = importList.getTextRange();
    // processHighlights walks error-severity highlights over the whole document and returns false
    // as soon as the processor returns false, which negation turns into true. With imports at
    // 0..50, an ERROR highlight at 10..20 lets the walk continue, while one at 60..70, or an
    // inside highlight whose type is not exactly HighlightInfoType.ERROR, stops it.
    return !DaemonCodeAnalyzerEx.processHighlights(document, project, HighlightSeverity.ERROR, 0, document.getTextLength(), (HighlightInfo info) -> importsRange.containsRange(info.getActualStartOffset(), info.getActualEndOffset()) && info.type.equals(HighlightInfoType.ERROR));
  }
}

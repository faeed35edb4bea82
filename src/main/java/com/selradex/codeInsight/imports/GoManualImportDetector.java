/*
 * Watches document edits and marks Go files whose import declarations the user changed by hand, by
 * typing, pasting, or undoing an imports optimization. The mark is kept as user data on the PSI
 * file. optimizeUnusedManualImports clears the mark on each open file that has it, runs the import
 * optimizer there, and waits a bounded time. Closing a file in the editor clears its mark. The
 * whole feature is off for default or disposed projects, when the registry key is off, or when
 * optimize-on-the-fly is off, and hasManualImport then reports false.
 */
package com.selradex.codeInsight.imports;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportDeclaration;
import com.selradex.psi.GoImportList;
import com.intellij.codeInsight.actions.OptimizeImportsProcessor;
import com.intellij.idea.ActionsBundle;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorBundle;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectLocator;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Detects whether the user has manually changed import declarations within a Go file, and optimizes imports of open files
 * marked that way.
 */
public class GoManualImportDetector implements DocumentListener, FileEditorManagerListener {
  private static final Logger LOG = Logger.getInstance(GoManualImportDetector.class);
  private static final int OPTIMIZE_IMPORTS_TIMEOUT_SECONDS = 10;

  /**
   * Only TRUE or null is ever written; null removes the entry, so a missing value means no mark.
   */
  private static final Key<Boolean> GO_HAS_MANUAL_IMPORT = Key.create("GO_HAS_MANUAL_IMPORT");
  /**
   * Without MULTILINE, ^ anchors to the start of the pasted fragment only. "import (" and "import
   * \"fmt\"" match, but "imports" or "\nimport x" do not.
   */
  private static final Pattern IMPORT_PATTERN = Pattern.compile("^import([ (])");

  private static boolean isEnabled(@NotNull Project project) {
    return !project.isDefault() && !project.isDisposed() && Registry.is("go.manual.import.detector.enabled") && 
           GoImportsSettings.getInstance(project).isOptimizeImportsOnTheFly();
  }

  public static void optimizeUnusedManualImports(@NotNull Project project) {
    if (!isEnabled(project)) return;

    PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
    FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);

    // Keeps only open files that have a document, resolve to a GoFile, and carry the mark.
    List<GoFile> filesWithManualImports = ContainerUtil.mapNotNull(
      fileEditorManager.getOpenFiles(), it -> {
        Document document = FileDocumentManager.getInstance().getDocument(it);
        GoFile goFile = document != null ? ObjectUtils.tryCast(psiDocumentManager.getPsiFile(document), GoFile.class) : null;
        return goFile != null && hasManualImport(goFile) ? goFile : null;
      });

    // One count per file. countDown runs in finally, so a file whose optimization throws is still
    // counted.
    CountDownLatch processed = new CountDownLatch(filesWithManualImports.size());
    for (GoFile goFile : filesWithManualImports) {
      // the flag is reset before the optimization runs
      resetManualImport(goFile);

      // The command carries the optimize-imports command name. That is the name documentChanged
      // matches when this command is undone, so undoing it marks the file again.
      WriteCommandAction.runWriteCommandAction(
        project,
        OptimizeImportsProcessor.getCommandName(),
        null,
        () -> {
          try {
            // processFile returns a Runnable, which is run at once inside the write command.
            new GoImportOptimizer().processFile(goFile).run();
          }
          finally {
            processed.countDown();
          }
        },
        goFile);
    }

    try {
      // Wait at most 10 seconds for the optimization to finish.
      processed.await(OPTIMIZE_IMPORTS_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }
    catch (InterruptedException e) {
      LOG.warn("Imports optimization takes longer than 10 seconds, number of files: " + filesWithManualImports.size());
    }
  }

  public static boolean hasManualImport(@NotNull PsiFile file) {
    // The enabled check comes first, so a mark left from earlier is ignored while the feature is
    // off.
    return isEnabled(file.getProject()) && Boolean.TRUE.equals(file.getUserData(GO_HAS_MANUAL_IMPORT));
  }

  public static void resetManualImport(@NotNull PsiFile file) {
    file.putUserData(GO_HAS_MANUAL_IMPORT, null);
  }

  private static void setHasManualImport(@NotNull PsiFile file) {
    file.putUserData(GO_HAS_MANUAL_IMPORT, true);
  }

  @Override
  public void documentChanged(@NotNull DocumentEvent e) {
    String commandName = CommandProcessor.getInstance().getCurrentCommandName();
    // Changes made outside any command are ignored, since the command name is what tells edits
    // apart.
    if (commandName == null) return;

    VirtualFile file = FileDocumentManager.getInstance().getFile(e.getDocument());
    Project project = ProjectLocator.getInstance().guessProjectForFile(file);

    if (project != null && isEnabled(project)) {
      documentChanged(e, project, commandName);
    }
  }
  
  private static void documentChanged(DocumentEvent e, Project project, String commandName) {
    GoFile file = ObjectUtils.tryCast(PsiDocumentManager.getInstance(project).getPsiFile(e.getDocument()), GoFile.class);
    if (file == null) return;
    
    // Undoing an imports optimization restores imports the user had, so it counts as a manual
    // change even though nothing was typed.
    if (commandName.equals(ActionsBundle.message("action.undo.description", OptimizeImportsProcessor.getCommandName()))) {
      // Undoing an imports optimization is considered a manual import change.
      setHasManualImport(file);
      return;
    }

    // The names are compared exactly against bundle text, so other commands such as completion or
    // refactorings never mark the file.
    boolean isTyping = commandName.equals(EditorBundle.message("typing.in.editor.command.name"));
    boolean isPaste = commandName.equals(EditorBundle.message("paste.command.name"));
    
    if (isTyping || isPaste) {
      // Typing or pasting inside an import declaration counts as a manual import change
      GoImportList importList = file.getImportList();
      List<GoImportDeclaration> imports = importList != null ? importList.getImportDeclarationList() : null;
      // A file with no import list has nothing to mark.
      if (imports == null) return;
  
      int eventOffset = e.getOffset();
      // process returns false once some declaration's range contains the offset. A range is
      // half-open: for a declaration spanning 10..30, an edit at 30 is outside it.
      if (!ContainerUtil.process(imports, it -> !it.getTextRange().contains(eventOffset))) {
        // import is changed
        setHasManualImport(file);
        return;
      }
  
      // Typing outside every declaration never marks the file; only a paste gets the wider check
      // below.
      if (isPaste) {
        // No import declaration is changed, so check whether the pasted text in the import area contains an 'import'.
        PsiElement firstNonImport = PsiTreeUtil.skipWhitespacesAndCommentsForward(importList);
        // Only an upper bound is checked, so the import area is everything from the file start up
        // to the first non-whitespace, non-comment element after the import list, or the whole
        // file if there is none.
        int importAreaUpperBound = firstNonImport != null ? firstNonImport.getTextRange().getStartOffset() : file.getTextLength();
        if (eventOffset < importAreaUpperBound) {
          // change in the import area
          CharSequence fragment = e.getNewFragment();
          if (IMPORT_PATTERN.matcher(fragment).find()) {
            // this fragment contains 'import'
            setHasManualImport(file);
          }
        }
      }
    }
  }
  
  @Override
  public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
    // closing a file resets its 'manual import' mark
    Document document = FileDocumentManager.getInstance().getDocument(file);
    // The mark lives on the PSI file, so it is cleared there; a file without a document or PSI has
    // nothing to clear.
    PsiFile psiFile = document != null ? PsiDocumentManager.getInstance(source.getProject()).getPsiFile(document) : null;
    if (psiFile != null) {
      resetManualImport(psiFile);
    }
  }
}

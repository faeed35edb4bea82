/*
 * Base for actions that run a Go tool over the files selected in the IDE. update shows the action
 * only when every selected file passes isAvailableOnFile. actionPerformed saves all documents,
 * takes the module from the first file, then calls doSomething, inside an undo-transparent command
 * if the subclass asks for one. doSomething turns the files into paths, gets an executor from the
 * subclass's createExecutor, runs it with progress and refreshes the files when it finishes.
 */
package com.selradex.actions.tool;

import com.selradex.GoFileType;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * An action that runs a Go tool (go fmt, go generate, ...) on the selected files: the documents are
 * saved, then the tool runs in the background on the files' paths.
 */
public abstract class GoExternalToolsAction extends DumbAwareAction {
  /**
   * Subclasses build the tool command here; filePaths lists the files' paths in the same order as
   * files.
   */
  @NotNull
  protected abstract GoExecutor createExecutor(@NotNull Project project,
                                               @Nullable Module module,
                                               @NotNull Collection<VirtualFile> files,
                                               @NotNull @NlsContexts.ProgressTitle String title,
                                               String @NotNull ... filePaths);

  /**
   * Whether the change the tool makes is kept out of the undo history.
   */
  protected boolean isUndoTransparentAction() {
    return false;
  }

  /**
   * Whether the tool's output is shown (as the progress text) while it runs.
   */
  protected boolean showOutput() {
    return false;
  }

  /**
   * Go files of the local file system.
   */
  protected boolean isAvailableOnFile(@NotNull Project project, @NotNull VirtualFile file) {
    return file.isValid() && file.isInLocalFileSystem() && !file.isDirectory() && file.getFileType() == GoFileType.INSTANCE;
  }

  /**
   * Prefers the multi-file selection, falls back to the single file, and gives an empty list when
   * neither exists, which hides the action.
   */
  @NotNull
  private static List<VirtualFile> getFiles(@NotNull AnActionEvent e) {
    VirtualFile[] files = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
    if (files != null && files.length > 0) return Arrays.asList(files);
    VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    return file != null ? List.of(file) : List.of();
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    List<VirtualFile> files = getFiles(e);
    // All files must qualify, so a single directory or non-Go file in a mixed selection hides the
    // action.
    boolean enabled = project != null && !files.isEmpty() && files.stream().allMatch(f -> isAvailableOnFile(project, f));
    e.getPresentation().setEnabledAndVisible(enabled);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    List<VirtualFile> files = getFiles(e);
    if (project == null || files.isEmpty()) return;
    // Saving first makes the tool read the editors' current text from disk rather than older file
    // contents.
    FileDocumentManager.getInstance().saveAllDocuments();
    // Uses the event's text, then the template's text, then an empty string as the progress title.
    String title = StringUtil.notNullize(e.getPresentation().getText(), StringUtil.notNullize(getTemplatePresentation().getText()));
    // Only the first file decides the module; the other files' modules are not looked up.
    Module module = GoUtil.module(project, files.get(0));
    Runnable run = () -> doSomething(files, module, project, title);
    if (isUndoTransparentAction()) {
      CommandProcessor.getInstance().runUndoTransparentAction(run);
    }
    else {
      run.run();
    }
  }

  protected boolean doSomething(@NotNull Collection<VirtualFile> files,
                                @Nullable Module module,
                                @NotNull Project project,
                                @NotNull String title) {
    // Passes no progress flag and no callback, so only showOutput decides whether output is
    // printed.
    return doSomething(files, module, project, title, false, null);
  }

  /**
   * Runs the tool on the files in the background; {@code onFinish} gets the result.
   */
  protected boolean doSomething(@NotNull Collection<VirtualFile> files,
                                @Nullable Module module,
                                @NotNull Project project,
                                @NotNull String title,
                                boolean withProgress,
                                @Nullable Consumer<? super GoExecutor.ExecutionResult> onFinish) {
    List<String> paths = new ArrayList<>();
    for (VirtualFile file : files) {
      paths.add(file.getPath());
    }
    // String[]::new sizes the array to the list, so three files give a three-element path array.
    GoExecutor executor = createExecutor(project, module, files, title, paths.toArray(String[]::new));
    if (showOutput() || withProgress) executor.withPrintingOutputAsStatus();
    // When the tool finishes, each file is refreshed asynchronously so the IDE picks up the tool's
    // edits; directories are refreshed recursively, plain files are not.
    executor.executeWithProgress(true, true, result -> {
      for (VirtualFile file : files) {
        file.refresh(true, file.isDirectory());
      }
      if (onFinish != null) onFinish.consume(result);
    });
    // Returns true whatever the tool's outcome; the result reaches only onFinish.
    return true;
  }

  /**
   * The directory of the first file, the working directory of the tool.
   */
  @Nullable
  protected static String getFirstParentPath(@NotNull Collection<VirtualFile> files) {
    for (VirtualFile file : files) {
      // A directory counts as its own working directory; a file without a parent is skipped and
      // the next one is tried.
      VirtualFile parent = file.isDirectory() ? file : file.getParent();
      if (parent != null) return parent.getPath();
    }
    // Null when files is empty or no entry gives a directory.
    return null;
  }
}

/*
 * Shows an editor banner on Go files whose size exceeds the code insight or the highlighting
 * limit, and refreshes that banner when open files change on disk. The constructor registers an
 * asynchronous file listener that collects changed files which are selected in an editor, then
 * asks the platform to recompute their notifications once the change is applied. The platform
 * calls createNotificationPanel for each editor; it checks the code insight limit first, then the
 * per-file force-highlighting setting, then the highlighting limit. The banner's action sets that
 * setting, so the next recomputation returns no panel.
 */
package com.selradex.inspections;

import com.selradex.GoConstants;
import com.selradex.GoFileType;
import com.selradex.GoPluginDisposable;
import com.selradex.i18n.GoBundle;
import com.intellij.codeInsight.daemon.impl.analysis.FileHighlightingSetting;
import com.intellij.codeInsight.daemon.impl.analysis.HighlightLevelUtil;
import com.intellij.codeInsight.daemon.impl.analysis.HighlightingSettingsPerFile;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.AsyncFileListener;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.EditorNotifications;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFileTooBigNotificationProvider extends EditorNotifications.Provider<EditorNotificationPanel> implements DumbAware {
  /**
   * Key under which the platform stores this provider's panel for each editor.
   */
  private static final Key<EditorNotificationPanel> KEY = Key.create("Go file is too big");

  public GoFileTooBigNotificationProvider(@NotNull Project project) {
    // The listener is tied to the plugin disposable, so it is removed when that is disposed rather
    // than living for the whole application.
    VirtualFileManager.getInstance().addAsyncFileListener(events -> {
      if (project.isDisposed()) return null;
      // Only files currently selected in an editor of this project can show the banner, so other
      // changed files are ignored.
      Set<VirtualFile> openFiles = ContainerUtil.newHashSet(FileEditorManager.getInstance(project).getSelectedFiles());
      Set<VirtualFile> filesToUpdate = new HashSet<>();
      for (VFileEvent event : events) {
        // Lets the platform abort this preparation step on a large event batch by throwing a
        // cancellation exception.
        ProgressManager.checkCanceled();
        VirtualFile file = event.getFile();
        if (file != null && openFiles.contains(file)) {
          filesToUpdate.add(file);
        }
      }
      // Returning null tells the platform there is nothing to do after the change, so no applier
      // is created for unrelated events.
      return filesToUpdate.isEmpty() ? null : new AsyncFileListener.ChangeApplier() {
        @Override
        public void afterVfsChange() {
          // The project can be closed between the preparation step and the apply step.
          if (!project.isDisposed()) {
            for (VirtualFile file : filesToUpdate) {
              EditorNotifications.getInstance(project).updateNotifications(file);
            }
          }
        }
      };
    }, GoPluginDisposable.getInstance(project));
  }

  @NotNull
  @Override
  public Key<EditorNotificationPanel> getKey() {
    return KEY;
  }

  @Nullable
  @Override
  public EditorNotificationPanel createNotificationPanel(@NotNull VirtualFile file,
                                                         @NotNull FileEditor fileEditor,
                                                         @NotNull Project project) {
    // Non-Go files never get a banner.
    if (FileTypeRegistry.getInstance().isFileOfType(file, GoFileType.INSTANCE)) {
      // When the code insight limit is exceeded, the banner has no action and the
      // force-highlighting setting is not consulted.
      EditorNotificationPanel panel = checkLimit(file, GoConstants.GO_FILE_INTELLISENSE_LIMIT, fileEditor, 
                                                 GoBundle.message("go.notification.code.insight.features.are.disabled.text"));
      if (panel != null) return panel;

      // Once the user has forced highlighting, the highlighting-limit banner is no longer shown.
      if (enabledForceHighlighting(file, project)) return null;

      panel = checkLimit(file, GoConstants.GO_FILE_HIGHLIGHTING_LIMIT, fileEditor, GoBundle.message("go.notification.inspections.are.disabled.text"));
      if (panel != null) {
        panel.createActionLabel(GoBundle.message("go.notification.inspections.are.disabled.enabled.action.text"), () -> {
          if (!project.isDisposed()) {
            PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
            if (psiFile != null) {
              HighlightLevelUtil.forceRootHighlighting(psiFile, FileHighlightingSetting.FORCE_HIGHLIGHTING);
              EditorNotifications.getInstance(project).updateNotifications(file);
            }
          }
        });
        return panel;
      }
    }
    return null;
  }

  private static boolean enabledForceHighlighting(@NotNull VirtualFile file, @NotNull Project project) {
    // A disposed project or a file without PSI counts as not forced.
    PsiFile psiFile = !project.isDisposed() ? PsiManager.getInstance(project).findFile(file) : null;
    return psiFile != null && 
           HighlightingSettingsPerFile.getInstance(project).getHighlightingSettingForRoot(psiFile) == FileHighlightingSetting.FORCE_HIGHLIGHTING;
  }

  @Nullable
  private static EditorNotificationPanel checkLimit(@NotNull VirtualFile file,
                                                    int limit,
                                                    @NotNull FileEditor fileEditor,
                                                    @NotNull @Nls String message) {
    // The file must be strictly larger than the limit, so a file of exactly the limit size gets no
    // banner.
    if (SingleRootFileViewProvider.fileSizeIsGreaterThan(file, limit)) {
      EditorNotificationPanel panel = new EditorNotificationPanel(fileEditor);
      // Arguments are the formatted file size, the formatted limit and the reason text passed in.
      panel.setText(GoBundle.message("go.notification.file.exceeds.size.limit.text",
                                     StringUtil.formatFileSize(file.getLength()), StringUtil.formatFileSize(limit), message));
      return panel;
    }
    return null;
  }
}

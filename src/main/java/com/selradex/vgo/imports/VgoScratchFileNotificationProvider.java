/*
 * Shows a banner on Go scratch files, when module integration is enabled, that lets the user
 * choose which registered module the scratch file belongs to. The panel fills a combo box with the
 * sorted import paths of all modules from VgoModulesRegistry. Choosing one records the mapping in
 * VgoScratchFileService, bumps the registry's modification count, schedules a PSI cache drop and
 * restarts highlighting of the file, so references are resolved again against the chosen module.
 */
package com.selradex.vgo.imports;

import com.selradex.GoFileType;
import com.selradex.i18n.GoBundle;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.ComboboxSpeedSearch;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.EditorNotifications;
import com.intellij.util.ArrayUtil;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoScratchFileNotificationProvider extends EditorNotifications.Provider<EditorNotificationPanel> {
  /**
   * Key under which EditorNotifications tracks the panel created by this provider; getKey returns
   * this same instance on every call.
   */
  private static final @NotNull Key<EditorNotificationPanel> KEY = Key.create("VgoScratchFileNotificationProvider.KEY");

  @NotNull
  @Override
  public Key<EditorNotificationPanel> getKey() {
    return KEY;
  }

  @Nullable
  @Override
  public EditorNotificationPanel createNotificationPanel(@NotNull VirtualFile file, @NotNull FileEditor fileEditor, @NotNull Project project) {
    // A panel is built only when all three checks pass: integration is on, the file has the Go
    // file type, and it is a scratch file; any other file gets null and so no banner.
    return VgoProjectSettings.getInstance(project).isIntegrationEnabled() &&
           FileTypeRegistry.getInstance().isFileOfType(file, GoFileType.INSTANCE) &&
           ScratchUtil.isScratch(file) ? new GoModulesEditorNotificationPanel(file, project) : null;
  }

  private static final class GoModulesEditorNotificationPanel extends EditorNotificationPanel {
    private GoModulesEditorNotificationPanel(@NotNull VirtualFile file, @NotNull final Project project) {
      super(EditorColors.GUTTER_BACKGROUND);
      setText(GoBundle.message("go.modules.scratch.file.notification.text"));

      // With no registered modules the combo box is empty and its selected item is null.
      String[] importPaths = getImportPaths(project);
      ComboBox<String> comboBox = new ComboBox<>(importPaths);
      comboBox.setMinLength(100);
      myLinksPanel.add(comboBox);

      // The constructor attaches type-to-search to the combo box, so the new object needs no
      // reference kept.
      new ComboboxSpeedSearch(comboBox);

      comboBox.addActionListener(e -> {
        String importPath = (String)comboBox.getSelectedItem();
        VgoScratchFileService service = VgoScratchFileService.getInstance(project);

        // StringUtil.equals treats two nulls as equal, so a null selection with no stored mapping
        // does nothing, while a null selection against an existing mapping clears it through
        // mapToModule.
        if (!StringUtil.equals(importPath, service.getImportPath(file))) {
          service.mapToModule(file, importPath);
          // The mapping is stored before caches are dropped and highlighting restarts, so the
          // re-analysis sees the newly chosen module.
          dropCaches(project);

          PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
          if (psiFile != null) DaemonCodeAnalyzer.getInstance(project).restart(psiFile);
        }
      });

      // re-selecting fires the listener so the initial selection gets mapped
      comboBox.setSelectedIndex(comboBox.getSelectedIndex());
    }

    /**
     * Import paths of every registered module, sorted as strings: with modules example.com/b and
     * example.com/a the list starts with example.com/a, which a combo box built from an array
     * selects first.
     */
    private static String[] getImportPaths(@NotNull Project project) {
      return StreamEx.of(VgoModulesRegistry.getInstance(project).getModules())
                     .map(VgoDependency::getImportPath)
                     .sorted()
                     .toArray(ArrayUtil.EMPTY_STRING_ARRAY);
    }

    /**
     * Raising the modification count signals a change to anything that compares against it, and
     * the PSI cache drop is queued with invokeLaterOnWriteThread, so it runs after the listener
     * has returned.
     */
    private static void dropCaches(@NotNull Project project) {
      VgoModulesRegistry.getInstance(project).incModificationCount();
      ApplicationManager.getApplication().invokeLaterOnWriteThread(() -> PsiManager.getInstance(project).dropPsiCaches());
    }
  }
}

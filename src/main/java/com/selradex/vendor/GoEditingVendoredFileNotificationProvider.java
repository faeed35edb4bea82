/*
 * Shows an editor banner on vendored files that the change tracker reports as edited, saying code
 * insight is off for them. When the file belongs to a module, it also offers to add one of the
 * enclosing package directories to that module as a content root. createNotificationPanel asks the
 * tracker first, then builds the panel and calls gatherAllPackages, which walks upward from the
 * file's directory and collects directories that have an import path. The panel then shows either
 * one action link or a drop-down, and choosing an entry adds that directory as a content root.
 */
package com.selradex.vendor;

import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.util.GoUtil;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.EditorNotifications;
import com.intellij.ui.components.DropDownLink;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoEditingVendoredFileNotificationProvider extends EditorNotifications.Provider<EditorNotificationPanel> implements DumbAware {
  /**
   * Identifies this provider's panel to EditorNotifications and is returned by getKey.
   */
  private static final Key<EditorNotificationPanel> KEY = Key.create("generated.source.file.editing.notification.panel");

  @NotNull
  @Override
  public Key<EditorNotificationPanel> getKey() {
    return KEY;
  }

  @Nullable
  @Override
  public EditorNotificationPanel createNotificationPanel(@NotNull VirtualFile file, @NotNull FileEditor fileEditor, @NotNull Project project) {
    // Returning null below means no banner is shown for this file at all.
    boolean showNotification = GoVendoredFileChangeTracker.getInstance(project).isEditedVendoredFile(file);
    if (!showNotification) {
      return null;
    }
    MyEditorNotificationPanel panel = new MyEditorNotificationPanel(fileEditor);
    panel.setText(GoBundle.message("go.notification.code.insight.disabled.for.vendored.files.text"));
    // Without a module there is nowhere to add a content root, so the banner keeps only its text.
    Module module = GoUtil.module(project, file);
    if (module != null) {
      List<AddPackageData> allPackages = gatherAllPackages(file, project);
      if (!allPackages.isEmpty()) {
        panel.createLabel(module, allPackages);
      }
    }
    return panel;
  }

  @NotNull
  private static List<AddPackageData> gatherAllPackages(@NotNull VirtualFile file, @NotNull Project project) {
    PsiManager psiManager = PsiManager.getInstance(project);
    Set<AddPackageData> allPackages = new LinkedHashSet<>();
    VirtualFile parent = file.getParent();
    // walk up towards the enclosing vendor directory, collecting every importable package
    while (parent != null && !"vendor".equals(parent.getName())) {
      // A directory that yields no import path is skipped and does not stop the walk.
      String grandImportPath = GoPackageUtil.findFirstImportPath(psiManager.findDirectory(parent), true);
      if (grandImportPath != null) {
        allPackages.add(new AddPackageData(parent, grandImportPath));
      }
      parent = parent.getParent();
    }
    return new ArrayList<>(allPackages);
  }

  private static class MyEditorNotificationPanel extends EditorNotificationPanel {
    private MyEditorNotificationPanel(@NotNull FileEditor fileEditor) {
      super(fileEditor);
    }

    /**
     * An empty list adds nothing. A single candidate gets a plain action link labelled by its
     * toString. Several candidates get a drop-down that starts on the first, innermost entry.
     */
    public void createLabel(@NotNull Module module, @NotNull List<AddPackageData> directoriesToAdd) {
      AddPackageData firstItem = ContainerUtil.getFirstItem(directoriesToAdd);
      if (firstItem == null) {
        return;
      }
      if (directoriesToAdd.size() == 1) {
        createActionLabel(firstItem.toString(), () -> addContentRoot(module, firstItem));
      }
      else {
        // myLinksPanel is inherited from EditorNotificationPanel and is where the banner's action
        // links live.
        myLinksPanel.add(new DropDownLink<>(firstItem, directoriesToAdd, selected -> addContentRoot(module, selected), true));
      }
    }

    private static void addContentRoot(@NotNull Module module, @NotNull AddPackageData selected) {
      // The click can come long after the banner was built, so the module may be disposed or the
      // directory deleted by then.
      if (!module.isDisposed() && selected.file.isValid()) {
        ModuleRootModificationUtil.addContentRoot(module, selected.file);
      }
    }
  }

  /**
   * Pairs a candidate directory with its import path; toString gives the localized text used for
   * both the single link and the drop-down entries.
   */
  private static final class AddPackageData {
    public final VirtualFile file;
    public final String importPath;

    private AddPackageData(@NotNull VirtualFile file, @NotNull String importPath) {
      this.file = file;
      this.importPath = importPath;
    }

    @Nls
    @Override
    public String toString() {
      return GoBundle.message("go.notification.add.vendored.package.to.project.action.text", importPath);
    }
  }
}

/*
 * Decides whether an editor shows a banner suggesting that the user install or enable the Go
 * template plugin, and builds that banner. The IDE calls createNotificationPanel for each open
 * editor, and the banner appears only when the file is in a Go module and uses the text/template
 * or html/template packages. Go files are checked through their own imports, while HTML files are
 * checked by searching the module's sources for any import of those packages. Three things stop
 * the suggestion: the plugin being enabled, a per-project "ignore" flag, or a completed install in
 * this session.
 */
package com.selradex.editor;

import com.selradex.GoFileType;
import com.selradex.i18n.GoBundle;
import com.selradex.index.GoImportIndex;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoUtil;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerConfigurable;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginsAdvertiser;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.EditorNotifications;
import com.intellij.util.ObjectUtils;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ComponentNotRegistered")
public class GoInstallTemplatePluginNotificationProvider extends EditorNotifications.Provider<EditorNotificationPanel> {
  /**
   * Identifies this provider's panel to the editor notification system.
   */
  @NotNull private static final Key<EditorNotificationPanel>  KEY = Key.create("install.go.template.notification.provider");
  /**
   * Per-project property key that the ignore action sets to true; once set, the project never
   * shows the banner again.
   */
  private static final String DO_NOT_SUGGEST_PLUGIN = "do.not.suggest.installing.go.template.plugin";
  private static final String GO_TEMPLATE_PLUGIN_ID = "org.jetbrains.plugins.go-template";

  /**
   * Set to false by the install callback, which may run on another thread; that is why it is
   * volatile. Once false, this provider instance stops offering the banner.
   */
  private volatile boolean myEnabled = true;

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
    if (ApplicationManager.getApplication().isUnitTestMode()) return null;
    // No banner when the plugin is installed and already enabled; an installed but disabled plugin
    // still gets the enable variant.
    if (!myEnabled || Lazy.PLUGIN != null && Lazy.PLUGIN.isEnabled()) return null;

    if (PropertiesComponent.getInstance(project).isTrueValue(DO_NOT_SUGGEST_PLUGIN)) return null;

    Module module = GoUtil.module(project, file);
    if (!GoSdkService.getInstance(project).isGoModule(module)) return null;

    FileTypeManager fileTypeManager = FileTypeManager.getInstance();
    if (fileTypeManager.isFileOfType(file, GoFileType.INSTANCE)) {
      // If the PSI file is not a GoFile, tryCast yields null and the method falls through to
      // return null.
      GoFile goFile = (GoFile)ObjectUtils.tryCast(PsiManager.getInstance(project).findFile(file), GoFile.class);
      if (goFile != null) {
        Map<String, GoImportSpec> importedPackages = goFile.getImportedPackagesMap();
        if (!importedPackages.containsKey("text/template") && !importedPackages.containsKey("html/template")) return null;
        return createPanel(project, fileEditor);
      }
    }
    else if (fileTypeManager.isFileOfType(file, FileTypeManager.getInstance().getStdFileType("HTML"))) {
      // Only the module's own sources are searched, so an import inside a library dependency does
      // not trigger the banner.
      GlobalSearchScope scope = GoUtil.moduleScopeWithoutLibraries(project, module);
      // a processor returning false stops at the first import found, so a false result means the package is imported
      if (!GoImportIndex.processAliasesByImportPath(scope, "text/template", (file1, alias) -> false) ||
          !GoImportIndex.processAliasesByImportPath(scope, "html/template", (file1, alias) -> false)) {
        return createPanel(project, fileEditor);
      }
    }
    return null;
  }

  @Nullable
  private EditorNotificationPanel createPanel(@NotNull Project project, @NotNull FileEditor fileEditor) {
    // Checked again so that callers other than createNotificationPanel also get null once the
    // plugin is enabled.
    if (Lazy.PLUGIN != null && Lazy.PLUGIN.isEnabled()) return null;

    EditorNotificationPanel panel = new EditorNotificationPanel(fileEditor);
    // A non-null descriptor means the plugin is installed but disabled, so the banner offers to
    // enable it; otherwise it offers to install it.
    if (Lazy.PLUGIN != null) {
      panel.setText(GoBundle.message("go.enable.template.plugin.notification.text"));
      panel.createActionLabel(GoBundle.message("go.enable.template.plugin.action.text"), () -> {
        if (project.isDisposed()) return;
        assert Lazy.PLUGIN != null;
        PluginManagerConfigurable.showPluginConfigurableAndEnable(project, Set.of(Lazy.PLUGIN));
        EditorNotifications.getInstance(project).updateAllNotifications();
      });
    }
    else {
      panel.setText(GoBundle.message("go.install.template.plugin.notification.text"));
      panel.createActionLabel(GoBundle.message("go.install.template.plugin.action.text"), () -> {
        if (project.isDisposed()) return;
        // The callback turns off this provider and refreshes all editors, so the banner disappears
        // without needing a descriptor that was looked up before the install.
        PluginsAdvertiser.installAndEnable(project, Collections.singleton(Lazy.PLUGIN_ID), true, () -> {
          myEnabled = false;
          EditorNotifications.getInstance(project).updateAllNotifications();
        });
      });
    }

    panel.createActionLabel(GoBundle.message("go.ignore.template.plugin.action.text"), () -> {
      if (project.isDisposed()) return;
      PropertiesComponent.getInstance(project).setValue(DO_NOT_SUGGEST_PLUGIN, true);
      EditorNotifications.getInstance(project).updateAllNotifications();
    });
    return panel;
  }

  /**
   * The interface fields are initialized on first access to Lazy. PLUGIN is read once and stays
   * null if the plugin was not installed at that moment.
   */
  private interface Lazy {
    PluginId PLUGIN_ID = PluginId.getId(GO_TEMPLATE_PLUGIN_ID);
    IdeaPluginDescriptor PLUGIN = PluginManagerCore.getPlugin(PLUGIN_ID);
  }
}

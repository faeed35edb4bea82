/*
 * Provides the project's GOPATH settings page. Its form edits three values held by
 * GoProjectLibrariesService: the library root URLs, whether the environment's GOPATH is used, and
 * whether the whole GOPATH is indexed. Roots are shown as local paths, one a line, and are
 * converted back to VFS URLs whenever they are compared or saved. The widget fields exist only
 * between createComponent and disposeUIResources; outside that window isModified, apply and reset
 * see a null myPaths and do nothing.
 */
package com.selradex.configuration;

import com.selradex.project.GoProjectLibrariesService;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableProvider;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.util.ArrayList;
import java.util.List;

/**
 * The GOPATH page of a project: its own GOPATH directories (one a line), whether the GOPATH of
 * the environment is used too, and whether the whole GOPATH is indexed.
 */
public class GoLibrariesConfigurableProvider extends ConfigurableProvider {
  @NotNull private final Project myProject;

  public GoLibrariesConfigurableProvider(@NotNull Project project) {
    myProject = project;
  }

  @Nullable
  @Override
  public Configurable createConfigurable() {
    return new GoLibrariesConfigurable(myProject);
  }

  /**
   * Opens the page of the modules' build settings.
   */
  public static void showModulesConfigurable(@NotNull Project project) {
    // No dialog is shown for a project that is already disposed.
    if (!project.isDisposed()) {
      ShowSettingsUtil.getInstance().showSettingsDialog(project, GoProjectSettingsConfigurable.class);
    }
  }

  static final class GoLibrariesConfigurable implements Configurable {
    @NotNull private final GoProjectLibrariesService myService;
    private JTextArea myPaths;
    private JCheckBox myUseEnvironment;
    private JCheckBox myIndexEntireGopath;

    GoLibrariesConfigurable(@NotNull Project project) {
      myService = GoProjectLibrariesService.getInstance(project);
    }

    @Override
    public @NlsSafe String getDisplayName() {
      return "GOPATH";
    }

    @Override
    public @Nullable JComponent createComponent() {
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.add(new JLabel("Project GOPATH (one directory a line):"));
      myPaths = new JTextArea(6, 40);
      panel.add(new JScrollPane(myPaths));
      myUseEnvironment = new JCheckBox("Use GOPATH that's defined in system environment");
      panel.add(myUseEnvironment);
      myIndexEntireGopath = new JCheckBox("Index entire GOPATH");
      panel.add(myIndexEntireGopath);
      // Fills the new widgets from the service; it must come after all three are built, because
      // reset checks only myPaths and then uses both checkboxes.
      reset();
      return panel;
    }

    @NotNull
    private List<String> getUrls() {
      List<String> urls = new ArrayList<>();
      // Blank lines are skipped and the rest are trimmed before conversion, so "  /a \n\n/b" gives
      // two URLs, in the order typed.
      for (String line : StringUtil.splitByLines(myPaths.getText())) {
        if (!line.isBlank()) urls.add(VfsUtilCore.pathToUrl(line.trim()));
      }
      return urls;
    }

    @Override
    public boolean isModified() {
      if (myPaths == null) return false;
      // The stored roots are copied into a list so that equals compares them element by element
      // with getUrls; the same roots in a different order count as a change.
      return !getUrls().equals(new ArrayList<>(myService.getLibraryRootUrls())) ||
             myUseEnvironment.isSelected() != myService.isUseGoPathFromSystemEnvironment() ||
             myIndexEntireGopath.isSelected() != myService.isIndexEntireGopath();
    }

    @Override
    public void apply() {
      if (myPaths == null) return;
      myService.setLibraryRootUrls(getUrls());
      myService.setUseGoPathFromSystemEnvironment(myUseEnvironment.isSelected());
      myService.setIndexEntireGopath(myIndexEntireGopath.isSelected());
    }

    @Override
    public void reset() {
      if (myPaths == null) return;
      List<String> paths = new ArrayList<>();
      for (String url : myService.getLibraryRootUrls()) {
        // Each stored URL is shown as a local path and the paths are joined with newlines, the
        // inverse of the line split in getUrls.
        paths.add(VfsUtilCore.urlToPath(url));
      }
      myPaths.setText(StringUtil.join(paths, "\n"));
      myUseEnvironment.setSelected(myService.isUseGoPathFromSystemEnvironment());
      myIndexEntireGopath.setSelected(myService.isIndexEntireGopath());
    }

    @Override
    public void disposeUIResources() {
      // Releasing the widgets also turns isModified, apply and reset into no-ops until
      // createComponent runs again.
      myPaths = null;
      myUseEnvironment = null;
      myIndexEntireGopath = null;
    }
  }
}

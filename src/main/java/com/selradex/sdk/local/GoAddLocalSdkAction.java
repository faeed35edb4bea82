/*
 * Lets the user pick a local folder as a Go SDK home and adds it to a chooser combo. perform opens
 * a single-folder chooser that starts in a suggested directory. The chooser's descriptor rejects a
 * folder unless it, or its adjusted form, has a usable Go executable and a readable version. Once
 * accepted, the folder becomes a GoSdk, which the combo's own validator must also pass before it
 * is added. On Windows the start directory is moved so that it sits on the same WSL machine as the
 * project, or on the Windows host if the project is not in WSL.
 */
package com.selradex.sdk.local;

import com.selradex.execution.GoWslUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.sdk.combobox.GoSdkChooserCombo;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.execution.wsl.WslDistributionManager;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.ProjectBundle;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAddLocalSdkAction extends DumbAwareAction implements HighPriorityAction {
  /**
   * Used in the chooser title and in both invalid-home messages.
   */
  @NonNls private static final String PRESENTABLE_NAME = "Go SDK";
  /**
   * Only read on Windows, to find which WSL distribution, if any, holds the project.
   */
  @NotNull private final Supplier<String> myProjectPathSupplier;
  /**
   * Serves as the dialogs' parent component, the source of the current SDK and its validator, and
   * the receiver of the new SDK.
   */
  @NotNull private final GoSdkChooserCombo myCombo;

  @SuppressWarnings("WeakerAccess")
  public GoAddLocalSdkAction(@NotNull Supplier<String> projectPathSupplier, @NotNull GoSdkChooserCombo combo) {
    super(() -> GoBundle.message("go.settings.sdk.add.action.name"));
    myProjectPathSupplier = projectPathSupplier;
    myCombo = combo;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    perform();
  }

  public void perform() {
    VirtualFile suggestedDir = getSuggestedDir();
    FileChooser.chooseFiles(getHomeChooserDescriptor(), null, myCombo, suggestedDir, new FileChooser.FileChooserConsumer() {
      @Override
      public void consume(List<VirtualFile> files) {
        // The descriptor allows one folder only, so just the first entry is used.
        GoSdk newSdk = GoSdk.fromHomePath(files.get(0).getPath());
        // A path that yields no SDK is dropped silently, with no error dialog.
        if (newSdk == GoSdk.NULL) return;

        // This is a second check, separate from the descriptor's, so a folder the chooser accepted
        // can still be rejected here.
        ValidationResult validationResult = myCombo.getValidator().validate(newSdk);
        if (!validationResult.isOk()) {
          Messages.showErrorDialog(myCombo, validationResult.getErrorMessage(), GoBundle.message("go.settings.sdk.add.local.title"));
        }
        else {
          myCombo.addSdk(newSdk, true);
        }
      }

      @Override
      public void cancelled() {
      }
    });
  }

  @NotNull
  private static FileChooserDescriptor getHomeChooserDescriptor() {
    // The flags allow choosing folders only, one at a time.
    FileChooserDescriptor f = new FileChooserDescriptor(false, true, false, false, false, false) {
      @Override
      public void validateSelectedFiles(final VirtualFile @NotNull [] files) throws Exception {
        // An empty selection passes without any check.
        if (files.length != 0) {
          final String selectedPath = files[0].getPath();
          boolean valid = GoAddLocalSdkAction.isValidSdkHome(selectedPath);
          if (!valid) {
            // If the raw path fails, the path returned by GoSdkUtil.adjustSdkDir is tried. The
            // error is raised only when both fail, and its wording depends on the raw path.
            String adjustedPath = GoAddLocalSdkAction.adjustSelectedSdkHome(selectedPath);
            valid = GoAddLocalSdkAction.isValidSdkHome(adjustedPath);
            if (!valid) {
              String message = GoAddLocalSdkAction.getInvalidHomeMessage(selectedPath);
              throw new Exception(message);
            }
          }
        }
      }
    };
    f.setTitle(ProjectBundle.message("sdk.configure.home.title", PRESENTABLE_NAME));
    return f;
  }

  @Nullable
  private VirtualFile getSuggestedDir() {
    // The current SDK root is preferred, with GoSdkUtil's suggestion as the fallback; either may
    // be null.
    VirtualFile sdkRoot = myCombo.getSdk().getSdkRoot();
    VirtualFile result = sdkRoot != null ? sdkRoot : GoSdkUtil.suggestSdkDirectory();
    // Start directory is meaningful only if it belongs to the same wsl machine as project located if any.
    if (SystemInfo.isWindows) {
      WSLDistribution projectWsl = GoWslUtil.getWsl(myProjectPathSupplier.get());
      WSLDistribution sdkDirWsl = GoWslUtil.getWsl(result != null ? result.getPath() : null);
      // Two nulls count as equal, so the result is kept. For example, a project inside a WSL
      // distribution and a result on a Windows drive lead to that distribution's user home, or its
      // root "/" if the home cannot be computed. A Windows project with a WSL result leads to the
      // Windows user home.
      if (!Objects.equals(projectWsl, sdkDirWsl)) {
        result = projectWsl != null ? LocalFileSystem.getInstance().findFileByPath(projectWsl.getWindowsPath(
                                           Objects.requireNonNullElse(GoWslUtil.computeWslUserHomeWithProgress(projectWsl), "/")))
                                       : LocalFileSystem.getInstance().findFileByPath(SystemProperties.getUserHome());
      }
    }

    return result;
  }

  private static boolean isValidSdkHome(@NotNull final String path) {
    GoSdkUtil.LOG.debug("Validating sdk path: " + path);

    // The result is null if nothing exists at the path, and it is passed on unchecked.
    final VirtualFile localFile = LocalFileSystem.getInstance().findFileByPath(path);
    VirtualFile executable = GoSdkUtil.getGoExecutable(localFile);
    if (executable == null) {
      GoSdkUtil.LOG.debug("Go executable is not found: " );
      return false;
    }

    // The executable-permission check is skipped for WSL paths.
    if (!WslDistributionManager.isWslPath(path) && !Files.isExecutable(executable.toNioPath())) {
      GoSdkUtil.LOG.debug("Go binary cannot be executed: " + path);
      return false;
    }

    // The version comes from the adjusted home, while the executable above was looked up at the
    // raw path.
    final String versionString = getVersionString(adjustSelectedSdkHome(path));
    if (versionString == null) {
      GoSdkUtil.LOG.debug("Cannot retrieve version for sdk: " + path);
      return false;
    }
    return true;
  }

  @NotNull
  private static String adjustSelectedSdkHome(@NotNull String homePath) {
    final VirtualFile homeFile = LocalFileSystem.getInstance().findFileByPath(homePath);
    final VirtualFile adjustedFile = GoSdkUtil.adjustSdkDir(homeFile);
    // Falls back to the original path when no adjusted directory is found.
    return adjustedFile != null ? adjustedFile.getPath() : homePath;
  }

  @NotNull
  private static String getInvalidHomeMessage(@NotNull String path) {
    // Picks the directory or the file wording according to what the path is on disk.
    final String message = new File(path).isDirectory()
                           ? ProjectBundle.message("sdk.configure.home.invalid.error", PRESENTABLE_NAME)
                           : ProjectBundle.message("sdk.configure.home.file.invalid.error", PRESENTABLE_NAME);
    return message;
  }

  @Nullable
  private static String getVersionString(@NotNull String sdkHome) {
    // retrieveGoVersion receives a VFS URL rather than a plain path.
    String url = VfsUtilCore.pathToUrl(sdkHome);
    return GoSdkUtil.retrieveGoVersion(url);
  }
}

/*
 * Provides an action that opens a modal dialog for picking an SDK version and a target directory,
 * then adds a downloading SDK built from that choice to the chooser combo. The dialog fills a
 * sorted version list on a pooled thread through the downloader dialog's discoverVersions, which
 * hands back versions in batches, while an async process icon animates in the combo renderer.
 * Validation checks the chosen version with the combo's own validator and checks the target
 * directory by walking up to its nearest existing ancestor. The accepted path is stored in
 * application properties and offered again later if it belongs to the same WSL distribution as the
 * project.
 */
package com.selradex.sdk.download;

import com.selradex.configuration.ColoredListCellRendererWithProgressIcon;
import com.selradex.configuration.GoUIUtil;
import com.selradex.execution.GoRunUtil;
import com.selradex.execution.GoWslUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoBasedSdk;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.sdk.combobox.GoBasedSdkChooserCombo;
import com.selradex.util.GoUtil;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.ComponentValidator;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.ComboboxSpeedSearch;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.SortedComboBoxModel;
import com.intellij.util.SmartList;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.AsyncProcessIcon;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UI;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDownloadSdkAction<Sdk extends GoBasedSdk> extends DumbAwareAction {
  /**
   * Application-level property key for the last accepted target directory; written on OK and read
   * when the dialog picks its default path.
   */
  private static final String DOWNLOAD_SDK_LAST_TARGET_PATH_KEY = "go.download.sdk.last.target.path";

  @NotNull
  private final Supplier<String> myProjectPathSupplier;
  @NotNull
  private final GoBasedSdkChooserCombo<Sdk> myCombo;
  @NotNull
  private final GoSdkDownloaderDialog<? extends Sdk> myDownloader;
  @NotNull
  private final Comparator<String> myVersionComparator;

  /**
   * @deprecated Use {@link GoDownloadSdkAction#GoDownloadSdkAction(Supplier, GoBasedSdkChooserCombo, GoSdkDownloaderDialog, Comparator)}
   * instead.
   */
  @Deprecated
  public GoDownloadSdkAction(@NotNull GoBasedSdkChooserCombo<Sdk> combo,
                             @NotNull GoSdkDownloaderDialog<? extends Sdk> downloaderDialog,
                             @NotNull Comparator<String> versionsComparator) {
    this(() -> null, combo, downloaderDialog, versionsComparator);
  }

  public GoDownloadSdkAction(@NotNull Supplier<String> projectPathSupplier,
                             @NotNull GoBasedSdkChooserCombo<Sdk> combo,
                             @NotNull GoSdkDownloaderDialog<? extends Sdk> downloaderDialog,
                             @NotNull Comparator<String> versionsComparator) {
    super(() -> GoBundle.message("go.settings.sdk.download.action.name"));
    myProjectPathSupplier = projectPathSupplier;
    myCombo = combo;
    myDownloader = downloaderDialog;
    myVersionComparator = versionsComparator;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // The dialog is parented to the combo, so it opens over the settings UI that owns the combo.
    GoDownloadSdkDialog dialog = new GoDownloadSdkDialog(e.getProject());
    if (dialog.showAndGet()) {
      String targetPath = dialog.myTargetDirectoryTextField.getText();
      // Saved before the SDK is created so that the next dialog defaults to this directory.
      PropertiesComponent.getInstance().setValue(DOWNLOAD_SDK_LAST_TARGET_PATH_KEY, targetPath);
      Sdk downloadingSdk = myDownloader.createDownloadingSdk(String.valueOf(dialog.myVersionsCombo.getSelectedItem()), targetPath);
      myCombo.addSdk(downloadingSdk, true);
    }
  }

  private final class GoDownloadSdkDialog extends DialogWrapper {
    private final ProgressIndicator myProgressIndicator;
    private final AsyncProcessIcon myAsyncProcessIcon;
    private final ComboBox<String> myVersionsCombo;
    /**
     * Written on the pooled discovery thread and read by validation on the UI thread, so it is
     * volatile.
     */
    private volatile boolean myFailedToLoadVersions = false;
    private final TextFieldWithBrowseButton myTargetDirectoryTextField;

    private GoDownloadSdkDialog(@Nullable Project project) {
      // The false argument means this dialog cannot parent other dialogs; IDE modality blocks the
      // whole IDE while it is open.
      super(project, myCombo, false, DialogWrapper.IdeModalityType.IDE);
      setTitle(myDownloader.getTitle());
      myVersionsCombo = new ComboBox<>();
      // The icon shares the dialog's lifetime, and its callback repaints the versions combo, whose
      // renderer draws the icon.
      myAsyncProcessIcon = GoUIUtil.createProcessIcon(myDownloader.getProgressIconName(), getDisposable(),
                                                      () -> myVersionsCombo.repaint());
      myProgressIndicator = new EmptyProgressIndicator();
      // Cancels the shared indicator when the dialog is disposed, so a discovery still running in
      // the background is told to stop once the dialog closes.
      Disposer.register(getDisposable(), () -> myProgressIndicator.cancel());
      myTargetDirectoryTextField = new TextFieldWithBrowseButton(null, getDisposable());
      myTargetDirectoryTextField.setText(getDefaultTargetPath());
      GoRunUtil.installDirectoryChooser(null, myTargetDirectoryTextField);
      // init builds the center panel, which reads the fields above, so it must run after they are
      // all set.
      init();
    }

    /**
     * Fallback order: last saved target if it is in the same WSL distribution as the project (or
     * both have none), then sdk under the WSL user home, then the first GOPATH root, then sdk
     * under the user home.
     */
    private String getDefaultTargetPath() {
      WSLDistribution projectWsl = GoWslUtil.getWsl(myProjectPathSupplier.get());
      String lastTarget = PropertiesComponent.getInstance().getValue(DOWNLOAD_SDK_LAST_TARGET_PATH_KEY);
      if (lastTarget != null) {
        WSLDistribution lastTargetWsl = GoWslUtil.getWsl(lastTarget);
        // Objects.equals also matches when both lookups return null, so a saved non-WSL path is
        // reused for a non-WSL project.
        if (Objects.equals(projectWsl, lastTargetWsl)) {
          return lastTarget;
        }
      }
      String wslHome = GoWslUtil.computeWslUserHomeWithProgress(projectWsl);
      if (wslHome != null) {
        // The Linux home path plus "/sdk" is turned into a Windows path, so the text field and
        // file checks see a Windows-visible location.
        return projectWsl.getWindowsPath(wslHome + "/sdk");
      }
      Collection<VirtualFile> roots = GoSdkUtil.getGoPathRoots(null, null);
      VirtualFile firstItem = ContainerUtil.getFirstItem(roots);
      if (firstItem != null) {
        return firstItem.getPresentableUrl();
      }
      // Last resort when no WSL home and no GOPATH root is found.
      return FileUtil.join(SystemProperties.getUserHome(), "sdk");
    }

    @Override
    protected JComponent createCenterPanel() {
      new ComboboxSpeedSearch(myVersionsCombo);
      myVersionsCombo.setRenderer(new VersionsRenderer(myAsyncProcessIcon));
      // The model sorts by the injected comparator, so versions arriving in several batches still
      // appear in order.
      SortedComboBoxModel<String> versionsModel = new SortedComboBoxModel<>(myVersionComparator);
      myVersionsCombo.setModel(versionsModel);
      // The failure message built in doValidateAll contains a "#reload.versions" link; activating
      // it restarts discovery on the same model.
      new ComponentValidator(getDisposable()).withHyperlinkListener(e -> {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && "#reload.versions".equals(e.getDescription())) {
          discoverSdkVersions(versionsModel);
        }
      }).installOn(myVersionsCombo);
      // The first discovery starts as soon as the panel is built.
      discoverSdkVersions(versionsModel);

      JPanel panel = UI.PanelFactory.grid()
        .add(UI.PanelFactory.panel(myVersionsCombo).withLabel(GoBundle.message("go.settings.sdk.download.dialog.version.label")))
        .add(UI.PanelFactory.panel(myTargetDirectoryTextField).withLabel(GoBundle.message("go.settings.sdk.download.dialog.location.label")))
        .createPanel();
      panel.setPreferredSize(JBUI.size(450, -1));
      return panel;
    }

    @Nullable
    @Override
    public JComponent getPreferredFocusedComponent() {
      return myVersionsCombo;
    }

    @NotNull
    @Override
    protected String getHelpId() {
      return "go.download.sdk";
    }

    @NotNull
    @Override
    protected List<ValidationInfo> doValidateAll() {
      // A load failure replaces all other checks: it is an error when no versions loaded at all,
      // and only a warning when some batches did arrive.
      if (myFailedToLoadVersions) {
        String reloadLink = "<a href=\"#reload.versions\">" + GoBundle.message("go.settings.sdk.download.dialog.reload.versions.action.name")
                            + "</a>";
        ValidationInfo validationInfo = new ValidationInfo(GoBundle.message(
          "go.settings.sdk.download.dialog.cannot.load.go.versions.validation.message", reloadLink), myVersionsCombo);
        if (myVersionsCombo.getModel().getSize() > 0) {
          validationInfo.asWarning();
        }
        return Collections.singletonList(validationInfo);
      }
      List<ValidationInfo> result = new SmartList<>();
      if (myVersionsCombo.getSelectedIndex() == -1) {
        result.add(new ValidationInfo(GoBundle.message(
          "go.settings.sdk.download.dialog.version.is.not.specified.validation.message"), myVersionsCombo));
      }
      else {
        String selectedVersion = String.valueOf(myVersionsCombo.getSelectedItem());
        // Builds a throwaway SDK with an empty path just to run the combo's validator on the
        // selected version; a rejection becomes a message that is not tied to any component.
        Sdk downloadingSdk = myDownloader.createDownloadingSdk(selectedVersion, "");
        ValidationResult validationResult = myCombo.getValidator().validate(downloadingSdk);
        if (!validationResult.isOk()) {
          result.add(new ValidationInfo(validationResult.getErrorMessage()));
        }
      }
      String text = myTargetDirectoryTextField.getText();
      if (StringUtil.isEmpty(text)) {
        result.add(new ValidationInfo(GoBundle.message(
          "go.settings.sdk.download.dialog.location.is.not.specified.validation.message"), myTargetDirectoryTextField.getTextField()));
      }
      else {
        // Walks up to the nearest existing ancestor; for example, with "/home/u/sdk/go" where only
        // "/home/u" exists, "/home/u" must be a writable directory.
        File file = new File(text);
        while (file != null && !file.exists()) {
          file = FileUtil.getParentFile(file);
        }
        // A null file means no part of the path exists.
        if (file == null || !file.isDirectory() || !file.canWrite()) {
          result.add(new ValidationInfo(GoBundle.message(
            "go.settings.sdk.download.dialog.cannot.create.directory.validation.message"), myTargetDirectoryTextField.getTextField()));
        }
      }
      return result;
    }

    /**
     * Runs discovery on a pooled thread, adding versions to the model as they arrive and recording
     * failure for validation to report.
     */
    private void discoverSdkVersions(@NotNull SortedComboBoxModel<String> versions) {
      // Cleared first so that a reload after a failure stops showing the old failure message.
      myFailedToLoadVersions = false;
      myAsyncProcessIcon.resume();
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        WSLDistribution wsl = GoWslUtil.getWsl(myProjectPathSupplier.get());
        // Inside WSL the SDK is for Linux binaries regardless of the host OS; the architecture
        // always comes from the host.
        String os = wsl != null ? "linux" : GoUtil.systemOS();
        String arch = GoUtil.systemArch();
        // Each batch is added to the model from the background thread, and a repaint is queued
        // with any modality so that it also runs while this modal dialog is open.
        boolean successfullyDiscovered = myDownloader.discoverVersions(os, arch, myProgressIndicator, discoveredVersions -> {
          versions.addAll(discoveredVersions);
          ApplicationManager.getApplication().invokeLater(myVersionsCombo::repaint, ModalityState.any());
        });
        if (successfullyDiscovered) {
          // Selects the first entry in comparator order only when the user has not already picked
          // a version.
          if (myVersionsCombo.getSelectedIndex() == -1 && myVersionsCombo.getItemCount() > 0) {
            myVersionsCombo.setSelectedIndex(0);
          }
          // On success the icon is disposed for good; on failure it is kept so a reload can resume
          // it.
          Disposer.dispose(myAsyncProcessIcon);
        }
        else {
          myFailedToLoadVersions = true;
          // Turns on validation so the failure message and reload link appear.
          startTrackingValidation();
        }
        myAsyncProcessIcon.suspend();
      });
    }
  }

  /**
   * Draws each version as plain text; the base class takes care of the progress icon.
   */
  private static class VersionsRenderer extends ColoredListCellRendererWithProgressIcon<String> {
    VersionsRenderer(@NotNull AsyncProcessIcon icon) {
      super(icon);
    }

    @Override
    protected void customizeCellRenderer(@NotNull JList<? extends String> list,
                                         @NlsSafe String value,
                                         int index,
                                         boolean selected,
                                         boolean hasFocus) {
      // A null value is rendered as an empty string.
      append(StringUtil.notNullize(value), SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }
  }
}

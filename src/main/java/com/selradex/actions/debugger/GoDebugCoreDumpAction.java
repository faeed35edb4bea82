/*
 * Opens a Delve debug session on a Go executable and its core dump. actionPerformed shows
 * CoreDumpDialog, which checks that both paths are set and look like a supported executable and
 * dump format. On OK both paths go into per-project recent history, and
 * DlvDebugCoreDumpSessionStarter starts the session. Its GoDebugCoreDumpState runs Delve in core
 * mode on the two paths, and the finished session is made read-only where the platform allows. A
 * failure to start is shown to the user as an error dialog.
 */
package com.selradex.actions.debugger;

import com.selradex.dlv.DlvDisconnectOption;
import com.selradex.dlv.attach.DlvDebugSessionStarter;
import com.selradex.execution.GoModuleBasedConfiguration;
import com.selradex.execution.GoRunConfigurationBase;
import com.selradex.execution.GoRunUtil;
import com.selradex.execution.GoRunningState;
import com.selradex.execution.application.GoApplicationConfiguration;
import com.selradex.i18n.GoBundle;
import com.selradex.util.GoElfUtil;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoWinUtil;
import com.intellij.CommonBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.layout.LayoutAttractionPolicy;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.RecentsManager;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBUI;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.impl.XDebugSessionImpl;

import java.awt.BorderLayout;
import java.net.InetSocketAddress;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDebugCoreDumpAction extends AnAction implements DumbAware {
  /**
   * These keys name the per-project RecentsManager lists that fill the two fields' history and
   * default text.
   */
  @NonNls private static final String RECENT_EXECUTABLE_KEY = "GoDebugCoreDumpAction.RECENT_EXECUTABLE_KEY";
  @NonNls private static final String RECENT_CORE_DUMP_KEY = "GoDebugCoreDumpAction.RECENT_CORE_DUMP_KEY";

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(e.getProject() != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;

    CoreDumpDialog dialog = new CoreDumpDialog(project);
    // showAndGet returns true only when OK is pressed, and OK is accepted only once doValidateAll
    // returns no errors.
    if (dialog.showAndGet()) {
      // Both paths are remembered before the start is tried, so they are kept even if the session
      // fails to launch.
      RecentsManager.getInstance(project).registerRecentEntry(RECENT_EXECUTABLE_KEY, dialog.getExecutable());
      RecentsManager.getInstance(project).registerRecentEntry(RECENT_CORE_DUMP_KEY, dialog.getCoreDump());

      try {
        new DlvDebugCoreDumpSessionStarter(project, dialog.getExecutable(), dialog.getCoreDump()).start();
      }
      catch (ExecutionException ex) {
        // The message includes the dump path and the exception text, so the user sees which file
        // failed and why.
        Messages.showErrorDialog(project, GoBundle.message("go.core.dump.failed.to.start.error.message", dialog.getCoreDump(),
                                                           ex.getMessage()), CommonBundle.getErrorTitle());
      }
    }
  }

  /**
   * Asks for the executable and the dump path; each field offers a file chooser and its own
   * recent-entry history.
   */
  private static class CoreDumpDialog extends DialogWrapper {
    private final Project myProject;
    private final TextFieldWithHistoryWithBrowseButton myExecutable;
    private final TextFieldWithHistoryWithBrowseButton myCoreDump;

    protected CoreDumpDialog(@NotNull Project project) {
      // The false argument tells DialogWrapper that this dialog cannot act as a parent for other
      // dialogs.
      super(project, false);
      myProject = project;

      myExecutable = createPathField(RecentsManager.getInstance(project).getRecentEntries(RECENT_EXECUTABLE_KEY));
      myCoreDump = createPathField(RecentsManager.getInstance(project).getRecentEntries(RECENT_CORE_DUMP_KEY));
      // init() comes after both fields are built, because createCenterPanel and the focus lookup
      // use them.
      init();
    }

    @NotNull
    public String getExecutable() {
      return myExecutable.getText();
    }

    @NotNull
    public String getCoreDump() {
      return myCoreDump.getText();
    }

    @Nullable
    @Override
    public JComponent getPreferredFocusedComponent() {
      return myExecutable;
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
      JPanel result = new JPanel(new BorderLayout());
      // JBUI.size scales the 500-pixel preferred width to the screen's resolution.
      result.setPreferredSize(JBUI.size(500, 0));
      result.add(FormBuilder.createFormBuilder()
                   .addLabeledComponent(GoBundle.message("go.core.dump.dialog.executable.label"), myExecutable)
                   .addLabeledComponent(GoBundle.message("go.core.dump.dialog.dump.path.label"), myCoreDump)
                   .getPanel(), BorderLayout.NORTH);
      return result;
    }

    @NotNull
    @Override
    protected List<ValidationInfo> doValidateAll() {
      // All problems are collected in one pass, so the user sees them together; an empty list
      // means the input is valid.
      List<ValidationInfo> errors = new SmartList<>();
      String executable = getExecutable();
      if (StringUtil.isEmptyOrSpaces(executable)) {
        errors.add(new ValidationInfo(GoBundle.message("go.core.dump.dialog.specify.executable.validation.message"), myExecutable));
      }
      // This check does not depend on the blank check, so a blank executable can get both errors.
      if (!GoWinUtil.isWinExecutable(executable) && !GoElfUtil.isElfExecutable(executable)) {
        errors.add(new ValidationInfo(GoBundle.message("go.core.dump.dialog.invalid.executable.validation.message"), myExecutable));
      }

      String coreDump = getCoreDump();
      if (StringUtil.isEmptyOrSpaces(coreDump)) {
        errors.add(new ValidationInfo(GoBundle.message("go.core.dump.dialog.specify.core.dump.validation.message"), myCoreDump));
      }
      // A dump passes if it is a Windows minidump or an ELF core file; anything else is rejected.
      if (!GoWinUtil.isMiniDump(coreDump) && !GoElfUtil.isElfCoreDump(coreDump)) {
        errors.add(new ValidationInfo(GoBundle.message("go.core.dump.dialog.invalid.core.dump.validation.message"), myCoreDump));
      }

      return errors;
    }

    @NotNull
    private TextFieldWithHistoryWithBrowseButton createPathField(@Nullable List<String> history) {
      TextFieldWithHistoryWithBrowseButton result = new TextFieldWithHistoryWithBrowseButton();
      GoRunUtil.installFileChooser(myProject, result);
      if (history != null) {
        result.getChildComponent().setHistory(history);
      }
      //noinspection ConstantConditions
      result.setText(ContainerUtil.getFirstItem(history, ""));
      return result;
    }

    @Nullable
    @Override
    protected String getHelpId() {
      return "Exploring_Go_core_dumps";
    }

    @Nullable
    @Override
    protected String getDimensionServiceKey() {
      // This key lets the dialog's size and position be remembered between openings.
      return CoreDumpDialog.class.getName();
    }
  }

  /**
   * A running state that launches Delve against a core dump rather than a live program and reports
   * the debug server address it was given.
   */
  public static class GoDebugCoreDumpState extends GoRunningState<GoRunConfigurationBase<?>> {
    private final String myExecutable;
    private final String myCoreDump;
    private final InetSocketAddress myDebugAddress;

    public GoDebugCoreDumpState(@NotNull InetSocketAddress debugAddress,
                                @NotNull ExecutionEnvironment env,
                                @NotNull GoRunConfigurationBase<?> configuration,
                                @NotNull String executable,
                                @NotNull String coreDump) {
      // The configuration's module must be a GoModuleBasedConfiguration, or this cast throws
      // ClassCastException.
      super(env, ((GoModuleBasedConfiguration)configuration.getConfigurationModule()).getModule(), configuration);
      myDebugAddress = debugAddress;
      myExecutable = executable;
      myCoreDump = coreDump;
    }

    @NotNull
    @Override
    public InetSocketAddress getDebugServerAddress() {
      return myDebugAddress;
    }

    @Override
    protected GoExecutor createRunExecutor() throws ExecutionException {
      // Builds the arguments "core <executable> <coreDump> --", passing the two paths as path
      // parameters.
      return createDelveExecutor()
        .withParameters("core")
        .withPathParameters(myExecutable, myCoreDump)
        .withParameters("--");
    }
  }

  /**
   * Supplies DlvDebugSessionStarter with the core-dump parts: the running state, the session name,
   * the debug process starter and the session setup.
   */
  public static class DlvDebugCoreDumpSessionStarter extends DlvDebugSessionStarter {
    private final String myExecutable;
    private final String myCoreDump;

    public DlvDebugCoreDumpSessionStarter(@NotNull Project project, @NotNull String executable, @NotNull String coreDump) {
      super(project);
      myExecutable = executable;
      myCoreDump = coreDump;
    }

    @NotNull
    @Override
    protected GoRunningState<GoRunConfigurationBase<?>> createState(@NotNull InetSocketAddress address,
                                                                    @NotNull ExecutionEnvironment env,
                                                                    @NotNull GoApplicationConfiguration configuration) {
      return new GoDebugCoreDumpState(address, env, configuration, myExecutable, myCoreDump);
    }

    @NotNull
    @Override
    protected String getSessionName() {
      // The session is named after the dump path, so sessions for different dumps can be told
      // apart.
      return GoBundle.message("go.core.dump.session.name", myCoreDump);
    }

    @NotNull
    @Override
    protected XDebugProcessStarter createDebugProcessStarter(@NotNull InetSocketAddress address, @NotNull ExecutionResult executionResult) {
      // Uses the KILL disconnect option, so the Delve process is killed when the session
      // disconnects.
      return GoRunUtil.createDelveXDebugStarter(address, executionResult, DlvDisconnectOption.KILL, true);
    }

    @Override
    protected void customizeDebugSession(@NotNull XDebugSession session) {
      // The session is marked read-only only when it is an XDebugSessionImpl; any other session
      // type is left as it is.
      ObjectUtils.consumeIfCast(session, XDebugSessionImpl.class, it -> it.setReadOnly(true));
      // Sets the frames content to take focus once at startup, with the false argument passed to
      // FocusOnce.
      session.getUI().getDefaults().initContentAttraction("FrameContent", "startup",
                                                          new LayoutAttractionPolicy.FocusOnce(false));
    }
  }
}

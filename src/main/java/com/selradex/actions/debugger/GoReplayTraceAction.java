/*
 * Lets the user pick an rr trace directory on Linux and opens a Delve debug session that replays
 * that trace. The dialog offers recent choices and, if there are none, a default trace path. When
 * the user confirms, the path is saved to the project's recent entries. An anonymous
 * DlvDebugSessionStarter then builds a GoReplayTraceState, which starts Delve with the rr backend
 * on that path. Any exception during startup is shown as an error dialog that includes the trace
 * path.
 */
package com.selradex.actions.debugger;

import com.selradex.GoOsManager;
import com.selradex.dlv.DlvDisconnectOption;
import com.selradex.dlv.attach.DlvDebugSessionStarter;
import com.selradex.execution.GoModuleBasedConfiguration;
import com.selradex.execution.GoRunConfigurationBase;
import com.selradex.execution.GoRunUtil;
import com.selradex.execution.GoRunningState;
import com.selradex.execution.application.GoApplicationConfiguration;
import com.selradex.i18n.GoBundle;
import com.selradex.util.GoExecutor;
import com.intellij.CommonBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.RecentsManager;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBUI;
import com.intellij.xdebugger.XDebugProcessStarter;

import java.awt.BorderLayout;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoReplayTraceAction extends AnAction implements DumbAware {
  /**
   * Recents key for trace paths: actionPerformed writes the chosen path under it and
   * TraceDirDialog reads it back, so earlier choices reappear in the field's history.
   */
  @NonNls private static final String RECENT_TRACE_KEY = "GoReplayTraceAction.RECENT_TRACE_KEY";

  @Override
  public void update(@NotNull AnActionEvent e) {
    // The action is enabled only on Linux with an open project; actionPerformed still returns
    // early if the project is null.
    e.getPresentation().setEnabled(GoOsManager.isLinux() && e.getProject() != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;

    final TraceDirDialog dialog = new TraceDirDialog(project);
    // showAndGet returns true only when the user confirms, and doValidateAll keeps OK from closing
    // the dialog while the path is blank.
    if (dialog.showAndGet()) {
      // The path is recorded before the session starts, so it stays in history even if starting
      // then fails.
      RecentsManager.getInstance(project).registerRecentEntry(RECENT_TRACE_KEY, dialog.getTrace());
      try {
        // The overridden hooks read dialog.getTrace() after the dialog has closed, which works
        // because the text field keeps its value.
        DlvDebugSessionStarter starter = new DlvDebugSessionStarter(project) {
          @NotNull
          @Override
          protected GoRunningState<GoRunConfigurationBase<?>> createState(@NotNull InetSocketAddress address,
                                                                          @NotNull ExecutionEnvironment env,
                                                                          @NotNull GoApplicationConfiguration configuration) {
            return new GoReplayTraceState(address, env, configuration, dialog.getTrace());
          }

          @NotNull
          @Override
          protected String getSessionName() {
            return GoBundle.message("go.mozilla.rr.session.name", dialog.getTrace());
          }

          @NotNull
          @Override
          protected XDebugProcessStarter createDebugProcessStarter(@NotNull InetSocketAddress address, @NotNull ExecutionResult result) {
            // KILL is passed as the disconnect option for the replay session.
            return GoRunUtil.createDelveXDebugStarter(address, result, DlvDisconnectOption.KILL, true);
          }
        };
        starter.start();
      }
      catch (Exception ex) {
        // The message includes both the trace path and the exception text, so the user can tell
        // which trace failed and why.
        Messages.showErrorDialog(project, GoBundle.message("go.mozilla.rr.failed.to.start.error.message", dialog.getTrace(), ex.getMessage()),
                                 CommonBundle.getErrorTitle());
      }
    }
  }

  private static class TraceDirDialog extends DialogWrapper {
    private final Project myProject;
    private final TextFieldWithHistoryWithBrowseButton myTrace;

    protected TraceDirDialog(@NotNull Project project) {
      super(project, false);
      myProject = project;
      // History is read once, when the dialog is built, so the field shows the recents as they
      // stood at that moment.
      myTrace = createPathField(RecentsManager.getInstance(project).getRecentEntries(RECENT_TRACE_KEY));
      init();
    }

    @NotNull
    public String getTrace() {
      return myTrace.getText();
    }

    @Nullable
    @Override
    public JComponent getPreferredFocusedComponent() {
      return myTrace;
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
      JPanel result = new JPanel(new BorderLayout());
      // Width is 500 scaled units; a height of 0 leaves the vertical size to the layout.
      result.setPreferredSize(JBUI.size(500, 0));
      result.add(FormBuilder.createFormBuilder()
                   .addLabeledComponent(GoBundle.message("go.mozilla.rr.dialog.trace.directory.label"), myTrace)
                   .getPanel(), BorderLayout.NORTH);
      return result;
    }

    @NotNull
    @Override
    protected List<ValidationInfo> doValidateAll() {
      // Blank or whitespace-only input is rejected; whether the directory exists is not checked
      // here.
      if (StringUtil.isEmptyOrSpaces(getTrace())) {
        return Collections.singletonList(new ValidationInfo(GoBundle.message("go.mozilla.rr.dialog.specify.trace.directory.validation.message"),
                                                            myTrace));
      }
      return ContainerUtil.emptyList();
    }

    @NotNull
    private TextFieldWithHistoryWithBrowseButton createPathField(@Nullable List<String> history) {
      final TextFieldWithHistoryWithBrowseButton result = new TextFieldWithHistoryWithBrowseButton();
      GoRunUtil.installDirectoryChooser(myProject, result);
      if (history != null) {
        result.getChildComponent().setHistory(history);
      }
      // The most recent entry comes first; with null or empty history the computed default is used
      // instead.
      result.setText(ContainerUtil.getFirstItem(history, getLatestTracePath()));
      return result;
    }

    @NonNls
    @NotNull
    private static String getLatestTracePath() {
      // Example: if _RR_TRACE_DIR is "/tmp/rr/", the result is "/tmp/rr/latest-trace"; if it is
      // unset and home is "/home/u/", the result is "/home/u/.local/share/rr/latest-trace".
      String traceDir = EnvironmentUtil.getValue("_RR_TRACE_DIR");
      if (StringUtil.isEmptyOrSpaces(traceDir)) {
        // Trailing slashes are trimmed before appending, so the joined path never gets a double
        // slash.
        traceDir = StringUtil.trimTrailing(SystemProperties.getUserHome(), '/') + "/.local/share/rr";
      }
      return StringUtil.trimTrailing(traceDir, '/') + "/latest-trace";
    }

    @Nullable
    @Override
    protected String getHelpId() {
      return "Debugging_with_Mozilla_rr";
    }

    @Nullable
    @Override
    protected String getDimensionServiceKey() {
      // DialogWrapper uses this key to remember the dialog's size and position between openings.
      return TraceDirDialog.class.getName();
    }
  }

  public static class GoReplayTraceState extends GoRunningState<GoRunConfigurationBase<?>> {
    private final String myTrace;
    private final InetSocketAddress myDebugAddress;

    public GoReplayTraceState(@NotNull InetSocketAddress debugAddress,
                              @NotNull ExecutionEnvironment env,
                              @NotNull GoRunConfigurationBase<?> configuration,
                              @NotNull String trace) {
      // The configuration's module must be a GoModuleBasedConfiguration, because the cast runs
      // before any other work.
      super(env, ((GoModuleBasedConfiguration)configuration.getConfigurationModule()).getModule(), configuration);
      myDebugAddress = debugAddress;
      myTrace = trace;
    }

    @NotNull
    @Override
    public InetSocketAddress getDebugServerAddress() {
      return myDebugAddress;
    }

    @Override
    protected GoExecutor createRunExecutor() throws ExecutionException {
      // Delve is started as "--backend=rr replay <trace> --" instead of launching a binary; the
      // trailing "--" conventionally ends Delve's own options.
      return createDelveExecutor()
        .withParameters("--backend=rr", "replay", myTrace, "--");
    }
  }
}

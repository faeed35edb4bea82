/*
 * Runs Go building configurations under the record-and-debug executor by reusing the building
 * runner's debug starter. canRun unwraps a wrapping configuration to its peer, then requires the
 * executor id, a Linux host and a buildable Go configuration. The starter then adds a process
 * listener that watches stderr for one launch failure and reports it to the user in an error
 * dialog.
 */
package com.selradex.dlv.replay;

import com.selradex.GoOsManager;
import com.selradex.execution.GoBuildingRunConfiguration;
import com.selradex.execution.GoBuildingRunner;
import com.selradex.execution.GoRunningState;
import com.selradex.i18n.GoBundle;
import com.selradex.util.GoHistoryProcessListener;
import com.intellij.CommonBundle;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.WrappingRunConfiguration;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Key;

import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DlvRecordAndReplayRunner extends GoBuildingRunner {
  @NonNls private static final String ID = "GoRecordAndReplayRunner";

  @NotNull
  @Override
  public String getRunnerId() {
    return ID;
  }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    // A wrapping configuration hides the real one, so its peer is checked instead; a profile that
    // is not wrapped is checked as it is.
    RunProfile config = profile;
    if (config instanceof WrappingRunConfiguration) {
      config = ((WrappingRunConfiguration<?>)config).getPeer();
    }
    // All four conditions must hold; for example, a buildable Go configuration started with any
    // other executor id returns false and is left to other runners.
    return DlvRecordAndDebugExecutor.EXECUTOR_ID.equals(executorId) && GoOsManager.isLinux()
           && config instanceof GoBuildingRunConfiguration && ((GoBuildingRunConfiguration)config).isBuildable();
  }

  @NotNull
  @Override
  protected GoBuildingRunner.GoStarter createStarter(@NotNull GoRunningState<?> state,
                                                     @NotNull GoHistoryProcessListener historyProcessListener,
                                                     @NotNull Supplier<@Nullable String> outputFilePath, int compilationExitCode) {
    return new GoDebugStarter(outputFilePath, historyProcessListener, compilationExitCode) {
      @Override
      protected void patchBuildingState(@NotNull GoRunningState<?> state) {
        // The super call keeps the debug starter's own changes to the state, and the stderr
        // listener is added after them.
        super.patchBuildingState(state);
        state.addProcessListener(new ProcessAdapter() {
          @Override
          public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
            super.onTextAvailable(event, outputType);
            String text = event.getText();
            // Only stderr text that contains this exact launch-failure phrase triggers the dialog,
            // and each matching chunk of output opens one dialog.
            if (outputType == ProcessOutputTypes.STDERR && text.contains("could not launch process: backend unavailable")) {
              // Showing the dialog is queued with invokeLater onto the application's event thread
              // rather than opened directly inside the output callback.
              ApplicationManager.getApplication().invokeLater(() -> {
                Project project = state.getConfiguration().getProject();
                Messages.showErrorDialog(project, GoBundle.message("go.debugger.record.and.debug.cannot.find.rr.message"),
                                         CommonBundle.getErrorTitle());
              });
            }
          }
        });
      }
    };
  }
}

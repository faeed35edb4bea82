/*
 * Decides which local or WSL processes get the Go attach debugger by running the gops tool and
 * collecting the process ids that start its output lines. The pid list is refreshed once per
 * attach context, marked by a flag in that context's user data, and each process offered
 * afterwards is checked against it. When gops cannot be found on the Go path, or a failed run
 * prints "not found", a notification offering to install it is shown and no process gets the
 * debugger. The list lives in the provider and is shared across calls through a synchronized list.
 */
package com.selradex.dlv.attach;

import com.selradex.actions.tool.GoDownloadableFileAction;
import com.selradex.execution.GoWslUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoExecutor;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.attach.LocalAttachHost;
import com.intellij.xdebugger.attach.WslAttachHost;
import com.intellij.xdebugger.attach.XAttachDebugger;
import com.intellij.xdebugger.attach.XAttachDebuggerProvider;
import com.intellij.xdebugger.attach.XAttachHost;
import com.intellij.xdebugger.attach.XAttachPresentationGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

public class GoLocalAttachDebuggerProvider implements XAttachDebuggerProvider {
  private static final Logger LOG = Logger.getInstance(GoLocalAttachDebuggerProvider.class);
  /**
   * Marks a context whose process list has already been refreshed, so gops runs only once per
   * context.
   */
  private static final Key<Boolean> COMPUTED_KEY = Key.create("go.local.processes.computed");
  @NonNls private static final String GOPS_EXECUTABLE = "gops";
  @NonNls static final String GOPS_PACKAGE = "github.com/google/gops";

  /**
   * Filled by updateProcesses and cleared at the start of each refresh, so pids from an earlier
   * context never remain.
   */
  private final List<Integer> myPids = Collections.synchronizedList(new ArrayList<>());

  @NotNull
  @Override
  public XAttachPresentationGroup<ProcessInfo> getPresentationGroup() {
    return GoLocalAttachGroup.INSTANCE;
  }

  @Override
  public boolean isAttachHostApplicable(@NotNull XAttachHost attachHost) {
    return attachHost instanceof LocalAttachHost || attachHost instanceof WslAttachHost;
  }

  @NotNull
  @Override
  public List<XAttachDebugger> getAvailableDebuggers(@NotNull Project project,
                                                     @NotNull XAttachHost hostInfo,
                                                     @NotNull ProcessInfo process,
                                                     @NotNull UserDataHolder contextHolder) {
    // A WSL SDK pairs only with a WSL host and a non-WSL SDK only with a local host; any mismatch
    // offers no debugger.
    if (GoWslUtil.isInWsl(GoSdkService.getInstance(project).getSdk(null)) != hostInfo instanceof WslAttachHost) {
      return Collections.emptyList();
    }
    if (contextHolder.getUserData(COMPUTED_KEY) == null) {
      contextHolder.putUserData(COMPUTED_KEY, true);
      updateProcesses(project);
    }
    // The int pid is boxed, and contains compares by equals, so only an exact id from the last
    // gops run matches.
    if (myPids.contains(process.getPid())) {
      return Collections.singletonList(new GoLocalAttachDebuggerRunner());
    }
    return Collections.emptyList();
  }

  private void updateProcesses(@NotNull Project project) {
    // Because the list is cleared first, a missing tool, a timeout or a failed run all leave every
    // process without the debugger.
    myPids.clear();
    VirtualFile gopsFile = GoSdkUtil.findExecutableInGoPath(GOPS_EXECUTABLE, project, null);
    if (gopsFile == null) {
      showInstallGopsNotification(project);
      return;
    }
    try {
      // Waits at most 10 seconds for gops; a timeout ends in the catch below with the list still
      // empty.
      Pair<String, Boolean> outputAndSuccess = getGopsOutput(project).blockingGet(10000);
      if (outputAndSuccess == null) {
        return;
      }
      // Only a failed run whose output mentions "not found" counts as a missing tool; other
      // failures still have their output parsed.
      if (!outputAndSuccess.second && StringUtil.contains(outputAndSuccess.first, "not found")) {
        showInstallGopsNotification(project);
        return;
      }
      for (String line : StringUtil.splitByLines(outputAndSuccess.first)) {
        // Lines ending in " #gosetup" are skipped, so their pids are never offered.
        if (StringUtil.endsWith(line, " #gosetup")) continue;

        // the leading digits of a line are the process id
        String pid = "";
        // For the line "4242 12 main", digits are taken until the first space, giving "4242"; a
        // line starting with a space or letter gives an empty string and is skipped.
        for (int i = 0; i < line.length(); i++) {
          char ch = line.charAt(i);
          if (!Character.isDigit(ch)) break;
          pid += ch;
        }
        if (!pid.isEmpty()) {
          // A run of digits too long for an int parses to the default -1 rather than throwing.
          myPids.add(StringUtil.parseInt(pid, -1));
        }
      }
    }
    catch (TimeoutException | ExecutionException e) {
      LOG.warn("Could not obtain list of Go processes", e);
    }
  }

  private static void showInstallGopsNotification(@NotNull Project project) {
    GoDownloadableFileAction.showDownloadToolNotification(project, null,
                                                          GoBundle.message("go.debugger.cannot.retrieve.go.processes"), GOPS_EXECUTABLE, GOPS_PACKAGE);
  }

  @NotNull
  private static Promise<Pair<String, Boolean>> getGopsOutput(@NotNull Project project) {
    // Completed from the executor's completion callback, which lets updateProcesses block on it
    // with a timeout.
    AsyncPromise<Pair<String, Boolean>> outputPromise = new AsyncPromise<>();

    StringBuffer output = new StringBuffer();
    GoExecutor.in(project, null)
      .withExePath(GOPS_EXECUTABLE)
      .disablePty()
      .withPrintingOutputAsStatus()
      .withProcessListener(new ProcessAdapter() {
        @Override
        public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
          // Text of every output type is appended, so messages such as "not found" on the error
          // stream reach the check in updateProcesses.
          output.append(event.getText());
        }
      })
      .executeWithProgress(result -> {
        // The flag is true only when gops finished with status SUCCEEDED.
        outputPromise.setResult(Pair.create(output.toString(), result.status == GoExecutor.ExecutionResult.Status.SUCCEEDED));
      });
    return outputPromise;
  }
}

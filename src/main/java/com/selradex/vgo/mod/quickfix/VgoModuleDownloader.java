/*
 * Runs `go mod download -json <pattern>` in a module root under a progress indicator, turns the
 * streamed JSON results into console lines and a notification, and triggers a dependency sync.
 * downloadModule first checks the root and the SDK, then starts the command inside an
 * undo-transparent action. A MyHistoryProcessListener collects stdout and stderr, and its apply
 * rewrites the raw output as "Downloaded" and "Error" lines. After a successful run, the
 * completion callback parses the same collected stdout again to count successes for the
 * notification, then syncs modules. apply also syncs when at least one module succeeded.
 */
package com.selradex.vgo.mod.quickfix;

import com.selradex.GoNotifications;
import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoHistoryProcessListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoModuleDownloader {
  private static final Logger LOG = Logger.getInstance(VgoModuleDownloader.class);

  /**
   * Field names match the JSON keys of `go mod download -json` because Gson maps by field name; a
   * null Error marks a module that downloaded successfully.
   */
  private static class ModuleDownloadResult {
    public String Path, Version, Error, Dir;
  }

  public static void downloadModule(@NotNull Project project, @Nullable Module module, @NotNull VirtualFile moduleRoot,
                                    @NotNull String modulePattern,
                                    @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String presentableName) {
    // Both validity checks return before any process starts, leaving only a debug log entry.
    if (!moduleRoot.isValid()) {
      LOG.debug("Invalid module root");
      return;
    }
    GoSdk sdk = GoSdkService.getInstance(project).getSdk(module);
    if (!sdk.isValid()) {
      LOG.debug("Invalid Go SDK");
      return;
    }

    // The run is not recorded as its own undoable command.
    CommandProcessor.getInstance().runUndoTransparentAction(() -> {
      // A fresh listener is created for each run; it holds the output that both apply and the
      // completion callback read.
      MyHistoryProcessListener historyProcessListener = new MyHistoryProcessListener(project, module, moduleRoot);
      GoExecutor.in(project, module)
        .disablePty().withPresentableName(presentableName)
        .withParameters("mod", "download", "-json", modulePattern)
        .withWorkDirectory(moduleRoot.getPath())
        .withPrintingOutputAsStatus()
        .showNotifications(false, false)
        .executeWithProgress(true, true, historyProcessListener, commandKey(moduleRoot), result -> {
          // Failed or cancelled runs skip both the notification and the sync.
          if (result.status != GoExecutor.ExecutionResult.Status.SUCCEEDED) {
            return;
          }
          Collection<ModuleDownloadResult> downloadResults = parseDownloadOutput(historyProcessListener.getStdout());
          if (!downloadResults.isEmpty()) {
            // For example, three parsed objects with one carrying an Error give a count of 2 in
            // the notification.
            int successfullyProcessed = ContainerUtil.count(downloadResults, downloadResult -> downloadResult.Error == null);
            Notification notification = GoNotifications.getToolsIntegrationGroup()
              .createNotification(GoBundle.message("go.notification.download.missing.module.successfully.done",
                                                   successfullyProcessed),
                                  NotificationType.INFORMATION);
            Notifications.Bus.notifyAndHide(notification, project);
          }
          // This sync runs after every successful run, even when nothing was parsed.
          VgoSyncDependencyFix.syncModules(project, module, moduleRoot, false);
        });
    });
  }

  private static @NotNull Collection<ModuleDownloadResult> parseDownloadOutput(@NotNull List<String> jsonOutput) {
    List<ModuleDownloadResult> downloadResults = new ArrayList<>();
    // Empty output returns an empty list without creating Gson.
    if (!jsonOutput.isEmpty()) {
      Gson gson = new Gson();
      // `go mod download -json` returns text as a stream of JSON objects,
      // not a JSON array, so here we manually read them one by one
      StringReader stringReader = new StringReader(StringUtil.join(jsonOutput, ""));
      try (JsonReader jsonReader = new JsonReader(stringReader)) {
        // Lenient mode is what allows several top-level JSON values in one document.
        jsonReader.setLenient(true);
        while (jsonReader.peek() != JsonToken.END_DOCUMENT) {
          ModuleDownloadResult downloadedModule = gson.fromJson(jsonReader, ModuleDownloadResult.class);
          downloadResults.add(downloadedModule);
        }
      }
      catch (JsonParseException | IOException e) {
        LOG.error("Failed to parse `go mod download` output", e);
        // One malformed object discards everything parsed so far, so callers see no results at
        // all.
        return ContainerUtil.emptyList();
      }
    }
    return downloadResults;
  }

  private static class MyHistoryProcessListener extends GoHistoryProcessListener {
    @NotNull private final Project myProject;
    @Nullable private final Module myModule;
    @NotNull private final VirtualFile myModuleRoot;

    private MyHistoryProcessListener(@NotNull Project project, @Nullable Module module, @NotNull VirtualFile moduleRoot) {
      myProject = project;
      myModule = module;
      myModuleRoot = moduleRoot;
    }

    @Override
    public void apply(@NotNull ProcessHandler listener) {
      List<String> output = getStdout();
      Collection<ModuleDownloadResult> downloadResults = parseDownloadOutput(output);
      // When nothing was parsed, apply falls back to echoing raw stdout instead of the formatted
      // lines.
      if (!downloadResults.isEmpty()) {
        List<ModuleDownloadResult> successfulResults = ContainerUtil.filter(downloadResults, res -> res.Error == null);
        for (ModuleDownloadResult result : successfulResults) {
          // Successful modules are printed as Path@Version to stdout, and failures follow as
          // separate stderr lines.
          listener.notifyTextAvailable(String.format("Downloaded %s@%s\n", result.Path, result.Version), ProcessOutputTypes.STDOUT);
        }
        List<ModuleDownloadResult> erroneousResults = ContainerUtil.filter(downloadResults, res -> res.Error != null);
        for (ModuleDownloadResult result : erroneousResults) {
          listener.notifyTextAvailable(String.format("Error: %s\n", result.Error), ProcessOutputTypes.STDERR);
        }

        // The sync here is requested only when at least one module actually downloaded.
        if (!successfulResults.isEmpty()) {
          VgoSyncDependencyFix.syncModules(myProject, myModule, myModuleRoot, false);
        }
      }
      else {
        for (String line : output) {
          listener.notifyTextAvailable(line, ProcessOutputTypes.STDOUT);
        }
      }
      // Collected stderr is forwarded in every case, after the stdout handling.
      for (String error : getStderr()) {
        listener.notifyTextAvailable(error, ProcessOutputTypes.STDERR);
      }
    }
  }

  @NotNull
  private static String commandKey(@NotNull VirtualFile moduleRoot) {
    // For a root at /work/app this yields "vgo.download.command.executor.key./work/app".
    return "vgo.download.command.executor.key." + moduleRoot.getPath();
  }
}

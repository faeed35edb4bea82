/*
 * Formats Go files by piping the document text into the SDK's gofmt binary and handing its
 * standard output back to the platform's asynchronous formatting request. createFormattingTask
 * first checks its preconditions and returns null to skip formatting if any fails: not in unit
 * tests, the opt-in setting is on, the file has a parent directory, and gofmt can be found. It
 * then builds an executor whose start listener writes the text to the process's stdin. A callback
 * reports either the joined stdout or an error taken from stderr. The returned FormattingTask runs
 * that task in the calling thread, and cancel() flips a shared indicator that the callback checks.
 */
package com.selradex.formatter.service;

import com.selradex.GoFileType;
import com.selradex.GoNotifications;
import com.selradex.formatter.settings.GoCodeStyleSettings;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoCommandLineParameter;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoHistoryProcessListener;
import com.selradex.util.GoUtil;
import com.intellij.application.options.CodeStyle;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.formatting.FormattingContext;
import com.intellij.formatting.service.AsyncDocumentFormattingService;
import com.intellij.formatting.service.AsyncFormattingRequest;
import com.intellij.formatting.service.CoreFormattingService;
import com.intellij.formatting.service.FormattingService;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.ProgressManagerImpl;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFmtFormattingService extends AsyncDocumentFormattingService {
  private static final Logger LOG = Logger.getInstance(GoFmtFormattingService.class);
  @NlsSafe private static final String GO_FMT = "Go fmt";
  private static final String GOFMT_EXECUTABLE_NAME = "gofmt";

  /**
   * An empty set, so the service claims none of the platform's optional formatting features.
   */
  private static final Set<Feature> FEATURES = EnumSet.noneOf(Feature.class);

  @Override
  protected @Nullable FormattingTask createFormattingTask(@NotNull AsyncFormattingRequest request) {
    if (ApplicationManager.getApplication().isUnitTestMode()) return null;

    FormattingContext context = request.getContext();
    PsiFile file = context.getContainingFile();
    // gofmt runs only when the Go code style's RUN_GO_FMT_ON_REFORMAT flag is set for this file.
    if (!CodeStyle.getCustomSettings(file, GoCodeStyleSettings.class).RUN_GO_FMT_ON_REFORMAT) {
      return null;
    }

    VirtualFile virtualFile = file.getVirtualFile();
    VirtualFile directory = ObjectUtils.doIfNotNull(virtualFile, VirtualFile::getParent);
    Project project = context.getProject();
    Module module = GoUtil.module(file);
    // The directory is null when the file has no virtual file or that file has no parent; gofmt
    // needs it as a working directory.
    if (directory == null) return null;

    String gofmt = getExePath(project, module);
    if (gofmt == null) {
      LOG.info("Skipped gofmt as Go SDK isn't configured or doesn't contain the binary");
      return null;
    }

    String documentText = request.getDocumentText();
    // Collects stdout and stderr; the completion callback reads them after the process ends.
    GoHistoryProcessListener output = new GoHistoryProcessListener();
    GoExecutor executor = GoExecutor
      .in(project, module)
      .disablePty()
      .withExePath(GoCommandLineParameter.path(gofmt))
      .withWorkDirectory(GoCommandLineParameter.path(directory.getPath()))
      .withPresentableName(GO_FMT)
      .withProcessListener(output)
      .withProcessListener(new ProcessAdapter() {
        @Override
        public void startNotified(final @NotNull ProcessEvent event) {
          ProcessHandler processHandler = event.getProcessHandler();
          // Try-with-resources closes stdin after the copy, which gives gofmt end-of-input;
          // without it gofmt would keep waiting for more text.
          try (OutputStream os = processHandler.getProcessInput()) {
            if (os == null) {
              LOG.warn("Couldn't start gofmt");
              return;
            }
            // The document is sent as UTF-8 bytes.
            byte[] text = documentText.getBytes(StandardCharsets.UTF_8);
            new ByteArrayInputStream(text).transferTo(os);
          }
          catch (IOException e) {
            // A failed copy is reported to the request as an error titled with the file name, and
            // also logged.
            String fileName = virtualFile.getName();
            request.onError(GoBundle.message("go.fmt.formatting.service.error.title", fileName), e.getLocalizedMessage());
            LOG.warn("Can't copy document to gofmt", e);
          }
        }
      });

    // Scratch files are formatted with Go module mode turned off.
    if (ScratchUtil.isScratch(virtualFile)) {
      executor.withExtraEnvironment(Collections.singletonMap("GO111MODULE", "off"));
    }

    // This single indicator is shared by the callback and cancel(), so a cancel makes the callback
    // drop its result.
    ProgressIndicatorBase indicator = new ProgressIndicatorBase();
    Task.Backgroundable task = executor.createTask(true, false, null, null, indicator, result -> {
      // After cancellation neither text nor an error is reported.
      if (indicator.isCanceled()) {
        return;
      }

      if (result.status == GoExecutor.ExecutionResult.Status.SUCCEEDED) {
        // Stdout chunks are joined with no separator, and the result replaces the whole document.
        String goFmtText = StringUtil.join(output.getStdout(), "");
        request.onTextReady(goFmtText);
        request.getContext();
      }
      else if (result.status != GoExecutor.ExecutionResult.Status.CANCELLED) {
        String fileName = virtualFile.getName();
        List<String> stderr = output.getStderr();
        String cause = StringUtil.escapeXmlEntities(StringUtil.notNullize(StringUtil.trim(ContainerUtil.getFirstItem(stderr))));
        request.onError(GoBundle.message("go.fmt.formatting.service.error.title", fileName), StringUtil.notNullize(result.message, cause));
        LOG.warn("Failed to run gofmt on " + virtualFile.getPath());
        LOG.warn(StringUtil.join(stderr, "").trim());
      }
    });

    // If createTask yields null, no formatting is done.
    return task == null ? null : new FormattingTask() {
      @Override
      public void run() {
        // Run the task in the current thread under its own progress indicator with the current modality.
        ProgressManagerImpl progressManager = (ProgressManagerImpl)ProgressManager.getInstance();
        ModalityState modalityState = progressManager.getProgressIndicator().getModalityState();
        // The task runs synchronously in the current thread under a fresh indicator that keeps the
        // caller's modality state.
        progressManager.runProcessWithProgressInCurrentThread(task, new EmptyProgressIndicator(modalityState), modalityState);
      }

      @Override
      public boolean cancel() {
        // Only the shared indicator is cancelled; the callback then ignores the result.
        indicator.cancel();
        return true;
      }

      @Override
      public boolean isRunUnderProgress() {
        return true;
      }
    };
  }

  /**
   * Converts the SDK home URL to a path, looks it up in the local file system and searches it for
   * the gofmt executable; returns null if no executable is found.
   */
  private static @Nullable String getExePath(@NotNull Project project, @Nullable Module module) {
    String goRoot = VfsUtilCore.urlToPath(GoSdkService.getInstance(project).getSdk(module).getHomeUrl());
    VirtualFile executable = GoSdkUtil.getSdkExecutable(LocalFileSystem.getInstance().findFileByPath(goRoot), GOFMT_EXECUTABLE_NAME);
    return executable != null ? executable.getPath() : null;
  }

  /**
   * True when any style setting contradicts gofmt output: spaces instead of tabs, indents kept on
   * empty lines, back-quoted imports, or import sorting set to NONE.
   */
  public static boolean conflictWithGoFmt(@NotNull CodeStyleSettings codeStyleSettings) {
    CommonCodeStyleSettings.IndentOptions indentOptions = codeStyleSettings.getIndentOptions(GoFileType.INSTANCE);
    GoCodeStyleSettings settings = codeStyleSettings.getCustomSettings(GoCodeStyleSettings.class);
    return !indentOptions.USE_TAB_CHARACTER
           || indentOptions.KEEP_INDENTS_ON_EMPTY_LINES
           || settings.USE_BACK_QUOTES_FOR_IMPORTS
           || settings.IMPORT_SORTING == GoCodeStyleSettings.ImportSorting.NONE;
  }

  @Override
  protected @NotNull String getNotificationGroupId() {
    return GoNotifications.getToolsIntegrationGroup().getDisplayId();
  }

  @Override
  protected @NotNull String getName() {
    return GO_FMT;
  }

  @Override
  public @NotNull Set<Feature> getFeatures() {
    return FEATURES;
  }

  @Override
  public boolean canFormat(@NotNull PsiFile file) {
    return file instanceof GoFile;
  }

  /**
   * Ordered after the core formatter, so gofmt's output is what remains.
   */
  @Override
  public @Nullable Class<? extends FormattingService> runAfter() {
    return CoreFormattingService.class;
  }
}

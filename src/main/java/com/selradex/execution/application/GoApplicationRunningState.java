package com.selradex.execution.application;

import com.selradex.execution.GoBuildingRunningState;
import com.selradex.util.GoCommandLineParameter;
import com.selradex.util.GoExecutor;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a Go application with "go build" (a package by import path, a set of files, or the
 * package of a directory) and runs the binary, feeding stdin from a file when asked to.
 */
public class GoApplicationRunningState extends GoBuildingRunningState<GoApplicationConfiguration> {
  private static final Logger LOG = Logger.getInstance(GoApplicationRunningState.class);

  public GoApplicationRunningState(@NotNull ExecutionEnvironment env, @NotNull Module module, @NotNull GoApplicationConfiguration configuration) {
    super(env, module, configuration);
  }

  /**
   * What go build is given: the import path of the package, the files, or "." for a directory
   * (the build runs in that directory); null when the configuration names nothing.
   */
  @Nullable
  @Override
  public List<GoCommandLineParameter> getBuildingTarget() {
    switch (myConfiguration.getKind()) {
      case PACKAGE:
        String importPath = myConfiguration.getPackage();
        return StringUtil.isEmptyOrSpaces(importPath) ? null : List.of(GoCommandLineParameter.string(importPath));
      case FILE:
        List<GoCommandLineParameter> files = new ArrayList<>();
        for (String path : myConfiguration.getFilePaths()) {
          files.add(GoCommandLineParameter.path(path));
        }
        return files.isEmpty() ? null : files;
      case DIRECTORY:
        return StringUtil.isEmptyOrSpaces(myConfiguration.getDirectoryPath()) ? null : List.of(GoCommandLineParameter.string("."));
      default:
        return null;
    }
  }

  @Override
  protected GoExecutor createBuildExecutorInner() throws ExecutionException {
    return createCommonExecutor().withParameters("build");
  }

  @NotNull
  @Override
  public ProcessHandler startProcess() throws ExecutionException {
    ProcessHandler processHandler = super.startProcess();
    String inputFile = myConfiguration.isRedirectInput() ? myConfiguration.getRedirectInputPath() : null;
    OutputStream processInput = processHandler.getProcessInput();
    if (StringUtil.isNotEmpty(inputFile) && processInput != null) {
      Path input = Path.of(inputFile);
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        try (InputStream stream = Files.newInputStream(input); OutputStream out = processInput) {
          stream.transferTo(out);
        }
        catch (IOException e) {
          LOG.info("Cannot redirect " + input + " to the process input", e);
        }
      });
    }
    return processHandler;
  }
}

// Stand-in for the host: WslTargetEnvironmentRequest, a run inside a WSL distribution.
package com.intellij.execution.wsl.target;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.Platform;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.TargetPlatform;
import com.intellij.execution.target.TargetProgressIndicator;
import com.intellij.execution.target.TargetedCommandLine;
import com.intellij.execution.wsl.WSLCommandLineOptions;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashSet;
import java.util.Set;

public class WslTargetEnvironmentRequest implements TargetEnvironmentRequest {
  /**
   * These sets are only stored: nothing in this stub turns uploads, downloads or port bindings
   * into paths or ports in the distribution, which the IntelliJ WSL environment does.
   */
  private final Set<TargetEnvironment.UploadRoot> myUploadVolumes = new LinkedHashSet<>();
  private final Set<TargetEnvironment.DownloadRoot> myDownloadVolumes = new LinkedHashSet<>();
  private final Set<TargetEnvironment.TargetPortBinding> myTargetPortBindings = new LinkedHashSet<>();

  private static final TargetPlatform LINUX = new TargetPlatform(Platform.UNIX);
  private final WslTargetEnvironmentConfiguration myConfiguration;
  private final WSLCommandLineOptions myWslOptions = new WSLCommandLineOptions();

  public WslTargetEnvironmentRequest(@NotNull WslTargetEnvironmentConfiguration configuration) {
    myConfiguration = configuration;
  }

  @Override
  public @NotNull WslTargetEnvironmentConfiguration getConfiguration() {
    return myConfiguration;
  }

  public @NotNull WSLCommandLineOptions getWslOptions() {
    return myWslOptions;
  }

  @Override
  public @NotNull TargetPlatform getTargetPlatform() {
    return LINUX;
  }

  @Override
  public @NotNull Set<TargetEnvironment.UploadRoot> getUploadVolumes() {
    return myUploadVolumes;
  }

  @Override
  public @NotNull Set<TargetEnvironment.DownloadRoot> getDownloadVolumes() {
    return myDownloadVolumes;
  }

  @Override
  public @NotNull Set<TargetEnvironment.TargetPortBinding> getTargetPortBindings() {
    return myTargetPortBindings;
  }

  @Override
  public @NotNull TargetEnvironment prepareEnvironment(@NotNull TargetProgressIndicator progressIndicator) throws ExecutionException {
    WSLDistribution distribution = myConfiguration.getDistribution();
    if (distribution == null) throw new ExecutionException("No WSL distribution is set for the run target");
    return new TargetEnvironment(this) {
      @Override
      public @NotNull Process createProcess(@NotNull TargetedCommandLine commandLine, @NotNull ProgressIndicator indicator)
        throws ExecutionException {
        GeneralCommandLine command = new GeneralCommandLine(commandLine.collectCommandsSynchronously())
          .withEnvironment(commandLine.getEnvironmentVariables())
          .withCharset(commandLine.getCharset());
        WSLCommandLineOptions options = new WSLCommandLineOptions()
          .setRemoteWorkingDirectory(commandLine.getWorkingDirectory())
          .setSudo(myWslOptions.isSudo());
        return distribution.patchCommandLine(command, null, options).createProcess();
      }
    };
  }
}

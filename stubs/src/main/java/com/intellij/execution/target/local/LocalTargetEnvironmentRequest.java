// Stand-in for the host: LocalTargetEnvironmentRequest, a run on this machine.
package com.intellij.execution.target.local;

import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.TargetPlatform;
import com.intellij.execution.target.TargetProgressIndicator;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashSet;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

public class LocalTargetEnvironmentRequest implements TargetEnvironmentRequest {
  private final Set<TargetEnvironment.UploadRoot> myUploadVolumes = new LinkedHashSet<>();
  private final Set<TargetEnvironment.DownloadRoot> myDownloadVolumes = new LinkedHashSet<>();
  private final Set<TargetEnvironment.TargetPortBinding> myTargetPortBindings = new LinkedHashSet<>();

  @Override
  public @NotNull TargetPlatform getTargetPlatform() {
    return TargetPlatform.CURRENT;
  }

  @Override
  public @Nullable TargetEnvironmentConfiguration getConfiguration() {
    return null;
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
  public @NotNull TargetEnvironment prepareEnvironment(@NotNull TargetProgressIndicator progressIndicator) {
    return new LocalTargetEnvironment(this);
  }
}

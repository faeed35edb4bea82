// Stand-in for the host: LanguageRuntimeConfiguration, a language's runtime as set up on a run target, with where its volumes live there.
package com.intellij.execution.target;

import com.intellij.openapi.components.BaseState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public abstract class LanguageRuntimeConfiguration {
  private final String myTypeId;
  private final Map<String, VolumeState> myVolumes = new ConcurrentHashMap<>();

  protected LanguageRuntimeConfiguration(@NotNull String typeId) {
    myTypeId = typeId;
  }

  public @NotNull String getTypeId() {
    return myTypeId;
  }

  /** The configured target path of the volume; null when none is set. */
  public @Nullable String getTargetPathValue(@NotNull LanguageRuntimeType.VolumeDescriptor volumeDescriptor) {
    VolumeState state = myVolumes.get(volumeDescriptor.getType().getId());
    return state != null ? state.remotePath : null;
  }

  public void setTargetPath(@NotNull LanguageRuntimeType.VolumeDescriptor volumeDescriptor, @Nullable String targetPath) {
    volumeState(volumeDescriptor).remotePath = targetPath;
  }

  /** The configured path of the volume, else a temporary directory named after the volume. */
  public @NotNull TargetEnvironment.TargetPath getTargetPath(@NotNull LanguageRuntimeType.VolumeDescriptor volumeDescriptor) {
    String value = getTargetPathValue(volumeDescriptor);
    if (value != null && !value.isEmpty()) return new TargetEnvironment.TargetPath.Persistent(value);
    String defaultPath = volumeDescriptor.getDefaultPath();
    return new TargetEnvironment.TargetPath.Temporary(volumeDescriptor.getType().getId(), volumeDescriptor.getDirectoryPrefix(),
                                                      defaultPath.isEmpty() ? null : defaultPath);
  }

  /** What the run target keeps about the volume for itself; null when nothing. */
  public @Nullable Object getTargetSpecificData(@NotNull LanguageRuntimeType.VolumeDescriptor volumeDescriptor) {
    VolumeState state = myVolumes.get(volumeDescriptor.getType().getId());
    return state != null ? state.targetSpecificData : null;
  }

  /** Hands a copy of the volume's settings to the saver; nothing when the volume has none. */
  protected void saveInState(@NotNull LanguageRuntimeType.VolumeDescriptor volumeDescriptor, @NotNull Consumer<VolumeState> saver) {
    VolumeState state = myVolumes.get(volumeDescriptor.getType().getId());
    if (state == null) return;
    VolumeState copy = new VolumeState();
    copy.remotePath = state.remotePath;
    copy.targetSpecificData = state.targetSpecificData;
    saver.accept(copy);
  }

  protected void loadVolumeState(@NotNull LanguageRuntimeType.VolumeDescriptor volumeDescriptor, @Nullable VolumeState state) {
    if (state == null) {
      myVolumes.remove(volumeDescriptor.getType().getId());
    }
    else {
      myVolumes.put(volumeDescriptor.getType().getId(), state);
    }
  }

  private @NotNull VolumeState volumeState(@NotNull LanguageRuntimeType.VolumeDescriptor volumeDescriptor) {
    return myVolumes.computeIfAbsent(volumeDescriptor.getType().getId(), id -> new VolumeState());
  }

  /** The saved settings of one volume. */
  public static class VolumeState extends BaseState {
    public @Nullable String remotePath;
    public @Nullable Object targetSpecificData;
  }
}

/*
 * Represents one argument of a Go command line whose final text can depend on the run target. A
 * caller first calls prepare with a GoCommandLineSetup, then reads toValue for the target form and
 * toPresentableString for display. Only PathParameter and MapParameter do anything in prepare:
 * PathParameter requests an upload and keeps the returned TargetValue, and MapParameter passes
 * prepare on to the parameter it wraps. For a PathParameter, toValue stays null until prepare has
 * run. MapParameter applies one mapper to both the target value and the display string.
 */
package com.selradex.util;

import com.selradex.execution.target.GoCommandLineSetup;
import com.intellij.execution.target.LanguageRuntimeType;
import com.intellij.execution.target.value.TargetValue;
import com.intellij.util.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promises;

public interface GoCommandLineParameter {
  /**
   * Does nothing by default, which suits parameters whose value does not depend on the target.
   */
  default void prepare(@NotNull GoCommandLineSetup setup) {
  }

  TargetValue<String> toValue();

  @NotNull
  String toPresentableString();

  static @NotNull GoCommandLineParameter string(@NotNull String s) {
    return new StringParameter(s);
  }

  static @NotNull PathParameter path(@NotNull String path) {
    return new PathParameter(path);
  }

  static @NotNull GoCommandLineParameter wslPath(@NotNull String windowsPath, @NotNull String wslPath) {
    return new WslPathParameter(windowsPath, wslPath);
  }

  static @NotNull GoCommandLineParameter map(@NotNull GoCommandLineParameter parameter, @NotNull Function<? super String, String> mapper) {
    return new MapParameter(parameter, mapper);
  }

  GoCommandLineParameter[] EMPTY_ARRAY = new GoCommandLineParameter[0];

  class StringParameter implements GoCommandLineParameter {
    private final @NotNull String myValue;

    public StringParameter(@NotNull String value) {
      myValue = value;
    }

    @Override
    public TargetValue<String> toValue() {
      return TargetValue.fixed(myValue);
    }

    @Override
    public @NotNull String toPresentableString() {
      return myValue;
    }
  }

  class PathParameter implements GoCommandLineParameter {
    private final String myPath;
    private final LanguageRuntimeType.@Nullable VolumeDescriptor myVolume;
    /**
     * Written by prepare and read by toValue. Being volatile makes a write from one thread visible
     * to a reader on another.
     */
    private volatile TargetValue<String> myValue;

    public PathParameter(@NotNull String path) {
      this(path, null);
    }

    public PathParameter(@NotNull String path, LanguageRuntimeType.@Nullable VolumeDescriptor volumeDescriptor) {
      myPath = path;
      myVolume = volumeDescriptor;
    }

    @Override
    public void prepare(@NotNull GoCommandLineSetup setup) {
      // With a volume descriptor the upload goes into that volume; otherwise the one-argument
      // overload of requestUploadIntoTarget is used.
      if (myVolume != null) {
        myValue = setup.requestUploadIntoTarget(myVolume, myPath);
      }
      else {
        myValue = setup.requestUploadIntoTarget(myPath);
      }
    }

    /**
     * Returns a fresh, unprepared parameter for the same path, so prepare must be called on the
     * result and not only on this instance.
     */
    public @NotNull GoCommandLineParameter withVolumeDescriptor(LanguageRuntimeType.@NotNull VolumeDescriptor volumeDescriptor) {
      return new PathParameter(myPath, volumeDescriptor);
    }

    @Override
    public TargetValue<String> toValue() {
      return myValue;
    }

    @Override
    public @NotNull String toPresentableString() {
      return myPath;
    }
  }

  class WslPathParameter implements GoCommandLineParameter {
    private final String myWindowsPath;
    private final String myWslPath;

    WslPathParameter(@NotNull String windowsPath, @NotNull String wslPath) {
      myWindowsPath = windowsPath;
      myWslPath = wslPath;
    }

    @Override
    public TargetValue<String> toValue() {
      // Locally the value is the Windows path, while the target side gets the WSL path as an
      // already resolved promise.
      return TargetValue.create(myWindowsPath, Promises.resolvedPromise(myWslPath));
    }

    @Override
    public @NotNull String toPresentableString() {
      // Shows the WSL form, matching what the target receives rather than the local Windows path.
      return myWslPath;
    }
  }

  class MapParameter implements GoCommandLineParameter {
    private final GoCommandLineParameter myParameter;
    private final @NotNull Function<? super String, String> myMapper;

    public MapParameter(@NotNull GoCommandLineParameter parameter, @NotNull Function<? super String, String> mapper) {
      myParameter = parameter;
      myMapper = mapper;
    }

    @Override
    public void prepare(@NotNull GoCommandLineSetup setup) {
      myParameter.prepare(setup);
    }

    @Override
    public TargetValue<String> toValue() {
      return TargetValue.map(myParameter.toValue(), myMapper);
    }

    @Override
    public @NotNull String toPresentableString() {
      // The mapper runs on the display string too; for example, string("x") mapped with s -> "-o="
      // + s displays "-o=x".
      return myMapper.fun(myParameter.toPresentableString());
    }
  }
}

// Stand-in for the host: TargetEnvironment, a prepared machine that runs a targeted command line.
package com.intellij.execution.target;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class TargetEnvironment {
  private final TargetEnvironmentRequest myRequest;

  protected TargetEnvironment(@NotNull TargetEnvironmentRequest request) {
    myRequest = request;
  }

  public @NotNull TargetEnvironmentRequest getRequest() {
    return myRequest;
  }

  public @NotNull TargetPlatform getTargetPlatform() {
    return myRequest.getTargetPlatform();
  }

  /**
   * The upload roots of the request as volumes. This machine's environment uses each local root
   * as its target root, so nothing needs to be copied.
   */
  public @NotNull Map<UploadRoot, UploadableVolume> getUploadVolumes() {
    Map<UploadRoot, UploadableVolume> result = new LinkedHashMap<>();
    for (UploadRoot root : myRequest.getUploadVolumes()) {
      Path localRoot = root.getLocalRootPath();
      result.put(root, new UploadableVolume() {
        @Override
        public @NotNull Path getLocalRoot() {
          return localRoot;
        }

        @Override
        public @NotNull String getTargetRoot() {
          return localRoot.toString();
        }

        @Override
        public @NotNull String resolveTargetPath(@NotNull String relativePath) {
          return localRoot.resolve(relativePath).normalize().toString();
        }

        @Override
        public void upload(@NotNull String relativePath, @NotNull TargetProgressIndicator targetProgressIndicator) {
        }
      });
    }
    return result;
  }

  /** The download roots of the request as volumes; here the target root is the local root. */
  public @NotNull Map<DownloadRoot, DownloadableVolume> getDownloadVolumes() {
    Map<DownloadRoot, DownloadableVolume> result = new LinkedHashMap<>();
    for (DownloadRoot root : myRequest.getDownloadVolumes()) {
      Path localRoot = root.getLocalRootPath() != null ? root.getLocalRootPath() : root.getTargetRootPath().toLocalPath();
      result.put(root, new DownloadableVolume() {
        @Override
        public @NotNull Path getLocalRoot() {
          return localRoot;
        }

        @Override
        public @NotNull String getTargetRoot() {
          return localRoot.toString();
        }

        @Override
        public void download(@NotNull String relativePath, @NotNull ProgressIndicator progressIndicator) {
        }
      });
    }
    return result;
  }

  /** The local port of each requested binding: the given one, else the target port itself. */
  public @NotNull Map<TargetPortBinding, Integer> getTargetPortBindings() {
    Map<TargetPortBinding, Integer> result = new LinkedHashMap<>();
    for (TargetPortBinding binding : myRequest.getTargetPortBindings()) {
      result.put(binding, binding.getLocal() != null ? binding.getLocal() : binding.getTarget());
    }
    return result;
  }

  public abstract @NotNull Process createProcess(@NotNull TargetedCommandLine commandLine, @NotNull ProgressIndicator indicator)
    throws ExecutionException;

  /** An environment whose processes may run in a pseudo-terminal. */
  public interface PtyTargetEnvironment {
    boolean isWithPty();
  }

  /** Where a volume lives on the target: a fixed path or a temporary directory. */
  public abstract static class TargetPath {
    /** The path on this machine that stands for the target path. */
    abstract @NotNull Path toLocalPath();

    public static final class Persistent extends TargetPath {
      private final String myAbsolutePath;

      public Persistent(@NotNull String absolutePath) {
        myAbsolutePath = absolutePath;
      }

      @Override
      @NotNull Path toLocalPath() {
        return Paths.get(myAbsolutePath);
      }
    }

    public static final class Temporary extends TargetPath {
      private final String myHint;
      private final String myPrefix;
      private final String myParentDirectory;
      private Path myPath;

      public Temporary() {
        this(null, null, null);
      }

      public Temporary(@Nullable String hint, @Nullable String prefix, @Nullable String parentDirectory) {
        myHint = hint;
        myPrefix = prefix;
        myParentDirectory = parentDirectory;
      }

      @Override
      synchronized @NotNull Path toLocalPath() {
        if (myPath == null) {
          try {
            String prefix = myPrefix != null && !myPrefix.isEmpty() ? myPrefix : "target";
            myPath = myParentDirectory != null ? Files.createTempDirectory(Paths.get(myParentDirectory), prefix)
                                               : Files.createTempDirectory(prefix);
          }
          catch (IOException e) {
            throw new IllegalStateException("Cannot create a temporary directory", e);
          }
        }
        return myPath;
      }
    }
  }

  /** A local directory that the target needs, and where it goes there. */
  public static final class UploadRoot {
    private final Path myLocalRootPath;
    private final TargetPath myTargetRootPath;
    private Object myVolumeData;

    public UploadRoot(@NotNull Path localRootPath, @NotNull TargetPath targetRootPath) {
      myLocalRootPath = localRootPath;
      myTargetRootPath = targetRootPath;
    }

    public @NotNull Path getLocalRootPath() {
      return myLocalRootPath;
    }

    public @NotNull TargetPath getTargetRootPath() {
      return myTargetRootPath;
    }

    public @Nullable Object getVolumeData() {
      return myVolumeData;
    }

    public void setVolumeData(@Nullable Object volumeData) {
      myVolumeData = volumeData;
    }
  }

  /** A target directory whose files come back to a local directory (none: a temporary one). */
  public static final class DownloadRoot {
    private final Path myLocalRootPath;
    private final TargetPath myTargetRootPath;

    public DownloadRoot(@Nullable Path localRootPath, @NotNull TargetPath targetRootPath) {
      myLocalRootPath = localRootPath;
      myTargetRootPath = targetRootPath;
    }

    public @Nullable Path getLocalRootPath() {
      return myLocalRootPath;
    }

    public @NotNull TargetPath getTargetRootPath() {
      return myTargetRootPath;
    }
  }

  /** A port on the target, reached through a local port (null: any free one). */
  public static final class TargetPortBinding {
    private final Integer myLocal;
    private final int myTarget;

    public TargetPortBinding(@Nullable Integer local, int target) {
      myLocal = local;
      myTarget = target;
    }

    public @Nullable Integer getLocal() {
      return myLocal;
    }

    public int getTarget() {
      return myTarget;
    }
  }

  /** An upload root as prepared on the target. */
  public interface UploadableVolume {
    @NotNull Path getLocalRoot();

    @NotNull String getTargetRoot();

    @NotNull String resolveTargetPath(@NotNull String relativePath) throws IOException;

    void upload(@NotNull String relativePath, @NotNull TargetProgressIndicator targetProgressIndicator) throws IOException;
  }

  /** A download root as prepared on the target. */
  public interface DownloadableVolume {
    @NotNull Path getLocalRoot();

    @NotNull String getTargetRoot();

    void download(@NotNull String relativePath, @NotNull ProgressIndicator progressIndicator) throws IOException;
  }
}

/*
 * Downloads an SDK archive in a background task, checks it against a checksum, unpacks it into the
 * SDK home path and then points every open project that used the downloading placeholder SDK at
 * the resulting local SDK. When the home path lies inside a WSL distribution, the Linux build is
 * fetched and unpacked by running tar inside that distribution; otherwise the archive is extracted
 * into a temp directory and copied over. myDownloadingSdks stops a second task from starting for
 * an SDK whose download is still running. myDownloadedArchives lets a retry or a repeat download
 * in the same session reuse an archive that still passes verification. Subclasses supply checksum
 * verification and registration of the finished SDK.
 */
package com.selradex.sdk.download;

import com.selradex.GoNotifications;
import com.selradex.execution.GoWslUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoBasedSdk;
import com.selradex.sdk.GoSdkAccessor;
import com.selradex.util.GoUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.wsl.WSLCommandLineOptions;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.platform.templates.github.DownloadUtil;
import com.intellij.platform.templates.github.ZipUtil;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.util.Function;
import com.intellij.util.PathUtil;
import com.intellij.util.io.Decompressor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sdk is the usable local SDK type and DownloadingSdk is the placeholder that is set on projects
 * while its files are fetched.
 */
public abstract class GoSdkDownloader<Sdk extends GoBasedSdk, DownloadingSdk extends GoBasedDownloadingSdk<Sdk>> {

  private static final Logger LOG = Logger.getInstance(GoSdkDownloader.class);

  /**
   * Entries are added by downloadSdk and removed in onFinished, so a failed or cancelled task
   * frees the SDK for a later retry.
   */
  protected final Set<@NotNull DownloadingSdk> myDownloadingSdks;
  /**
   * Maps (os, arch, version) to a temp archive file; it is a concurrent map because it is read and
   * written from background task threads.
   */
  private final Map<Trinity<String, @NonNls String, @NlsSafe String>, Path> myDownloadedArchives;

  @NotNull private final Function<? super Project, ? extends GoSdkAccessor<Sdk>> mySdkAccessor;
  /**
   * Compared by identity with toLocalSdk() to detect that the home directory did not produce a
   * usable SDK.
   */
  @NotNull private final Sdk myNullSdk;
  @NotNull private final GoDownloadUnpackSdkStrings myStrings;

  protected GoSdkDownloader(@NotNull Function<? super Project, ? extends GoSdkAccessor<Sdk>> sdkAccessor,
                            @NotNull Sdk nullSdk,
                            @NotNull GoDownloadUnpackSdkStrings strings) {
    myDownloadingSdks = new HashSet<>();
    myDownloadedArchives = new ConcurrentHashMap<>();
    mySdkAccessor = sdkAccessor;
    myNullSdk = nullSdk;
    myStrings = strings;
  }

  /**
   * If the SDK is already in the set and not yet downloaded, its task is still running, so the
   * call does nothing.
   */
  public void downloadSdk(@NotNull DownloadingSdk sdk) {
    if (myDownloadingSdks.add(sdk)) {
      startDownloading(sdk);
    }
    // If SDK was already downloaded during the IDE session, replace corresponding SDK instance with local one.
    else if (sdk.isDownloaded()) {
      replaceDownloadedSdkWithLocal(sdk, sdk.toLocalSdk());
    }
  }

  private void startDownloading(@NotNull DownloadingSdk sdk) {
    WSLDistribution wsl = GoWslUtil.getWsl(VfsUtilCore.urlToPath(sdk.getHomeUrl()));

    // A WSL home always gets the linux build, whatever the host OS is.
    final String os = wsl != null ? "linux" : GoUtil.systemOS();
    final String arch = GoUtil.systemArch();
    Task.Backgroundable downloadTask = new Task.Backgroundable(null,
                                                               GoBundle.message("go.settings.sdk.download.progress.downloading.status",
                                                                                myStrings.getSdkName(),
                                                                                sdk.getVersion()), true) {
      @Override
      public void onFinished() {
        // onFinished runs after run() whether it succeeded, failed or was cancelled, so the home
        // directory is checked here rather than trusting run().
        myDownloadingSdks.remove(sdk);
        Sdk localSdk = sdk.toLocalSdk();

        if (localSdk == myNullSdk) {
          error(sdk, GoBundle.message("go.settings.sdk.download.unpacked.sdk.is.corrupted.error"), null, "Home url: " + sdk.getHomeUrl());
          return;
        }
        sdk.setDownloaded(true);
        // Registration comes before the swap, so projects only receive an SDK that is already
        // registered.
        registerDownloadedSdk(localSdk);
        replaceDownloadedSdkWithLocal(sdk, localSdk);
        GoNotifications.getGeneralGroup().createNotification(
          GoBundle.message("go.settings.sdk.download.installed.notification.title",
                           myStrings.getSdkName(),
                           localSdk.getVersion()
          ),
          NotificationType.INFORMATION
        ).notify(null);
      }

      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        try {
          indicator.setIndeterminate(false);

          Trinity<String, String, String> archiveKey = Trinity.create(os, arch, sdk.getVersion());
          Path downloadedArchive = myDownloadedArchives.get(archiveKey);

          final @NlsSafe String fileName = myStrings.getFileName(sdk.getVersion(), os, arch);
          // A cached archive is reused only if it verifies with cached=true; otherwise a fresh
          // temp file is downloaded.
          if (downloadedArchive == null || !verifyChecksum(sdk, indicator, myStrings.getChecksumUrl(fileName), downloadedArchive, true)) {
            downloadedArchive = Files.createTempFile("for-actual-downloading-", myStrings.getFileExtension(os));
            DownloadUtil.downloadContentToFile(indicator, myStrings.getDownloadUrl(fileName), downloadedArchive.toFile());
            indicator.setText2("");

            // An archive that fails verification is not cached, and nothing is unpacked.
            if (!verifyChecksum(sdk, indicator, myStrings.getChecksumUrl(fileName), downloadedArchive, false)) return;
            myDownloadedArchives.put(archiveKey, downloadedArchive);
          }
          unpackSdk(indicator, downloadedArchive, VfsUtilCore.urlToPath(sdk.getHomeUrl()));
        }
        catch (IOException e) {
          error(sdk, e.getMessage(), e, null);
        }
      }

      private void unpackSdk(@NotNull ProgressIndicator indicator, @NotNull Path archive, @NonNls @NotNull String targetPath) {
        indicator.setIndeterminate(true);
        indicator.setText(GoBundle.message("go.settings.sdk.download.progress.unpacking.status"));

        try {
          if (wsl != null) {
            WSLCommandLineOptions options = new WSLCommandLineOptions();

            final Path targetDir = Path.of(targetPath);
            Files.createDirectories(targetDir);
            options.setRemoteWorkingDirectory(wsl.getWslPath(targetDir.getParent().toString()));

            // The command runs in the parent of the target. --one-top-level names the output
            // folder after the target and --strip-components 1 drops the archive's single top
            // folder; e.g. target /home/u/go1.21 turns go/bin into /home/u/go1.21/bin.
            List<String> cmd = Arrays.asList("tar", "xzf", wsl.getWslPath(archive.toString()), "--one-top-level=" + targetDir.getFileName(),
                                             "--strip-components", "1");
            // Timeout is 5 × 60,000 ms, i.e. five minutes.
            ProcessOutput output = wsl.executeOnWsl(cmd, options, 5 * 60_000, null);
            if (output.getExitCode() != 0) {
              String message = "Unpack command '" + StringUtil.join(cmd, " ") + "' failed\n" +
                               "exit code: " + output.getExitCode() + "\n" +
                               "stdout: " + output.getStdout() + "\n" +
                               "stderr: " + output.getStderr();

              LOG.warn(message);
              throw new IOException(GoBundle.message("go.wsl.sdk.unpack.error", output.getExitCode()));
            }
            // Refreshes the IDE's virtual file system so that toLocalSdk in onFinished can see the
            // new files.
            LocalFileSystem.getInstance().refreshNioFiles(Paths.get(targetPath));

            WriteAction.runAndWait(
              () -> VirtualFileManager.getInstance().refreshAndFindFileByUrl(
                VfsUtilCore.pathToUrl(targetPath))
            );
            return;
          }

          Path tempDirectory = Files.createTempDirectory("downloaded-sdk-");
          // The extension decides the format: "zip" is unzipped, and anything else is treated as a
          // tar archive.
          if ("zip".equals(PathUtil.getFileExtension(archive.getFileName().toString()))) {
            ZipUtil.unzip(indicator, tempDirectory.toFile(), archive.toFile(), null, null, false);
          }
          else {
            new Decompressor.Tar(archive).extract(tempDirectory);
          }
          // The archive must contain a top-level folder named unpackedDirectoryName(); its
          // contents, not the folder itself, become the SDK home.
          Path unpacked = tempDirectory.resolve(myStrings.unpackedDirectoryName());
          if (!Files.exists(unpacked) || !Files.isDirectory(unpacked)) {
            error(sdk, GoBundle.message("go.settings.sdk.download.could.not.find.go.directory.in.downloaded.file.error"), null, null);
            return;
          }

          Path targetDir = Files.createDirectories(Paths.get(targetPath));
          copyDir(unpacked, targetDir, indicator);
          LocalFileSystem.getInstance().refreshNioFiles(Collections.singleton(targetDir));
          // Only the unpacked folder is scheduled for deletion; the temp directory itself and the
          // archive are not removed here.
          FileUtil.asyncDelete(unpacked.toFile());
        }
        catch (IOException | ExecutionException e) {
          error(sdk, GoBundle.message("go.settings.sdk.download.could.not.unpack.downloaded.file.error"), e, null);
        }
      }

      // Files.walk visits a directory before its contents, so each target directory is created
      // before files are copied into it. The first entry is from itself with an empty relative
      // path, which maps onto the already created target root.
      private void copyDir(Path from, Path to, ProgressIndicator indicator) throws IOException {
        indicator.setIndeterminate(true);
        indicator.setText(GoBundle.message("go.settings.sdk.download.progress.copying.status"));
        try (Stream<Path> filesStream = Files.walk(from)) {
          filesStream.forEach(f -> {
            try {
              // Checking for cancellation per entry lets the user stop a long copy.
              indicator.checkCanceled();
              Path relativePath = from.relativize(f);
              indicator.setText2(GoBundle.message("go.settings.sdk.download.progress.copying.detailed.status", relativePath.toString()));
              Path targetPath = to.resolve(relativePath);
              Files.copy(f, targetPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
            catch (IOException e1) {
              // Wrapping is needed to throw from inside the lambda; the wrapper is caught below
              // and reported through error().
              throw new UncheckedIOException(e1.getMessage(), e1);
            }
          });
        }
        catch (UncheckedIOException e) {
          error(sdk, GoBundle.message("go.settings.sdk.download.could.not.copy.unpacked.sdk.error"), e, null);
        }
      }
    };

    ProgressManager.getInstance().runProcessWithProgressAsynchronously(
      downloadTask, new BackgroundableProcessIndicator(downloadTask));
  }

  private void replaceDownloadedSdkWithLocal(@NotNull DownloadingSdk sdk, @NotNull Sdk localSdk) {
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      // Only projects whose current SDK equals the placeholder are switched; projects using other
      // SDKs are left alone.
      if (sdk.equals(mySdkAccessor.fun(project).getSdk(null))) {
        mySdkAccessor.fun(project).setSdk(localSdk);
      }
    }
  }

  /**
   * cached is true when re-checking an archive from an earlier download in the session. Returning
   * false makes run() download again when cached is true, or stop without unpacking when it is
   * false.
   */
  protected abstract boolean verifyChecksum(@NotNull DownloadingSdk sdk,
                                            @NotNull ProgressIndicator indicator,
                                            @NotNull String checksumUrl,
                                            @NotNull Path archive,
                                            boolean cached);

  protected void error(@NotNull DownloadingSdk sdk, @NotNull @Nls String message, @Nullable Exception e, @Nullable String details) {
    GoNotifications.getGeneralGroup().createNotification(
        GoBundle.message("go.settings.sdk.download.failed.to.download.notification.title"), message, NotificationType.ERROR)
      .addAction(NotificationAction.createSimpleExpiring(RefactoringBundle.message("retry.command"), () -> {
        // Retry does nothing once another attempt has already finished the download.
        if (!sdk.isDownloaded()) {
          downloadSdk(sdk);
        }
      }))
      .notify(null);
    // details is appended only when non-null; the exception is logged at info level beside the
    // user-facing notification.
    LOG.info(message + ". " + StringUtil.notNullize(details), e);
  }

  /**
   * Called from onFinished with a local SDK that is not the null SDK.
   */
  protected abstract void registerDownloadedSdk(Sdk localSdk);
}

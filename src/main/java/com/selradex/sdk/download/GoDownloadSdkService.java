/*
 * Application service that adapts the generic GoSdkDownloader to Go. It finds a project's SDK
 * service, supplies archive names and URLs, checks each download's SHA-256 against the published
 * checksum file, and adds finished SDKs to the SDK list.
 */
package com.selradex.sdk.download;

import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.combobox.GoSdkList;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.util.io.HttpRequests;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.jetbrains.annotations.NotNull;

@Service
public final class GoDownloadSdkService extends GoSdkDownloader<GoSdk, GoDownloadingSdk> {
  private GoDownloadSdkService() {
    // The lambda casts its argument to Project, so the base class must pass a Project.
    super(project -> GoSdkService.getInstance((Project)project), GoSdk.NULL, new MyDownloadUnpackSdkStrings());
  }

  @Override
  protected boolean verifyChecksum(@NotNull GoDownloadingSdk sdk, @NotNull ProgressIndicator indicator,
                                   @NotNull String checksumUrl, @NotNull Path downloadedFile, boolean silent) {
    indicator.setText(GoBundle.message("go.settings.sdk.download.progress.verifying.status"));
    indicator.setIndeterminate(true);
    try {
      // The whole body of the checksum file is compared verbatim with the lowercase hex digest, so
      // any trailing whitespace or extra text in that body makes the check fail.
      String expectedChecksum = HttpRequests.request(checksumUrl).readString(indicator);
      String actualChecksum;
      try (InputStream stream = Files.newInputStream(downloadedFile)) {
        actualChecksum = DigestUtils.sha256Hex(stream);
      }
      if (expectedChecksum.equals(actualChecksum)) {
        return true;
      }
      // In silent mode the mismatch is not reported, but false is returned all the same.
      if (!silent) {
        error(
          sdk, GoBundle.message("go.settings.sdk.download.checksum.of.downloaded.file.mismatched.error"),
          null,
          String.format("Expected: %s. Actual: %s", expectedChecksum, actualChecksum)
        );
      }
    }
    catch (IOException e) {
      // A failure to fetch the checksum or to read the downloaded file also ends in false.
      if (!silent) {
        error(sdk, GoBundle.message("go.settings.sdk.download.could.not.get.checksum.error", checksumUrl), e, null);
      }
    }
    return false;
  }

  @Override
  protected void registerDownloadedSdk(GoSdk downloadedSdk) {
    GoSdkList.getInstance().addSdk(downloadedSdk);
  }

  private static final class MyDownloadUnpackSdkStrings implements GoDownloadUnpackSdkStrings {
    @Override
    public String getSdkName() {
      return "Go";
    }

    @Override
    public String unpackedDirectoryName() {
      return "go";
    }

    @Override
    public @NotNull String getFileExtension(String os) {
      return "windows".equals(os) ? ".zip" : ".tar.gz";
    }

    @Override
    public @NotNull String getFileName(String version, String os, String arch) {
      // For example, version "1.21.0", os "linux" and arch "amd64" give
      // "go1.21.0.linux-amd64.tar.gz".
      return String.format("go%s.%s-%s%s", version, os, arch, getFileExtension(os));
    }

    @Override
    public @NotNull String getDownloadUrl(String fileName) {
      return "https://storage.googleapis.com/golang/" + fileName;
    }

    @Override
    public String getChecksumUrl(String fileName) {
      // The checksum lives next to the archive, e.g. ".../go1.21.0.linux-amd64.tar.gz.sha256".
      return getDownloadUrl(fileName) + ".sha256";
    }
  }

  public static GoDownloadSdkService getInstance() {
    return ApplicationManager.getApplication().getService(GoDownloadSdkService.class);
  }

  public @NotNull Set<GoDownloadingSdk> getDownloadingSdks() {
    // A read-only view: callers cannot change the base class's set, yet they see its later
    // changes.
    return Collections.unmodifiableSet(myDownloadingSdks);
  }
}

// Stand-in for the host: DownloadUtil, downloads a URL to a file.
package com.intellij.platform.templates.github;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DownloadUtil {
  private DownloadUtil() {
  }

  /** Downloads the content of {@code url} into {@code outputFile}, showing the share done on the indicator. */
  public static void downloadContentToFile(@Nullable ProgressIndicator progress, @NotNull String url, @NotNull File outputFile)
    throws IOException {
    File parent = outputFile.getParentFile();
    if (parent != null) Files.createDirectories(parent.toPath());
    // This stub opens a plain URLConnection, without the IDE's proxy settings or product user
    // agent, unlike the host DownloadUtil, which downloads through HttpRequests.
    URLConnection connection = new URL(url).openConnection();
    long length = connection.getContentLengthLong();
    if (progress != null) progress.setIndeterminate(length <= 0);
    try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(outputFile.toPath())) {
      byte[] buffer = new byte[64 * 1024];
      long done = 0;
      int n;
      while ((n = in.read(buffer)) > 0) {
        if (progress != null) {
          progress.checkCanceled();
          if (length > 0) progress.setFraction((double)(done += n) / length);
        }
        out.write(buffer, 0, n);
      }
    }
  }
}

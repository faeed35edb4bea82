/*
 * Builds the Go SDK download action and supplies the dialog logic that lists the Go versions
 * available for one OS and architecture, by paging through the bucket listing at
 * storage.googleapis.com/golang. Versions reach the caller's consumer in batches: first any cached
 * set for the same os/arch pair, then each page's newly seen versions. A process-wide cache keeps
 * the result of the last complete listing and is replaced only after every page was read without
 * error.
 */
package com.selradex.sdk.download;

import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.combobox.GoSdkChooserCombo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.io.HttpRequests;
import com.intellij.util.io.RequestBuilder;
import com.intellij.util.text.VersionComparatorUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jetbrains.annotations.NotNull;

public class GoDownloadSdkActionFactory {
  /**
   * Shared by all dialogs and swapped atomically for a new immutable snapshot, so a reader never
   * sees a half-filled set.
   */
  private static final AtomicReference<GoDownloadSdkActionFactory.Cache> ourVersionCache =
    new AtomicReference<>(new Cache("", "", Collections.emptySet()));

  private GoDownloadSdkActionFactory() {
  }

  public static GoDownloadSdkAction<GoSdk> createGoSdkDownloadAction(@NotNull Supplier<String> projectPathSupplier,
                                                                     GoSdkChooserCombo combo) {
    // The version comparator is passed reversed, which ranks 1.21.0 ahead of 1.20.5.
    return new GoDownloadSdkAction<>(projectPathSupplier, combo, new GoDownloadDialog(), VersionComparatorUtil.COMPARATOR.reversed());
  }

  private static void initFromCache(@NotNull Set<String> versions, @NotNull Consumer<Collection<String>> versionsConsumer) {
    // An empty cache sends nothing, so the consumer never gets an empty first batch from here.
    if (!versions.isEmpty()) {
      versionsConsumer.accept(versions);
    }
  }

  private static final class GoDownloadDialog implements GoSdkDownloaderDialog<GoSdk> {
    private static final Logger LOG = Logger.getInstance(GoDownloadDialog.class);

    @Override
    public GoSdk createDownloadingSdk(@NotNull String version, @NotNull String path) {
      return new GoDownloadingSdk(version, path);
    }

    @Override
    public @NlsContexts.DialogTitle @NlsSafe String getTitle() {
      return GoBundle.message("go.settings.sdk.download.dialog.title");
    }

    @NotNull
    @Override
    public String getProgressIconName() {
      return GoBundle.message("go.settings.sdk.download.dialog.progress.versions.status");
    }

    @Override
    public boolean discoverVersions(@NotNull String os, @NotNull String arch,
                                   @NotNull ProgressIndicator progressIndicator,
                                   @NotNull Consumer<Collection<String>> versionsConsumer) {
      // For example, os "linux" and arch "amd64" give ".linux-amd64.tar.gz", while "windows" with
      // "amd64" gives ".windows-amd64.zip".
      String suffix = "." + os + "-" + arch + "." + ("windows".equals(os) ? "zip" : "tar.gz");
      GoDownloadSdkActionFactory.Cache cache = ourVersionCache.get();
      // A copy is needed because the cached set is unmodifiable; it also seeds de-duplication, so
      // cached versions are not sent again.
      Set<String> versions = new HashSet<>(cache.versions);
      if (cache.os.equals(os) && cache.arch.equals(arch)) {
        initFromCache(versions, versionsConsumer);
      }

      try {
        // The empty marker fetches the first page, and the loop stops when a response has no
        // NextMarker element, making getChildText return null.
        for (String nextMarker = ""; nextMarker != null; ) {
          String namespaceName = "http://doc.s3.amazonaws.com/2006-03-01";
          Namespace namespace = Namespace.getNamespace(namespaceName);
          RequestBuilder request = HttpRequests.request("https://storage.googleapis.com/golang/?prefix=go&marker=" + nextMarker);
          Element response = JDOMUtil.load(request.readString(progressIndicator));
          Set<String> recentlyDiscoveredVersions = new HashSet<>();
          for (Element element : response.getChildren("Contents", namespace)) {
            progressIndicator.checkCanceled();
            String key = element.getChildText("Key", namespace);
            // A key such as "go1.21.0.linux-amd64.tar.gz" matches and becomes "go1.21.0", keeping
            // its "go" prefix; keys with other endings, such as checksum files, are skipped.
            if (StringUtil.endsWith(key, suffix)) {
              String version = StringUtil.trimEnd(key, suffix);
              if (versions.add(version)) {
                recentlyDiscoveredVersions.add(version);
              }
            }
          }
          // Called once per page, even when that page added nothing new.
          versionsConsumer.accept(recentlyDiscoveredVersions);
          nextMarker = response.getChildText("NextMarker", namespace);
        }
      }
      catch (JDOMException | IOException e) {
        // On a network or parse failure the cache is left unchanged, though the consumer may
        // already have received earlier batches.
        LOG.info(e);
        return false;
      }
      ourVersionCache.set(new Cache(os, arch, versions));
      return true;
    }
  }

  /**
   * Snapshot of one listing, tagged with the os/arch pair it was made for.
   */
  private static class Cache {
    private final String os;
    private final String arch;
    private final Set<String> versions;

    private Cache(@NotNull String os, @NotNull String arch, @NotNull Set<String> versions) {
      this.os = os;
      this.arch = arch;
      this.versions = Collections.unmodifiableSet(versions);
    }
  }
}

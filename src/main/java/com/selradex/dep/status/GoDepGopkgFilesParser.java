/*
 * Reads a dep project's Gopkg.toml and returns the entries under the "ignored" key as a set of
 * import paths. It returns null when the file is absent or cannot be read or parsed. It returns an
 * empty set when the file parses but containsTableArray finds no "ignored" entry. So null means
 * "unknown", not "nothing ignored".
 */
package com.selradex.dep.status;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.vfs.VirtualFile;
import com.moandjiezana.toml.Toml;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoDepGopkgFilesParser {
  private static final String IGNORED_KEY = "ignored";

  /**
   * Returns extracted ignored dependencies.
   * Returns null if cannot extract relevant data from Gopkg.toml file.
   */
  @Nullable
  public static Set<String> extractIgnoredDependencies(@NotNull VirtualFile depProjectRoot,
                                                       @NotNull ProgressIndicator indicator) {

    VirtualFile gopkgToml = depProjectRoot.findChild("Gopkg.toml");
    // Cancellation is checked before and after parsing, so a cancelled indicator stops the run at
    // either point by throwing.
    indicator.checkCanceled();
    Toml toml = gopkgToml != null ? parse(gopkgToml) : null;
    indicator.checkCanceled();

    if (toml == null) {
      return null;
    }
    return toml.containsTableArray(IGNORED_KEY) ? new HashSet<>(toml.getList(IGNORED_KEY)) : Collections.emptySet();
  }

  @Nullable
  private static Toml parse(@NotNull VirtualFile file) {
    try {
      return new Toml()
        .read(file.getInputStream());
    }
    catch (IOException | IllegalStateException e) {
      // I/O failures and the IllegalStateException the TOML reader throws on invalid syntax both
      // turn into null.
      return null;
    }
  }
}

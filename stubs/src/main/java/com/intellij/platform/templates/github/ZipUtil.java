// Stand-in for the host: ZipUtil, unpacks a zip archive.
package com.intellij.platform.templates.github;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ZipUtil {
  private ZipUtil() {
  }

  /**
   * Unpacks {@code zipArchive} into {@code extractToDir}; entries that {@code filenameFilter} rejects are skipped.
   * With {@code unwrapSingleTopLevelFolder} the content of a single top folder is put in place of the folder.
   */
  public static void unzip(@Nullable ProgressIndicator progress, @NotNull File extractToDir, @NotNull File zipArchive,
                           @Nullable Predicate<? super String> filenameFilter, @Nullable Object contentProcessor,
                           boolean unwrapSingleTopLevelFolder) throws IOException {
    // This stub ignores contentProcessor, so every entry is written byte for byte, unlike the host
    // ZipUtil, which passes each extracted file's content through the given processor before
    // writing it.
    Path target = extractToDir.toPath().toAbsolutePath().normalize();
    Files.createDirectories(target);
    try (InputStream in = Files.newInputStream(zipArchive.toPath()); ZipInputStream zip = new ZipInputStream(in)) {
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null) {
        if (progress != null) progress.checkCanceled();
        String name = entry.getName();
        if (filenameFilter != null && !filenameFilter.test(name)) continue;
        Path path = target.resolve(name).normalize();
        if (!path.startsWith(target)) throw new IOException("Entry outside the target directory: " + name);
        if (entry.isDirectory()) {
          Files.createDirectories(path);
        }
        else {
          Files.createDirectories(path.getParent());
          Files.copy(zip, path, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    if (unwrapSingleTopLevelFolder) {
      File[] children = extractToDir.listFiles();
      if (children != null && children.length == 1 && children[0].isDirectory()) {
        File top = children[0];
        File[] inner = top.listFiles();
        if (inner != null) {
          for (File file : inner) Files.move(file.toPath(), target.resolve(file.getName()));
        }
        Files.delete(top.toPath());
      }
    }
  }
}

/*
 * Checks that GoSdk.fromHomePath builds an SDK when it finds a version, read from a VERSION file
 * or from runtime/internal/sys/zversion.go, and returns GoSdk.NULL otherwise. It also checks the
 * GoSdkUtil helpers that cut version strings down to major versions and compare them.
 */
package com.selradex.sdk;

import com.intellij.openapi.vfs.VfsUtilCore;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GoSdkTest {
  private static Path goRoot() throws URISyntaxException {
    // The leading slash looks goroot up from the classpath root.
    return Paths.get(GoSdkTest.class.getResource("/goroot").toURI());
  }

  @Test
  void sdkFoundAndVersionReadFromVersionFile() throws Exception {
    Path root = goRoot();
    GoSdk sdk = GoSdk.fromHomePath(root.toString());
    assertTrue(sdk instanceof GoSdkImpl);
    assertEquals("1.17.3", sdk.getVersion());
    // Version 1.17.3 maps to GO_1_17, a version that supports the embed directive but not fuzzing,
    // as checked below.
    assertEquals(GoSdkVersion.GO_1_17, sdk.getMajorVersion());
    assertTrue(sdk.isValid());
    assertNotNull(sdk.getSrcDir());
    assertEquals(root.resolve("src").toString(), Paths.get(sdk.getSrcDir().getPath()).toString());
    assertEquals(root.resolve("VERSION").toString(), Paths.get(sdk.getVersionFilePath()).toString());
    // Backslashes are turned into slashes so that the expected URL also matches on Windows paths.
    assertEquals(VfsUtilCore.pathToUrl(root.toString().replace('\\', '/')), sdk.getHomeUrl());
    assertTrue(sdk.supportsGoEmbedDirective());
    assertFalse(sdk.supportsFuzzing());
    assertEquals("1.17.3", GoSdkUtil.retrieveGoVersion(sdk.getHomeUrl()));
  }

  @Test
  void versionReadFromZversionGo(@TempDir Path dir) throws Exception {
    Path sys = Files.createDirectories(dir.resolve("src/runtime/internal/sys"));
    // With no VERSION file, the version comes from the TheVersion constant: `go1.10.3` gives
    // 1.10.3 and GO_1_10.
    Files.writeString(sys.resolve("zversion.go"), "package sys\n\nconst TheVersion = `go1.10.3`\n", StandardCharsets.UTF_8);
    GoSdk sdk = GoSdk.fromHomePath(dir.toString());
    assertEquals("1.10.3", sdk.getVersion());
    assertEquals(GoSdkVersion.GO_1_10, sdk.getMajorVersion());
    assertTrue(sdk.isValid());
  }

  @Test
  void noSdkWithoutVersion(@TempDir Path dir) throws Exception {
    Files.createDirectories(dir.resolve("src"));
    // A src folder without any version, or a folder that does not exist, gives the shared NULL
    // instance, which is checked by identity.
    assertSame(GoSdk.NULL, GoSdk.fromHomePath(dir.toString()));
    assertSame(GoSdk.NULL, GoSdk.fromHomePath(dir.resolve("missing").toString()));
  }

  @Test
  void versionsCompared() {
    // Only the first two parts are kept: 1.13.4 gives 1.13, and go1.21rc2 gives 1.21, with the go
    // prefix and the rc suffix dropped.
    assertEquals("1.13", GoSdkUtil.getSdkMajorVersion("1.13.4"));
    assertEquals("1.21", GoSdkUtil.getSdkMajorVersion("go1.21rc2"));
    assertEquals("1.18", GoSdkUtil.getDevelSdkMajorVersion("devel go1.18-4fd2a5c2 Mon Jan 3 2022"));
    // Parts are compared as numbers, so 9 < 10 puts 1.9.2 before 1.10, though as strings it would
    // sort after.
    assertTrue(GoSdkUtil.compareVersions("1.9.2", "1.10") < 0);
    // A devel version sorts after a release.
    assertTrue(GoSdkUtil.compareVersions("devel +abc", "1.21.0") > 0);
  }
}

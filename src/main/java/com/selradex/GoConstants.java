package com.selradex;

import java.util.Set;

/**
 * Names and values the go tool and the plug-in share.
 */
public final class GoConstants {
  public static final String GO_EXECUTABLE_NAME = "go";
  public static final String GO_FMT_EXECUTABLE_NAME = "gofmt";
  public static final String GO_ROOT = "GOROOT";
  public static final String GO_PATH = "GOPATH";
  public static final String GO_BIN = "GOBIN";
  public static final String VENDOR = "vendor";
  public static final String TESTDATA = "testdata";
  public static final String MAIN = "main";
  public static final String TEST_SUFFIX = "_test";

  /** Files larger than this (bytes) get no code insight. */
  public static final int GO_FILE_INTELLISENSE_LIMIT = 5 * 1024 * 1024;
  /** Files larger than this (bytes) are not inspected. */
  public static final int GO_FILE_HIGHLIGHTING_LIMIT = 2 * 1024 * 1024;

  /** The environment variables of the go tool that hold a list of paths. */
  public static final Set<String> GO_ENV_VARS_WITH_PATH = Set.of("PATH", GO_PATH, GO_ROOT, GO_BIN, "GOCACHE", "GOMODCACHE", "GOENV",
                                                                 "GOTMPDIR", "GOROOT_FINAL");

  /** GOOS values known to the go tool (go tool dist list), as used in build constraints. */
  public static final Set<String> KNOWN_OS = Set.of("aix", "android", "darwin", "dragonfly", "freebsd", "hurd", "illumos", "ios", "js",
                                                    "linux", "nacl", "netbsd", "openbsd", "plan9", "solaris", "wasip1", "windows", "zos");

  /** GOARCH values known to the go tool, as used in build constraints. */
  public static final Set<String> KNOWN_ARCH = Set.of("386", "amd64", "amd64p32", "arm", "armbe", "arm64", "arm64be", "loong64", "mips",
                                                      "mipsle", "mips64", "mips64le", "mips64p32", "mips64p32le", "ppc", "ppc64", "ppc64le",
                                                      "riscv", "riscv64", "s390", "s390x", "sparc", "sparc64", "wasm");

  public static final Set<String> KNOWN_COMPILERS = Set.of("gc", "gccgo");

  /** The release tags of build constraints, go1.1 to go1.30. */
  public static final Set<String> KNOWN_VERSIONS = knownVersions();

  private GoConstants() {
  }

  private static Set<String> knownVersions() {
    String[] versions = new String[30];
    for (int i = 1; i <= versions.length; i++) {
      versions[i - 1] = "go1." + i;
    }
    return Set.of(versions);
  }
}

// Stand-in for the host: CpuArch, the processor architecture of this JVM.
package com.intellij.util.system;

import java.util.Locale;

public final class CpuArch {
  private static final String ARCH = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);

  private CpuArch() {
  }

  public static boolean isArm64() {
    return ARCH.equals("aarch64") || ARCH.equals("arm64");
  }

  public static boolean is32Bit() {
    return ARCH.equals("x86") || ARCH.equals("i386") || ARCH.equals("i686") || ARCH.equals("arm");
  }
}

package com.selradex.project;

import com.intellij.util.ArrayUtil;
import com.intellij.util.ThreeState;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.Objects;

/**
 * The target a module is built for, as the settings hold it; {@link #DEFAULT} stands for "as the
 * host and SDK are", {@link #ANY} for every compiler.
 */
public class GoBuildTargetSettings {
  public static final String DEFAULT = "default";
  public static final String ANY = "any";
  public static final String GC = "gc";
  public static final String GCCGO = "gccgo";

  @NotNull public String os = DEFAULT;
  @NotNull public String arch = DEFAULT;
  @NotNull public ThreeState cgo = ThreeState.UNSURE;
  @NotNull public String compiler = ANY;
  @NotNull public String goVersion = DEFAULT;
  public String @NotNull [] customFlags = ArrayUtil.EMPTY_STRING_ARRAY;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof GoBuildTargetSettings)) return false;
    GoBuildTargetSettings settings = (GoBuildTargetSettings)o;
    return os.equals(settings.os) &&
           arch.equals(settings.arch) &&
           cgo == settings.cgo &&
           compiler.equals(settings.compiler) &&
           goVersion.equals(settings.goVersion) &&
           Arrays.equals(customFlags, settings.customFlags);
  }

  @Override
  public int hashCode() {
    return Objects.hash(os, arch, cgo, compiler, goVersion, Arrays.hashCode(customFlags));
  }
}

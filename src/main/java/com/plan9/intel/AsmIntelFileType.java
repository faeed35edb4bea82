package com.plan9.intel;

import com.selradex.GoIcons;
import com.intellij.openapi.fileTypes.FileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Go assembly source ("x.s" beside the Go files of a package), written in the Plan 9 assembler
 * syntax. Singleton: the constructor is private and INSTANCE is the only instance.
 */
public final class AsmIntelFileType implements FileType {
  public static final AsmIntelFileType INSTANCE = new AsmIntelFileType();

  private AsmIntelFileType() {
  }

  @Override
  public @NotNull String getName() {
    return "Go Assembly";
  }

  @Override
  public @NotNull String getDescription() {
    return "Go assembly (Plan 9 syntax)";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "s";
  }

  @Override
  public Icon getIcon() {
    return GoIcons.ICON;
  }

  @Override
  public boolean isBinary() {
    return false;
  }
}

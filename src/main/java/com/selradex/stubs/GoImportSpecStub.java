/*
 * Keeps an import spec's alias, unquoted path and dot flag; the alias goes into the named-stub
 * name slot, so getAlias and getName give the same value.
 */
package com.selradex.stubs;

import com.selradex.psi.GoImportSpec;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Import spec stub: the alias is the stub's name (null without one), the path is unquoted.
 */
public class GoImportSpecStub extends GoNamedStub<GoImportSpec> {
  @NotNull private final String myPath;
  /**
   * Kept as passed in; nothing in this class ties it to the alias.
   */
  private final boolean myIsDot;

  public GoImportSpecStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String alias, @NotNull String path, boolean isDot) {
    super(parent, elementType, alias);
    myPath = path;
    myIsDot = isDot;
  }

  @Nullable
  public String getAlias() {
    return getName();
  }

  @NotNull
  public String getPath() {
    return myPath;
  }

  public boolean isDot() {
    return myIsDot;
  }
}

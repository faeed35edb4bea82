package com.selradex.stubs;

import com.selradex.psi.GoFile;
import com.intellij.psi.stubs.PsiFileStubImpl;

import org.jetbrains.annotations.Nullable;

/**
 * Stub of a Go file: the name in its package clause.
 */
public class GoFileStub extends PsiFileStubImpl<GoFile> {
  @Nullable private final String myPackageName;

  public GoFileStub(@Nullable GoFile file, @Nullable String packageName) {
    super(file);
    myPackageName = packageName;
  }

  @Nullable
  public String getPackageName() {
    return myPackageName;
  }
}

/*
 * Stub for a whole Vgo file. It carries no data of its own, and its type is always the shared
 * VgoFileElementType, which builds it from a parsed file or rebuilds it from storage with no file
 * attached.
 */
package com.selradex.vgo.mod.psi.stub;

import com.selradex.vgo.mod.psi.VgoFile;
import com.selradex.vgo.mod.psi.stub.type.VgoFileElementType;
import com.intellij.psi.stubs.PsiFileStubImpl;
import com.intellij.psi.tree.IStubFileElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoFileStub extends PsiFileStubImpl<VgoFile> {
  public VgoFileStub(@Nullable VgoFile file) {
    super(file);
  }

  @NotNull
  @Override
  public IStubFileElementType<?> getType() {
    VgoFileElementType type = VgoFileElementType.INSTANCE;
    return type;
  }
}

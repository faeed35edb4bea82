/*
 * Maps a node name to its stub element type singleton, so that module and go-version directives
 * can be stored in the stub tree.
 */
package com.selradex.vgo.mod.psi;

import com.selradex.vgo.mod.psi.stub.type.VgoGoVersionDirectiveStubElementType;
import com.selradex.vgo.mod.psi.stub.type.VgoModuleDirectiveStubElementType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;

import org.jetbrains.annotations.NotNull;

public class VgoElementTypeFactory {
  public static IStubElementType<? extends StubBase<? extends PsiElement>, ? extends PsiElement> stubFactory(@NotNull String name) {
    if ("MODULE_DIRECTIVE".equals(name)) return VgoModuleDirectiveStubElementType.INSTANCE;
    if ("GO_VERSION_DIRECTIVE".equals(name)) return VgoGoVersionDirectiveStubElementType.INSTANCE;
    // Any other name throws here. VgoTypes calls this while it initializes its constants, so a
    // misspelled name there breaks that interface's initialization.
    throw new RuntimeException("Unknown element type: " + name);
  }
}

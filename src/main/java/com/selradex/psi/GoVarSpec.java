package com.selradex.psi;

import com.selradex.stubs.GoVarSpecStub;
import com.intellij.psi.StubBasedPsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One line of a var declaration: names, an optional type and values.
 */
public interface GoVarSpec extends GoVarOrConstSpec<GoVarDefinition>, StubBasedPsiElement<GoVarSpecStub> {
  @NotNull
  List<GoVarDefinition> getVarDefinitionList();
}

package com.selradex.psi;

import com.selradex.stubs.GoVarSpecStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A receive in a select case, "v, ok := <-ch"; with ":=" it defines variables.
 */
public interface GoRecvStatement extends GoVarSpec, StubBasedPsiElement<GoVarSpecStub> {
  @Nullable
  GoExpression getRecvExpression();

  @NotNull
  List<GoExpression> getLeftExpressionsList();

  @Override
  @NotNull
  List<GoExpression> getRightExpressionsList();

  @Nullable
  PsiElement getVarAssign();
}

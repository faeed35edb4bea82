package com.selradex.psi;

import com.selradex.stubs.GoVarSpecStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "k, v := range x" or "k, v = range x"; with ":=" it defines variables.
 */
public interface GoRangeClause extends GoVarSpec, StubBasedPsiElement<GoVarSpecStub> {
  @Nullable
  GoExpression getRangeExpression();

  @NotNull
  List<GoExpression> getLeftExpressionsList();

  @Override
  @NotNull
  List<GoExpression> getRightExpressionsList();

  @Nullable
  PsiElement getVarAssign();

  @Nullable
  PsiElement getRange();
}

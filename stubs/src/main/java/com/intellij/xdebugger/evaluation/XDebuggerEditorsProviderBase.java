// Stand-in for the host: XDebuggerEditorsProviderBase, an editors provider that makes a code fragment for each expression.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XDebuggerEditorsProviderBase extends XDebuggerEditorsProvider {
  protected abstract PsiFile createExpressionCodeFragment(@NotNull Project project, @NotNull String text, @Nullable PsiElement context,
                                                          boolean isPhysical);
}

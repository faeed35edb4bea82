/*
 * Provides the debugger's expression editors with the Go file type and with code fragments for
 * evaluation. createExpressionCodeFragment parses the typed text as a Go expression in the given
 * context element. It then marks the fragment to ignore visibility rules before handing it back to
 * the base class.
 */
package com.selradex.dlv;

import com.selradex.GoFileType;
import com.selradex.psi.GoCodeFragment;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProviderBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Defines custom evaluation code fragment factory,
 * which creates Go expression fragments that ignore visibility rules.
 */
public class DlvEditorsProvider extends XDebuggerEditorsProviderBase {
  @NotNull
  @Override
  public FileType getFileType() {
    // This Go file type is returned for every expression editor this provider creates.
    LanguageFileType type = GoFileType.INSTANCE;
    return type;
  }

  @Override
  protected PsiFile createExpressionCodeFragment(@NotNull Project project,
                                                 @NotNull String text,
                                                 @Nullable PsiElement context,
                                                 boolean isPhysical) {
    GoCodeFragment result = GoCodeFragment.createExpression(project, text, isPhysical, context, false);
    // This flag is set after creation and before return, so each fragment reaches the editor with
    // visibility checks already disabled.
    result.setIgnoreVisibilityRules(true);
    return result;
  }
}

/*
 * Carries the PsiFile being commented from the commenter's state factories to its per-line calls,
 * stored as user data under a private key that getPsiFile reads back.
 */
package com.selradex;

import com.intellij.codeInsight.generation.CommenterDataHolder;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class GoCommenterDataHolder extends CommenterDataHolder {
  private static final Key<PsiFile> PSI_FILE_KEY = Key.create("GO_COMMENTER_PSI_FILE");

  public GoCommenterDataHolder(@NotNull PsiFile file) {
    putUserData(PSI_FILE_KEY, file);
  }

  public PsiFile getPsiFile() {
    return getUserData(PSI_FILE_KEY);
  }
}

// Stand-in for the host: OpenInBrowserRequest, a request to show a file in a web browser.
package com.intellij.ide.browsers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public abstract class OpenInBrowserRequest {
  public abstract @NotNull PsiFile getFile();

  public abstract @NotNull PsiElement getElement();
}

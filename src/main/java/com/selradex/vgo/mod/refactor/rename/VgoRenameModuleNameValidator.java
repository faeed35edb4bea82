/*
 * Checks new names typed when renaming a go.mod module directive, rejecting any name that ends
 * with a slash or contains whitespace; the pattern limits it to `VgoModuleDirective` elements.
 */
package com.selradex.vgo.mod.refactor.rename;

import com.selradex.vgo.mod.psi.VgoModuleDirective;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.rename.RenameInputValidator;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class VgoRenameModuleNameValidator implements RenameInputValidator {
  private static final PsiElementPattern.Capture<VgoModuleDirective> PATTERN = PlatformPatterns.psiElement(VgoModuleDirective.class);

  @Override
  public @NotNull ElementPattern<? extends PsiElement> getPattern() {
    return PATTERN;
  }

  @Override
  public boolean isInputValid(@NotNull String newName, @NotNull PsiElement element, @NotNull ProcessingContext context) {
    // For example, "example.com/m/" and "example.com/m v2" are rejected, while "example.com/m"
    // passes.
    return !newName.endsWith("/") && !StringUtil.containsWhitespaces(newName);
  }
}

/*
 * Rewrites the module name of a directive in place. A fresh directive is built from the new name
 * by VgoElementFactory. Only its identifier token is copied into the existing tree, so the rest of
 * the original directive stays as it was.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoModuleDirective;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.AbstractElementManipulator;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoModuleDirectiveManipulator extends AbstractElementManipulator<VgoModuleDirective> {
  @Override
  @Nullable
  public VgoModuleDirective handleContentChange(@NotNull VgoModuleDirective moduleDirective,
                                                @NotNull TextRange range,
                                                String newModuleNameText) {
    final PsiElement moduleName = moduleDirective.getIdentifier();
    // With no identifier there is nothing to replace, so null reports that the change was not
    // applied.
    if (moduleName == null) return null;

    final VgoModuleDirective newModuleDirective = VgoElementFactory.createModuleDirective(moduleDirective.getProject(), newModuleNameText);
    // A failed factory call, or a new directive without an identifier, also aborts with null
    // before anything in the file is modified.
    if (newModuleDirective == null) return null;

    final PsiElement newModuleName = newModuleDirective.getIdentifier();
    if (newModuleName == null) return null;

    // The range argument is not used: the whole identifier is replaced by newModuleNameText.
    moduleName.replace(newModuleName);

    return moduleDirective;
  }
}

/*
 * Tells the IDE's Find Usages feature which elements it can search and how to label them. Any
 * named PSI element can be searched. Module directives get a localized type label, and the usage
 * view takes its long and short names from the platform's UsageViewUtil helpers.
 */
package com.selradex.vgo.mod.usages;

import com.selradex.i18n.GoBundle;
import com.selradex.vgo.mod.psi.VgoModuleDirective;
import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.usageView.UsageViewUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoFindUsagesProvider implements FindUsagesProvider {
  @Override
  public boolean canFindUsagesFor(@NotNull PsiElement psiElement) {
    return psiElement instanceof PsiNamedElement;
  }

  @Nullable
  @Override
  public String getHelpId(@NotNull PsiElement psiElement) {
    return "reference.dialogs.findUsages.other";
  }

  @NotNull
  @Override
  public @Nls String getType(@NotNull PsiElement element) {
    // Elements other than module directives get an empty string instead of null, because the
    // method is declared not-null.
    return element instanceof VgoModuleDirective ? GoBundle.message("go.module") : "";
  }

  @NotNull
  @Override
  public @Nls String getDescriptiveName(@NotNull PsiElement element) {
    return UsageViewUtil.getLongName(element);
  }

  @NotNull
  @Override
  public @Nls String getNodeText(@NotNull PsiElement element, boolean useFullName) {
    return UsageViewUtil.getShortName(element);
  }
}

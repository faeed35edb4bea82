// Stand-in for the host: ConfigurationContext, where a run configuration is being made from: an element and its data.
package com.intellij.execution.actions;

import com.intellij.execution.Location;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigurationContext {
  private final PsiElement myElement;
  private final DataContext myDataContext;

  public ConfigurationContext(@NotNull PsiElement element, @NotNull DataContext dataContext) {
    myElement = element;
    myDataContext = dataContext;
  }

  public @Nullable Location<?> getLocation() {
    return myElement.isValid() ? new Location<>(myElement) : null;
  }

  public @Nullable PsiElement getPsiLocation() {
    return myElement;
  }

  public @NotNull DataContext getDataContext() {
    return myDataContext;
  }

  public @NotNull Project getProject() {
    return myElement.getProject();
  }

  public @Nullable Module getModule() {
    return ModuleUtilCore.findModuleForPsiElement(myElement);
  }
}

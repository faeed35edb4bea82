/*
 * Creates and recognizes Go application run configurations for a main Go file at the run context.
 * setupConfigurationFromContext first lets the base class prepare the configuration with the
 * module found for the file, then makes it a FILE configuration holding just that file's path,
 * with the file's directory as working directory and a generated name. isConfigurationFromContext
 * accepts an existing configuration only when it matches what setup would produce. mainFile holds
 * the rule, shared by both, for which context counts.
 */
package com.selradex.execution.application;

import com.selradex.execution.GoBuildingRunConfiguration;
import com.selradex.execution.GoRunConfigurationProducerBase;
import com.selradex.execution.GoRunUtil;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes Go application configurations from the place the user runs: a runnable main Go file
 * gives a file configuration ("go build main.go") run in the file's directory.
 */
public class GoApplicationRunConfigurationProducer extends GoRunConfigurationProducerBase<GoApplicationConfiguration> {
  @NotNull
  @Override
  public ConfigurationFactory getConfigurationFactory() {
    // The factory comes from the registered configuration type, so new configurations are of that
    // type.
    return GoApplicationRunConfigurationType.getInstance().getFactory();
  }

  @Override
  protected boolean setupConfigurationFromContext(@NotNull GoApplicationConfiguration configuration,
                                                  @NotNull ConfigurationContext context,
                                                  @NotNull Ref<PsiElement> sourceElement) {
    PsiElement contextElement = getContextElement(context);
    VirtualFile file = mainFile(contextElement);
    // Returning false means the context offers no application configuration.
    if (file == null) return false;
    prepareConfigurationFromContext(configuration, findModule(contextElement.getContainingFile(), context));
    configuration.setKind(GoBuildingRunConfiguration.Kind.FILE);
    configuration.setFilePaths(List.of(file.getPath()));
    configuration.setWorkingDirectory(file.getParent().getPath());
    configuration.setGeneratedName();
    return true;
  }

  @Override
  public boolean isConfigurationFromContext(@NotNull GoApplicationConfiguration configuration, @NotNull ConfigurationContext context) {
    PsiElement contextElement = getContextElement(context);
    VirtualFile file = mainFile(contextElement);
    // An existing configuration matches only with the same module, FILE kind and a file list of
    // exactly this one path, so one built from [main.go, util.go] does not.
    return file != null && isConfigurationFromTheSameModule(configuration, contextElement) &&
           configuration.getKind() == GoBuildingRunConfiguration.Kind.FILE && configuration.getFilePaths().equals(List.of(file.getPath()));
  }

  /** The file of the element when it is a main Go file that can be run. */
  @Nullable
  private static VirtualFile mainFile(@Nullable PsiElement contextElement) {
    PsiFile file = contextElement != null ? contextElement.getContainingFile() : null;
    return GoRunUtil.isMainGoFile(file) ? file.getVirtualFile() : null;
  }
}

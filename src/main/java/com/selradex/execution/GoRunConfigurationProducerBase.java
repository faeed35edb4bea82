package com.selradex.execution;

import com.selradex.execution.extension.GoRunConfigurationExtensionsManager;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoPackageClause;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.intellij.execution.Location;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.ConfigurationFromContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for Go run configuration producers.
 *
 * @param <T> the type of the run configuration
 */
public abstract class GoRunConfigurationProducerBase<T extends GoRunConfigurationBase<?>> extends LazyRunConfigurationProducer<T> {
  /**
   * Adjusts the freshly-created configuration according to the given module.
   */
  protected void prepareConfigurationFromContext(@NotNull T configuration, @Nullable Module module) {
    // The SDK is looked up for the module before it is assigned, so a null module goes to the
    // service as is.
    GoSdk sdk = GoSdkService.getInstance(configuration.getProject()).getSdk(module);
    // With a compiler cache the install parameter is dropped from the go tool params; without one
    // they are kept unchanged.
    if (sdk.supportsCompilerCache()) {
      configuration.setGoToolParams(GoRunUtil.filterOutInstallParameter(configuration.getGoToolParams()));
    }
    configuration.setModule(module);
  }

  /**
   * Checks if the run configuration belongs to the same module as the context element.
   *
   * @param contextElement current element located in the module where run configuration supposedly has been created
   * @param configuration  configuration to check
   * @return {@code true} if the configuration is associated with the same module where contextElement is located,
   * {@code false} otherwise.
   */
  @Contract("_, null -> false")
  protected boolean isConfigurationFromTheSameModule(@NotNull T configuration, @Nullable PsiElement contextElement) {
    //noinspection SimplifiableIfStatement
    if (contextElement == null) return false;
    // Two null modules count as equal, so a configuration without a module matches an element that
    // GoUtil maps to no module.
    return Comparing.equal(GoUtil.module(contextElement), configuration.getConfigurationModule().getModule());
  }

  /**
   * Passes the producer result through unchanged and lets the registered extensions adjust the
   * configuration in place first.
   */
  @Contract("!null, _ -> !null; null, _ -> null")
  private static ConfigurationFromContext applyRunConfigurationExtensions(@Nullable ConfigurationFromContext config,
                                                                          @NotNull ConfigurationContext context) {
    if (config != null) {
      RunConfiguration configuration = config.getConfiguration();
      Location location = context.getLocation();
      // Extensions run only for Go configurations and only when the context has a location;
      // otherwise the result comes back untouched.
      if (configuration instanceof GoRunConfigurationBase && location != null) {
        GoRunConfigurationExtensionsManager.getInstance().extendCreatedConfiguration((GoRunConfigurationBase)configuration, location);
      }
    }
    return config;
  }

  /**
   * Non-strict lookup, so the package clause element itself also counts as a package context.
   */
  @Contract("null -> false")
  public static boolean isPackageContext(@Nullable PsiElement contextElement) {
    return PsiTreeUtil.getNonStrictParentOfType(contextElement, GoPackageClause.class) != null;
  }

  @Nullable
  @Override
  public ConfigurationFromContext createConfigurationFromContext(@NotNull ConfigurationContext context) {
    // The superclass result is created first, so extensions only ever see a configuration that the
    // producer accepted.
    return applyRunConfigurationExtensions(super.createConfigurationFromContext(context), context);
  }

  /**
   * Returns the Go files of the project among the virtual files associated with the context,
   * and if there are none, a list with the virtual file of the psi file if it is a Go file.
   */
  @NotNull
  protected List<VirtualFile> getFilesFromContext(@Nullable ConfigurationContext context, @Nullable PsiFile contextFile) {
    // With no context there are neither selected files nor a project, so only the context file can
    // be returned.
    VirtualFile[] files = context != null ? CommonDataKeys.VIRTUAL_FILE_ARRAY.getData(context.getDataContext()) : null;
    Project project = context != null ? context.getProject() : null;
    // A non-empty selection takes priority, even when filtering leaves nothing; the context file
    // is then not used.
    if (files != null && files.length > 0) {
      List<VirtualFile> filteredFiles = ContainerUtil.filter(files, file -> {
        // The project check comes first, so the PSI lookup is skipped for files outside the
        // project.
        if (!GoUtil.isInProject(project, file)) return false;
        return PsiManager.getInstance(project).findFile(file) instanceof GoFile;
      });
      return filteredFiles;
    }
    List<VirtualFile> contextFileList =
      ContainerUtil.createMaybeSingletonList(contextFile instanceof GoFile ? contextFile.getVirtualFile() : null);
    return contextFileList;
  }

  @Nullable
  protected Module findModule(@Nullable PsiFile file, @NotNull ConfigurationContext context) {
    // Scratch files belong to no module, so the first Go module of the project is used, or null if
    // there is none.
    if (file != null && ScratchUtil.isScratch(file.getVirtualFile())) {
      return ContainerUtil.getFirstItem(GoSdkUtil.getGoModules(context.getProject()));
    }
    Module configurationModule = context.getModule();
    // A context module that is not a Go module gives null rather than a module without Go support.
    if (configurationModule != null && GoSdkService.getInstance(configurationModule.getProject()).isGoModule(configurationModule)) {
      return configurationModule;
    }
    return null;
  }

  @Nullable
  protected PsiElement getContextElement(@Nullable ConfigurationContext context) {
    if (context == null) return null;
    PsiElement psiLocation = context.getPsiLocation();
    // Stale PSI from an earlier context is rejected before anything else is asked of it.
    if (psiLocation == null || !psiLocation.isValid()) return null;
    // A directory or file location is used as is; any other element is resolved to its containing
    // file.
    PsiFileSystemItem psiFile = psiLocation instanceof PsiFileSystemItem
                                ? (PsiFileSystemItem)psiLocation
                                : psiLocation.getContainingFile();
    if (!GoUtil.isInProject(psiLocation.getProject(), psiFile != null ? psiFile.getVirtualFile() : null)) return null;
    return psiLocation;
  }
}

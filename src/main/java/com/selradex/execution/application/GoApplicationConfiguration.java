/*
 * Run configuration that builds a Go package, a set of files or a directory with go build and can
 * run the result afterwards. It persists run-after-build, stdin redirection and the input file
 * path on top of the building base class's settings. checkConfiguration validates the chosen kind,
 * then OS compatibility, then the input file. Some of its errors carry quick fixes that switch to
 * file mode or turn off running after build. suggestedName builds a "go build …" label from the
 * same kind.
 */
package com.selradex.execution.application;

import com.selradex.execution.GoBuildingRunConfiguration;
import com.selradex.execution.GoModuleBasedConfiguration;
import com.selradex.execution.GoPathProximityComparator;
import com.selradex.execution.GoRunUtil;
import com.selradex.execution.ui.GoApplicationConfigurationEditorForm;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.impl.GoPackage;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.stubs.index.GoFunctionIndex;
import com.selradex.stubs.index.GoIdFilter;
import com.selradex.util.GoUtil;
import com.intellij.execution.ExecutionBundle;
import com.intellij.execution.InputRedirectAware;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.target.RunTargetsEnabled;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.execution.target.TargetEnvironmentConfigurations;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditorGroup;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.PathUtil;
import com.intellij.util.indexing.IdFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import one.util.streamex.StreamEx;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoApplicationConfiguration extends GoBuildingRunConfiguration<GoApplicationRunningState>
  implements InputRedirectAware.InputRedirectOptions {
  @NonNls private static final String RUN_ATTRIBUTE_NAME = "run";
  @NonNls private static final String REDIRECT_INPUT_NAME = "redirect_input";
  @NonNls private static final String INPUT_FILE_NAME = "input_file";
  /**
   * Kept as a string because the JDOM field helpers take string defaults; the field initializer
   * parses it, so new configurations run after build.
   */
  private static final String MY_RUN_AFTER_BUILD_DEFAULT = "true";

  private boolean myRunAfterBuild = Boolean.parseBoolean(MY_RUN_AFTER_BUILD_DEFAULT);
  private boolean myRedirectInput;
  private @Nullable String myInputFile;

  public GoApplicationConfiguration(@NotNull Project project, @NotNull String name, @NotNull ConfigurationType configurationType) {
    super(project, name, configurationType);
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    super.readExternal(element);
    // A missing field falls back to the "true" default.
    myRunAfterBuild = Boolean.valueOf(JDOMExternalizerUtil.readField(element, RUN_ATTRIBUTE_NAME, MY_RUN_AFTER_BUILD_DEFAULT));
    // A missing field gives null, and parseBoolean(null) is false.
    myRedirectInput = Boolean.parseBoolean(JDOMExternalizerUtil.readCustomField(element, REDIRECT_INPUT_NAME));
    myInputFile = readPathField(element, INPUT_FILE_NAME);
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    // writeField skips a value equal to the default, so only false is written.
    JDOMExternalizerUtil.writeField(element, RUN_ATTRIBUTE_NAME, String.valueOf(myRunAfterBuild), MY_RUN_AFTER_BUILD_DEFAULT);
    // Only true is written; its absence reads back as false.
    if (myRedirectInput) JDOMExternalizerUtil.writeCustomField(element, REDIRECT_INPUT_NAME, "true");
    writeNonEmptyPathField(element, INPUT_FILE_NAME, myInputFile);
  }

  @Override
  protected @NotNull Kind getDefaultKind() {
    // Package mode is the default only when a package is set; otherwise file mode.
    return StringUtil.isNotEmpty(getPackage()) ? Kind.PACKAGE : Kind.FILE;
  }

  @Override
  public SettingsEditorGroup<GoApplicationConfiguration> createSettingsEditorGroup() {
    SettingsEditorGroup<GoApplicationConfiguration> group = new SettingsEditorGroup<>();
    group.addEditor(ExecutionBundle.message("run.configuration.configuration.tab.title"), new GoApplicationConfigurationEditorForm(getProject()));
    return group;
  }

  @Override
  protected @NotNull GoApplicationRunningState newRunningState(@NotNull ExecutionEnvironment env, @NotNull Module module) {
    return new GoApplicationRunningState(env, module, this);
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    super.checkConfiguration();
    switch (getKind()) {
      case PACKAGE:
        Module module = ((GoModuleBasedConfiguration)getConfigurationModule()).getModule();
        assert module != null;
        String myPackage = getPackage();
        if (StringUtil.isEmptyOrSpaces(myPackage)) {
          throw new RuntimeConfigurationError(GoBundle.message("go.execution.package.is.not.specified.error"));
        }
        Project project = module.getProject();
        // An empty result means the package name did not resolve to any package in this context.
        Collection<GoPackage> packages = getContextPackages();
        if (packages.isEmpty()) {
          throw new RuntimeConfigurationError(GoBundle.message("go.execution.cannot.find.package.error", myPackage));
        }
        // During indexing the main-function lookup is unavailable, so the duplicate-main check is
        // skipped and the package is accepted.
        if (DumbService.isDumb(project)) break;
        GlobalSearchScope scope = GoPackageUtil.packagesScope(packages);
        IdFilter filter = GoIdFilter.getProductionFilter(project);
        // Finds every function named main in the package scope under the production filter and
        // keeps only those whose file matches the module's build target. It groups them by
        // directory in a map sorted by proximity to the working directory, so firstKey is the
        // closest directory.
        SortedMap<VirtualFile, Collection<GoFunctionDeclaration>> functions =
          StreamEx.of(GoFunctionIndex.find("main", project, scope, filter))
            .filter(f -> GoUtil.matchedForModuleBuildTarget(((GoNamedElement)f).getContainingFile(), module))
            .groupingTo(f -> ((GoNamedElement)f).getContainingFile().getVirtualFile().getParent(),
                        () -> new TreeMap<>(new GoPathProximityComparator(getWorkingDirectory())),
                        ArrayList::new);
        // Two main functions in the closest directory, for example in a.go and b.go, make the
        // package ambiguous. The quick fix switches to file mode and, if the name was generated,
        // regenerates it.
        if (!functions.isEmpty() && functions.get(functions.firstKey()).size() > 1) {
          throw new RuntimeConfigurationError(GoBundle.message("go.execution.package.contains.several.mains.error", myPackage), () -> {
            setKind(Kind.FILE);
            if (isGeneratedName()) {
              setGeneratedName();
            }
          });
        }
        break;
      case FILE:
        checkFileConfiguration();
        break;
      case DIRECTORY:
        if (StringUtil.isEmptyOrSpaces(myDirectoryPath)) {
          throw new RuntimeConfigurationError(GoBundle.message("go.execution.directory.is.not.specified.error"));
        }
        VirtualFile directory = LocalFileSystem.getInstance().findFileByPath(myDirectoryPath);
        if (directory == null || !directory.isDirectory()) {
          throw new RuntimeConfigurationError(GoBundle.message("go.execution.cannot.find.directory.error", myDirectoryPath));
        }
        break;
    }

    // A binary built for one OS can only be run where that OS matches. The configured GOOS is
    // compared with the local platform, or with the effective run target's platform when run
    // targets are enabled. An unknown target platform skips the check, and the quick fix turns off
    // run-after-build.
    if (isRunAfterBuild()) {
      String userDefinedPlatform = GoRunUtil.getRunConfigurationGOOS(this);
      if (userDefinedPlatform != null) {
        String targetPlatform = GoRunUtil.getLocalTargetPlatform();
        if (RunTargetsEnabled.get()) {
          TargetEnvironmentConfiguration config = TargetEnvironmentConfigurations.getEffectiveConfiguration(this, getProject());
          if (config != null) {
            targetPlatform = GoRunUtil.getTargetPlatform(config.createEnvironmentRequest(getProject()));
          }
        }
        if (targetPlatform != null && !userDefinedPlatform.equals(targetPlatform)) {
          throw new RuntimeConfigurationError(GoBundle.message("go.execution.run.after.build.is.not.possible.incompatible.os.error"),
                                              () -> setRunAfterBuild(false));
        }
      }
    }

    // With redirection on, the input path must be non-blank and must resolve to an existing file
    // that is not a directory.
    if (isRedirectInput()) {
      if (StringUtil.isEmptyOrSpaces(myInputFile)) {
        throw new RuntimeConfigurationError(GoBundle.message("go.execution.input.file.is.not.specified.error"));
      }
      else {
        VirtualFile inputFile = LocalFileSystem.getInstance().findFileByPath(myInputFile);
        if (inputFile == null || inputFile.isDirectory()) {
          throw new RuntimeConfigurationError(GoBundle.message("go.execution.cannot.find.input.file.error", myInputFile));
        }
      }
    }
  }

  /**
   * Each listed file must exist, share one parent directory with the others, and be a Go file.
   * When running after build, at least one must be a main file. The error text differs for one
   * file and for several.
   */
  private void checkFileConfiguration() throws RuntimeConfigurationException {
    VirtualFile parent = null;
    boolean hasMainFile = false;
    if (StringUtil.isEmptyOrSpaces(myFilePaths)) {
      throw new RuntimeConfigurationError(GoBundle.message("go.execution.file.is.not.specified.error"));
    }
    List<String> filePaths = getFilePaths();
    if (filePaths.isEmpty()) {
      throw new RuntimeConfigurationError(GoBundle.message("go.execution.file.is.not.specified.error"));
    }
    for (String filePath : filePaths) {
      VirtualFile file = findFile(filePath);
      if (file == null) {
        throw new RuntimeConfigurationError(GoBundle.message("go.execution.file.not.found.error", filePath));
      }

      // The first file only records its parent; each later file must match it.
      if (parent != null && !parent.equals(file.getParent())) {
        throw new RuntimeConfigurationError(GoBundle.message("go.execution.files.must.be.in.one.directory.error"));
      }
      parent = file.getParent();

      PsiFile psiFile = PsiManager.getInstance(getProject()).findFile(file);
      if (!(psiFile instanceof GoFile)) {
        throw new RuntimeConfigurationError(GoBundle.message("go.execution.not.go.file.error", filePath));
      }
      // The |= keeps any earlier match, so one main file among many is enough.
      hasMainFile |= GoRunUtil.isMainGoFile(psiFile);
    }
    if (isRunAfterBuild() && !hasMainFile) {
      if (filePaths.size() == 1) {
        throw new RuntimeConfigurationError(GoBundle.message("go.execution.run.after.build.is.not.possible.main.not.found.single.file.error"));
      }
      throw new RuntimeConfigurationError(GoBundle.message("go.execution.run.after.build.is.not.possible.main.not.found.many.files.error"));
    }
  }

  public boolean isRunAfterBuild() {
    return myRunAfterBuild;
  }

  public void setRunAfterBuild(boolean runAfterBuild) {
    myRunAfterBuild = runAfterBuild;
  }

  @Override
  public boolean isRunnable() {
    // A build-only configuration reports itself as not runnable.
    return myRunAfterBuild;
  }

  @Override
  public @Nullable String suggestedName() {
    // Package mode gives "go build" plus the package. File mode joins bare file names, so
    // /a/main.go and /a/util.go give "go build main.go util.go".
    switch (getKind()) {
      case PACKAGE:
        return "go build " + getPackage();
      case FILE:
        return "go build " + StringUtil.join(getFilePaths(), PathUtil::getFileName, " ");
      case DIRECTORY:
        VirtualFile directory = LocalFileSystem.getInstance().findFileByPath(getDirectoryPath());
        Module module = ((GoModuleBasedConfiguration)getConfigurationModule()).getModule();
        PsiDirectory psiDirectory = directory != null ? PsiManager.getInstance(getProject()).findDirectory(directory) : null;
        // Uses the first package in the directory that has an import path. If none has one, or the
        // directory is not found, it falls back to the directory name with a trailing slash, for
        // example "go build cmd/".
        for (GoPackage aPackage : GoPackage.in(psiDirectory, module)) {
          String dirImportPath = aPackage.getImportPath(false);
          if (dirImportPath != null) {
            return "go build " + dirImportPath;
          }
        }
        return "go build " + PathUtil.getFileName(getDirectoryPath()) + "/";
      default:
        return null;
    }
  }

  @Override
  public boolean isRedirectInput() {
    return myRedirectInput;
  }

  @Override
  public void setRedirectInput(boolean redirectInput) {
    myRedirectInput = redirectInput;
  }

  @Override
  public @Nullable String getRedirectInputPath() {
    // May be null when no input file was set or read.
    return myInputFile;
  }

  @Override
  public void setRedirectInputPath(@Nullable String inputFile) {
    myInputFile = inputFile;
  }
}

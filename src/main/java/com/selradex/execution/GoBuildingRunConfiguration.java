/*
 * Base run configuration for Go targets that are built before they run. It chooses what to build
 * by a Kind (directory, package or file) and holds the matching path fields, an optional root and
 * output directory, and a build-on-remote-target flag. writeExternal and readExternal persist
 * these under fixed attribute names. On read, missing entries become empty strings, null or false,
 * and an unknown kind falls back to the subclass default. The package and the kind are resolved
 * lazily on first access when they were never set or read.
 */
package com.selradex.execution;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.sdk.GoPackageUtil;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveState;

import java.util.Collection;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoBuildingRunConfiguration<RunningState extends GoBuildingRunningState<? extends GoBuildingRunConfiguration<RunningState>>>
  extends GoRunConfigurationBase<RunningState> {
  
  @NonNls private static final String ROOT_DIRECTORY = "root_directory";
  @NonNls private static final String FILE_PATH_ATTRIBUTE_NAME = "filePath";
  @NonNls private static final String DIRECTORY_ATTRIBUTE_NAME = "directory";
  @NonNls private static final String KIND_ATTRIBUTE_NAME = "kind";
  @NonNls private static final String PACKAGE_ATTRIBUTE_NAME = "package";
  @NonNls private static final String OUTPUT_DIRECTORY_ATTRIBUTE_NAME = "output_directory";
  @NonNls private static final String BUILD_ON_REMOTE_TARGET_ATTRIBUTE_NAME = "build_on_remote_target";
  private static final String MY_BUILD_ON_REMOTE_TARGET_DEFAULT = "false";

  @Nullable
  private String myRootDirectory;
  private String myPackage;
  @NotNull
  protected String myFilePaths;
  @NotNull
  protected String myDirectoryPath;
  @Nullable
  protected String myOutputDirectory;
  protected boolean myBuildOnRemoteTarget = false;

  private Kind myKind;

  protected GoBuildingRunConfiguration(@NotNull Project project, @NotNull String name, @NotNull ConfigurationType configurationType) {
    // Always uses the first factory that the configuration type lists. It also installs the
    // GoModuleBasedConfiguration that getContextPackages later casts back.
    super(name, new GoModuleBasedConfiguration(project), configurationType.getConfigurationFactories()[0]);
    // File paths and directory path both start as the working directory, so neither is empty for a
    // fresh configuration with a known working directory.
    myFilePaths = getWorkingDirectory();
    myDirectoryPath = getWorkingDirectory();
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    // A root equal to the working directory is not stored. A null root makes equals return false,
    // so the write call is still made in that case.
    if (!getWorkingDirectory().equals(myRootDirectory)) {
      writeNonEmptyPathField(element, ROOT_DIRECTORY, myRootDirectory);
    }
    // The kind is stored by its enum constant name, which readExternal turns back into a constant
    // with valueOf.
    JDOMExternalizerUtil.writeCustomField(element, KIND_ATTRIBUTE_NAME, getKind().name());
    writeNonEmptyField(element, PACKAGE_ATTRIBUTE_NAME, getPackage());
    writeNonEmptyPathField(element, DIRECTORY_ATTRIBUTE_NAME, myDirectoryPath);
    writeNonEmptyPathField(element, FILE_PATH_ATTRIBUTE_NAME, myFilePaths);
    writeNonEmptyPathField(element, OUTPUT_DIRECTORY_ATTRIBUTE_NAME, myOutputDirectory);
    // The same "false" default is passed here and on read, so a configuration without this entry
    // reads back as not building on the remote target.
    JDOMExternalizerUtil.writeField(element,BUILD_ON_REMOTE_TARGET_ATTRIBUTE_NAME, 
                                    String.valueOf(myBuildOnRemoteTarget), MY_BUILD_ON_REMOTE_TARGET_DEFAULT);
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    super.readExternal(element);
    myRootDirectory = readPathField(element, ROOT_DIRECTORY);
    // notNullize turns a missing package into "". After any read, getPackage therefore never falls
    // back to suggestPackagePath.
    myPackage = StringUtil.notNullize(JDOMExternalizerUtil.readCustomField(element, PACKAGE_ATTRIBUTE_NAME));
    myDirectoryPath = StringUtil.notNullize(readPathField(element, DIRECTORY_ATTRIBUTE_NAME));
    myFilePaths = StringUtil.notNullize(readPathField(element, FILE_PATH_ATTRIBUTE_NAME));
    myOutputDirectory = readPathField(element, OUTPUT_DIRECTORY_ATTRIBUTE_NAME);
    // Boolean.valueOf is true only for "true" ignoring case; any other stored text yields false.
    myBuildOnRemoteTarget = 
      Boolean.valueOf(JDOMExternalizerUtil.readField(element, BUILD_ON_REMOTE_TARGET_ATTRIBUTE_NAME, MY_BUILD_ON_REMOTE_TARGET_DEFAULT));
    // A stored name that matches no constant, for example "FOLDER", makes valueOf throw
    // IllegalArgumentException. The catch then falls back to the subclass default, just as a
    // missing entry does.
    try {
      String kindName = JDOMExternalizerUtil.readCustomField(element, KIND_ATTRIBUTE_NAME);
      myKind = kindName != null ? Kind.valueOf(kindName) : getDefaultKind();
    }
    catch (IllegalArgumentException e) {
      myKind = getDefaultKind();
    }
  }

  @NotNull
  protected abstract Kind getDefaultKind();

  public boolean isBuildable() {
    return true;
  }

  @Override
  public boolean canRunOn(@NotNull TargetEnvironmentConfiguration target) {
    return true;
  }

  @Nullable
  public String getRootDirectory() {
    return myRootDirectory;
  }

  public void setRootDirectory(@Nullable String rootDirectory) {
    myRootDirectory = rootDirectory;
  }

  @NotNull
  public Collection<GoPackage> getContextPackages() {
    // Resolves packages in the context of the working directory. The package name comes from
    // getPackage, which may compute and cache a suggestion first.
    PsiDirectory psiWorkingDir = GoPsiUtil.findPsiDirectoryByUrl(getProject(), getWorkingDirectoryUrl());
    ResolveState resolveState = GoPsiImplUtil.createContextOnElement(psiWorkingDir);
    Module module = ((GoModuleBasedConfiguration)getConfigurationModule()).getModule();
    return GoPackageUtil.findByImportPath(getPackage(), getProject(), module, resolveState);
  }

  @NotNull
  public String getPackage() {
    // The suggestion is cached even when it is "", so an empty result is not recomputed on later
    // calls.
    if (myPackage == null) {
      myPackage = suggestPackagePath();
    }
    return myPackage;
  }

  @NotNull
  private String suggestPackagePath() {
    Project project = getProject();
    String workingDirectory = getWorkingDirectory();
    // Returns "" without touching the file system when there is no working directory or the
    // project is not yet initialized.
    if (workingDirectory.isEmpty() || !(project.isInitialized())) {
      return "";
    }
    // The virtual file and PSI lookups run inside a read action. The first import path found for
    // the directory is used, and a missing file or missing path gives "".
    return ReadAction.compute(() -> {
      VirtualFile file = findFile(workingDirectory);
      if (file != null) {
        PsiDirectory directory = PsiManager.getInstance(project).findDirectory(file);
        return StringUtil.notNullize(GoPackageUtil.findFirstImportPath(directory, false));
      }
      return "";
    });
  }

  public void setPackage(@NotNull String aPackage) {
    myPackage = aPackage;
  }

  @NotNull
  public String getFilePathsString() {
    return myFilePaths;
  }

  public void setFilePathsString(@NotNull String filePaths) {
    myFilePaths = filePaths;
  }

  @NotNull
  public List<String> getFilePaths() {
    // File paths are kept as one joined string. This splits it with PATHS_SPLITTER, and
    // setFilePaths joins with PATHS_JOINER, so the two form a round trip.
    return GoRunUtil.PATHS_SPLITTER.fun(myFilePaths);
  }

  public void setFilePaths(@NotNull List<String> filePaths) {
    myFilePaths = GoRunUtil.PATHS_JOINER.fun(filePaths);
  }

  @NotNull
  public String getDirectoryPath() {
    return myDirectoryPath;
  }

  public void setDirectoryPath(@NotNull String directoryPath) {
    myDirectoryPath = directoryPath;
  }

  @Nullable
  public String getOutputDirectory() {
    return myOutputDirectory;
  }

  public void setOutputDirectory(@Nullable String outputDirectory) {
    myOutputDirectory = outputDirectory;
  }

  public boolean isBuildOnRemoteTarget() {
    return myBuildOnRemoteTarget;
  }

  public void setBuildOnRemoteTarget(boolean buildOnRemoteTarget) {
    myBuildOnRemoteTarget = buildOnRemoteTarget;
  }

  @NotNull
  public Kind getKind() {
    // Lazily takes the subclass default when no kind was set or read, so the result is never null.
    if (myKind == null) {
      myKind = getDefaultKind();
    }
    return myKind;
  }

  public void setKind(@NotNull Kind aKind) {
    myKind = aKind;
  }

  public enum Kind {
    DIRECTORY("go.run.configuration.kind.directory"),
    PACKAGE("go.run.configuration.kind.package"),
    FILE("go.run.configuration.kind.file");

    private final String myUiNameProperty;

    Kind(@NotNull String uiNameProperty) {myUiNameProperty = uiNameProperty;}

    @NotNull
    @Nls
    public String getUiName() {
      // Each constant holds only a bundle key, and the localized text is looked up on every call.
      return GoBundle.message(myUiNameProperty);
    }
  }
}

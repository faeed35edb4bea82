/*
 * Holds the settings shared by Go run configurations and stores them as custom fields of an XML
 * element. Subclasses supply newRunningState and the settings editor; getState resolves the module
 * through getDefaultModule and hands it to newRunningState, failing when no Go module exists.
 * writeExternal omits values that are at their defaults and readExternal restores each missing
 * field to its default, so the two must stay in step on field names and defaults. A name can be
 * marked generated so that a subclass's suggestedName may replace it later.
 */
package com.selradex.execution;

import com.selradex.sdk.GoSdkUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.target.TargetEnvironmentAwareRunProfile;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditorGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.execution.ParametersListUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What every Go run configuration holds: the module, the working directory, the parameters of the
 * go tool and of the program, the environment, and whether to run with sudo; stored as XML fields.
 */
public abstract class GoRunConfigurationBase<RunningState extends GoRunningState<?>>
  implements ModuleBasedConfiguration<GoModuleBasedConfiguration>, TargetEnvironmentAwareRunProfile {

  /**
   * readExternal finds stored values only by these names, so each must match what writeExternal
   * wrote.
   */
  @NonNls private static final String WORKING_DIRECTORY_NAME = "working_directory";
  @NonNls private static final String GO_PARAMETERS_NAME = "go_parameters";
  @NonNls private static final String PARAMETERS_NAME = "parameters";
  @NonNls private static final String PASS_PARENT_ENV = "pass_parent_env";
  @NonNls private static final String SUDO_NAME = "sudo";
  @NonNls private static final String USE_CUSTOM_BUILD_TAGS_NAME = "use_custom_build_tags";
  @NonNls private static final String MODULE_NAME = "module";
  @NonNls private static final String TARGET_NAME = "target";
  @NonNls private static final String ENVS_NAME = "envs";
  @NonNls private static final String ENV_NAME = "env";

  @NotNull private final GoModuleBasedConfiguration myConfigurationModule;
  @NotNull private final ConfigurationFactory myFactory;
  @NotNull private String myName;
  /**
   * Set by setGeneratedName and cleared by setName; it is not written to XML, so after reading,
   * isGeneratedName relies on comparing the name with suggestedName.
   */
  private boolean myGeneratedName;

  /**
   * Starts as the project base path, or "" when there is none, which checkConfiguration rejects as
   * blank.
   */
  @NotNull private String myWorkingDirectory;
  @NotNull private String myGoToolParams = "";
  @NotNull private String myParams = "";
  /**
   * A LinkedHashMap keeps insertion order, so the variables are written to XML in the order they
   * were added.
   */
  @NotNull private final Map<String, String> myCustomEnvironment = new LinkedHashMap<>();
  /**
   * These defaults (pass the parent environment, no sudo, use custom build tags) are what
   * readExternal assumes when a field is absent.
   */
  private boolean myPassParentEnvironment = true;
  private boolean myRunWithSudo;
  private boolean myUseCustomBuildTags = true;
  /**
   * Null when no target is chosen; canRunOn returns false whatever the target.
   */
  @Nullable private String myDefaultTargetName;

  protected GoRunConfigurationBase(@NotNull String name,
                                   @NotNull GoModuleBasedConfiguration configurationModule,
                                   @NotNull ConfigurationFactory factory) {
    myName = name;
    myConfigurationModule = configurationModule;
    myFactory = factory;
    myWorkingDirectory = StringUtil.notNullize(configurationModule.getProject().getBasePath());
  }

  /** The state that builds and runs this configuration for the given module. */
  @NotNull
  protected abstract RunningState newRunningState(@NotNull ExecutionEnvironment env, @NotNull Module module) throws ExecutionException;

  @Nullable
  public abstract SettingsEditorGroup<? extends GoRunConfigurationBase<?>> createSettingsEditorGroup();

  @NotNull
  @Override
  public RunningState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
    // getState never passes a null module on: it throws instead.
    Module module = getDefaultModule();
    if (module == null) {
      throw new ExecutionException("Go module is not found");
    }
    return newRunningState(environment, module);
  }

  /** The configuration's module, or the project's first Go module when it names none. */
  @Nullable
  public Module getDefaultModule() {
    Module module = myConfigurationModule.getModule();
    return module != null ? module : GoSdkUtil.getGoModules(getProject()).stream().findFirst().orElse(null);
  }

  public void setModule(@Nullable Module module) {
    myConfigurationModule.setModule(module);
  }

  public void checkConfiguration() throws RuntimeConfigurationException {
    // The checks run in order (module, blank directory, then existence), and the first failure is
    // thrown; a path that names a file rather than a directory fails too.
    if (getDefaultModule() == null) {
      throw new RuntimeConfigurationError("Go module is not specified");
    }
    if (StringUtil.isEmptyOrSpaces(myWorkingDirectory)) {
      throw new RuntimeConfigurationError("Working directory is not specified");
    }
    VirtualFile workingDirectory = LocalFileSystem.getInstance().findFileByPath(myWorkingDirectory);
    if (workingDirectory == null || !workingDirectory.isDirectory()) {
      throw new RuntimeConfigurationError("Working directory " + myWorkingDirectory + " is not found");
    }
  }

  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    // Empty values are skipped here, and readExternal leaves the constructor default in place for
    // a missing working directory.
    writeNonEmptyPathField(element, WORKING_DIRECTORY_NAME, myWorkingDirectory);
    writeNonEmptyField(element, GO_PARAMETERS_NAME, myGoToolParams);
    writeNonEmptyField(element, PARAMETERS_NAME, myParams);
    // Each boolean is written only when it differs from its default, so a configuration with all
    // defaults has none of these fields.
    if (!myPassParentEnvironment) JDOMExternalizerUtil.writeCustomField(element, PASS_PARENT_ENV, "false");
    if (myRunWithSudo) JDOMExternalizerUtil.writeCustomField(element, SUDO_NAME, "true");
    if (!myUseCustomBuildTags) JDOMExternalizerUtil.writeCustomField(element, USE_CUSTOM_BUILD_TAGS_NAME, "false");
    Module module = myConfigurationModule.getModule();
    // The module is stored by name, and only when one is set explicitly; otherwise
    // getDefaultModule falls back to the project's first Go module.
    if (module != null) JDOMExternalizerUtil.writeCustomField(element, MODULE_NAME, module.getName());
    writeNonEmptyField(element, TARGET_NAME, myDefaultTargetName);
    // The envs element is written only when there are variables; for example {"GOOS":"linux"}
    // becomes one env child with name "GOOS" and value "linux".
    if (!myCustomEnvironment.isEmpty()) {
      Element envs = new Element(ENVS_NAME);
      for (Map.Entry<String, String> entry : myCustomEnvironment.entrySet()) {
        envs.addContent(new Element(ENV_NAME).setAttribute("name", entry.getKey()).setAttribute("value", entry.getValue()));
      }
      element.addContent(envs);
    }
  }

  public void readExternal(@NotNull Element element) throws InvalidDataException {
    String workingDirectory = readPathField(element, WORKING_DIRECTORY_NAME);
    // When the field is absent, the working directory keeps its current value.
    if (workingDirectory != null) myWorkingDirectory = workingDirectory;
    myGoToolParams = StringUtil.notNullize(JDOMExternalizerUtil.readCustomField(element, GO_PARAMETERS_NAME));
    myParams = StringUtil.notNullize(JDOMExternalizerUtil.readCustomField(element, PARAMETERS_NAME));
    // Any stored value other than "false", including a missing field, counts as true; the sudo
    // flag is true only for the exact string "true".
    myPassParentEnvironment = !"false".equals(JDOMExternalizerUtil.readCustomField(element, PASS_PARENT_ENV));
    myRunWithSudo = "true".equals(JDOMExternalizerUtil.readCustomField(element, SUDO_NAME));
    myUseCustomBuildTags = !"false".equals(JDOMExternalizerUtil.readCustomField(element, USE_CUSTOM_BUILD_TAGS_NAME));
    String moduleName = JDOMExternalizerUtil.readCustomField(element, MODULE_NAME);
    if (moduleName != null) {
      // The name is matched against the project's Go modules; when none has the stored name, the
      // configuration's module is left unchanged.
      for (Module module : GoSdkUtil.getGoModules(getProject())) {
        if (moduleName.equals(module.getName())) myConfigurationModule.setModule(module);
      }
    }
    // nullize turns an empty stored target into null, so an empty and a missing field read the
    // same.
    myDefaultTargetName = StringUtil.nullize(JDOMExternalizerUtil.readCustomField(element, TARGET_NAME));
    // The map is cleared first so a reused configuration keeps no earlier variables; entries with
    // an empty or missing name are skipped, and a missing value becomes "".
    myCustomEnvironment.clear();
    Element envs = element.getChild(ENVS_NAME);
    if (envs != null) {
      for (Object child : envs.getChildren(ENV_NAME)) {
        Element env = (Element)child;
        String name = env.getAttributeValue("name");
        if (StringUtil.isNotEmpty(name)) myCustomEnvironment.put(name, StringUtil.notNullize(env.getAttributeValue("value")));
      }
    }
  }

  protected static void writeNonEmptyField(@NotNull Element element, @NotNull String key, @Nullable String value) {
    // A null or empty value writes nothing, so reading the field later gives null.
    if (StringUtil.isNotEmpty(value)) {
      JDOMExternalizerUtil.writeCustomField(element, key, value);
    }
  }

  protected static void writeNonEmptyPathField(@NotNull Element element, @NotNull String key, @Nullable String path) {
    if (StringUtil.isNotEmpty(path)) {
      // Backslashes become forward slashes, so "C:\work" is stored as "C:/work".
      JDOMExternalizerUtil.writeCustomField(element, key, FileUtil.toSystemIndependentName(path));
    }
  }

  @Nullable
  protected static String readPathField(@NotNull Element element, @NotNull String key) {
    String path = JDOMExternalizerUtil.readCustomField(element, key);
    // An empty stored path reads as null, which lets the caller keep its default.
    return StringUtil.isNotEmpty(path) ? FileUtil.toSystemIndependentName(path) : null;
  }

  /** The file at a path, taken relative to the working directory unless absolute. */
  @Nullable
  protected VirtualFile findFile(@NotNull String path) {
    // A relative path is joined to the working directory: "cmd/main.go" under "/work" becomes
    // "/work/cmd/main.go".
    String absolutePath = FileUtil.isAbsolute(path) ? path : new File(myWorkingDirectory, path).getPath();
    return LocalFileSystem.getInstance().findFileByPath(FileUtil.toSystemIndependentName(absolutePath));
  }

  /** The value of the "-o" the user put into the go tool parameters, or null without one. */
  @Nullable
  public String getOverriddenOutputFileParameter() {
    // The parameters are split as a command line, with single and double quotes honoured, so "-v
    // -o bin/app" gives "bin/app". A trailing "-o" with nothing after it gives null, and
    // "-o=bin/app" is not found because the lookup wants the exact token "-o".
    List<String> parameters = ParametersListUtil.parse(myGoToolParams, false, true);
    int index = parameters.indexOf("-o");
    return index >= 0 && index + 1 < parameters.size() ? parameters.get(index + 1) : null;
  }

  /** Whether the configuration's name is the generated one, so it may be regenerated. */
  public boolean isGeneratedName() {
    // Comparing with suggestedName covers configurations read from XML, where the flag is always
    // false.
    return myGeneratedName || Objects.equals(myName, suggestedName());
  }

  public void setGeneratedName() {
    // While suggestedName returns null, as it does in this class, the name and the flag stay
    // unchanged.
    String name = suggestedName();
    if (name != null) {
      myName = name;
      myGeneratedName = true;
    }
  }

  @Nullable
  public String suggestedName() {
    // Subclasses that can derive a name override this.
    return null;
  }

  public boolean isRunnable() {
    return true;
  }

  @Override
  public boolean canRunOn(@NotNull TargetEnvironmentConfiguration target) {
    return false;
  }

  @Nullable
  @Override
  public String getDefaultTargetName() {
    return myDefaultTargetName;
  }

  @Override
  public void setDefaultTargetName(@Nullable String targetName) {
    myDefaultTargetName = targetName;
  }

  @NotNull
  @Override
  public GoModuleBasedConfiguration getConfigurationModule() {
    return myConfigurationModule;
  }

  @NotNull
  @Override
  public Project getProject() {
    return myConfigurationModule.getProject();
  }

  @NotNull
  @Override
  public ConfigurationFactory getFactory() {
    return myFactory;
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @Override
  public void setName(@Nullable String name) {
    // A null name is stored as "", and any explicit name stops the name from counting as generated
    // unless it equals the suggestion.
    myName = StringUtil.notNullize(name);
    myGeneratedName = false;
  }

  @NotNull
  public String getWorkingDirectory() {
    return myWorkingDirectory;
  }

  @NotNull
  public String getWorkingDirectoryUrl() {
    // The working directory path converted to a file URL.
    return VfsUtilCore.pathToUrl(myWorkingDirectory);
  }

  public void setWorkingDirectory(@NotNull String workingDirectory) {
    myWorkingDirectory = workingDirectory;
  }

  @NotNull
  public String getGoToolParams() {
    return myGoToolParams;
  }

  public void setGoToolParams(@NotNull String goToolParams) {
    myGoToolParams = goToolParams;
  }

  @NotNull
  public String getParams() {
    return myParams;
  }

  public void setParams(@NotNull String params) {
    myParams = params;
  }

  @NotNull
  public Map<String, String> getCustomEnvironment() {
    // This is the live map, so changes made through it change the configuration.
    return myCustomEnvironment;
  }

  public void setCustomEnvironment(@NotNull Map<String, String> customEnvironment) {
    // The entries are copied, so later changes to the argument do not reach this configuration.
    myCustomEnvironment.clear();
    myCustomEnvironment.putAll(customEnvironment);
  }

  public boolean isPassParentEnvironment() {
    return myPassParentEnvironment;
  }

  public void setPassParentEnvironment(boolean passParentEnvironment) {
    myPassParentEnvironment = passParentEnvironment;
  }

  public boolean isRunWithSudo() {
    return myRunWithSudo;
  }

  public void setRunWithSudo(boolean runWithSudo) {
    myRunWithSudo = runWithSudo;
  }

  public boolean isUseCustomBuildTags() {
    return myUseCustomBuildTags;
  }

  public void setUseCustomBuildTags(boolean useCustomBuildTags) {
    myUseCustomBuildTags = useCustomBuildTags;
  }
}

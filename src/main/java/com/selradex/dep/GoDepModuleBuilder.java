/*
 * Supplies the "Dep" entry of the new-project wizard and the dep executable path field it uses.
 * The path field gets a version by running the chosen executable with "version" and reading one
 * line of its output, and it offers dep executables found in the GOPATH through GoSdkUtil. When a
 * module is created, dep integration is switched on for the project if needed and the chosen
 * executable path is saved in global and project settings. Content root setup is then queued to
 * run once the project is initialized.
 */
package com.selradex.dep;

import com.selradex.GoIcons;
import com.selradex.i18n.GoBundle;
import com.selradex.project.GoModuleBuilderBase;
import com.selradex.project.GoProjectLibrariesService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.ui.GoExecutablePathField;
import com.selradex.ui.GoExecutablePathField.FetchVersionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.AbstractQuery;
import com.intellij.util.Consumer;
import com.intellij.util.Processor;
import com.intellij.webcore.util.ProcessOutputCatcher;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.openapi.util.text.StringUtil.isNotEmpty;
import static com.intellij.openapi.util.text.StringUtil.nullize;
import static java.nio.charset.StandardCharsets.UTF_8;

public class GoDepModuleBuilder extends GoModuleBuilderBase<GoNewDepProjectSettings> {
  /**
   * Returned for an empty path, so no process is started when no executable has been chosen.
   */
  private static final FetchVersionResult NO_VERSION_RESULT = new FetchVersionResult(true, null);
  @NlsSafe
  private static final String NAME = "Dep";

  public GoDepModuleBuilder() {
    super(new GoDepProjectGeneratorPeer());
  }

  @Override
  public String getPresentableName() {
    return NAME;
  }

  @Override
  public Icon getNodeIcon() {
    return GoIcons.DEP;
  }

  @Override
  protected void moduleCreated(@NotNull Module module, boolean isCreatingNewProject) {
    if (isCreatingNewProject) {
      // Only a brand-new project has indexing of the whole GOPATH switched off; adding a module to
      // an existing project leaves that setting unchanged.
      GoProjectLibrariesService.getInstance(module.getProject()).setIndexEntireGopath(false);
    }
    depModuleCreated(module, getSettings(), isCreatingNewProject);
  }

  @Override
  public String getDescription() {
    return GoBundle.message("go.dep.wizard.description");
  }

  /**
   * Builds a path field that offers the globally remembered dep paths, reports its current path to
   * textConsumer right away and after each change, and ties its disposal to parent.
   */
  public static @NotNull GoExecutablePathField createDepPathTextField(final @Nullable Project project,
                                                                     final @NotNull Disposable parent,
                                                                     final @NotNull Consumer<? super String> textConsumer) {
    GoExecutablePathField result = new GoExecutablePathField(GoBundle.message("go.dep.executable.path.label"),
                                                             GoDepSettings.getInstance().getExecutablePaths());
    result.setVersionFetcher(executablePath -> {
      if (StringUtil.isEmpty(executablePath)) {
        return NO_VERSION_RESULT;
      }
      try {
        GeneralCommandLine commandLine = new GeneralCommandLine()
          .withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE)
          .withCharset(UTF_8)
          .withExePath(executablePath)
          .withParameters("version");
        KillableColoredProcessHandler processHandler = new KillableColoredProcessHandler(commandLine);
        processHandler.setShouldDestroyProcessRecursively(true);
        processHandler.setShouldKillProcessSoftly(true);
        // The registry value is multiplied by 1000 before it is used as the timeout, so a value of
        // 10 becomes 10000.
        int timeout = Registry.intValue("command.line.execution.timeout") * 1000;
        String output = new ProcessOutputCatcher(processHandler).run(null, timeout).getStdout();
        // The version is the text between the marker and the next newline: stdout containing
        // "version     : v0.5.0\n" gives "v0.5.0". If the marker is missing, the version is null
        // and the result reports false.
        String version = StringUtil.substringAfter(output, "version     : ");
        String resultVersion = version != null ? StringUtil.substringBefore(version, "\n") : null;
        return new FetchVersionResult(StringUtil.isNotEmpty(resultVersion), nullize(resultVersion));
      }
      catch (ExecutionException e) {
        // An executable that cannot be started yields false with no version instead of passing the
        // exception on.
        return new FetchVersionResult(false, null);
      }
    });
    result.discover(new AbstractQuery<String>() {
      @Override
      protected boolean processResults(@NotNull Processor<? super String> consumer) {
        // The lambda returns false for an invalid file without passing it on, and otherwise
        // returns whatever the consumer returns.
        GoSdkUtil.processExecutablesInGoPath("dep", project, null, file -> file.isValid() &&
                                                                           consumer.process(file.getPath()));
        return false;
      }
    });
    // This first call hands over the initial path, because the listener below only reacts to later
    // changes.
    textConsumer.consume(result.getPath());
    result.addChangedListener(__ -> textConsumer.consume(result.getPath()));
    Disposer.register(parent, result);
    return result;
  }

  public static void depModuleCreated(@NotNull Module module,
                                      @NotNull GoNewDepProjectSettings settings,
                                      boolean isCreatingNewProject) {
    // Settings are written for a new project, or for an existing one whose dep integration is
    // still off. An existing project with integration already on keeps its stored executable path.
    if (isCreatingNewProject ||
        !GoDepProjectSettings.getInstance(module.getProject()).isIntegrationEnabled()) {
      GoDepProjectSettings depProjectSettings = GoDepProjectSettings.getInstance(module.getProject());
      depProjectSettings.setIntegrationEnabled(true);

      // An empty path still turns integration on but stores no path in either settings object.
      if (isNotEmpty(settings.depExecutablePath)) {
        GoDepSettings.getInstance().addExecutablePath(settings.depExecutablePath);
        depProjectSettings.setExecutablePath(settings.depExecutablePath);
      }
    }

    // Content roots are set up in every case, but only after the project has finished
    // initializing.
    StartupManager.getInstance(module.getProject()).runWhenProjectIsInitialized(
      () -> GoDepUtil.initContentRoots(module));
  }
}

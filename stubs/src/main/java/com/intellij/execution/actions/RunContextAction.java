// Stand-in for the host: RunContextAction ("RunClass", "DebugClass"), runs the configuration made from the place at the caret.
package com.intellij.execution.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.runners.ExecutionUtil;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The registered run configuration producers are asked about the element at the editor's caret: a configuration of the
 * run manager that one of them recognises is taken, else the first one that a producer makes, which the run manager then
 * keeps, and which becomes its selected one. It is run with the action's executor, as a run of that configuration, and the run's
 * content is shown.
 */
public class RunContextAction extends AnAction {
  private static final ExtensionPointName<LazyRunConfigurationProducer<RunConfiguration>> PRODUCERS =
    new ExtensionPointName<>("com.intellij.runConfigurationProducer");

  private final Executor myExecutor;

  public RunContextAction(@NotNull Executor executor) {
    myExecutor = executor;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (project == null || editor == null) return;
    RunnerAndConfigurationSettings settings = ReadAction.compute(() -> {
      PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
      PsiElement element = file != null ? file.findElementAt(editor.getCaretModel().getOffset()) : null;
      return element != null ? findOrCreate(new ConfigurationContext(element, e.getDataContext())) : null;
    });
    if (settings == null) return;
    RunManager.getInstance(project).setSelectedConfiguration(settings);
    run(project, myExecutor, settings.getConfiguration());
  }

  /** Runs the configuration with the executor, as a run of that configuration, and shows the run's content. */
  public static void run(@NotNull Project project, @NotNull Executor executor, @NotNull RunConfiguration configuration) {
    ExecutionEnvironment environment = ExecutionEnvironmentBuilder.create(project, executor, configuration).build();
    environment.setCallback(descriptor -> RunContentManager.getInstance(project).showRunContent(executor, descriptor));
    try {
      environment.getRunner().execute(environment);
    }
    catch (ExecutionException ex) {
      ExecutionUtil.handleExecutionError(environment, ex);
    }
  }

  private static @Nullable RunnerAndConfigurationSettings findOrCreate(@NotNull ConfigurationContext context) {
    RunManager runManager = RunManager.getInstance(context.getProject());
    for (LazyRunConfigurationProducer<RunConfiguration> producer : PRODUCERS.getExtensionList()) {
      for (RunnerAndConfigurationSettings existing : runManager.getAllSettings()) {
        RunConfiguration configuration = existing.getConfiguration();
        if (configuration.getType() == producer.getConfigurationFactory().getType() && producer.isConfigurationFromContext(configuration, context)) {
          return existing;
        }
      }
    }
    for (LazyRunConfigurationProducer<RunConfiguration> producer : PRODUCERS.getExtensionList()) {
      ConfigurationFromContext made = producer.createConfigurationFromContext(context);
      if (made != null) {
        RunnerAndConfigurationSettings settings = runManager.createConfiguration(made.getConfiguration());
        runManager.addConfiguration(settings);
        return settings;
      }
    }
    return null;
  }
}

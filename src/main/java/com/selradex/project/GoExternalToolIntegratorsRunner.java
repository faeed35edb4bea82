/*
 * Runs external tool integrators for a project once project setup has finished. The
 * "go.dependency.management" group, if present, is handled first, and the other groups start only
 * after it finishes. For each group with no integration enabled yet, integrators are checked in
 * order in a background read action. The first one that can be enabled is enabled on the UI
 * thread. If none can, the group's advertisers are started and later stopped as soon as any of its
 * integrators reports being enabled. While dependency managers are checked, whole-GOPATH indexing
 * is switched off and is restored only if none gets enabled.
 */
package com.selradex.project;

import com.selradex.GoPluginDisposable;
import com.selradex.tools.GoCanEnableIntegrationResult;
import com.selradex.tools.GoExternalToolAdvertiser;
import com.selradex.tools.GoExternalToolIntegrationListener;
import com.selradex.tools.GoExternalToolIntegrator;
import com.selradex.tools.GoExternalToolIntegratorGroup;
import com.selradex.tools.GoToolsUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.testFramework.TestModeFlags;
import com.intellij.util.Consumer;
import com.intellij.util.ModalityUiUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;

public final class GoExternalToolIntegratorsRunner {

  /**
   * Test hook, read only in unit test mode, that runs just before each background task.
   */
  public static final Key<Runnable> ACTION_PERFORMED_DURING_INDEXING_IN_TESTS =
    Key.create("GoExternalToolIntegratorsRunner.ACTION_PERFORMED_DURING_INDEXING_IN_TESTS");
  /**
   * Test hook, read only in unit test mode, that receives each advertiser created for a group.
   */
  public static final Key<Consumer<GoExternalToolAdvertiser>> ADVERTISERS_CONSUMER_FOR_TESTS =
    Key.create("GoExternalToolIntegratorsRunner.ADVERTISERS_CONSUMER_FOR_TESTS");

  public static void run(@NotNull Project project) {
    // The project may have been closed before setup completes, hence the disposed check.
    GoProjectLifecycle.runWhenProjectSetupFinished(project, () -> {
      if (!project.isDisposed()) {
        run(project, GoExternalToolIntegratorGroup.getGroups(project));
      }
    });
  }

  private static void run(@NotNull Project project, @NotNull List<GoExternalToolIntegratorGroup> groups) {
    GoExternalToolIntegratorGroup dependencyManagers =
      ContainerUtil.find(groups, group -> "go.dependency.management".equals(group.getName()));
    // Without a dependency-management group, all groups run at once with no ordering between them.
    if (dependencyManagers == null) {
      runIntegrators(project, groups);
    }
    else {
      List<GoExternalToolIntegratorGroup> others = ContainerUtil.filter(groups, group -> group != dependencyManagers);
      // The remaining groups run only from onFinish, so they never start before the dependency
      // managers are resolved.
      runDependencyManagementIntegrators(project, dependencyManagers, () -> {
        ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState(), () -> runIntegrators(project, others));
      });
    }
  }

  private static void runIntegrators(@NotNull Project project, @NotNull List<GoExternalToolIntegratorGroup> groups) {
    groups.forEach(group -> runIntegrators(project, group));
  }

  private static void runIntegrators(@NotNull Project project, @NotNull GoExternalToolIntegratorGroup group) {
    // A group that already has an enabled integration is skipped entirely: no checks and no
    // advertisers.
    if (group.isAnyIntegrationEnabled()) return;

    backgroundRepeatableSmartReadActionWithWriteActionPriority(project, indicator -> {
      // The first integrator that can be enabled wins and later ones are not checked; enabling is
      // posted to the UI thread with the indicator and the check's reason.
      for (GoExternalToolIntegrator integrator : group.getIntegrators()) {
        GoCanEnableIntegrationResult result = integrator.checkCanEnableIntegration(indicator);
        if (result.canEnable()) {
          ApplicationManager.getApplication().invokeLater(() -> integrator.enableIntegration(indicator, result.getReason()));
          return;
        }
      }
      ApplicationManager.getApplication().invokeLater(() -> {
        if (project.isDisposed()) return;

        runAdvertisers(project, group);
      });
    });
  }

  private static void runDependencyManagementIntegrators(@NotNull Project project,
                                                         @NotNull GoExternalToolIntegratorGroup dependencyManagers,
                                                         @NotNull Runnable onFinish) {
    // An already enabled dependency manager skips straight to the other groups and leaves the
    // indexing setting untouched.
    if (dependencyManagers.isAnyIntegrationEnabled()) {
      onFinish.run();
      return;
    }

    // GOPATH indexing is switched off while dependency managers are checked and restored if none is enabled
    boolean gopathIndexingEnabled = GoProjectLibrariesService.getInstance(project).isIndexEntireGopath();
    if (gopathIndexingEnabled) {
      GoProjectLibrariesService.getInstance(project).setIndexEntireGopath(false);
    }

    backgroundRepeatableSmartReadActionWithWriteActionPriority(project, indicator -> {
      for (GoExternalToolIntegrator integrator : dependencyManagers.getIntegrators()) {
        GoCanEnableIntegrationResult result = integrator.checkCanEnableIntegration(indicator);
        if (result.canEnable()) {
          ApplicationManager.getApplication().invokeLater(() -> integrator.enableIntegration(indicator, result.getReason()));
          // onFinish runs right away on the background thread, without waiting for the posted
          // enabling; GOPATH indexing stays switched off in this branch.
          onFinish.run();
          return;
        }
      }
      ApplicationManager.getApplication().invokeLater(() -> {
        // If the project was disposed, indexing is not restored and onFinish is not called, so the
        // other groups never run.
        if (project.isDisposed()) return;

        runAdvertisers(project, dependencyManagers);
        if (gopathIndexingEnabled) {
          GoProjectLibrariesService.getInstance(project).setIndexEntireGopath(true);
        }
        onFinish.run();
      });
    });
  }

  private static void runAdvertisers(@NotNull Project project, @NotNull GoExternalToolIntegratorGroup group) {
    List<GoExternalToolAdvertiser> advertisers = createAdvertisers(group);
    advertisers.forEach(GoExternalToolAdvertiser::start);

    // Parented to the project's plugin disposable, so the listeners below are removed when that is
    // disposed, even if no integration is ever enabled.
    Disposable advertisersStopperDisposable = Disposer.newDisposable("advertisers stopper disposable");
    Disposer.register(GoPluginDisposable.getInstance(project), advertisersStopperDisposable);
    GoExternalToolIntegrationListener advertisersStopper = new GoExternalToolIntegrationListener() {
      @Override
      public void integrationEnabled() {
        ApplicationManager.getApplication().invokeLater(() -> advertisers.forEach(GoExternalToolAdvertiser::stop));
        // Disposing unregisters the listener from every integrator in the group, so the first
        // enabled integration stops the advertisers and later ones trigger nothing.
        Disposer.dispose(advertisersStopperDisposable);
      }
    };
    group.getIntegrators().forEach(i -> i.addListener(advertisersStopper, advertisersStopperDisposable));
  }

  private static void backgroundRepeatableSmartReadActionWithWriteActionPriority(@NotNull Project project,
                                                                                 @NotNull Consumer<? super ProgressIndicator> task) {
    // In unit test mode the task runs synchronously on the calling thread with an
    // EmptyProgressIndicator, after the optional hook.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      Runnable actionPerformedDuringIndexingInTests = TestModeFlags.get(ACTION_PERFORMED_DURING_INDEXING_IN_TESTS);
      if (actionPerformedDuringIndexingInTests != null) {
        actionPerformedDuringIndexingInTests.run();
      }
      task.consume(new EmptyProgressIndicator());
    }
    else {
      GoToolsUtil.backgroundRepeatableSmartReadActionWithWriteActionPriority(project, task);
    }
  }

  private static @NotNull List<GoExternalToolAdvertiser> createAdvertisers(@NotNull GoExternalToolIntegratorGroup group) {
    List<GoExternalToolAdvertiser> advertisers = ContainerUtil.map(group.getIntegrators(), GoExternalToolIntegrator::createAdvertiser);
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      Consumer<GoExternalToolAdvertiser> advertisersConsumerForTests = TestModeFlags.get(ADVERTISERS_CONSUMER_FOR_TESTS);
      if (advertisersConsumerForTests != null) {
        advertisers.forEach(advertisersConsumerForTests::consume);
      }
    }
    return advertisers;
  }

  @TestOnly
  public static void run(@NotNull Project project, @NotNull String testedGroup) {
    run(project, Collections.singletonList(GoExternalToolIntegratorGroup.getGroup(project, testedGroup)));
  }
}

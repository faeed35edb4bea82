/*
 * Reports Go environment usage metrics for a project: SDK version, dependency-manager marker
 * files, vendor directories and whitelisted imports. getMetrics runs calculateMetrics as a
 * non-blocking read action in smart mode and ties its lifetime to the plugin disposable.
 * calculateMetrics fills one shared HashSet, first with per-module SDK, dependency-manager and
 * vendor events, then with import events over the union of all module scopes. Versions are
 * normalized and import paths are cut to their longest whitelisted prefix, so reported values come
 * from a small fixed set.
 */
package com.selradex.statistics;

import com.selradex.GoPluginDisposable;
import com.selradex.index.GoImportIndex;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.statistics.errors.GoStatisticsWhiteListsService;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendorDirectoriesCollector;
import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.internal.statistic.eventLog.validator.rules.impl.LocalFileCustomValidationRule;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.concurrency.NonUrgentExecutor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.CancellablePromise;

import static com.selradex.sdk.GoSdkUtil.getSdkMajorVersion;
import static com.intellij.internal.statistic.beans.MetricEventFactoryKt.newBooleanMetric;
import static com.intellij.internal.statistic.beans.MetricEventFactoryKt.newMetric;
import static com.intellij.openapi.util.text.StringUtil.isNotEmpty;
import static com.intellij.openapi.util.text.StringUtil.nullize;

@SuppressWarnings("UnstableApiUsage")
public class GoUserEnvironmentStatisticsCollector extends ProjectUsagesCollector {
  private static final String SDK = "sdk";
  private static final String SDK_VERSION = "sdk_version";
  private static final String SDK_MAJOR_VERSION = "sdk_major_version";
  private static final String DEPENDENCY_MANAGER = "dependency.manager";
  private static final String DEPENDENCY_MANAGER_NAME = "dependency_manager_name";
  private static final String HAS_VENDOR = "has.vendor";
  private static final String PACKAGE_IMPORT = "package.import";
  private static final String PACKAGE_IMPORT_PATH = "package_import_path";
  private static final String IS_STD_PACKAGE_IMPORT = "is_std_package_import";

  /**
   * Each pattern is anchored at the start and needs at least one digit, so "1.16beta1 x" gives
   * "1.16beta1" under BETA. RELEASE would also match its "1.16" prefix, which is why
   * normalizeVersion tries BETA and RC first.
   */
  private static final Pattern BETA = Pattern.compile("^[0-9]+(\\.[0-9]+(\\.[0-9]+)?)?beta[0-9]+");
  private static final Pattern RC = Pattern.compile("^[0-9]+(\\.[0-9]+(\\.[0-9]+)?)?rc[0-9]+");
  private static final Pattern RELEASE = Pattern.compile("^[0-9]+(\\.[0-9]+(\\.[0-9]+)?)?");

  @NotNull
  @Override
  public String getGroupId() {
    return "go.user.environment";
  }

  @Override
  public int getVersion() {
    return 4;
  }

  @NotNull
  @Override
  public CancellablePromise<? extends Set<MetricEvent>> getMetrics(@NotNull Project project, @NotNull ProgressIndicator indicator) {
    // inSmartMode defers the computation until indexing ends, because the import and vendor
    // lookups need indexes; expireWith cancels it once the plugin disposable is disposed.
    return ReadAction
      .nonBlocking(() -> calculateMetrics(project))
      .wrapProgress(indicator)
      .expireWith(GoPluginDisposable.getInstance(project))
      .inSmartMode(project)
      .submit(NonUrgentExecutor.getInstance());
  }

  @NotNull
  public Set<MetricEvent> calculateMetrics(@NotNull Project project) {
    Set<MetricEvent> result = new HashSet<>();
    Collection<Module> goModules = GoSdkUtil.getGoModules(project);
    for (Module module : goModules) {
      addSdk(project, result, module);
      // A module can have several content roots, and each root is checked for marker files on its
      // own.
      for (VirtualFile contentRoot : ModuleRootManager.getInstance(module).getContentRoots()) {
        addDependencyManager(result, contentRoot);
      }
      addVendor(result, module);
    }
    // Imports are gathered once for all modules rather than per module, so a path imported in
    // several modules is reported once.
    addImportedPackages(project, result, goModules);
    return result;
  }

  private static void addSdk(@NotNull Project project, @NotNull Set<MetricEvent> result, @NotNull Module module) {
    String version = GoSdkService.getInstance(project).getSdk(module).getVersion();
    // A null or empty SDK version yields null here, which the check below turns into no SDK event.
    String normalizedVersion = isNotEmpty(version) ? normalizeVersion(version) : null;
    // nullize maps an empty major version to null, so an event is added only when both fields are
    // non-empty.
    String majorVersion = nullize(getSdkMajorVersion(normalizedVersion));
    if (normalizedVersion == null || majorVersion == null) {
      return;
    }
    result.add(newMetric(SDK, new FeatureUsageData()
      .addData(SDK_VERSION, normalizedVersion)
      .addData(SDK_MAJOR_VERSION, majorVersion)));
  }

  /**
   * Examples: "devel +abc" gives "devel", "1.15rc2" gives "1.15rc2", and "1.15.3" gives "1.15.3".
   * "go1.15" matches no pattern because each pattern must start with a digit, so it gives "other".
   */
  @NotNull
  public static String normalizeVersion(@NotNull String version) {
    if (version.startsWith("devel")) {
      return "devel";
    }
    String beta = find(BETA, version);
    if (!beta.isEmpty()) return beta;
    String rc = find(RC, version);
    if (!rc.isEmpty()) return rc;
    String release = find(RELEASE, version);
    if (!release.isEmpty()) return release;
    return "other";
  }

  @NotNull
  private static String find(@NotNull Pattern pattern, @NotNull String version) {
    Matcher matcher = pattern.matcher(version);
    // The empty string means "no match"; a real match is never empty, since every pattern needs a
    // digit.
    return matcher.find() ? matcher.group() : "";
  }

  /**
   * The checks are independent, so one root with both go.mod and Gopkg.lock adds two events, "vgo"
   * and "Dep". Only direct children of the root are looked at.
   */
  private static void addDependencyManager(@NotNull Set<MetricEvent> result, @NotNull VirtualFile contentRoot) {
    if (contentRoot.findChild("Gopkg.toml") != null || contentRoot.findChild("Gopkg.lock") != null) {
      result.add(newMetric(DEPENDENCY_MANAGER, new FeatureUsageData().addData(DEPENDENCY_MANAGER_NAME, "Dep")));
    }
    if (contentRoot.findChild("glide.toml") != null || contentRoot.findChild("glide.lock") != null) {
      result.add(newMetric(DEPENDENCY_MANAGER, new FeatureUsageData().addData(DEPENDENCY_MANAGER_NAME, "Glide")));
    }
    if (contentRoot.findChild("rubigo.toml") != null || contentRoot.findChild("rubigo.lock") != null) {
      result.add(newMetric(DEPENDENCY_MANAGER, new FeatureUsageData().addData(DEPENDENCY_MANAGER_NAME, "RubiGo")));
    }
    if (contentRoot.findChild("build.gradle") != null) {
      result.add(newMetric(DEPENDENCY_MANAGER, new FeatureUsageData().addData(DEPENDENCY_MANAGER_NAME, "GoGradle")));
    }
    if (contentRoot.findChild("vendor.conf") != null) {
      result.add(newMetric(DEPENDENCY_MANAGER, new FeatureUsageData().addData(DEPENDENCY_MANAGER_NAME, "Trash")));
    }
    if (contentRoot.findChild("go.mod") != null) {
      result.add(newMetric(DEPENDENCY_MANAGER, new FeatureUsageData().addData(DEPENDENCY_MANAGER_NAME, "vgo")));
    }
    VirtualFile goDeps = contentRoot.findChild("Godeps");
    // Godeps counts only as a directory; a plain file with that name is ignored.
    if (goDeps != null && goDeps.isDirectory()) {
      result.add(newMetric(DEPENDENCY_MANAGER, new FeatureUsageData().addData(DEPENDENCY_MANAGER_NAME, "GoDep")));
    }
  }

  private static void addVendor(@NotNull Set<MetricEvent> result, @NotNull Module module) {
    // Only the presence of vendor directories is reported; a module without them adds no event at
    // all.
    if (!GoVendorDirectoriesCollector.getInstance(module.getProject()).getVendorDirectories(module).isEmpty()) {
      result.add(newBooleanMetric(HAS_VENDOR, true));
    }
  }

  private static void addImportedPackages(@NotNull Project project,
                                          @NotNull Set<MetricEvent> packages,
                                          @NotNull Collection<Module> goModules) {
    // Returning early means the EMPTY_SCOPE fallback below is never reached with an empty list.
    if (goModules.isEmpty()) return;
    // Module scopes without libraries are united, so only imports found in the modules' own
    // sources are counted.
    GlobalSearchScope scope = goModules
      .stream()
      .map(module -> GoUtil.moduleScopeWithoutLibraries(project, module))
      .reduce(GlobalSearchScope::uniteWith)
      .orElse(GlobalSearchScope.EMPTY_SCOPE);

    Set<String> thirdPartyWhitelist = GoStatisticsWhiteListsService.getInstance().getImportsSet();
    Set<String> thirdPartyResults = new HashSet<>();

    Set<String> stdWhitelist = GoStatisticsWhiteListsService.getInstance().getStdImportsSet();
    Set<String> stdResults = new HashSet<>();

    // The index lists every import path in the project; processAliasesByImportPath calls back only
    // when the path is used inside the scope, and the callback ignores the file and alias.
    for (String importPath : GoImportIndex.getAllImportPaths(project)) {
      // the first alias is enough to classify the import path, so processing always stops
      GoImportIndex.processAliasesByImportPath(scope, importPath, (file, alias) -> {
        // Third-party prefixes are tried first, so a path that matches both whitelists is reported
        // only as third-party.
        String thirdParty = findImportPathPrefix(thirdPartyWhitelist, importPath);
        if (isNotEmpty(thirdParty)) {
          thirdPartyResults.add(thirdParty);
          return false;
        }

        String std = findImportPathPrefix(stdWhitelist, importPath);
        if (isNotEmpty(std)) {
          stdResults.add(std);
          return false;
        }

        return false;
      });
    }

    // Paths are deduplicated as strings before events are built, so each prefix gives one event
    // per category.
    for (String result : thirdPartyResults) {
      packages.add(newMetric(PACKAGE_IMPORT, new FeatureUsageData()
        .addData(PACKAGE_IMPORT_PATH, result)
        .addData(IS_STD_PACKAGE_IMPORT, false)));
    }

    for (String result : stdResults) {
      packages.add(newMetric(PACKAGE_IMPORT, new FeatureUsageData()
        .addData(PACKAGE_IMPORT_PATH, result)
        .addData(IS_STD_PACKAGE_IMPORT, true)));
    }
  }


  /**
   * Tries the whole path first, then cuts at each '/' from the right, so the longest listed prefix
   * wins. For example, with {"github.com/a/b"}, "github.com/a/b/c/d" tries "github.com/a/b/c" and
   * then returns "github.com/a/b". It returns null when nothing matches.
   */
  @Nullable
  static String findImportPathPrefix(@NotNull Set<String> prefixes, @NotNull String importPath) {
    if (prefixes.contains(importPath)) {
      return importPath;
    }
    for (int i = importPath.length() - 1; i >= 0; i--) {
      if (importPath.charAt(i) == '/') {
        String prefix = importPath.substring(0, i);
        if (prefixes.contains(prefix)) {
          return prefix;
        }
      }
    }
    return null;
  }

  /**
   * Checks package_import_path values against the listed third-party packages in the bundled
   * resource file.
   */
  public static class PackageImportPathValidationRule extends LocalFileCustomValidationRule {
    protected PackageImportPathValidationRule() {
      super(PACKAGE_IMPORT_PATH, GoUserEnvironmentStatisticsCollector.class, "/statistics/awesome.go.packages.txt");
    }
  }

  /**
   * Checks std_package_import_path values against the standard-library package list resource.
   */
  public static class StdPackageImportPathValidationRule extends LocalFileCustomValidationRule {
    protected StdPackageImportPathValidationRule() {
      super("std_package_import_path", GoUserEnvironmentStatisticsCollector.class, "/statistics/std.packages.txt");
    }
  }
}

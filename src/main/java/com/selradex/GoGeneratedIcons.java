/*
 * Holds the plugin's icon constants, each loaded once at class initialization as a rasterized
 * icon, through the platform IconManager and this class's class loader. Entries with two paths
 * give a separate image for the new UI alongside the classic one, while entries with one path have
 * a single image. The integers that follow each path are handed to the icon manager unchanged, as
 * its cache key and flags.
 */
package com.selradex;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class GoGeneratedIcons {

  /**
   * In each two-path entry the expui path comes first and the classic path second, matching the
   * parameter order of the two-path load.
   */
  public static final @NotNull Icon AddDatasource = load("icons/expui/addDatasource.svg", "icons/addDatasource.svg", 1281613234, 2);
  public static final @NotNull Icon AppEngine = load("icons/expui/appEngine.svg", "icons/appEngine.svg", -1827946598, 0);
  /**
   * Dep and the escape-analysis icons name only one path, so they go through the single-path
   * overload.
   */
  public static final @NotNull Icon Dep = load("icons/dep.svg", -1984325093, 0);
  public static final @NotNull Icon EscapeAnalysisCanInline = load("icons/escapeAnalysisCanInline.svg", -2031219479, 0);
  public static final @NotNull Icon EscapeAnalysisEscape = load("icons/escapeAnalysisEscape.svg", -1282586293, 0);
  public static final @NotNull Icon EscapeAnalysisHint = load("icons/escapeAnalysisHint.svg", 1608965890, 0);
  public static final @NotNull Icon EscapeAnalysisInlined = load("icons/escapeAnalysisInlined.svg", 1842013790, 0);
  public static final @NotNull Icon EscapeAnalysisLeak = load("icons/escapeAnalysisLeak.svg", -2060845238, 0);
  public static final @NotNull Icon EscapeAnalysisOther = load("icons/escapeAnalysisOther.svg", 2040103887, 0);
  public static final @NotNull Icon EscapeAnalysisToolWindow = load("icons/escapeAnalysisToolWindow.svg", 300309676, 2);
  public static final @NotNull Icon GO = load("icons/expui/go.svg", "icons/go.svg", 1042576071, 8);
  public static final @NotNull Icon GoMod = load("icons/expui/goMod.svg", "icons/goMod.svg", -1250705831, 2);
  public static final @NotNull Icon GoSum = load("icons/expui/goSum.svg", "icons/goSum.svg", -415165729, 2);
  public static final @NotNull Icon GoWork = load("icons/expui/goWork.svg", "icons/goWork.svg", 1834124591, 2);
  public static final @NotNull Icon ImportAlias = load("icons/expui/importAlias.svg", "icons/importAlias.svg", -875440374, 0);
  public static final @NotNull Icon RecordDebug = load("icons/expui/recordDebug.svg", "icons/recordDebug.svg", -1657276638, 2);
  public static final @NotNull Icon RemoteDebug = load("icons/expui/remoteDebug.svg", "icons/remoteDebug.svg", -1870285312, 2);
  public static final @NotNull Icon ResumeReverse = load("icons/expui/resumeReverse.svg", "icons/resumeReverse.svg", -2071867452, 2);
  public static final @NotNull Icon RunApplication = load("icons/expui/runApplication.svg", "icons/runApplication.svg", -565101686, 2);
  public static final @NotNull Icon RunTest = load("icons/expui/runTest.svg", "icons/runTest.svg", -1452805104, 2);
  public static final @NotNull Icon SyntaxUpdate = load("icons/expui/syntaxUpdate.svg", "icons/syntaxUpdate.svg", 682733003, 2);
  public static final @NotNull Icon Vendor = load("icons/expui/vendor.svg", "icons/vendor.svg", -574265955, 0);
  /**
   * This entry and WelcomeTerminalFallback pass only an expui path, through the single-path
   * overload.
   */
  public static final @NotNull Icon WelcomeDatabaseFallback = load("icons/expui/welcomeDatabaseFallback.svg", 1879325734, 0);
  public static final @NotNull Icon WelcomeDockerFallback = load("icons/expui/welcomeDockerFallback.svg", "icons/welcomeDockerFallback.svg", -771251585, 0);
  public static final @NotNull Icon WelcomeKubernetesFallback = load("icons/expui/welcomeKubernetesFallback.svg", "icons/welcomeKubernetesFallback.svg", -1206145287, 0);
  public static final @NotNull Icon WelcomeTerminalFallback = load("icons/expui/welcomeTerminalFallback.svg", -1464725153, 0);

  /**
   * Single-path form, used for icons that have no separate new-UI image.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, GoGeneratedIcons.class.getClassLoader(), cacheKey, flags);
  }

  /**
   * The parameters put the new-UI path first, but the platform call takes the classic path first
   * and the new-UI path second, so the two are swapped when passed on.
   */
  private static @NotNull Icon load(@NotNull String expUIPath, @NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, expUIPath, GoGeneratedIcons.class.getClassLoader(), cacheKey, flags);
  }
}

// Stand-in for the host: AllIcons, the platform icon set (blank placeholders named after their resource).
package com.intellij.icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class AllIcons {
  private AllIcons() {
  }

  /**
   * Every icon is loaded with a cache key and flags of 0 here, while the platform's AllIcons
   * passes its own key and flags for each icon to loadRasterizedIcon.
   */
  private static @NotNull Icon load(@NotNull String path) {
    return IconManager.getInstance().loadRasterizedIcon(path, AllIcons.class.getClassLoader(), 0, 0);
  }

  /**
   * Each group declares only the few icons listed in this class, while the platform's AllIcons has
   * many more in the same groups.
   */
  public static final class Actions {
    public static final @NotNull Icon InlayRenameInCommentsActive = load("actions/inlayRenameInCommentsActive.svg");
    public static final @NotNull Icon IntentionBulb = load("actions/intentionBulb.svg");
    public static final @NotNull Icon New = load("actions/new.svg");
    public static final @NotNull Icon Profile = load("actions/profile.svg");
    public static final @NotNull Icon RealIntentionBulb = load("actions/realIntentionBulb.svg");
    public static final @NotNull Icon StartDebugger = load("actions/startDebugger.svg");
    public static final @NotNull Icon Suspend = load("actions/suspend.svg");
  }

  public static final class Debugger {
    public static final @NotNull Icon Db_disabled_exception_breakpoint = load("debugger/db_disabled_exception_breakpoint.svg");
    public static final @NotNull Icon Db_exception_breakpoint = load("debugger/db_exception_breakpoint.svg");
    public static final @NotNull Icon ThreadCurrent = load("debugger/threadCurrent.svg");
    public static final @NotNull Icon ThreadSuspended = load("debugger/threadSuspended.svg");
    public static final @NotNull Icon Value = load("debugger/value.svg");
    public static final @NotNull Icon Watch = load("debugger/watch.svg");
  }

  public static final class FileTypes {
    public static final @NotNull Icon Text = load("fileTypes/text.svg");
  }

  public static final class General {
    public static final @NotNull Icon Add = load("general/add.svg");
    public static final @NotNull Icon Filter = load("general/filter.svg");
    public static final @NotNull Icon Reset = load("general/reset.svg");
  }

  public static final class Gutter {
    public static final @NotNull Icon ImplementedMethod = load("gutter/implementedMethod.svg");
    public static final @NotNull Icon ImplementingMethod = load("gutter/implementingMethod.svg");
    public static final @NotNull Icon OverridenMethod = load("gutter/overridenMethod.svg");
    public static final @NotNull Icon OverridingMethod = load("gutter/overridingMethod.svg");
  }

  public static final class Nodes {
    public static final @NotNull Icon Constant = load("nodes/constant.svg");
    public static final @NotNull Icon Function = load("nodes/function.svg");
    public static final @NotNull Icon Package = load("nodes/package.svg");
    public static final @NotNull Icon PpLib = load("nodes/ppLib.svg");
    public static final @NotNull Icon Tag = load("nodes/tag.svg");
    public static final @NotNull Icon Type = load("nodes/type.svg");
  }

  public static final class RunConfigurations {
    public static final class TestState {
      public static final @NotNull Icon Run = load("runConfigurations/testState/run.svg");
      public static final @NotNull Icon Run_run = load("runConfigurations/testState/run_run.svg");
      public static final @NotNull Icon Green2 = load("runConfigurations/testState/green2.svg");
      public static final @NotNull Icon Red2 = load("runConfigurations/testState/red2.svg");
    }
  }
}

// Stand-in for the host: RunLineMarkerContributor, puts run markers in the gutter beside runnable code.
package com.intellij.execution.lineMarker;

import com.intellij.execution.TestStateStorage;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import javax.swing.Icon;

public abstract class RunLineMarkerContributor {
  public abstract @Nullable Info getInfo(@NotNull PsiElement element);

  /** The icon for a test's last state: run when it has none, else by how it ended. */
  protected static @NotNull Icon getTestStateIcon(@Nullable TestStateStorage.Record state, boolean isClass) {
    if (state == null) return AllIcons.RunConfigurations.TestState.Run;
    // magnitudes 5 (failed), 6 (error) and 8 (terminated) show red; others green
    return state.magnitude == 5 || state.magnitude == 6 || state.magnitude == 8 ? AllIcons.RunConfigurations.TestState.Red2
                                                                                : AllIcons.RunConfigurations.TestState.Green2;
  }

  /** A marker: its icon, its tooltip and its actions. */
  public static class Info {
    public final Icon icon;
    public final AnAction[] actions;
    public final Function<? super PsiElement, String> tooltipProvider;

    public Info(@Nullable Icon icon, @Nullable Function<? super PsiElement, String> tooltipProvider, AnAction @NotNull ... actions) {
      this.icon = icon;
      this.tooltipProvider = tooltipProvider;
      this.actions = actions;
    }
  }
}

// Stand-in for the host: RunnerLayoutUi, the tabs of a run or debug tool window.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManagerListener;
import com.intellij.execution.ui.layout.LayoutAttractionPolicy;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import javax.swing.Icon;
import javax.swing.JComponent;

public interface RunnerLayoutUi {
  @NotNull Content createContent(@NotNull String contentId, @NotNull JComponent component, @NotNull String displayName,
                                 @Nullable Icon icon, @Nullable JComponent toFocus);

  @NotNull Content addContent(@NotNull Content content);

  void addListener(@NotNull ContentManagerListener listener, @NotNull Disposable parent);

  void selectAndFocus(@Nullable Content content, boolean requestFocus, boolean forced);

  @NotNull LayoutStateDefaults getDefaults();

  interface LayoutStateDefaults {
    @NotNull LayoutStateDefaults initContentAttraction(@NotNull String contentId, @NotNull String condition,
                                                       @NotNull LayoutAttractionPolicy policy);
  }
}

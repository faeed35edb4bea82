// Stand-in for the host: DialogBuilder, a dialog put together from a center panel and a title.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DialogBuilder {
  private JComponent myCenterPanel;
  private String myTitle;

  public @NotNull DialogBuilder centerPanel(@Nullable JComponent centerPanel) {
    myCenterPanel = centerPanel;
    return this;
  }

  public @NotNull DialogBuilder title(@Nls @NotNull String title) {
    myTitle = title;
    return this;
  }

  /** Shows a dialog of the center panel under the title; without a screen it is not accepted. */
  public boolean showAndGet() {
    DialogWrapper dialog = new DialogWrapper(null) {
      @Override
      protected @Nullable JComponent createCenterPanel() {
        return myCenterPanel;
      }
    };
    dialog.setTitle(myTitle);
    dialog.init();
    return dialog.showAndGet();
  }
}

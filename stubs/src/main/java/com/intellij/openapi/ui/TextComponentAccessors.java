// Stand-in for the host: TextComponentAccessors, accessors for common text components.
package com.intellij.openapi.ui;

import com.intellij.ui.TextFieldWithHistory;
import org.jetbrains.annotations.NotNull;

public final class TextComponentAccessors {
  /** The whole text of the field (its editor's text). */
  public static final TextComponentAccessor<TextFieldWithHistory> TEXT_FIELD_WITH_HISTORY_WHOLE_TEXT =
    new TextComponentAccessor<>() {
      @Override
      public String getText(TextFieldWithHistory component) {
        return component.getText();
      }

      @Override
      public void setText(TextFieldWithHistory component, @NotNull String text) {
        component.setText(text);
      }
    };

  private TextComponentAccessors() {
  }
}

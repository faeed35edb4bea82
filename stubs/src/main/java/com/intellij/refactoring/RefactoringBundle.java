// Stand-in for the host: the host's RefactoringBundle message bundle, read from messages/RefactoringBundle.properties.
package com.intellij.refactoring;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public final class RefactoringBundle {
  private static final String BUNDLE = "messages.RefactoringBundle";

  private RefactoringBundle() {
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }

  /** "Cannot perform refactoring." followed by the reason, if there is one. */
  public static @NotNull String getCannotRefactorMessage(@Nullable String message) {
    return message("cannot.perform.refactoring") + (message == null ? "" : "\n" + message);
  }
}

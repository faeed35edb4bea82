// Stand-in for the host: the lesson framework's LearnBundle message bundle, read from messages/LearnBundle.properties.
package training.learn;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class LearnBundle {
  private static final String BUNDLE = "messages.LearnBundle";

  private LearnBundle() {
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}

// Stand-in for the host: EditorColorsManager, the color schemes the host knows.
package com.intellij.openapi.editor.colors;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.intellij.openapi.editor.colors.impl.EditorColorsSchemeImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditorColorsManager {
  private static final EditorColorsManager INSTANCE = new EditorColorsManager();

  private final List<EditorColorsScheme> mySchemes = new CopyOnWriteArrayList<>();

  protected EditorColorsManager() {
    mySchemes.add(new EditorColorsSchemeImpl("Default", null, true));
  }

  public static @NotNull EditorColorsManager getInstance() {
    return INSTANCE;
  }

  public @NotNull EditorColorsScheme @NotNull [] getAllSchemes() {
    return mySchemes.toArray(new EditorColorsScheme[0]);
  }

  public @Nullable EditorColorsScheme getScheme(@NotNull String schemeName) {
    for (EditorColorsScheme scheme : mySchemes) {
      if (scheme.getName().equals(schemeName)) return scheme;
    }
    return null;
  }

  /**
   * Always the read-only Default scheme made in the constructor; the host's manager gives the
   * scheme currently chosen, which can change.
   */
  public @NotNull EditorColorsScheme getGlobalScheme() {
    return mySchemes.get(0);
  }
}

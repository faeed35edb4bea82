// Stand-in for the host: ColorKey, the name of a color of an editor color scheme.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NotNull;

public final class ColorKey {
  private final String myExternalName;

  private ColorKey(@NotNull String externalName) {
    myExternalName = externalName;
  }

  public static @NotNull ColorKey createColorKey(@NotNull String externalName) {
    return new ColorKey(externalName);
  }

  @Override
  public String toString() {
    return myExternalName;
  }
}

// Stand-in for the host: shows short hints over an editor; without a screen they are not shown.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;

public class HintManager {
  private static final HintManager INSTANCE = new HintManager();

  public static @NotNull HintManager getInstance() {
    return INSTANCE;
  }

  public void showInformationHint(@NotNull Editor editor, @NotNull String text) {
  }
}

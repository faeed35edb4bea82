// Stand-in for the host: GeneratorPeerImpl, the plain ProjectGeneratorPeer (an empty form, always valid).
package com.intellij.platform;

import javax.swing.JComponent;
import javax.swing.JPanel;

import com.intellij.openapi.ui.ValidationInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GeneratorPeerImpl<T> implements ProjectGeneratorPeer<T> {
  private final JComponent myComponent = new JPanel();

  @Override
  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  @Override
  public @Nullable ValidationInfo validate() {
    return null;
  }
}

/*
 * Supplies the CPU profiler's settings form, which has no options: the panel is blank, isModified
 * always returns false and apply does nothing.
 */
package com.selradex.profiler.cpu;

import com.intellij.openapi.options.UnnamedConfigurable;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class PprofCpuConfigurable implements UnnamedConfigurable {
  private final JPanel myPanel = new JPanel();

  @Nullable
  @Override
  public JComponent createComponent() {
    return myPanel;
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public void apply() {
  }
}

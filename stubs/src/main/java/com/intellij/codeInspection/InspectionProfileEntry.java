// Stand-in for the host: what every inspection has, its names and its options panel.
package com.intellij.codeInspection;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class InspectionProfileEntry {
  /** The inspection's id: its class name less a trailing "Inspection" unless a subclass says otherwise. */
  public @NotNull String getShortName() {
    String name = getClass().getSimpleName();
    return name.endsWith("Inspection") && name.length() > "Inspection".length()
           ? name.substring(0, name.length() - "Inspection".length())
           : name;
  }

  /** The name shown for the inspection; the short name unless a subclass says otherwise. */
  public @NotNull String getDisplayName() {
    return getShortName();
  }

  /** The settings of the inspection; none without a screen unless a subclass builds them. */
  public @Nullable JComponent createOptionsPanel() {
    return null;
  }
}

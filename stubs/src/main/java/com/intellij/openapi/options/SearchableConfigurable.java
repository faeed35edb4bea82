// Stand-in for the host: SearchableConfigurable, a settings page with an id.
package com.intellij.openapi.options;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SearchableConfigurable extends Configurable {
  @NotNull String getId();

  /** Gives a page an id (its class name) and passes everything else on to it. */
  class Delegate implements SearchableConfigurable {
    private final Configurable myConfigurable;

    public Delegate(@NotNull Configurable configurable) {
      myConfigurable = configurable;
    }

    @Override
    public @NotNull String getId() {
      return myConfigurable.getClass().getName();
    }

    @Override
    public String getDisplayName() {
      return myConfigurable.getDisplayName();
    }

    @Override
    public @Nullable String getHelpTopic() {
      return myConfigurable.getHelpTopic();
    }

    @Override
    public @Nullable JComponent createComponent() {
      return myConfigurable.createComponent();
    }

    @Override
    public boolean isModified() {
      return myConfigurable.isModified();
    }

    @Override
    public void apply() throws ConfigurationException {
      myConfigurable.apply();
    }

    @Override
    public void reset() {
      myConfigurable.reset();
    }

    @Override
    public void disposeUIResources() {
      myConfigurable.disposeUIResources();
    }
  }
}

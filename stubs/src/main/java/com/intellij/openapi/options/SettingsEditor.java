// Stand-in for the host: SettingsEditor, a form that edits a settings object.
package com.intellij.openapi.options;

import javax.swing.JComponent;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

/**
 * No change listeners are kept or fired here, unlike the platform's SettingsEditor with
 * addSettingsEditorListener and fireEditorStateChanged.
 */
public abstract class SettingsEditor<Settings> implements Disposable {
  private JComponent myEditorComponent;

  protected abstract void resetEditorFrom(@NotNull Settings s);

  protected abstract void applyEditorTo(@NotNull Settings s) throws ConfigurationException;

  protected abstract @NotNull JComponent createEditor();

  protected void disposeEditor() {
  }

  public final @NotNull JComponent getComponent() {
    if (myEditorComponent == null) myEditorComponent = createEditor();
    return myEditorComponent;
  }

  public final void resetFrom(@NotNull Settings s) {
    resetEditorFrom(s);
  }

  public final void applyTo(@NotNull Settings s) throws ConfigurationException {
    applyEditorTo(s);
  }

  @Override
  public final void dispose() {
    disposeEditor();
  }

  protected final void registerChild(@NotNull SettingsEditor<?> child) {
    Disposer.register(this, child);
  }
}

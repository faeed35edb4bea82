// Stand-in for the host: SettingsEditorGroup, settings editors shown as tabs, each with a title.
package com.intellij.openapi.options;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.NotNull;

public final class SettingsEditorGroup<T> extends SettingsEditor<T> {
  private final List<Pair<String, SettingsEditor<T>>> myEditors = new ArrayList<>();

  public void addEditor(@NotNull String name, @NotNull SettingsEditor<T> editor) {
    registerChild(editor);
    myEditors.add(Pair.create(name, editor));
  }

  /**
   * The platform's group leaves reset and apply empty and throws from createEditor; this one
   * resets, applies and tabs its editors itself.
   */
  @Override
  protected void resetEditorFrom(@NotNull T t) {
    for (Pair<String, SettingsEditor<T>> editor : myEditors) editor.second.resetFrom(t);
  }

  @Override
  protected void applyEditorTo(@NotNull T t) throws ConfigurationException {
    for (Pair<String, SettingsEditor<T>> editor : myEditors) editor.second.applyTo(t);
  }

  @Override
  protected @NotNull JComponent createEditor() {
    JTabbedPane tabs = new JTabbedPane();
    for (Pair<String, SettingsEditor<T>> editor : myEditors) tabs.addTab(editor.first, editor.second.getComponent());
    return tabs;
  }
}

// Stand-in for the host: BeanConfigurable, a settings form of check boxes bound to properties of a bean.
package com.intellij.openapi.options;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class BeanConfigurable<T> implements UnnamedConfigurable {
  private final T myInstance;
  private final String myTitle;
  private final List<CheckBox> myCheckBoxes = new ArrayList<>();

  protected BeanConfigurable(@NotNull T beanInstance, @Nls String title) {
    myInstance = beanInstance;
    myTitle = title;
  }

  public @Nls String getTitle() {
    return myTitle;
  }

  protected void checkBox(@Nls @NotNull String title, @NotNull Supplier<Boolean> getter, @NotNull Consumer<Boolean> setter) {
    myCheckBoxes.add(new CheckBox(new JCheckBox(title), getter, setter));
  }

  @Override
  public @NotNull JComponent createComponent() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    for (CheckBox checkBox : myCheckBoxes) panel.add(checkBox.myComponent);
    reset();
    return panel;
  }

  @Override
  public boolean isModified() {
    for (CheckBox checkBox : myCheckBoxes) {
      if (checkBox.myComponent.isSelected() != checkBox.myGetter.get()) return true;
    }
    return false;
  }

  @Override
  public void apply() {
    for (CheckBox checkBox : myCheckBoxes) checkBox.mySetter.accept(checkBox.myComponent.isSelected());
  }

  @Override
  public void reset() {
    for (CheckBox checkBox : myCheckBoxes) checkBox.myComponent.setSelected(checkBox.myGetter.get());
  }

  private static final class CheckBox {
    final JCheckBox myComponent;
    final Supplier<Boolean> myGetter;
    final Consumer<Boolean> mySetter;

    CheckBox(@NotNull JCheckBox component, @NotNull Supplier<Boolean> getter, @NotNull Consumer<Boolean> setter) {
      myComponent = component;
      myGetter = getter;
      mySetter = setter;
    }
  }
}

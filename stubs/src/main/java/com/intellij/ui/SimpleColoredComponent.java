// Stand-in for the host: SimpleColoredComponent, a label that shows styled fragments (here their plain concatenation).
package com.intellij.ui;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SimpleColoredComponent extends JLabel implements ColoredTextContainer {
  private final List<String> myFragments = new ArrayList<>();
  private Insets myIpad = new Insets(1, 2, 1, 2);

  public SimpleColoredComponent() {
  }

  @Override
  public void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes) {
    myFragments.add(fragment);
    if (attributes.getFgColor() != null && myFragments.size() == 1) setForeground(attributes.getFgColor());
    super.setText(String.join("", myFragments));
  }

  public void append(@NotNull String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  /** The main text is the part speed search and the accessible name use; here all fragments count. */
  public void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes, boolean isMainText) {
    append(fragment, attributes);
  }

  public void clear() {
    myFragments.clear();
    super.setText("");
    setIcon(null);
  }

  /** Sets the border drawn around the fragments (here the component's own border). */
  public void setMyBorder(@Nullable Border border) {
    setBorder(border);
  }

  public @NotNull Insets getIpad() {
    return myIpad;
  }

  public void setIpad(@NotNull Insets ipad) {
    myIpad = ipad;
  }

  @Override
  public String toString() {
    return String.join("", myFragments);
  }
}

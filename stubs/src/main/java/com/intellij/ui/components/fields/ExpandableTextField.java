// Stand-in for the host: ExpandableTextField, a one-line field for a list of values joined by a separator.
package com.intellij.ui.components.fields;

import java.awt.Font;
import java.util.List;

import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

public class ExpandableTextField extends JTextField {
  private final java.util.function.Function<? super String, ? extends List<String>> myParser;
  private final java.util.function.Function<? super List<String>, String> myJoiner;

  public ExpandableTextField(@NotNull com.intellij.util.Function<? super String, ? extends List<String>> parser,
                             @NotNull com.intellij.util.Function<? super List<String>, String> joiner) {
    // These are never used here; the host's field uses them for its expanded editor with one value
    // per line.
    myParser = parser::fun;
    myJoiner = joiner::fun;
  }

  public void setMonospaced(boolean monospaced) {
    Font font = getFont();
    if (monospaced) setFont(new Font(Font.MONOSPACED, font.getStyle(), font.getSize()));
  }
}

// Stand-in for the host: SimpleColoredText, text made of styled fragments.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SimpleColoredText {
  private final List<String> myTexts = new ArrayList<>();
  private final List<SimpleTextAttributes> myAttributes = new ArrayList<>();

  public SimpleColoredText(@NotNull String fragment, @NotNull SimpleTextAttributes attributes) {
    append(fragment, attributes);
  }

  public void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes) {
    myTexts.add(fragment);
    myAttributes.add(attributes);
  }

  public @NotNull List<String> getTexts() {
    return myTexts;
  }

  @Override
  public String toString() {
    return String.join("", myTexts);
  }
}

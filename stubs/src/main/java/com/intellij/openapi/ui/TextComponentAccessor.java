// Stand-in for the host: TextComponentAccessor, reads and writes the text of a component.
package com.intellij.openapi.ui;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;

public interface TextComponentAccessor<T extends Component> {
  String getText(T component);

  void setText(T component, @NotNull String text);
}

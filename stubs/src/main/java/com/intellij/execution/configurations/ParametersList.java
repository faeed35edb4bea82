// Stand-in for the host: ParametersList, a list of command-line parameters.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;
import java.util.ArrayList;
import java.util.List;

public class ParametersList {
  private final List<String> myParameters = new ArrayList<>();

  public void add(@NotNull String parameter) {
    myParameters.add(parameter);
  }

  public @NotNull List<String> getList() {
    return new ArrayList<>(myParameters);
  }
}

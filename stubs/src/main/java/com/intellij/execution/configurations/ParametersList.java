// Stand-in for the host: ParametersList, a list of command-line parameters.
package com.intellij.execution.configurations;

import com.intellij.util.execution.ParametersListUtil;
import org.jetbrains.annotations.NotNull;
import java.util.ArrayList;
import java.util.List;

public class ParametersList {
  private final List<String> myParameters = new ArrayList<>();

  public void add(@NotNull String parameter) {
    myParameters.add(parameter);
  }

  /** Adds the parameters of a command-line string, split as a shell would (quotes group words). */
  public void addParametersString(@NotNull String parameters) {
    myParameters.addAll(ParametersListUtil.parse(parameters, false, true));
  }

  public @NotNull List<String> getList() {
    return new ArrayList<>(myParameters);
  }
}

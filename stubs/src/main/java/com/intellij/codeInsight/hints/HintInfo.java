// Stand-in for the host: what an inline hint belongs to: a method call (for the blacklist) or an option.
package com.intellij.codeInsight.hints;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class HintInfo {
  public static class MethodInfo extends HintInfo {
    private final String myFullyQualifiedName;
    private final List<String> myParamNames;

    public MethodInfo(@NotNull String fullyQualifiedName, @NotNull List<String> paramNames) {
      myFullyQualifiedName = fullyQualifiedName;
      myParamNames = paramNames;
    }
  }

  public static class OptionInfo extends HintInfo {
    private final Option myOption;

    public OptionInfo(@NotNull Option option) {
      myOption = option;
    }
  }
}

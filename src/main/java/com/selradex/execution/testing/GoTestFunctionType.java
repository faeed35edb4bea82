package com.selradex.execution.testing;

import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The kinds of functions that go test runs, recognised by their name prefix.
 */
public enum GoTestFunctionType {
  TEST_MAIN("TestMain", "TestMain"),
  TEST("Test", "Test"),
  BENCHMARK("Benchmark", "Benchmark"),
  EXAMPLE("Example", "Example"),
  FUZZ("Fuzz", "Fuzz Test");

  @NotNull private final String myPrefix;
  @NotNull private final String myPresentationText;

  GoTestFunctionType(@NotNull String prefix, @NotNull String presentationText) {
    myPrefix = prefix;
    myPresentationText = presentationText;
  }

  @NotNull
  public String getPrefix() {
    return myPrefix;
  }

  @NotNull
  public String getPresentationText() {
    return myPresentationText;
  }

  /**
   * The kind a function name has for go test: "TestMain" exactly, otherwise a prefix followed by
   * nothing or by a character that is not a lower-case letter ("TestFoo", "Test_foo", not
   * "Testfoo"), as go test decides.
   */
  @Nullable
  @Contract("null -> null")
  public static GoTestFunctionType fromName(@Nullable String name) {
    if (StringUtil.isEmpty(name)) return null;
    if (TEST_MAIN.myPrefix.equals(name)) return TEST_MAIN;
    for (GoTestFunctionType type : values()) {
      if (type == TEST_MAIN || !name.startsWith(type.myPrefix)) continue;
      if (name.length() == type.myPrefix.length() || !Character.isLowerCase(name.charAt(type.myPrefix.length()))) {
        return type;
      }
    }
    return null;
  }
}

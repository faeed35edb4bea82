package com.selradex.execution.testing.frameworks.gotest;

import com.selradex.execution.testing.GoTestFunctionType;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

import java.util.List;

/**
 * The gotest generate actions, one for each test function type: test, benchmark and example.
 */
public final class GotestGenerateActionGroup extends DefaultActionGroup {
  public GotestGenerateActionGroup() {
    super(List.of(new GotestGenerateAction(GoTestFunctionType.TEST), new GotestGenerateAction(GoTestFunctionType.BENCHMARK),
                  new GotestGenerateAction(GoTestFunctionType.EXAMPLE)));
  }
}

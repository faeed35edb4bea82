/*
 * Creates and matches Go test run configurations from the editor context, with testify support.
 * The test pattern comes from the test path at the caret. Setup is delegated to GoTestifySupport
 * and then narrowed by that pattern. Matching first rejects configurations whose pattern differs,
 * then accepts either the base class's match or the testify match.
 */
package com.selradex.execution.testing.frameworks.gotest;

import com.selradex.execution.GoRunUtil;
import com.selradex.execution.testing.GoTestRunConfiguration;
import com.selradex.execution.testing.GoTestRunConfigurationProducerBase;
import com.selradex.execution.testing.frameworks.testify.GoTestifySupport;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GotestRunConfigurationProducer extends GoTestRunConfigurationProducerBase {
  public GotestRunConfigurationProducer() {
    super(GotestFramework.INSTANCE);
  }

  @Nullable
  @Override
  protected String getTestPatternFromContext(@NotNull ConfigurationContext context) {
    List<String> path = getTestPathFromContext(context);
    // Path segments are joined with "/", so ["TestSuite", "TestMethod"] becomes
    // "TestSuite/TestMethod" before it is turned into a pattern. A null path gives a null pattern.
    return path == null ? null : createPatternFromFullTestName(StringUtil.join(path, "/"));
  }

  @Override
  protected boolean doSetupConfigurationFromContext(@NotNull GoTestRunConfiguration configuration,
                                                    @NotNull ConfigurationContext context,
                                                    @NotNull PsiElement contextElement) {
    // Setup proceeds only if the testify helper accepts the element. The pattern is then narrowed
    // to the context's test path when one exists, and otherwise left as the helper set it.
    if (new GoTestifySupport(contextElement).setupConfigurationFromContext(configuration)) {
      String pattern = getTestPatternFromContext(context);
      if (pattern != null) {
        configuration.setPattern(pattern);
      }
      return true;
    }
    // Elements the testify helper rejects get no configuration from this producer.
    return false;
  }

  @Override
  protected boolean isConfigurationWithoutContext(@NotNull GoTestRunConfiguration configuration) {
    // A configuration counts as context-free only if the base check agrees and its parameters
    // carry no testify method-match flag.
    return super.isConfigurationWithoutContext(configuration) &&
           !GoRunUtil.hasParameter(configuration.getParams(), GoTestifySupport.testifyMatchMethodFlag());
  }

  @Override
  protected boolean isConfigurationFromContext(@NotNull GoTestRunConfiguration configuration,
                                               @NotNull PsiElement contextElement,
                                               @NotNull ConfigurationContext context,
                                               boolean strict) {
    String configurationPattern = getTestPatternFromContext(context);
    // A pattern mismatch is rejected before either match check runs, so a configuration for a
    // different test is never treated as matching.
    if (configurationPattern != null && !configurationPattern.equals(configuration.getPattern())) {
      return false;
    }
    // Either the base match or the testify match is enough.
    return super.isConfigurationFromContext(configuration, contextElement, context, strict) ||
           new GoTestifySupport(contextElement).isConfigurationFromContext(configuration);
  }
}

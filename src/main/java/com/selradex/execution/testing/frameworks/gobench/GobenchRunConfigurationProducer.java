package com.selradex.execution.testing.frameworks.gobench;

import com.selradex.execution.testing.GoTestRunConfigurationProducerBase;

/**
 * Makes benchmark configurations from the place the user runs: a Benchmark function runs alone,
 * with -test.run "^$" keeping the tests out.
 */
public class GobenchRunConfigurationProducer extends GoTestRunConfigurationProducerBase {
  public GobenchRunConfigurationProducer() {
    super(GobenchFramework.INSTANCE);
  }
}

// Stand-in for the host: RunConfigurationSingletonPolicy, whether a configuration may run more than once at a time.
package com.intellij.execution.configurations;

public enum RunConfigurationSingletonPolicy {
  SINGLE_INSTANCE, MULTIPLE_INSTANCE, SINGLE_INSTANCE_ONLY, MULTIPLE_INSTANCE_ONLY
}

// Stand-in for the host: ConfigurationInfoProvider, what a runner is given to make its settings for a configuration (no runner asks it anything).
package com.intellij.execution.configurations;

public interface ConfigurationInfoProvider {
}

// Stand-in for the host: RunnerSettings, settings a program runner keeps per configuration.
package com.intellij.execution.configurations;

public interface RunnerSettings {
}

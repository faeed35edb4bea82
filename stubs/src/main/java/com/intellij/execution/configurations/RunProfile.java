// Stand-in for the host: something that can be run (a run configuration).
package com.intellij.execution.configurations;

public interface RunProfile {
}

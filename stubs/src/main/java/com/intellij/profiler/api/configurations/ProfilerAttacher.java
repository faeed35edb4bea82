// Stand-in for the host: ProfilerAttacher, attaches a profiler to a running process.
package com.intellij.profiler.api.configurations;

public interface ProfilerAttacher {
}

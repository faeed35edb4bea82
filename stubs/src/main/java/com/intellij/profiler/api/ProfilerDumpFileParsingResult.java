// Stand-in for the host: ProfilerDumpFileParsingResult, what parsing a profiler dump gave: data or a failure.
package com.intellij.profiler.api;

public abstract class ProfilerDumpFileParsingResult {
}

// Stand-in for the host: GeneralCommandLine, the command line of a process to start.
package com.intellij.execution.configurations;

public class GeneralCommandLine {
}

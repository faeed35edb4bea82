// Stand-in for the host: marks an inspection whose fixes may run as code cleanup.
package com.intellij.codeInspection;

public interface CleanupLocalInspectionTool {
}

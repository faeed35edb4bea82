// Stand-in for the host: DumbAware, marks an extension that may run while the indexes are built.
package com.intellij.openapi.project;

public interface DumbAware {
}

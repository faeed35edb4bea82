// Stand-in for the host: the platform DumbAware.
package com.intellij.openapi.project;

public interface DumbAware {
}

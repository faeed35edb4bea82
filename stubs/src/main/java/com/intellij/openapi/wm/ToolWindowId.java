// Stand-in for the host: the platform ToolWindowId.
package com.intellij.openapi.wm;

public interface ToolWindowId {
}

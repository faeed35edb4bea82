// Stand-in for the host: the platform ToolWindow.
package com.intellij.openapi.wm;

public interface ToolWindow {
}

// Stand-in for the host: the platform ToolWindowManager.
package com.intellij.openapi.wm;

public abstract class ToolWindowManager {
}

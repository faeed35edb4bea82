// Stand-in for the host: the platform IdeFocusManager.
package com.intellij.openapi.wm;

public abstract class IdeFocusManager {
}

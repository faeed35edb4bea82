// Stand-in for the host: Shortcut, a key or mouse shortcut.
package com.intellij.openapi.actionSystem;

public abstract class Shortcut {
}

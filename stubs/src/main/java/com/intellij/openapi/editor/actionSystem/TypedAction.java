// Stand-in for the host: the platform TypedAction.
package com.intellij.openapi.editor.actionSystem;

public abstract class TypedAction {
}

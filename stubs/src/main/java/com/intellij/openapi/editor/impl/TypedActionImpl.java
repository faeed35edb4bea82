// Stand-in for the host: the platform TypedActionImpl.
package com.intellij.openapi.editor.impl;

public abstract class TypedActionImpl extends com.intellij.openapi.editor.actionSystem.TypedAction {
}

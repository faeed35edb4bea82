// Stand-in for the host: the platform TextComponentAccessor.
package com.intellij.openapi.ui;

public interface TextComponentAccessor<T extends java.awt.Component> {
}

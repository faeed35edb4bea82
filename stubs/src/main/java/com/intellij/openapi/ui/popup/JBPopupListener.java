// Stand-in for the host: the platform JBPopupListener.
package com.intellij.openapi.ui.popup;

public interface JBPopupListener {
}

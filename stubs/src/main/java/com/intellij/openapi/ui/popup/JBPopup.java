// Stand-in for the host: the platform JBPopup.
package com.intellij.openapi.ui.popup;

public interface JBPopup extends com.intellij.openapi.Disposable {
}

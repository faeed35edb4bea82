// Stand-in for the host: the platform JBPopupFactory.
package com.intellij.openapi.ui.popup;

public abstract class JBPopupFactory {
public enum ActionSelectionAid {
  }
}

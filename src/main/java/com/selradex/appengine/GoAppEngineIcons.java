/*
 * Holds the App Engine icon, loaded once from a bundled SVG resource through IconLoader.
 */
package com.selradex.appengine;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class GoAppEngineIcons {
  private GoAppEngineIcons() {
  }

  public static final Icon ICON = IconLoader.findIcon("/icons/appEngine.svg", GoAppEngineIcons.class);
}

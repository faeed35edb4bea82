// Stand-in for the host: ActionPlaces, the names of the places actions are invoked from.
package com.intellij.openapi.actionSystem;

public final class ActionPlaces {
  public static final String MAIN_MENU = "MainMenu";
  public static final String UNKNOWN = "unknown";

  private ActionPlaces() {
  }
}

// Stand-in for the host: something the IDE can take the user to.
package com.intellij.pom;

public interface Navigatable {
  default void navigate(boolean requestFocus) {
  }

  default boolean canNavigate() {
    return false;
  }

  default boolean canNavigateToSource() {
    return false;
  }
}

// Stand-in for the host: ViewSettings, the options of the project view.
package com.intellij.ide.projectView;

public interface ViewSettings {
  default boolean isShowMembers() {
    return false;
  }
}

// Stand-in for the host: names an extension point whose extensions are kept per project.
package com.intellij.openapi.extensions;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public final class ProjectExtensionPointName<T> {
  private final String myName;

  public ProjectExtensionPointName(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  /** The registered extension of the class; the stand-in host keeps one list for every project. */
  @NotNull
  public <V extends T> V findExtensionOrFail(@NotNull Class<V> instanceOf, @NotNull Project project) {
    return new ExtensionPointName<T>(myName).findExtensionOrFail(instanceOf);
  }
}

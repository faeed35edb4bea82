// Stand-in for the host: ProjectJdkTable, the development kits registered in the host.
package com.intellij.openapi.projectRoots;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectJdkTable {
  private static final ProjectJdkTable INSTANCE = new ProjectJdkTable();

  /**
   * This stub never fills the list, so findJdk gives null, unlike IntelliJ.
   */
  private final List<Sdk> mySdks = new CopyOnWriteArrayList<>();

  public static @NotNull ProjectJdkTable getInstance() {
    return INSTANCE;
  }

  public @Nullable Sdk findJdk(@NotNull String name) {
    for (Sdk sdk : mySdks) {
      if (sdk.getName().equals(name)) return sdk;
    }
    return null;
  }
}

// Stand-in for the host: the find manager of a project.
package com.intellij.find.impl;

import com.intellij.find.FindManager;
import com.intellij.find.findUsages.FindUsagesManager;

import org.jetbrains.annotations.NotNull;

public class FindManagerImpl extends FindManager {
  private final FindUsagesManager myFindUsagesManager = new FindUsagesManager();

  public @NotNull FindUsagesManager getFindUsagesManager() {
    return myFindUsagesManager;
  }
}

/*
 * Holds library URLs as a mutable bean. setUrls stores the given collection reference instead of
 * copying it.
 */
package com.selradex.project;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class GoLibrariesState {
  private @NotNull Collection<String> myUrls = new ArrayList<>();

  public @NotNull Collection<String> getUrls() {
    return myUrls;
  }

  public void setUrls(@NotNull Collection<String> urls) {
    myUrls = urls;
  }
}

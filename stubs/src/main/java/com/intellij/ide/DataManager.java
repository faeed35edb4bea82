// Stand-in for the host: DataManager, the data context of a UI component (components provide no data here).
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class DataManager {
  private static final DataManager INSTANCE = new DataManager();

  public static @NotNull DataManager getInstance() {
    return INSTANCE;
  }

  public @NotNull DataContext getDataContext(@Nullable Component component) {
    return DataContext.EMPTY_CONTEXT;
  }

  /** The data context of the focused component, when focus settles. */
  public @NotNull Promise<DataContext> getDataContextFromFocusAsync() {
    return Promises.resolvedPromise(getDataContext(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()));
  }
}

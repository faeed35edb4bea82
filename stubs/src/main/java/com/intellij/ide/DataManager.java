// Stand-in for the host: DataManager, the data context of a UI component: what it and its parents provide.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;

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

  /** The data of the component and its parents that are {@link DataProvider}s, the nearest first. */
  public @NotNull DataContext getDataContext(@Nullable Component component) {
    return dataId -> {
      for (Component c = component; c != null; c = c.getParent()) {
        Object data = c instanceof DataProvider ? ((DataProvider)c).getData(dataId) : null;
        if (data != null) return data;
      }
      return null;
    };
  }

  /** The data context of the focused component, when focus settles. */
  public @NotNull Promise<DataContext> getDataContextFromFocusAsync() {
    return Promises.resolvedPromise(getDataContext(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()));
  }
}

// Stand-in for the host: RecursionManager, guards against endless recursion per thread.
package com.intellij.openapi.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RecursionManager {
  private static final ThreadLocal<Map<String, List<Object>>> ourStacks = ThreadLocal.withInitial(HashMap::new);

  private RecursionManager() {
  }

  public static <T> @Nullable T doPreventingRecursion(@NotNull Object key, boolean memoize, @NotNull Computable<T> computation) {
    return createGuard("RecursionManager").doPreventingRecursion(key, memoize, computation);
  }

  public static <Key> @NotNull RecursionGuard<Key> createGuard(@NotNull String id) {
    return new RecursionGuard<>() {
      @Override
      public <T> @Nullable T doPreventingRecursion(@NotNull Key key, boolean memoize, @NotNull Computable<T> computation) {
        // This stub ignores memoize and caches nothing, whereas IntelliJ may cache the result per
        // thread until the outermost guarded call ends.
        List<Object> stack = ourStacks.get().computeIfAbsent(id, i -> new ArrayList<>());
        if (stack.contains(key)) return null;
        stack.add(key);
        try {
          return computation.compute();
        }
        finally {
          stack.remove(stack.size() - 1);
        }
      }

      @Override
      @SuppressWarnings("unchecked")
      public @NotNull List<? extends Key> currentStack() {
        return new ArrayList<>((List<Key>)(List<?>)ourStacks.get().getOrDefault(id, List.of()));
      }
    };
  }
}

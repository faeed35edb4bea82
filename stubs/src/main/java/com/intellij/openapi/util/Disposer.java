// Stand-in for the host: Disposer, the tree of Disposables (children are disposed with their parent).
package com.intellij.openapi.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> ourChildren = new IdentityHashMap<>();
  private static final Map<Disposable, Disposable> ourParents = new IdentityHashMap<>();
  private static final Set<Disposable> ourDisposed = Collections.newSetFromMap(new WeakHashMap<>());

  private Disposer() {
  }

  public static @NotNull Disposable newDisposable() {
    return newDisposable("newDisposable");
  }

  public static @NotNull Disposable newDisposable(@NotNull String debugName) {
    return new Disposable() {
      @Override
      public void dispose() {
      }

      @Override
      public String toString() {
        return debugName;
      }
    };
  }

  /** Registers {@code child} to be disposed when {@code parent} is; a disposed parent disposes it at once. */
  public static void register(@NotNull Disposable parent, @NotNull Disposable child) {
    boolean parentDisposed;
    synchronized (Disposer.class) {
      parentDisposed = ourDisposed.contains(parent);
      if (!parentDisposed) {
        Disposable oldParent = ourParents.put(child, parent);
        if (oldParent != null) ourChildren.get(oldParent).remove(child);
        ourChildren.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
      }
    }
    // This stub disposes the child at once, but IntelliJ's Disposer throws
    // IncorrectOperationException when the parent is already disposed, and also when the child was
    // registered under that same parent before, which this stub accepts.
    if (parentDisposed) dispose(child);
  }

  public static boolean isDisposed(@NotNull Disposable disposable) {
    synchronized (Disposer.class) {
      return ourDisposed.contains(disposable);
    }
  }

  /** Disposes the children of {@code disposable} (the last registered first), then the object itself. */
  public static void dispose(@Nullable Disposable disposable) {
    if (disposable == null) return;
    List<Disposable> children;
    synchronized (Disposer.class) {
      if (!ourDisposed.add(disposable)) return;
      children = ourChildren.remove(disposable);
      Disposable parent = ourParents.remove(disposable);
      if (parent != null) {
        List<Disposable> siblings = ourChildren.get(parent);
        if (siblings != null) siblings.remove(disposable);
      }
    }
    if (children != null) {
      for (int i = children.size() - 1; i >= 0; i--) {
        Disposable child = children.get(i);
        synchronized (Disposer.class) {
          ourParents.remove(child);
        }
        dispose(child);
      }
    }
    disposable.dispose();
  }
}

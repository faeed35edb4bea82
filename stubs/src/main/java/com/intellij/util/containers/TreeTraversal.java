// Stand-in for the host: TreeTraversal, walk orders over a tree given by a children function.
package com.intellij.util.containers;

import com.intellij.util.Function;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TreeTraversal {
  private final String myName;

  protected TreeTraversal(@NotNull String name) {
    myName = name;
  }

  /** Parents before children, depth first. */
  public static final TreeTraversal PRE_ORDER_DFS = new TreeTraversal("PRE_ORDER_DFS") {
    @Override
    public <T> @NotNull It<T> createIterator(@NotNull Iterable<? extends T> roots, @NotNull Function<? super T, ? extends Iterable<? extends T>> tree) {
      return new DfsIt<>(roots, tree, true, false);
    }
  };

  /** Children before parents, depth first. */
  public static final TreeTraversal POST_ORDER_DFS = new TreeTraversal("POST_ORDER_DFS") {
    @Override
    public <T> @NotNull It<T> createIterator(@NotNull Iterable<? extends T> roots, @NotNull Function<? super T, ? extends Iterable<? extends T>> tree) {
      return new DfsIt<>(roots, tree, false, false);
    }
  };

  /** Leaves only, breadth first. */
  public static final TreeTraversal LEAVES_BFS = new TreeTraversal("LEAVES_BFS") {
    @Override
    public <T> @NotNull It<T> createIterator(@NotNull Iterable<? extends T> roots, @NotNull Function<? super T, ? extends Iterable<? extends T>> tree) {
      return new BfsIt<>(roots, tree, true);
    }
  };

  /** Every node, breadth first. */
  public static final TreeTraversal PLAIN_BFS = new TreeTraversal("PLAIN_BFS") {
    @Override
    public <T> @NotNull It<T> createIterator(@NotNull Iterable<? extends T> roots, @NotNull Function<? super T, ? extends Iterable<? extends T>> tree) {
      return new BfsIt<>(roots, tree, false);
    }
  };

  public abstract <T> @NotNull It<T> createIterator(@NotNull Iterable<? extends T> roots,
                                                    @NotNull Function<? super T, ? extends Iterable<? extends T>> tree);

  public final <T> @NotNull JBIterable<T> traversal(@NotNull Iterable<? extends T> roots,
                                                   @NotNull Function<? super T, ? extends Iterable<? extends T>> tree) {
    return new JBIterable<T>() {
      @Override
      public @NotNull Iterator<T> iterator() {
        return createIterator(roots, tree);
      }
    };
  }

  @Override
  public String toString() {
    return myName;
  }

  public abstract static class It<T> implements Iterator<T> {
  }

  /** An iterator that can tell the path to the current node. */
  public abstract static class TracingIt<T> extends It<T> {
    /** The parent of the last returned node, or null for a root. */
    public abstract @Nullable T parent();
  }

  private static <T> Iterator<? extends T> childrenOf(Function<? super T, ? extends Iterable<? extends T>> tree, T node) {
    Iterable<? extends T> children = tree.fun(node);
    return children == null ? Collections.<T>emptyIterator() : children.iterator();
  }

  private static final class DfsIt<T> extends TracingIt<T> {
    private final Function<? super T, ? extends Iterable<? extends T>> myTree;
    private final boolean myPreOrder;
    private final boolean myLeavesOnly;
    // each frame: the node (null for the virtual top) and the iterator over its children
    private final Deque<Object[]> myStack = new ArrayDeque<>();
    private final List<T> myCurrentPath = new ArrayList<>();
    private T myNext;
    private List<T> myNextPath;
    private boolean myReady;

    DfsIt(Iterable<? extends T> roots, Function<? super T, ? extends Iterable<? extends T>> tree, boolean preOrder, boolean leavesOnly) {
      myTree = tree;
      myPreOrder = preOrder;
      myLeavesOnly = leavesOnly;
      myStack.push(new Object[]{null, roots.iterator(), Boolean.TRUE});
    }

    @SuppressWarnings("unchecked")
    private boolean advance() {
      while (!myStack.isEmpty()) {
        Object[] top = myStack.peek();
        Iterator<? extends T> it = (Iterator<? extends T>)top[1];
        if (it.hasNext()) {
          T node = it.next();
          Iterator<? extends T> children = childrenOf(myTree, node);
          boolean leaf = !children.hasNext();
          myStack.push(new Object[]{node, children, Boolean.FALSE});
          if (myPreOrder && (!myLeavesOnly || leaf)) {
            setNext(node);
            return true;
          }
        }
        else {
          myStack.pop();
          if (top[2] == Boolean.TRUE) continue;
          T node = (T)top[0];
          if (!myPreOrder) {
            myStack.push(top);
            setNext(node);
            myStack.pop();
            return true;
          }
        }
      }
      return false;
    }

    @SuppressWarnings("unchecked")
    private void setNext(T node) {
      myNext = node;
      List<T> path = new ArrayList<>();
      for (Object[] frame : myStack) {
        if (frame[2] != Boolean.TRUE) path.add((T)frame[0]);
      }
      myNextPath = path; // the node first, then its ancestors
    }

    @Override
    public boolean hasNext() {
      if (!myReady) myReady = advance();
      return myReady;
    }

    @Override
    public T next() {
      if (!hasNext()) throw new NoSuchElementException();
      myReady = false;
      myCurrentPath.clear();
      myCurrentPath.addAll(myNextPath);
      return myNext;
    }

    @Override
    public @Nullable T parent() {
      return myCurrentPath.size() > 1 ? myCurrentPath.get(1) : null;
    }
  }

  private static final class BfsIt<T> extends It<T> {
    private final Function<? super T, ? extends Iterable<? extends T>> myTree;
    private final boolean myLeavesOnly;
    private final Deque<T> myQueue = new ArrayDeque<>();
    private T myNext;
    private boolean myReady;

    BfsIt(Iterable<? extends T> roots, Function<? super T, ? extends Iterable<? extends T>> tree, boolean leavesOnly) {
      myTree = tree;
      myLeavesOnly = leavesOnly;
      for (T root : roots) myQueue.add(root);
    }

    private boolean advance() {
      while (!myQueue.isEmpty()) {
        T node = myQueue.poll();
        Iterator<? extends T> children = childrenOf(myTree, node);
        boolean leaf = !children.hasNext();
        children.forEachRemaining(myQueue::add);
        if (!myLeavesOnly || leaf) {
          myNext = node;
          return true;
        }
      }
      return false;
    }

    @Override
    public boolean hasNext() {
      if (!myReady) myReady = advance();
      return myReady;
    }

    @Override
    public T next() {
      if (!hasNext()) throw new NoSuchElementException();
      myReady = false;
      return myNext;
    }
  }
}

// Stand-in for the host: a callback over PSI elements.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface PsiElementProcessor<T extends PsiElement> {
  /** Return false to stop. */
  boolean execute(@NotNull T element);

  /** Collects every element it is given. */
  class CollectElements<T extends PsiElement> implements PsiElementProcessor<T> {
    private final Collection<T> myCollection;

    public CollectElements(@NotNull Collection<T> collection) {
      myCollection = collection;
    }

    @NotNull
    public Collection<T> getCollection() {
      return myCollection;
    }

    @Override
    public boolean execute(@NotNull T element) {
      myCollection.add(element);
      return true;
    }
  }

  /** Collects elements until it holds {@code limit} of them, then stops. */
  class CollectElementsWithLimit<T extends PsiElement> extends CollectElements<T> {
    private final int myLimit;

    public CollectElementsWithLimit(int limit, @NotNull Collection<T> collection) {
      super(collection);
      myLimit = limit;
    }

    @Override
    public boolean execute(@NotNull T element) {
      if (getCollection().size() >= myLimit) return false;
      super.execute(element);
      return getCollection().size() < myLimit;
    }
  }
}

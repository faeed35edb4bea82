// Stand-in for the host: walks of the PSI tree (parents, children, siblings, leaves).
package com.intellij.psi.util;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiTreeUtil {
  // ---- parents

  @Nullable
  public static <T extends PsiElement> T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    return getParentOfType(element, aClass, true);
  }

  @Nullable
  public static <T extends PsiElement> T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict) {
    return getParentOfType(element, aClass, strict, new Class<?>[0]);
  }

  /** Nearest ancestor of {@code aClass}; null when an element of a {@code stopAt} class or a file is passed first. */
  @Nullable
  public static <T extends PsiElement> T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict,
                                                         @NotNull Class<?>... stopAt) {
    if (element == null) return null;
    PsiElement e = strict ? (element instanceof PsiFile ? null : element.getParent()) : element;
    while (e != null) {
      if (aClass.isInstance(e)) return aClass.cast(e);
      if (instanceOf(e, stopAt) || e instanceof PsiFile) return null;
      e = e.getParent();
    }
    return null;
  }

  /** Nearest strict ancestor that is an instance of any of {@code classes}. */
  @SafeVarargs
  @Nullable
  public static <T extends PsiElement> T getParentOfType(@Nullable PsiElement element, @NotNull Class<? extends T>... classes) {
    if (element == null || element instanceof PsiFile) return null;
    return getNonStrictParentOfType(element.getParent(), classes);
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  @Nullable
  public static <T extends PsiElement> T getNonStrictParentOfType(@Nullable PsiElement element, @NotNull Class<? extends T>... classes) {
    PsiElement e = element;
    while (e != null) {
      if (instanceOf(e, classes)) return (T)e;
      if (e instanceof PsiFile) return null;
      e = e.getParent();
    }
    return null;
  }

  @Nullable
  public static <T extends PsiElement> T getTopmostParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    T result = null;
    T next = getParentOfType(element, aClass);
    while (next != null) {
      result = next;
      next = getParentOfType(next, aClass);
    }
    return result;
  }

  @SafeVarargs
  @Nullable
  public static PsiElement skipParentsOfType(@Nullable PsiElement element, @NotNull Class<? extends PsiElement>... parentClasses) {
    if (element == null) return null;
    PsiElement e = element.getParent();
    while (e != null && instanceOf(e, parentClasses)) {
      e = e.getParent();
    }
    return e;
  }

  @Nullable
  public static <T extends PsiElement> T findFirstParent(@Nullable PsiElement element, @NotNull Condition<? super PsiElement> condition) {
    return findFirstParent(element, false, condition);
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public static <T extends PsiElement> T findFirstParent(@Nullable PsiElement element, boolean strict,
                                                         @NotNull Condition<? super PsiElement> condition) {
    PsiElement e = element == null ? null : strict ? element.getParent() : element;
    while (e != null) {
      if (condition.value(e)) return (T)e;
      e = e.getParent();
    }
    return null;
  }

  /** The child of {@code ancestor} that contains {@code descendant}; null when it is not inside. */
  @Nullable
  public static PsiElement findPrevParent(@NotNull PsiElement ancestor, @NotNull PsiElement descendant) {
    PsiElement e = descendant;
    while (e != null) {
      PsiElement parent = e.getParent();
      if (parent == ancestor) return e;
      e = parent;
    }
    return null;
  }

  public static boolean isAncestor(@Nullable PsiElement ancestor, @NotNull PsiElement element, boolean strict) {
    if (ancestor == null) return false;
    PsiElement e = strict ? element.getParent() : element;
    while (e != null) {
      if (e == ancestor) return true;
      // A file ends the walk even when ancestor is a PsiDirectory, so here a directory is never an
      // ancestor of the elements inside its files, whereas IntelliJ walks on past the file in that
      // case.
      if (e instanceof PsiFile) return false;
      e = e.getParent();
    }
    return false;
  }

  @Nullable
  public static PsiElement findCommonParent(@NotNull List<? extends PsiElement> elements) {
    if (elements.isEmpty()) return null;
    PsiElement common = elements.get(0);
    for (PsiElement element : elements) {
      while (common != null && !isAncestor(common, element, false)) {
        common = common instanceof PsiFile ? null : common.getParent();
      }
      if (common == null) return null;
    }
    return common;
  }

  // ---- stubs

  /** Parent through the stub tree when the element has a stub, else the PSI parent. */
  @Nullable
  public static PsiElement getStubOrPsiParent(@Nullable PsiElement element) {
    if (element == null) return null;
    StubElement<?> stub = element instanceof StubBasedPsiElement ? ((StubBasedPsiElement<?>)element).getStub() : null;
    if (stub != null) {
      StubElement<?> parentStub = stub.getParentStub();
      return parentStub != null ? parentStub.getPsi() : null;
    }
    return element.getParent();
  }

  @Nullable
  public static <T extends PsiElement> T getStubOrPsiParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    PsiElement e = getStubOrPsiParent(element);
    while (e != null) {
      if (aClass.isInstance(e)) return aClass.cast(e);
      if (e instanceof PsiFile) return null;
      e = getStubOrPsiParent(e);
    }
    return null;
  }

  @Nullable
  public static <T extends PsiElement> T getStubChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    List<T> children = getStubChildrenOfTypeAsList(element, aClass);
    return children.isEmpty() ? null : children.get(0);
  }

  @NotNull
  public static <T extends PsiElement> List<T> getStubChildrenOfTypeAsList(@Nullable PsiElement element, @NotNull Class<? extends T> aClass) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    StubElement<?> stub = element instanceof StubBasedPsiElement ? ((StubBasedPsiElement<?>)element).getStub() : null;
    if (stub == null) {
      for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (aClass.isInstance(child)) result.add(aClass.cast(child));
      }
      return result;
    }
    for (StubElement<?> child : stub.getChildrenStubs()) {
      PsiElement psi = child.getPsi();
      if (aClass.isInstance(psi)) result.add(aClass.cast(psi));
    }
    return result;
  }

  // ---- children

  @Nullable
  public static <T extends PsiElement> T getChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  /** Direct children of {@code aClass}, or null when there are none. */
  @SuppressWarnings("unchecked")
  @Nullable
  public static <T extends PsiElement> T[] getChildrenOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    List<T> list = getChildrenOfTypeAsList(element, aClass);
    return list.isEmpty() ? null : list.toArray((T[])Array.newInstance(aClass, list.size()));
  }

  @NotNull
  public static <T extends PsiElement> List<T> getChildrenOfTypeAsList(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result;
  }

  @Nullable
  public static <T extends PsiElement> T findChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    return findChildOfType(element, aClass, true);
  }

  /** First descendant of {@code aClass} in depth-first pre-order. */
  @Nullable
  public static <T extends PsiElement> T findChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict) {
    if (element == null) return null;
    if (!strict && aClass.isInstance(element)) return aClass.cast(element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      T found = findChildOfType(child, aClass, false);
      if (found != null) return found;
    }
    return null;
  }

  /** All strict descendants of {@code aClass} in depth-first pre-order. */
  @NotNull
  public static <T extends PsiElement> Collection<T> findChildrenOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      collect(child, aClass, result);
    }
    return result;
  }

  private static <T extends PsiElement> void collect(@NotNull PsiElement element, @NotNull Class<T> aClass, @NotNull List<T> result) {
    if (aClass.isInstance(element)) result.add(aClass.cast(element));
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      collect(child, aClass, result);
    }
  }

  public static boolean hasErrorElements(@NotNull PsiElement element) {
    if (element instanceof PsiErrorElement) return true;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (hasErrorElements(child)) return true;
    }
    return false;
  }

  @NotNull
  public static SyntaxTraverser<PsiElement> goTraverser() {
    return SyntaxTraverser.psiTraverser();
  }

  // ---- siblings

  @Nullable
  public static <T extends PsiElement> T getNextSiblingOfType(@Nullable PsiElement sibling, @NotNull Class<T> aClass) {
    if (sibling == null) return null;
    for (PsiElement e = sibling.getNextSibling(); e != null; e = e.getNextSibling()) {
      if (aClass.isInstance(e)) return aClass.cast(e);
    }
    return null;
  }

  @Nullable
  public static <T extends PsiElement> T getPrevSiblingOfType(@Nullable PsiElement sibling, @NotNull Class<T> aClass) {
    if (sibling == null) return null;
    for (PsiElement e = sibling.getPrevSibling(); e != null; e = e.getPrevSibling()) {
      if (aClass.isInstance(e)) return aClass.cast(e);
    }
    return null;
  }

  @SafeVarargs
  @Nullable
  public static PsiElement skipSiblingsForward(@Nullable PsiElement element, @NotNull Class<? extends PsiElement>... elementClasses) {
    if (element == null) return null;
    for (PsiElement e = element.getNextSibling(); e != null; e = e.getNextSibling()) {
      if (!instanceOf(e, elementClasses)) return e;
    }
    return null;
  }

  @SafeVarargs
  @Nullable
  public static PsiElement skipSiblingsBackward(@Nullable PsiElement element, @NotNull Class<? extends PsiElement>... elementClasses) {
    if (element == null) return null;
    for (PsiElement e = element.getPrevSibling(); e != null; e = e.getPrevSibling()) {
      if (!instanceOf(e, elementClasses)) return e;
    }
    return null;
  }

  @Nullable
  public static PsiElement skipWhitespacesForward(@Nullable PsiElement element) {
    return skipSiblingsForward(element, PsiWhiteSpace.class);
  }

  @Nullable
  public static PsiElement skipWhitespacesBackward(@Nullable PsiElement element) {
    return skipSiblingsBackward(element, PsiWhiteSpace.class);
  }

  @Nullable
  public static PsiElement skipWhitespacesAndCommentsForward(@Nullable PsiElement element) {
    return skipSiblingsForward(element, PsiWhiteSpace.class, PsiComment.class);
  }

  @Nullable
  public static PsiElement skipWhitespacesAndCommentsBackward(@Nullable PsiElement element) {
    return skipSiblingsBackward(element, PsiWhiteSpace.class, PsiComment.class);
  }

  /**
   * The nearest previous sibling with the element type {@code elementType} (the element itself too
   * unless {@code strict}); each sibling passed over is given to {@code consumer}.
   */
  @Nullable
  public static PsiElement findSiblingBackward(@NotNull PsiElement element, @NotNull IElementType elementType, boolean strict,
                                               @Nullable Consumer<? super PsiElement> consumer) {
    for (PsiElement e = strict ? element.getPrevSibling() : element; e != null; e = e.getPrevSibling()) {
      if (e.getNode() != null && e.getNode().getElementType() == elementType) return e;
      if (consumer != null) consumer.accept(e);
    }
    return null;
  }

  /** The siblings from {@code start} to {@code end}, both included. */
  @NotNull
  public static List<PsiElement> getElementsOfRange(@NotNull PsiElement start, @NotNull PsiElement end) {
    List<PsiElement> result = new ArrayList<>();
    // If end is neither start nor a later sibling, this returns every sibling from start onward
    // and leaves out end, whereas IntelliJ throws IllegalArgumentException then.
    for (PsiElement e = start; e != null; e = e.getNextSibling()) {
      result.add(e);
      if (e == end) break;
    }
    return result;
  }

  // ---- leaves

  @Nullable
  public static PsiElement firstChild(@Nullable PsiElement element) {
    PsiElement e = element;
    while (e != null && e.getFirstChild() != null) e = e.getFirstChild();
    return e;
  }

  @Nullable
  public static PsiElement lastChild(@Nullable PsiElement element) {
    PsiElement e = element;
    while (e != null && e.getLastChild() != null) e = e.getLastChild();
    return e;
  }

  @Nullable
  public static PsiElement nextLeaf(@NotNull PsiElement element) {
    for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      PsiElement next = e.getNextSibling();
      if (next != null) return firstChild(next);
    }
    return null;
  }

  @Nullable
  public static PsiElement prevLeaf(@NotNull PsiElement element) {
    for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      PsiElement prev = e.getPrevSibling();
      if (prev != null) return lastChild(prev);
    }
    return null;
  }

  @Nullable
  public static PsiElement nextLeaf(@NotNull PsiElement element, boolean skipEmptyElements) {
    PsiElement leaf = nextLeaf(element);
    while (skipEmptyElements && leaf != null && leaf.getTextLength() == 0) leaf = nextLeaf(leaf);
    return leaf;
  }

  @Nullable
  public static PsiElement prevLeaf(@NotNull PsiElement element, boolean skipEmptyElements) {
    PsiElement leaf = prevLeaf(element);
    while (skipEmptyElements && leaf != null && leaf.getTextLength() == 0) leaf = prevLeaf(leaf);
    return leaf;
  }

  /** The next leaf that is neither white space nor empty. */
  @Nullable
  public static PsiElement nextVisibleLeaf(@NotNull PsiElement element) {
    PsiElement leaf = nextLeaf(element, true);
    while (leaf instanceof PsiWhiteSpace) leaf = nextLeaf(leaf, true);
    return leaf;
  }

  @Nullable
  public static PsiElement prevVisibleLeaf(@NotNull PsiElement element) {
    PsiElement leaf = prevLeaf(element, true);
    while (leaf instanceof PsiWhiteSpace) leaf = prevLeaf(leaf, true);
    return leaf;
  }

  // ----

  public static boolean instanceOf(@Nullable Object object, @NotNull Class<?>... classes) {
    if (object == null) return false;
    for (Class<?> c : classes) {
      if (c.isInstance(object)) return true;
    }
    return false;
  }
}

/*
 * Bundles a PSI element with the comments above it and after it, so refactorings can insert,
 * replace or delete them as one group. Factory methods either collect the comments through the
 * documentation provider or take them as given lists. addBefore copies the whole group in front of
 * an anchor. replace inserts another holder's group at this holder's start, deletes this group as
 * one child range, then reformats what was inserted. startElement and endElement bound the group
 * and fall back to the element itself when a comment list is empty.
 */
package com.selradex.refactor.util;

import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.formatter.GoFormatterUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GoCommentsHolder<T extends PsiElement> {
  private final List<PsiComment> myUpperComments;
  private final T myElement;
  private final List<PsiComment> myAfterComments;

  private GoCommentsHolder(@NotNull List<PsiComment> upperComments, @NotNull T element, @NotNull List<PsiComment> afterComments) {
    myUpperComments = upperComments;
    myElement = element;
    myAfterComments = afterComments;
  }

  @NotNull
  public static <T extends PsiElement> GoCommentsHolder<T> create(@NotNull T element) {
    return create(element, element);
  }

  @NotNull
  public static <T extends PsiElement> GoCommentsHolder<T> create(@NotNull T element, @NotNull PsiElement commentsHolder) {
    return new GoCommentsHolder<T>(GoDocumentationProvider.getUpperComments(commentsHolder), 
                                   element, 
                                   GoDocumentationProvider.getAfterComments(commentsHolder));
  }
  
  @NotNull
  public static <T extends PsiElement> GoCommentsHolder<T> withUpperComments(@NotNull List<PsiComment> upperComments, 
                                                                             @NotNull T element) {
    return new GoCommentsHolder<T>(upperComments, element, Collections.emptyList());
  }

  @NotNull
  public static <T extends PsiElement> GoCommentsHolder<T> withComments(@NotNull List<PsiComment> upperComments, 
                                                                        @NotNull T element,
                                                                        @NotNull List<PsiComment> afterComments) {
    return new GoCommentsHolder<T>(upperComments, element, afterComments);
  }
  
  @NotNull
  public static <T extends PsiElement> GoCommentsHolder<T> elementOnly(@NotNull T element) {
    return new GoCommentsHolder<T>(Collections.emptyList(), element, Collections.emptyList());
  }

  @NotNull
  public List<PsiComment> getUpperComments() {
    return myUpperComments;
  }

  @NotNull
  public T getElement() {
    return myElement;
  }

  @NotNull
  public List<PsiComment> getAfterComments() {
    return myAfterComments;
  }

  @NotNull
  public List<PsiElement> addBefore(@NotNull PsiElement anchor) {
    PsiElement parent = anchor.getParent();
    List<PsiElement> newElements = new SmartList<PsiElement>();
    // Upper comments are inserted before the anchor in list order, so they keep their order and
    // sit directly above the element inserted next.
    myUpperComments.forEach(c -> newElements.add(parent.addBefore(c, anchor)));
    PsiElement added = parent.addBefore(myElement, anchor);
    
    newElements.add(added);
    // Each after-comment is inserted directly after the added element, so walking the list in
    // reverse restores the original order: for [a, b], b goes in first and then a lands between
    // the element and b. The returned list is therefore upper comments and element in document
    // order, then the after-comments reversed.
    ContainerUtil.reverse(myAfterComments)
                 .forEach(c -> newElements.add(parent.addAfter(c, added)));
    
    return newElements;
  }

  @NotNull
  public List<PsiElement> replace(@NotNull GoCommentsHolder<? extends PsiElement> other) {
    // The parent is captured before deletion because it is still needed afterwards to find the
    // file to reformat; a detached element makes replace a no-op that returns an empty list.
    PsiElement parent = myElement.getParent();
    if (parent == null) return Collections.emptyList();
    
    // Insertion must come before deletion, because startElement is the anchor and has to still be
    // in the tree.
    List<PsiElement> added = other.addBefore(startElement());

    deleteAsChildRange();

    GoFormatterUtil.reformat(parent.getContainingFile(), added);

    return added;
  }

  @NotNull
  public PsiElement startElement() {
    return ObjectUtils.notNull(ContainerUtil.getFirstItem(myUpperComments), myElement);
  }

  @NotNull
  public PsiElement endElement() {
    return ObjectUtils.notNull(ContainerUtil.getLastItem(myAfterComments), myElement);
  }

  private void deleteAsChildRange() {
    // Without comments only the element is removed; otherwise everything from the first upper
    // comment to the last after-comment goes as one child range, including whitespace between
    // them.
    if (myUpperComments.isEmpty() && myAfterComments.isEmpty()) {
      myElement.delete();
      return;
    }

    PsiElement parent = myElement.getParent();
    if (parent == null) throw new UnsupportedOperationException("Cannot delete elements without parent");
    PsiElement first = ObjectUtils.notNull(ContainerUtil.getFirstItem(myUpperComments), myElement);
    PsiElement last = ObjectUtils.notNull(ContainerUtil.getLastItem(myAfterComments), myElement);
    parent.deleteChildRange(first, last);
  }
  
  /**
   * Removes everything from the start of first's group through the end of last's group;
   * deleteChildRange needs both bounds under the same parent, with first's group coming before
   * last's.
   */
  public static <T extends PsiElement> void deleteAsChildRange(@NotNull GoCommentsHolder<T> first, @NotNull GoCommentsHolder<T> last) {
    PsiElement start = first.startElement();
    PsiElement end = last.endElement();
    start.getParent().deleteChildRange(start, end);
  }
}

// Stand-in for the host: a visitor that visits every element of a tree in document order without deep
// recursion. Calling super.visitElement(e) means "go into the children of e".
package com.intellij.psi;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class PsiRecursiveElementWalkingVisitor extends PsiElementVisitor implements PsiRecursiveVisitor {
  private boolean myWalking;
  private boolean myDescend;
  private boolean myStopped;

  @Override
  public void visitElement(@NotNull PsiElement element) {
    if (myWalking) {
      myDescend = true;
      return;
    }
    myWalking = true;
    myStopped = false;
    try {
      walk(element);
    }
    finally {
      myWalking = false;
    }
  }

  private void walk(@NotNull PsiElement root) {
    Deque<PsiElement> stack = new ArrayDeque<>();
    pushChildren(stack, root);
    while (!stack.isEmpty() && !myStopped) {
      PsiElement element = stack.pop();
      myDescend = false;
      element.accept(this);
      if (myDescend && !myStopped) pushChildren(stack, element);
    }
  }

  private static void pushChildren(@NotNull Deque<PsiElement> stack, @NotNull PsiElement element) {
    List<PsiElement> children = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) children.add(child);
    for (int i = children.size() - 1; i >= 0; i--) stack.push(children.get(i));
  }

  /** Ends the walk; no more elements are visited. */
  public void stopWalking() {
    myStopped = true;
  }
}

package com.selradex.psi.impl;

import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoVarDefinition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the local variables, constants, parameters and receivers visible at an origin while
 * the block scopes are walked outwards. A local name is visible only after its declaration ends,
 * as the Go spec says (so in {@code x := x + 1} the right x is an outer one).
 */
public class GoVarProcessor extends GoScopeProcessor {
  @NotNull private final Predicate<String> myNameMatcher;
  @NotNull protected final PsiElement myOrigin;
  private final boolean myIsCompletion;
  private final boolean myCollectAll;
  @NotNull private final List<GoNamedElement> myResult = new ArrayList<>();

  /**
   * @param collectAll keep walking after a match, so every candidate of every enclosing scope is
   *                   collected (innermost first)
   */
  public GoVarProcessor(@NotNull Predicate<String> nameMatcher, @NotNull PsiElement origin, boolean completion, boolean collectAll) {
    myNameMatcher = nameMatcher;
    myOrigin = origin;
    myIsCompletion = completion;
    myCollectAll = collectAll;
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    if (!(element instanceof GoNamedElement) || crossOff(element)) return true;
    String name = ((GoNamedElement)element).getName();
    if (name == null || !myIsCompletion && !myNameMatcher.test(name)) return true;
    return processInner((GoNamedElement)element, state);
  }

  /**
   * True for elements this processor does not take: other kinds of declarations, the origin
   * itself, and locals whose scope has not begun at the origin.
   */
  protected boolean crossOff(@NotNull PsiElement e) {
    if (e == myOrigin) return true;
    if (e instanceof GoParamDefinition || e instanceof GoReceiver) return false;
    if (!(e instanceof GoVarDefinition || e instanceof GoConstDefinition)) return true;
    if (e.getContainingFile() != myOrigin.getContainingFile()) return false;
    PsiElement declaration = e.getParent();
    if (declaration == null) return false;
    return myOrigin.getTextRange().getStartOffset() < declaration.getTextRange().getEndOffset();
  }

  protected boolean processInner(@NotNull GoNamedElement o, @NotNull ResolveState state) {
    myResult.add(o);
    return myIsCompletion || myCollectAll;
  }

  @Override
  public boolean isCompletion() {
    return myIsCompletion;
  }

  @NotNull
  public List<GoNamedElement> getVariants() {
    return myResult;
  }
}

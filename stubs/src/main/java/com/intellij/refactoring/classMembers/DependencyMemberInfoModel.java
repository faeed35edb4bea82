// Stand-in for the host: a member selection model that marks members others depend on, by a dependency graph.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public abstract class DependencyMemberInfoModel<T extends PsiElement, M extends MemberInfoBase<T>> implements MemberInfoModel<T, M> {
  protected MemberDependencyGraph<T, M> myMemberDependencyGraph;
  private final int myProblemLevel;
  private MemberInfoTooltipManager<T, M> myTooltipManager;

  /** problemLevel: what checkForProblems gives for a member that a checked one depends on. */
  protected DependencyMemberInfoModel(@NotNull MemberDependencyGraph<T, M> memberDependencyGraph, int problemLevel) {
    myMemberDependencyGraph = memberDependencyGraph;
    myProblemLevel = problemLevel;
  }

  @Override
  public boolean isMemberEnabled(M member) {
    return true;
  }

  @Override
  public boolean isAbstractEnabled(M member) {
    return true;
  }

  /** The provider of the members' tooltips. */
  protected void setTooltipProvider(@NotNull MemberInfoTooltipManager.TooltipProvider<T, M> provider) {
    myTooltipManager = new MemberInfoTooltipManager<>(provider);
  }

  /** Tells the graph about each changed member. */
  @Override
  public void memberInfoChanged(@NotNull MemberInfoChange<T, M> event) {
    for (M member : event.getChangedMembers()) myMemberDependencyGraph.memberChanged(member);
  }

  /** The same for a plain list of changed members. */
  public void memberInfoChanged(@NotNull Collection<? extends M> changedMembers) {
    for (M member : changedMembers) myMemberDependencyGraph.memberChanged(member);
  }
}

/*
 * Adapts a Go declaration dependency graph to the IntelliJ member-selection model, so that the
 * selection UI reads and edits the graph through one object. The getters and the query methods
 * pass each call straight to the graph. Each setter writes the graph and then fires
 * memberInfoChanged with an empty list, so listeners refresh even though no row changed. The
 * superclass holds the graph, and getDependencyGraph casts it back to Graph.
 */
package com.selradex.refactor.ui;

import com.selradex.psi.GoNamedElement;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.classMembers.DependencyMemberInfoModel;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.MultiMap;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.SystemIndependent;

public class GoDeclarationInfoModel<Graph extends GoDeclarationDependencyGraph>
  extends DependencyMemberInfoModel<GoNamedElement, GoDeclarationInfo> {
  public GoDeclarationInfoModel(@NotNull Graph graph) {
    // The graph becomes the superclass's dependency graph, and 2 is the problem level handed to
    // DependencyMemberInfoModel.
    super(graph, 2);
  }

  @NotNull
  public String getProtocol() {
    return getDependencyGraph().getProtocol();
  }

  @NotNull
  @SystemIndependent
  public String getDirectoryPath() {
    return getDependencyGraph().getDirectoryPath();
  }

  public void setDirectoryPath(@NotNull @SystemIndependent String directoryPath) {
    getDependencyGraph().setDirectoryPath(directoryPath);
    // The empty list still notifies listeners, so views re-read graph-derived state such as
    // conflicts after the path changes.
    memberInfoChanged(Collections.emptyList());
  }

  @NotNull
  public String getFileName() {
    return getDependencyGraph().getFileName();
  }

  public void setFileName(@NotNull String fileName) {
    getDependencyGraph().setFileName(fileName);
    memberInfoChanged(Collections.emptyList());
  }

  @NotNull
  public String getPackageName() {
    return getDependencyGraph().getPackageName();
  }

  public void setPackageName(@NotNull String packageName) {
    getDependencyGraph().setPackageName(packageName);
    memberInfoChanged(Collections.emptyList());
  }

  public UsageInfo @NotNull [] findUsages() {
    return getDependencyGraph().findUsages();
  }

  @NotNull
  public MultiMap<PsiElement, String> getConflicts() {
    return getDependencyGraph().getConflicts();
  }

  public GoNamedElement @NotNull [] getDeclarationsToChangeVisibility() {
    return getDependencyGraph().getDeclarationsToChangeVisibility();
  }

  public boolean hasDeclarationsToRefactor() {
    return getDependencyGraph().hasDeclarationsToRefactor();
  }

  public GoNamedElement @NotNull [] getDeclarationsToRefactor() {
    return getDependencyGraph().getDeclarationsToRefactor();
  }

  @Override
  public boolean isCheckedWhenDisabled(GoDeclarationInfo goDeclarationInfo) {
    // A disabled row is always shown unchecked.
    return false;
  }

  @Override
  public Boolean isFixedAbstract(GoDeclarationInfo goDeclarationInfo) {
    // Returning null fixes no row's abstract value, so the column follows the model's other rules.
    return null;
  }

  @NotNull
  protected Graph getDependencyGraph() {
    // Only a Graph reaches the superclass through the constructor, so this unchecked cast matches
    // the stored object.
    @SuppressWarnings("unchecked") Graph graph = (Graph)myMemberDependencyGraph;
    return graph;
  }
}

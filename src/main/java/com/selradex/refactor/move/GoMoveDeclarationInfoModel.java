/*
 * Builds a dependency graph from the dialog's checklist infos and hands it to the base model as
 * its graph. The same graph also serves as the model's tooltip provider.
 */
package com.selradex.refactor.move;

import com.selradex.psi.GoCompositeElement;
import com.selradex.refactor.ui.GoDeclarationInfo;
import com.selradex.refactor.ui.GoDeclarationInfoModel;
import com.google.common.annotations.VisibleForTesting;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class GoMoveDeclarationInfoModel extends GoDeclarationInfoModel<GoMoveDeclarationDependencyGraph> {
  GoMoveDeclarationInfoModel(@NotNull List<GoDeclarationInfo> infos) {
    this(new GoMoveDeclarationDependencyGraph(infos));
  }

  @VisibleForTesting
  GoMoveDeclarationInfoModel(@NotNull GoMoveDeclarationDependencyGraph graph) {
    super(graph);
    setTooltipProvider(graph);
  }

  @NotNull
  List<GoCompositeElement> getDeclarationsToMoveRefined() {
    // The refined list comes straight from the dependency graph.
    return getDependencyGraph().getDeclarationsToMoveRefined();
  }
}

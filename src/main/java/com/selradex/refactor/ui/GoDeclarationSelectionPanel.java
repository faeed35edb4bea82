/*
 * Builds a Swing panel that lays out a declaration selection table under a labelled separator. The
 * table sits in a scroll pane that fills the centre. The table is built from the given infos and
 * model and is returned by getTable, the hook AbstractMemberSelectionPanel uses to reach it.
 */
package com.selradex.refactor.ui;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoNamedElement;
import com.intellij.refactoring.ui.AbstractMemberSelectionPanel;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SeparatorFactory;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;

class GoDeclarationSelectionPanel<Model extends GoDeclarationInfoModel<?>>
  extends AbstractMemberSelectionPanel<GoNamedElement, GoDeclarationInfo> {
  private final GoDeclarationSelectionTable<Model> myTable;

  GoDeclarationSelectionPanel(@NotNull List<GoDeclarationInfo> infos, @NotNull Model model) {
    myTable = new GoDeclarationSelectionTable<>(infos, model);
    setLayout(new BorderLayout());
    JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(myTable);
    // Passing the table links the separator's label to it as its labelled component.
    add(SeparatorFactory.createSeparator(GoBundle.message("go.refactoring.declarations.separator"), myTable), BorderLayout.NORTH);
    add(scrollPane, BorderLayout.CENTER);
  }

  @Override
  public GoDeclarationSelectionTable<Model> getTable() {
    return myTable;
  }
}

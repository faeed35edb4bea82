/*
 * Shows Go declarations in a member selection table whose extra column, titled from the bundle,
 * holds each info's isToAbstract flag. Each row's column can be edited only when the model's
 * isAbstractEnabled allows it. The model is registered as a listener on the table's member info
 * changes, so edits made in the table reach the dependency model.
 */
package com.selradex.refactor.ui;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoNamedElement;
import com.intellij.refactoring.ui.AbstractMemberSelectionTable;
import com.intellij.ui.RowIcon;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GoDeclarationSelectionTable<Model extends GoDeclarationInfoModel<?>>
  extends AbstractMemberSelectionTable<GoNamedElement, GoDeclarationInfo> {
  GoDeclarationSelectionTable(@NotNull List<GoDeclarationInfo> infos, @NotNull Model model) {
    super(infos, model, GoBundle.message("go.refactoring.exported.column.name"));
    // Registration happens after super has stored the model, since getDeclarationInfoModel reads
    // it back from the base class.
    addMemberInfoChangeListener(getDeclarationInfoModel());
  }

  @NotNull
  Model getDeclarationInfoModel() {
    @SuppressWarnings("unchecked") Model model = (Model)super.getMemberInfoModel();
    return model;
  }

  @Nullable
  @Override
  protected Object getAbstractColumnValue(GoDeclarationInfo goDeclarationInfo) {
    return goDeclarationInfo.isToAbstract();
  }

  @Override
  protected boolean isAbstractColumnEditable(int rowIndex) {
    // The row index selects the matching info from the list passed to the constructor.
    return myMemberInfoModel.isAbstractEnabled(myMemberInfos.get(rowIndex));
  }

  @Override
  protected void setVisibilityIcon(GoDeclarationInfo goDeclarationInfo, RowIcon icon) {
  }

  @Override
  protected Icon getOverrideIcon(GoDeclarationInfo goDeclarationInfo) {
    // No row shows an override icon.
    return null;
  }
}

// Stand-in for the host: a table of members with a check box each and an "abstract" column.
package com.intellij.refactoring.ui;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.classMembers.MemberInfoBase;
import com.intellij.refactoring.classMembers.MemberInfoChange;
import com.intellij.refactoring.classMembers.MemberInfoChangeListener;
import com.intellij.refactoring.classMembers.MemberInfoModel;
import com.intellij.ui.RowIcon;
import com.intellij.ui.table.JBTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractMemberSelectionTable<T extends PsiElement, M extends MemberInfoBase<T>> extends JBTable {
  protected static final int CHECKED_COLUMN = 0;
  protected static final int DISPLAY_NAME_COLUMN = 1;
  protected static final int ABSTRACT_COLUMN = 2;

  protected final List<M> myMemberInfos;
  protected final MemberInfoModel<T, M> myMemberInfoModel;
  private final String myAbstractColumnHeader;
  private final List<MemberInfoChangeListener<T, M>> myListeners = new ArrayList<>();

  public AbstractMemberSelectionTable(@NotNull Collection<M> memberInfos, @NotNull MemberInfoModel<T, M> memberInfoModel,
                                      @Nullable String abstractColumnHeader) {
    myMemberInfos = new ArrayList<>(memberInfos);
    myMemberInfoModel = memberInfoModel;
    myAbstractColumnHeader = abstractColumnHeader;
    setModel(new Model());
  }

  public @NotNull MemberInfoModel<T, M> getMemberInfoModel() {
    return myMemberInfoModel;
  }

  public void addMemberInfoChangeListener(@NotNull MemberInfoChangeListener<T, M> listener) {
    myListeners.add(listener);
  }

  protected abstract @Nullable Object getAbstractColumnValue(M memberInfo);

  protected abstract boolean isAbstractColumnEditable(int rowIndex);

  /**
   * Neither this nor getOverrideIcon is ever called in this stub, whose name column holds only the
   * plain display name; IntelliJ's real table draws the visibility and override icons beside each
   * member's name.
   */
  protected abstract void setVisibilityIcon(M memberInfo, RowIcon icon);

  protected abstract Icon getOverrideIcon(M memberInfo);

  private void fireMemberInfoChange(@NotNull M changed) {
    MemberInfoChange<T, M> event = new MemberInfoChange<>(Collections.singletonList(changed));
    for (MemberInfoChangeListener<T, M> listener : myListeners) listener.memberInfoChanged(event);
  }

  private final class Model extends AbstractTableModel {
    @Override
    public int getRowCount() {
      return myMemberInfos.size();
    }

    @Override
    public int getColumnCount() {
      return myAbstractColumnHeader == null ? 2 : 3;
    }

    @Override
    public String getColumnName(int column) {
      return column == ABSTRACT_COLUMN ? myAbstractColumnHeader : column == DISPLAY_NAME_COLUMN ? "Member" : " ";
    }

    @Override
    public Class<?> getColumnClass(int column) {
      return column == DISPLAY_NAME_COLUMN ? String.class : Boolean.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      M info = myMemberInfos.get(rowIndex);
      if (columnIndex == CHECKED_COLUMN) return info.isChecked();
      if (columnIndex == DISPLAY_NAME_COLUMN) return info.getDisplayName();
      return getAbstractColumnValue(info);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      if (columnIndex == CHECKED_COLUMN) return myMemberInfoModel.isMemberEnabled(myMemberInfos.get(rowIndex));
      return columnIndex == ABSTRACT_COLUMN && isAbstractColumnEditable(rowIndex);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
      M info = myMemberInfos.get(rowIndex);
      if (columnIndex == CHECKED_COLUMN) info.setChecked(Boolean.TRUE.equals(value));
      else if (columnIndex == ABSTRACT_COLUMN) info.setToAbstract(Boolean.TRUE.equals(value));
      else return;
      fireMemberInfoChange(info);
      fireTableRowsUpdated(rowIndex, rowIndex);
    }
  }
}

// Stand-in for the host: the table model of the parameters in a change signature dialog.
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.ui.CodeFragmentTableCellEditorBase;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.EditableModel;
import com.intellij.util.ui.ListTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds one row item per parameter, built by createRowItem, and three column kinds that read and
 * write a row's parameter name and its type and default value code fragments; the default value is
 * editable only for a parameter whose old index is NEW_PARAMETER.
 */
public abstract class ParameterTableModelBase<P extends ParameterInfo, TableItem extends ParameterTableModelItemBase<P>>
  extends ListTableModel<TableItem> implements EditableModel {
  protected final PsiElement myTypeContext;
  protected final PsiElement myDefaultValueContext;

  @SafeVarargs
  public ParameterTableModelBase(@Nullable PsiElement typeContext, @Nullable PsiElement defaultValueContext,
                                 ColumnInfo<TableItem, ?> @NotNull ... columnInfos) {
    super(columnInfos);
    myTypeContext = typeContext;
    myDefaultValueContext = defaultValueContext;
  }

  /** The row of the parameter; of a new, empty parameter for null. */
  protected abstract TableItem createRowItem(@Nullable P parameterInfo);

  public void setParameterInfos(@NotNull List<? extends P> parameterInfos) {
    List<TableItem> items = new ArrayList<>();
    for (P parameterInfo : parameterInfos) items.add(createRowItem(parameterInfo));
    setItems(items);
  }

  /** Adds a row of a new, empty parameter. */
  @Override
  public void addRow() {
    getItems().add(createRowItem(null));
    fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
  }

  public TableItem getItem(int row) {
    return getRowValue(row);
  }

  /** Sets the value into the row without telling the listeners of the table. */
  @SuppressWarnings("unchecked")
  public void setValueAtWithoutUpdate(Object aValue, int rowIndex, int columnIndex) {
    ColumnInfo<TableItem, Object> column = (ColumnInfo<TableItem, Object>)getColumnInfos()[columnIndex];
    column.setValue(getItem(rowIndex), aValue);
  }

  public static class NameColumn<P extends ParameterInfo, TableItem extends ParameterTableModelItemBase<P>>
    extends ColumnInfo<TableItem, String> {
    private final Project myProject;

    public NameColumn(@NotNull Project project) {
      super("Name:");
      myProject = project;
    }

    @Override
    public @Nullable String valueOf(TableItem item) {
      return item.parameter.getName();
    }

    @Override
    public void setValue(TableItem item, String value) {
      item.parameter.setName(value);
    }

    @Override
    public boolean isCellEditable(TableItem item) {
      return true;
    }
  }

  public static class TypeColumn<P extends ParameterInfo, TableItem extends ParameterTableModelItemBase<P>>
    extends ColumnInfo<TableItem, PsiCodeFragment> {
    protected final Project myProject;
    private final FileType myFileType;

    public TypeColumn(@NotNull Project project, @NotNull FileType fileType) {
      super("Type:");
      myProject = project;
      myFileType = fileType;
    }

    @Override
    public @Nullable PsiCodeFragment valueOf(TableItem item) {
      return item.typeCodeFragment;
    }

    @Override
    public boolean isCellEditable(TableItem item) {
      return true;
    }

    @Override
    public @NotNull Class<?> getColumnClass() {
      return PsiCodeFragment.class;
    }

    @Override
    public @Nullable TableCellEditor getEditor(TableItem item) {
      return new CodeFragmentTableCellEditorBase(myProject, myFileType);
    }
  }

  public static class DefaultValueColumn<P extends ParameterInfo, TableItem extends ParameterTableModelItemBase<P>>
    extends ColumnInfo<TableItem, PsiCodeFragment> {
    private final Project myProject;
    private final FileType myFileType;

    public DefaultValueColumn(@NotNull Project project, @NotNull FileType fileType) {
      super("Default value:");
      myProject = project;
      myFileType = fileType;
    }

    @Override
    public @Nullable PsiCodeFragment valueOf(TableItem item) {
      return item.defaultValueCodeFragment;
    }

    /** Only new parameters get a default value. */
    @Override
    public boolean isCellEditable(TableItem item) {
      return item.parameter.getOldIndex() == ParameterInfo.NEW_PARAMETER;
    }

    @Override
    public @NotNull Class<?> getColumnClass() {
      return PsiCodeFragment.class;
    }

    @Override
    public @Nullable TableCellEditor getEditor(TableItem item) {
      return doCreateEditor(item);
    }

    public TableCellEditor doCreateEditor(TableItem item) {
      return new CodeFragmentTableCellEditorBase(myProject, myFileType);
    }
  }
}

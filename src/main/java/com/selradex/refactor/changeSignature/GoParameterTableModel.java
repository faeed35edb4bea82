/*
 * Table model behind the Go change-signature dialog, with name, type and default value columns
 * over GoParameterInfo rows. Each row item holds a Go code fragment for its type and one for its
 * default value. The type fragment takes the imports of the type context file so qualified names
 * resolve, and the default value fragment is told the expected type. When the type cell is edited,
 * or the default value editor opens, that expected type is refreshed from the type. getParameters
 * then writes each row's edits back into its GoParameterInfo.
 */
package com.selradex.refactor.changeSignature;

import com.selradex.GoFileType;
import com.selradex.GoTypes;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportList;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.changeSignature.ParameterTableModelBase;
import com.intellij.refactoring.changeSignature.ParameterTableModelItemBase;
import com.intellij.refactoring.ui.CodeFragmentTableCellEditorBase;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.ColumnInfo;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

class GoParameterTableModel extends ParameterTableModelBase<GoParameterInfo, GoParameterTableModel.Item> {
  private final Project myProject;

  GoParameterTableModel(@NotNull Project project,
                        @Nullable PsiElement typeContext,
                        @Nullable PsiElement defaultValueContext) {
    super(typeContext, defaultValueContext, getColumns(project));
    myProject = project;
  }

  private static ColumnInfo @NotNull [] getColumns(@NotNull Project project) {
    return new ColumnInfo[]{new GoNameColumn(project), new GoTypeColumn(project), new GoDefaultValueColumn(project)};
  }

  /**
   * Mutates and returns the rows' own GoParameterInfo objects, so the edits are visible to
   * anything else holding them.
   */
  GoParameterInfo[] getParameters() {
    return StreamEx.of(getItems()).map(item -> item.parameter.updateFrom(item)).toArray(GoParameterInfo.EMPTY_ARRAY);
  }

  @Override
  protected Item createRowItem(@Nullable GoParameterInfo parameterInfo) {
    // A null info is a row added in the dialog; the no-argument constructor gives it old index -1.
    if (parameterInfo == null) parameterInfo = new GoParameterInfo();

    GoCodeFragment typeCodeFragment = createTypeCodeFragment(parameterInfo);
    GoCodeFragment defaultValueCodeFragment = GoCodeFragment.createExpression(myProject, parameterInfo.getDefaultValue(), true, myDefaultValueContext, true);
    // Lets the default value fragment be checked against the parameter's current type.
    defaultValueCodeFragment.setExpectedType(parameterInfo.getType());
    return new Item(parameterInfo, typeCodeFragment, defaultValueCodeFragment);
  }

  @NotNull
  private GoCodeFragment createTypeCodeFragment(@NotNull GoParameterInfo parameter) {
    GoCodeFragment fragment = GoCodeFragment.createType(myProject, parameter.getTypeText(), true, myTypeContext, true);
    // Imports are copied in first, so the type text below is resolved with the same imports as the
    // context file.
    replaceImports(fragment, myTypeContext);

    GoImportList importList = fragment.getImportList();
    GoType type = parameter.getType();
    // The text is rebuilt only when the fragment has an import list and the parameter already has
    // a type; a new row keeps the text from getTypeText.
    if (importList != null && type != null) {
      // Produces type text valid inside the fragment together with the imports that text needs.
      GoRefactoringUtil.TypeTextWithImports textWithImports = GoRefactoringUtil.getTypeTextWithImports(fragment, type);
      
      Document document = Objects.requireNonNull(PsiDocumentManager.getInstance(myProject).getDocument(fragment));
      // PSI and document edits need a write command; imports are added before the text is set.
      WriteCommandAction.writeCommandAction(myProject, fragment).run(() -> {
        textWithImports.imports.forEach(i -> importList.addImport(i.getImportPath(), i.getAlias()));
        // Restores the dots, since the type text is built from the unwrapped type.
        document.setText((parameter.isVariadic() ? "..." : "") + textWithImports.typeText);
      });
    }
    return fragment;
  }

  private void replaceImports(@NotNull GoCodeFragment fragment, @NotNull PsiElement context) {
    GoImportList fragmentImportList = fragment.getImportList();
    GoFile contextFile = ObjectUtils.tryCast(context.getContainingFile(), GoFile.class);
    if (fragmentImportList != null && contextFile != null) {
      GoImportList contextImportList = contextFile.getImportList();
      if (contextImportList != null) {
        // Swaps the fragment's own import list for the context file's, so both see the same
        // packages.
        WriteCommandAction.writeCommandAction(myProject, fragment).run(() -> fragmentImportList.replace(contextImportList));
      }
    }
  }
  
  @Override
  public void setValueAtWithoutUpdate(Object aValue, int rowIndex, int columnIndex) {
    super.setValueAtWithoutUpdate(aValue, rowIndex, columnIndex);
    // Column 1 is the type column, matching the order in getColumns; text that parses as a type
    // updates the default value's expected type, while text that does not leaves it as it was.
    if (columnIndex == 1 && aValue instanceof String) {
      GoType type = GoElementFactory.createTypeCheap(myProject, (String)aValue, myTypeContext);
      if (type != null) {
        Item item = getItem(rowIndex);
        //noinspection ConstantConditions
        ((GoCodeFragment)item.defaultValueCodeFragment).setExpectedType(type);
      }
    }
  }

  private static final class GoNameColumn extends ParameterTableModelBase.NameColumn<GoParameterInfo, Item> {
    private GoNameColumn(@NotNull Project project) {
      super(project);
    }
  }

  private static final class GoTypeColumn extends ParameterTableModelBase.TypeColumn<GoParameterInfo, Item> {
    private GoTypeColumn(Project project) {
      super(project, GoFileType.INSTANCE);
    }
  }

  private static final class GoDefaultValueColumn extends ParameterTableModelBase.DefaultValueColumn<GoParameterInfo, Item> {
    private final Project myProject;

    private GoDefaultValueColumn(Project project) {
      super(project, GoFileType.INSTANCE);
      myProject = project;
    }

    @Override
    public TableCellEditor doCreateEditor(Item item) {
      return new CodeFragmentTableCellEditorBase(myProject, GoFileType.INSTANCE) {
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
          Component editor = super.getTableCellEditorComponent(table, value, isSelected, row, column);
          // Reads the row's current type fragment at the moment editing starts, so a type entered
          // just before is used.
          Item item = ((GoParameterTableModel)table.getModel()).getItem(row);
          GoType type = ((GoCodeFragment)item.typeCodeFragment).getType();
          if (type != null) {
            ((GoCodeFragment)myCodeFragment).setExpectedType(type);
          }
          return editor;
        }
      };
    }
  }
  
  static class Item extends ParameterTableModelItemBase<GoParameterInfo> {
    private Item(@NotNull GoParameterInfo info,
                 @NotNull GoCodeFragment type,
                 @NotNull GoCodeFragment defaultValue) {
      super(info, type, defaultValue);
    }

    @TestOnly
    Item(@NotNull GoParameterInfo info) {
      super(info, null, null);
    }

    @Override
    public boolean isEllipsisType() {
      // A leading ... token in the type fragment marks a variadic parameter; an empty fragment has
      // no first child and gives false.
      ASTNode node = ObjectUtils.doIfNotNull(typeCodeFragment.getFirstChild(), element -> element.getNode());
      return node != null && node.getElementType() == GoTypes.TRIPLE_DOT;
    }

    @Nullable
    GoType getType() {
      return ((GoCodeFragment)typeCodeFragment).getType();
    }

    @Nullable
    GoExpression getDefaultValue() {
      return ((GoCodeFragment)defaultValueCodeFragment).getExpression();
    }
  }
}

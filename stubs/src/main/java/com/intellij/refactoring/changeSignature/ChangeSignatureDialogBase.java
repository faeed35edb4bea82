// Stand-in for the host: the change signature dialog: the method's name, its parameters in a table, the new signature.
// Its panels are built with it; without a screen the dialog is never shown. doAction runs the refactoring with what the fields hold.
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.intellij.refactoring.ui.VisibilityPanelBase;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.TabbedPaneWrapper;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.TableView;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.Consumer;
import com.intellij.util.ui.table.JBListTable;
import com.intellij.util.ui.table.JBTableRowEditor;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ChangeSignatureDialogBase<ParamInfo extends ParameterInfo,
  Method extends PsiElement,
  Visibility,
  Descriptor extends MethodDescriptor<ParamInfo, Visibility>,
  ParameterTableModelItem extends ParameterTableModelItemBase<ParamInfo>,
  ParameterTableModel extends ParameterTableModelBase<ParamInfo, ParameterTableModelItem>> extends RefactoringDialog {
  protected final Project myProject;
  protected final Descriptor myMethod;
  protected final boolean myAllowDelegation;
  protected final PsiElement myDefaultValueContext;
  protected final EditorTextField myNameField;
  protected final ParameterTableModel myParametersTableModel;
  protected final TableView<ParameterTableModelItem> myParametersTable;
  /**
   * The shown code never gives this button a listener, so it does nothing here. In the host's
   * dialog it opens the caller chooser.
   */
  protected final JButton myPropagateParamChangesButton = new JButton("Propagate Parameters");
  protected final UpdateSignatureListener mySignatureUpdater = new UpdateSignatureListener();
  private final JLabel mySignatureArea = new JLabel();

  public ChangeSignatureDialogBase(@NotNull Project project, @NotNull Descriptor method, boolean allowDelegation,
                                   @Nullable PsiElement defaultValueContext) {
    super(project, true);
    myProject = project;
    myMethod = method;
    myAllowDelegation = allowDelegation;
    myDefaultValueContext = defaultValueContext;
    myNameField = new EditorTextField(method.getName(), project, getFileType());
    myParametersTableModel = createParametersInfoModel(method);
    myParametersTableModel.setParameterInfos(method.getParameters());
    myParametersTable = new TableView<>(myParametersTableModel);
    // Only the table model gets the updater here. Edits to the name field do not refresh the
    // signature, unlike the host's dialog, where they do.
    myParametersTableModel.addTableModelListener(mySignatureUpdater);
    init();
  }

  protected abstract @NotNull ParameterTableModel createParametersInfoModel(@NotNull Descriptor method);

  protected abstract @NotNull ChangeSignatureProcessorBase createRefactoringProcessor();

  protected abstract @NotNull PsiCodeFragment createReturnTypeCodeFragment();

  protected abstract @Nullable CallerChooserBase<Method> createCallerChooser(String title, Tree treeToReuse, Consumer<Set<Method>> callback);

  /** An error message if the data cannot be used, else null. */
  protected abstract @Nullable String validateAndCommitData();

  protected abstract @NotNull String calculateSignature();

  protected abstract @NotNull VisibilityPanelBase<Visibility> createVisibilityControl();

  protected abstract @NotNull LanguageFileType getFileType();

  protected @Nullable JComponent createOptionsPanel() {
    return null;
  }

  protected boolean isListTableViewSupported() {
    return false;
  }

  protected @Nullable ParametersListTable createParametersListTable() {
    return null;
  }

  protected @NotNull List<Pair<String, JPanel>> createAdditionalPanels() {
    return Collections.emptyList();
  }

  protected @Nullable JPanel createVisibilityPanel() {
    return null;
  }

  public @NotNull String getMethodName() {
    return myNameField.getText().trim();
  }

  /** Shows the signature the fields now give. */
  protected void updateSignature() {
    mySignatureArea.setText(calculateSignature());
  }

  /** The name, the parameters (as a list table where supported) and the additional panels in tabs, the options and the signature. */
  @Override
  protected @Nullable JComponent createCenterPanel() {
    // This stub's panel has no return type field and no visibility panel.
    // createReturnTypeCodeFragment and createVisibilityControl are never called here.
    JPanel south = new JPanel(new BorderLayout());
    JComponent options = createOptionsPanel();
    if (options != null) south.add(options, BorderLayout.NORTH);
    south.add(mySignatureArea, BorderLayout.SOUTH);
    TabbedPaneWrapper tabs = new TabbedPaneWrapper();
    ParametersListTable list = isListTableViewSupported() ? createParametersListTable() : null;
    tabs.addTab("Parameters", ToolbarDecorator.createDecorator(list != null ? list.getTable() : myParametersTable).createPanel());
    for (Pair<String, JPanel> tab : createAdditionalPanels()) tabs.addTab(tab.first, tab.second);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(myNameField, BorderLayout.NORTH);
    panel.add(tabs.getComponent(), BorderLayout.CENTER);
    panel.add(south, BorderLayout.SOUTH);
    updateSignature();
    return panel;
  }

  /** Runs the refactoring unless the data is wrong. */
  @Override
  protected void doAction() {
    // A validation message is dropped here. The host's dialog shows it in an error message before
    // returning.
    if (validateAndCommitData() != null) return;
    invokeRefactoring(createRefactoringProcessor());
  }

  /** Updates the signature whenever a field, check box or table changes. */
  protected final class UpdateSignatureListener implements ChangeListener, DocumentListener, TableModelListener {
    @Override
    public void stateChanged(ChangeEvent e) {
      updateSignature();
    }

    @Override
    public void documentChanged(@NotNull DocumentEvent event) {
      updateSignature();
    }

    @Override
    public void tableChanged(TableModelEvent e) {
      updateSignature();
    }
  }

  /** The parameters table shown as a list, one row a parameter. */
  protected abstract class ParametersListTable extends JBListTable {
    public ParametersListTable() {
      super(myParametersTable, getDisposable());
    }

    protected ParameterTableModelItemBase<ParamInfo> getRowItem(int row) {
      return myParametersTable.getItems().get(row);
    }

    protected abstract @NotNull JBTableRowEditor getRowEditor(ParameterTableModelItemBase<ParamInfo> item);

    @Override
    protected JBTableRowEditor getRowEditor(int row) {
      return getRowEditor(getRowItem(row));
    }
  }
}

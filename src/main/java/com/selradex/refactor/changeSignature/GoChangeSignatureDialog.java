/*
 * Builds the change-signature dialog for Go functions and methods. Input parameters sit in the
 * base class's table and result parameters in a second tab, and both are edited through list views
 * with per-row editors. Edits in either table, the name field or the reuse-types checkbox go to
 * mySignatureUpdater, which refreshes the preview built by calculateSignature. On OK, doAction
 * stops open cell edits and runs doValidateAll over both tables with one shared name set. Only if
 * nothing is reported does it go on to the base action. createRefactoringProcessor then passes
 * both parameter arrays and the reuse-types choice to GoChangeSignatureProcessor, which shows
 * conflicts from extensions before the change runs.
 */
package com.selradex.refactor.changeSignature;

import com.selradex.GoFileType;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.fake.GoFakeTypeOwner;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.GoNamesValidator;
import com.selradex.refactor.changeSignature.GoParameterTableModel.Item;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.changeSignature.CallerChooserBase;
import com.intellij.refactoring.changeSignature.ChangeSignatureDialogBase;
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessorBase;
import com.intellij.refactoring.changeSignature.ParameterTableModelItemBase;
import com.intellij.refactoring.ui.CodeFragmentTableCellEditorBase;
import com.intellij.refactoring.ui.ConflictsDialog;
import com.intellij.refactoring.ui.StringTableCellEditor;
import com.intellij.refactoring.ui.VisibilityPanelBase;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.TabbedPaneWrapper;
import com.intellij.ui.TableUtil;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.JBTable;
import com.intellij.ui.table.TableView;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.usageView.BaseUsageViewDescriptor;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.TextFieldCompletionProvider;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UI;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.table.EditorTextFieldJBTableRowRenderer;
import com.intellij.util.ui.table.JBListTable;
import com.intellij.util.ui.table.JBTableRow;
import com.intellij.util.ui.table.JBTableRowEditor;
import com.intellij.util.ui.table.JBTableRowRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Visibility is typed as Void because the dialog has no visibility controls; createVisibilityPanel
 * returns null and createVisibilityControl throws.
 */
class GoChangeSignatureDialog
  extends ChangeSignatureDialogBase<GoParameterInfo, GoNamedSignatureOwner, Void, GoMethodDescriptor, Item, GoParameterTableModel> {
  /**
   * These mirror the base class's input-parameter table, model and list. They are assigned in
   * createResultParametersPanel and stay null until that runs.
   */
  private TableView<Item> myResultParametersTable;
  private GoParameterTableModel myResultParametersTableModel;
  private JBListTable myResultParametersList;
  /**
   * Created in createOptionsPanel. Its state is read live for the preview and copied into the
   * descriptor when the processor is built.
   */
  private JCheckBox myReuseTypesCheckBox;

  /**
   * The project and the method element both come from the descriptor's method, so the descriptor
   * must already hold a method.
   */
  GoChangeSignatureDialog(@NotNull GoMethodDescriptor method) {
    super(method.getMethod().getProject(), method, false, method.getMethod());
  }

  /**
   * If the name field has not been created yet, the call does nothing.
   */
  void setNewMethodName(@NotNull String newMethodName) {
    if (myNameField != null) {
      myNameField.setText(newMethodName);
    }
  }

  @NotNull
  @Override
  protected GoParameterTableModel createParametersInfoModel(@NotNull GoMethodDescriptor method) {
    // Both the input and the result tables are built by this factory, so they share the project
    // and the default-value context.
    return new GoParameterTableModel(myProject, method.getMethod(), myDefaultValueContext);
  }

  @Override
  protected JComponent createOptionsPanel() {
    // The base panel is built but its return value is dropped; only the reuse-types checkbox is
    // shown.
    super.createOptionsPanel();
    myReuseTypesCheckBox = new JCheckBox(GoBundle.message("go.refactoring.change.signature.reuse.types.checkbox"),
                                         ((GoMethodDescriptor)myMethod).isReuseTypes());
    // Toggling the checkbox changes how appendParameters writes types, so the preview must be
    // rebuilt.
    myReuseTypesCheckBox.addChangeListener(mySignatureUpdater);

    return UI.PanelFactory.grid().add(UI.PanelFactory.panel(myReuseTypesCheckBox)).createPanel();
  }

  @Override
  protected boolean isListTableViewSupported() {
    // Returning true makes both tabs use list views: createParametersListTable here and the
    // GoResultParametersListTable branch in createResultParametersPanel.
    return true;
  }

  @Override
  protected ChangeSignatureDialogBase.ParametersListTable createParametersListTable() {
    // The propagate button is hidden and disabled, which matches createCallerChooser returning
    // null.
    myPropagateParamChangesButton.setEnabled(false);
    myPropagateParamChangesButton.setVisible(false);
    return new GoParametersListTable();
  }

  @NotNull
  @Override
  protected List<Pair<@NlsContexts.TabTitle String, JPanel>> createAdditionalPanels() {
    JPanel resultParametersPanel = createResultParametersPanel();
    resultParametersPanel.setBorder(JBUI.Borders.empty());
    String title = GoBundle.message("go.refactoring.change.signature.result.parameters.tab.title");
    // Only one extra tab is added, and it holds the result parameters.
    return Collections.singletonList(Pair.create(title, resultParametersPanel));
  }

  private JPanel createResultParametersPanel() {
    // This is a separate model instance from the input one, filled from the descriptor's result
    // parameters.
    myResultParametersTableModel = createParametersInfoModel((GoMethodDescriptor)myMethod);
    myResultParametersTableModel.setParameterInfos(((GoMethodDescriptor)myMethod).getResultParameters());
    // While a cell is typed in, this table keeps the model current. prepareEditor attaches a
    // document listener that writes the live editor value into the model and refreshes the
    // preview. removeEditor detaches those listeners so they do not outlive the editor.
    myResultParametersTable = new TableView<Item>(myResultParametersTableModel) {
      @Override
      public void removeEditor() {
        clearEditorListeners();
        super.removeEditor();
      }

      @Override
      public void editingStopped(ChangeEvent e) {
        super.editingStopped(e);
        repaint();
      }

      // Only the two editor kinds that accept document listeners are handled; any other editor is
      // left as it is.
      private void clearEditorListeners() {
        TableCellEditor editor = getCellEditor();
        if (editor instanceof StringTableCellEditor) {
          StringTableCellEditor ed = (StringTableCellEditor)editor;
          ed.clearListeners();
        }
        else if (editor instanceof CodeFragmentTableCellEditorBase) {
          ((CodeFragmentTableCellEditorBase)editor).clearListeners();
        }
      }

      @Override
      public Component prepareEditor(TableCellEditor editor, final int row, final int column) {
        DocumentListener listener = new DocumentListener() {
          @Override
          public void documentChanged(@NotNull DocumentEvent e) {
            TableCellEditor ed = myResultParametersTable.getCellEditor();
            if (ed != null) {
              Object editorValue = ed.getCellEditorValue();
              // The row and column are captured from prepareEditor, so the listener always writes
              // to the cell being edited.
              myResultParametersTableModel.setValueAtWithoutUpdate(editorValue, row, column);
              updateSignature();
            }
          }
        };
        if (editor instanceof StringTableCellEditor) {
          ((StringTableCellEditor)editor).addDocumentListener(listener);
        }
        else if (editor instanceof CodeFragmentTableCellEditorBase) {
          ((CodeFragmentTableCellEditorBase)editor).addDocumentListener(listener);
        }

        return super.prepareEditor(editor, row, column);
      }
    };
    myResultParametersTable.setShowGrid(false);
    myResultParametersTable.setCellSelectionEnabled(true);
    myResultParametersTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The first row starts out selected.
    myResultParametersTable.getSelectionModel().setSelectionInterval(0, 0);
    myResultParametersTable.setSurrendersFocusOnKeystroke(true);

    // This is always true in this class, so the decorated list table is returned. The
    // model-listener branch below runs only if isListTableViewSupported returns false.
    if (isListTableViewSupported()) {
      myResultParametersList = new GoResultParametersListTable();
      // The listener is registered on the list table's own model, not on
      // myResultParametersTableModel.
      myResultParametersList.getTable().getModel().addTableModelListener(mySignatureUpdater);
      return ToolbarDecorator.createDecorator(myResultParametersList.getTable()).createPanel();
    }

    myResultParametersTableModel.addTableModelListener(mySignatureUpdater);
    return ToolbarDecorator.createDecorator(myResultParametersTable).createPanel();
  }

  @NotNull
  @Override
  protected ChangeSignatureProcessorBase createRefactoringProcessor() {
    ((GoMethodDescriptor)myMethod).setReuseTypes(myReuseTypesCheckBox.isSelected());
    GoParameterInfo[] parameters = myParametersTableModel.getParameters();
    GoParameterInfo[] resultParameters = myResultParametersTableModel.getParameters();
    // getMethodName gives the current text of the name field, not the method's old name.
    return new GoChangeSignatureProcessor(myProject, (GoMethodDescriptor)myMethod, getMethodName(), parameters, resultParameters);
  }

  @NotNull
  @Override
  protected GoCodeFragment createReturnTypeCodeFragment() {
    // Results are edited as a whole table in the second tab, so there is no single return-type
    // fragment; calling this throws.
    throw new UnsupportedOperationException();
  }

  @Nullable
  @Override
  protected CallerChooserBase<GoNamedSignatureOwner> createCallerChooser(String title,
                                                                         Tree treeToReuse,
                                                                         Consumer<Set<GoNamedSignatureOwner>> callback) {
    // A null chooser means callers cannot be picked, which agrees with the hidden propagate
    // button.
    return null;
  }

  @Override
  protected void doAction() {
    // Stopping edits commits any half-typed cell into the models, so validation sees the final
    // text.
    if (myParametersTable != null) {
      TableUtil.stopEditing(myParametersTable);
    }
    if (myResultParametersTable != null) {
      TableUtil.stopEditing(myResultParametersTable);
    }
    // Errors are shown with setErrorInfoAll, and the base action runs only when the list is empty.
    List<ValidationInfo> infos = doValidateAll();
    setErrorInfoAll(infos);
    if (infos.isEmpty()) {
      super.doAction();
    }
  }

  @Nullable
  @Override
  protected String validateAndCommitData() {
    // Returning null reports nothing here; all checks live in doValidateAll.
    return null;
  }

  @NotNull
  @Override
  protected List<ValidationInfo> doValidateAll() {
    // A LinkedHashSet keeps the messages in the order they are found: method name first, then
    // inputs, then results.
    Set<ValidationInfo> info = new LinkedHashSet<>();

    String methodName = getMethodName();
    if (!GoNamesValidator.INSTANCE.isIdentifier(methodName, null)) {
      info.add(new ValidationInfo(GoBundle.message("go.refactoring.change.signature.not.legal.identifier.validation.message", methodName)));
    }
    // One name set is shared by both calls, so a result with the same name as an input is reported
    // as used twice. For example, in f(a int) (a int) the second add of "a" fails.
    Set<String> usedNames = new HashSet<>();
    // Variadic parameters are allowed only among the inputs.
    validate(info, myParametersTableModel.getParameters(), usedNames, true);
    validate(info, myResultParametersTableModel.getParameters(), usedNames, false);
    return new ArrayList<>(info);
  }

  /**
   * The first parameter decides whether the list counts as named. Each later parameter that
   * differs adds the mixed-naming message, once per mismatch: (a int, string) reports it at index
   * 1. An empty array adds nothing. Every parameter is also run through the per-parameter check.
   */
  private static void validate(Set<ValidationInfo> info, GoParameterInfo[] parameters, Set<String> usedNames, boolean allowVariadic) {
    boolean allNamed = false;
    for (int i = 0; i < parameters.length; i++) {
      GoParameterInfo parameter = parameters[i];
      String name = parameter.getName();
      if (i == 0) {
        allNamed = StringUtil.isNotEmpty(name);
      }
      else if (allNamed != StringUtil.isNotEmpty(name)) {
        info.add(new ValidationInfo(GoBundle.message("go.refactoring.change.signature.named.and.unnamed.parameters.validation.message")));
      }
      String result = validate(parameters, i, usedNames, allowVariadic);
      if (result != null) {
        info.add(new ValidationInfo(result));
      }
    }
  }

  /**
   * Returns the first problem with parameter i, or null. Checks run in order: missing type,
   * illegal identifier, duplicate name, variadic in results, variadic not last. Unnamed parameters
   * skip the name checks and never enter usedNames. The missing-type message numbers parameters
   * from 1, so index 0 shows as 1.
   */
  @Nls
  @Nullable
  private static String validate(GoParameterInfo[] parameters, int i, Set<String> usedNames, boolean allowVariadic) {
    int length = parameters.length;
    GoParameterInfo parameter = parameters[i];
    String name = parameter.getName();
    @Nullable GoType type = parameter.getType();
    if (type == null) {
      return GoBundle.message("go.refactoring.change.signature.parameter.without.type.validation.message", i + 1);
    }
    if (StringUtil.isNotEmpty(name)) {
      if (!GoNamesValidator.INSTANCE.isIdentifier(name, null)) {
        return GoBundle.message("go.refactoring.change.signature.not.legal.identifier.validation.message", name);
      }
      else if (!usedNames.add(name)) {
        return GoBundle.message("go.refactoring.change.signature.used.multiple.times.validation.message", name);
      }
    }
    if (parameter.isVariadic()) {
      if (!allowVariadic) {
        return GoBundle.message("go.refactoring.change.signature.variadic.parameter.in.result.validation.message");
      }
      else if (i != length - 1) {
        return GoBundle.message("go.refactoring.change.signature.variadic.is.not.last.validation.message");
      }
    }
    return null;
  }

  /**
   * Produces preview text such as "func (r T) name(a int) (x int, err error)". A GoMethodSpec gets
   * neither the func keyword nor a receiver. For a GoMethodDeclaration, the receiver text is
   * copied as written.
   */
  @NotNull
  @Override
  protected String calculateSignature() {
    StringBuilder builder = new StringBuilder();
    GoNamedSignatureOwner method = ((GoMethodDescriptor)myMethod).getMethod();
    if (!(method instanceof GoMethodSpec)) {
      builder.append("func ");
      @Nullable
      GoReceiver receiver = ObjectUtils.doIfCast(method, GoMethodDeclaration.class, el -> el.getReceiver());
      if (receiver != null) {
        builder.append(receiver.getText()).append(' ');
      }
    }
    builder.append(getMethodName());
    builder.append('(');
    // The trailing-comma flags come from the descriptor and are passed through as the preserve
    // flag.
    appendParameters(builder, myParametersTableModel.getParameters(), ((GoMethodDescriptor)myMethod).hasParameterTrailingComma());
    builder.append(')');
    GoParameterInfo[] resultParameters = myResultParametersTableModel.getParameters();
    if (resultParameters.length > 0) {
      builder.append(' ');
      // Results go in parentheses when there is more than one or the first is named. One unnamed
      // int is written as " int", while one named n int becomes " (n int)".
      boolean addParens = resultParameters.length > 1 || !StringUtil.isEmpty(resultParameters[0].getName());
      if (addParens) builder.append('(');
      appendParameters(builder, resultParameters, ((GoMethodDescriptor)myMethod).hasResultParameterTrailingComma());
      if (addParens) builder.append(')');
    }
    return builder.toString();
  }

  /**
   * The name and type text of each parameter go to
   * GoChangeSignatureUsageProcessor.appendParameters. The reuse-types flag is read from the
   * checkbox itself, so the preview follows the checkbox before the descriptor stores it.
   */
  private void appendParameters(@NotNull StringBuilder builder, @NotNull GoParameterInfo[] parameters, boolean preserveTrailingComma) {
    GoChangeSignatureUsageProcessor.appendParameters(builder,
                                                     parameters,
                                                     el -> el.getName(),
                                                     el -> el.getTypeText(),
                                                     preserveTrailingComma,
                                                     myReuseTypesCheckBox.isSelected());
  }

  /**
   * Looks for the tabbed pane holder under the root pane and does nothing if none is found.
   */
  void setActiveTab(int index) {
    TabbedPaneWrapper.TabbedPaneHolder holder = UIUtil.findComponentOfType(getRootPane(), TabbedPaneWrapper.TabbedPaneHolder.class);
    if (holder != null) {
      holder.getTabbedPaneWrapper().setSelectedIndex(index);
    }
  }

  @NotNull
  @Override
  protected LanguageFileType getFileType() {
    return GoFileType.INSTANCE;
  }

  @Nullable
  @Override
  protected JPanel createVisibilityPanel() {
    // Null means no visibility panel is shown.
    return null;
  }

  @NotNull
  @Override
  protected VisibilityPanelBase<Void> createVisibilityControl() {
    throw new UnsupportedOperationException();
  }

  /**
   * List view for the input parameters. It has one shared renderer and makes a new editor for each
   * row it edits.
   */
  private class GoParametersListTable extends ParametersListTable {
    private final EditorTextFieldJBTableRowRenderer myRowRenderer = new GoParameterTableRowRenderer((GoParameterTableModel)myParametersTableModel) {
      @Override
      protected Item getRowItem(int row) {
        // The renderer's abstract row lookup is routed to this list table's own getRowItem.
        return (Item)GoParametersListTable.this.getRowItem(row);
      }
    };

    @Override
    protected JBTableRowRenderer getRowRenderer(int row) {
      return myRowRenderer;
    }

    @NotNull
    @Override
    protected JBTableRowEditor getRowEditor(ParameterTableModelItemBase<GoParameterInfo> item) {
      return new GoParameterTableRowEditor(getTable(), (GoParameterTableModel)myParametersTableModel, item);
    }

    /**
     * A row counts as empty when both its name and its type text are empty; the default value is
     * not checked.
     */
    @Override
    protected boolean isRowEmpty(int row) {
      GoParameterInfo parameter = ((Item)getRowItem(row)).parameter;
      return StringUtil.isEmpty(parameter.getName()) && StringUtil.isEmpty(parameter.getTypeText());
    }
  }

  /**
   * Result-tab counterpart of GoParametersListTable. Its constructor wraps
   * myResultParametersTable, so that table must exist first, as it does in
   * createResultParametersPanel.
   */
  private final class GoResultParametersListTable extends JBListTable {
    private final EditorTextFieldJBTableRowRenderer myRowRenderer = new GoParameterTableRowRenderer(myResultParametersTableModel) {
      @Override
      protected Item getRowItem(int row) {
        return GoResultParametersListTable.this.getRowItem(row);
      }
    };

    GoResultParametersListTable() {
      super(GoChangeSignatureDialog.this.myResultParametersTable, GoChangeSignatureDialog.this.getDisposable());
    }

    @Override
    protected JBTableRowRenderer getRowRenderer(int row) {
      return myRowRenderer;
    }

    @Override
    protected JBTableRowEditor getRowEditor(int row) {
      JBTableRowEditor editor = new GoParameterTableRowEditor(getTable(), myResultParametersTableModel, getRowItem(row));
      // Only String columns, that is the name, have their text copied into the model. The type and
      // default editors edit the fragments' own documents, so for them only the preview is
      // refreshed.
      editor.addDocumentListener((e, column) -> {
        if (String.class.equals(myResultParametersTableModel.getColumnClass(column))) {
          myResultParametersTableModel.setValueAtWithoutUpdate(e.getDocument().getText(), row, column);
        }
        updateSignature();
      });
      return editor;
    }

    @Override
    protected boolean isRowEmpty(int row) {
      GoParameterInfo parameter = getRowItem(row).parameter;
      return StringUtil.isEmpty(parameter.getName()) && StringUtil.isEmpty(parameter.getTypeText());
    }

    /**
     * Reads items from the result TableView, which shares the result model, and not from the list
     * table's model.
     */
    private Item getRowItem(int row) {
      return myResultParametersTable.getItems().get(row);
    }
  }

  /**
   * Longest parameter name in the items, or 0 for an empty list. The renderer uses it for
   * alignment and the row editor for column widths.
   */
  private static int getNamesMaxLength(@NotNull List<? extends Item> items) {
    int len = 0;
    for (ParameterTableModelItemBase<GoParameterInfo> item : items) {
      len = Math.max(len, item.parameter.getName().length());
    }
    return len;
  }

  /**
   * Like getNamesMaxLength but over type text; an item without a type fragment counts as length 0.
   */
  private static int getTypesMaxLength(@NotNull List<? extends Item> items) {
    int len = 0;
    for (Item item : items) {
      String text = item.typeCodeFragment == null ? null : item.typeCodeFragment.getText();
      len = Math.max(len, text == null ? 0 : text.length());
    }
    return len;
  }

  /**
   * Draws each row as a single line of Go-highlighted text. Subclasses supply the row lookup, so
   * one renderer class serves both tabs.
   */
  private abstract class GoParameterTableRowRenderer extends EditorTextFieldJBTableRowRenderer {
    private final GoParameterTableModel myTableModel;

    private GoParameterTableRowRenderer(@NotNull GoParameterTableModel tableModel) {
      super(GoChangeSignatureDialog.this.getProject(), GoChangeSignatureDialog.this.getFileType().getLanguage(),
            GoChangeSignatureDialog.this.getDisposable());
      myTableModel = tableModel;
    }

    @Override
    protected String getText(JTable table, int row) {
      // Names are padded to the longest name plus one space. With names "a" and "count" (longest
      // 5), "a" gets 5-1+1 = 5 spaces, so "a     int" lines up with "count int".
      StringBuilder builder = new StringBuilder(" ");

      Item item = getRowItem(row);
      String name = item.parameter.getName();
      String separator = StringUtil.repeatSymbol(' ', getNamesMaxLength(myTableModel.getItems()) - name.length() + 1);
      String type = item.typeCodeFragment.getText();
      builder.append(name).append(separator).append(type);

      // The default value appears as a trailing comment, and only when it is not empty.
      String defaultValue = item.defaultValueCodeFragment.getText();
      if (StringUtil.isNotEmpty(defaultValue)) {
        builder.append(" // default value = ").append(defaultValue);
      }
      return builder.toString();
    }

    protected abstract Item getRowItem(int row);
  }

  /**
   * Editor for one row with name and type fields and, for new parameters, a default-value field.
   * Its fields stay null until prepareEditor runs.
   */
  private final class GoParameterTableRowEditor extends JBTableRowEditor {
    private final JBTable myTable;
    private final GoParameterTableModel myTableModel;
    private final ParameterTableModelItemBase<GoParameterInfo> myItem;
    private EditorTextField myNameEditor;
    private EditorTextField myTypeEditor;
    private EditorTextField myDefaultValueEditor;

    private GoParameterTableRowEditor(@NotNull JBTable table,
                                      @NotNull GoParameterTableModel tableModel,
                                      @NotNull ParameterTableModelItemBase<GoParameterInfo> item) {
      myTable = table;
      myTableModel = tableModel;
      myItem = item;
    }

    @Override
    public void prepareEditor(JTable table, int row) {
      setLayout(new BorderLayout());
      // The name field is seeded with the current name and is not written back; getValue reads it.
      // The index given to each RowEditorChangeListener matches the column numbers used in
      // getValue.
      myNameEditor = new EditorTextField(myItem.parameter.getName(), getProject(), getFileType());
      myNameEditor.addDocumentListener(mySignatureUpdater);
      myNameEditor.setPreferredWidth(myTable.getWidth() / 2);
      myNameEditor.addDocumentListener(new RowEditorChangeListener(0));
      add(createLabeledPanel(RefactoringBundle.message("column.name.name"), myNameEditor), BorderLayout.WEST);
      // Name completion suggests names derived from the type now in the type fragment. It offers
      // nothing if the context's manager, the type or the context file is missing.
      new TextFieldCompletionProvider() {
        @Override
        protected void addCompletionVariants(@NotNull String text, int offset, @NotNull String prefix, @NotNull CompletionResultSet result) {
          GoCodeFragment fragment = (GoCodeFragment)myItem.typeCodeFragment;
          @Nullable PsiManager manager = ObjectUtils.doIfNotNull(fragment.getContext(), el -> el.getManager());
          @Nullable GoType type = fragment.getType();
          @Nullable GoFile file = fragment.getContextFile();
          if (manager == null || type == null || file == null) return;
          StreamEx.of(GoNameSuggestionProvider.getSuggestedNames(new GoFakeTypeOwner(manager, type, file), null))
            .map(LookupElementBuilder::create)
            .forEach(result::addElement);
        }
      }.apply(myNameEditor, myItem.parameter.getName());

      // The type editor wraps the fragment's own document, so typing changes typeCodeFragment
      // directly.
      Document document = PsiDocumentManager.getInstance(getProject()).getDocument(myItem.typeCodeFragment);
      myTypeEditor = new EditorTextField(document, getProject(), getFileType());
      myTypeEditor.addDocumentListener(mySignatureUpdater);
      myTypeEditor.addDocumentListener(new RowEditorChangeListener(1));
      add(createLabeledPanel(RefactoringBundle.message("column.name.type"), myTypeEditor), BorderLayout.CENTER);

      // Only new parameters (old index -1) that are not ellipsis types get a default-value field.
      // For all others myDefaultValueEditor stays null, which the focus methods check.
      if (!myItem.isEllipsisType() && myItem.parameter.getOldIndex() == -1) {
        JPanel additionalPanel = new JPanel(new BorderLayout());
        Document doc = PsiDocumentManager.getInstance(getProject()).getDocument(myItem.defaultValueCodeFragment);
        myDefaultValueEditor = new EditorTextField(doc, getProject(), getFileType());
        ((GoCodeFragment)myItem.defaultValueCodeFragment).setExpectedType(((GoCodeFragment)myItem.typeCodeFragment).getType());
        myDefaultValueEditor.setPreferredWidth(myTable.getWidth() / 2);
        myDefaultValueEditor.addDocumentListener(new RowEditorChangeListener(2));
        additionalPanel.add(createLabeledPanel(RefactoringBundle.message("changeSignature.default.value.label"), myDefaultValueEditor),
                            BorderLayout.WEST);
        add(additionalPanel, BorderLayout.SOUTH);
      }
    }

    @Override
    public JBTableRow getValue() {
      // Column 0 returns the trimmed name. Columns 1 and 2 return the fragments themselves, since
      // their editors already changed them. Any other column returns null.
      return column -> {
        switch (column) {
          case 0:
            return myNameEditor.getText().trim();
          case 1:
            return myItem.typeCodeFragment;
          case 2:
            return myItem.defaultValueCodeFragment;
          default:
            return null;
        }
      };
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
      // When opened without a mouse event, focus goes to the name field. For a click, the x
      // position is compared with estimated widths: up to the names width picks the name field;
      // past the types width picks the default field if it exists; anything else picks the type
      // field.
      MouseEvent me = getMouseEvent();
      if (me == null) return myNameEditor.getFocusTarget();

      double x = me.getPoint().getX();
      return x <= getNamesColumnWidth() ? myNameEditor.getFocusTarget()
                                        : myDefaultValueEditor != null && !(x <= getTypesColumnWidth()) ? myDefaultValueEditor.getFocusTarget()
                                                                                                        : myTypeEditor.getFocusTarget();
    }

    @Override
    public JComponent[] getFocusableComponents() {
      List<JComponent> focusable = new ArrayList<>();
      focusable.add(myNameEditor.getFocusTarget());
      focusable.add(myTypeEditor.getFocusTarget());
      if (myDefaultValueEditor != null) focusable.add(myDefaultValueEditor.getFocusTarget());
      return focusable.toArray(new JComponent[0]);
    }

    private int getNamesColumnWidth() {
      return getColumnWidth(0);
    }

    private int getTypesColumnWidth() {
      return getColumnWidth(1);
    }

    /**
     * Estimates widths in 'W' widths of the global editor font at 12 points. The names column is
     * maxName + 1 letters and the types boundary is maxName + maxType + 2. With maxName 5 and
     * maxType 3 that gives 6 and 10 W widths.
     */
    private int getColumnWidth(int index) {
      List<GoParameterTableModel.Item> items = myTableModel.getItems();
      int letters = getNamesMaxLength(items) + (index == 0 ? 1 : getTypesMaxLength(items) + 2);
      Font font = EditorFontType.getGlobalPlainFont();
      font = new Font(font.getFontName(), font.getStyle(), 12);
      return letters * Toolkit.getDefaultToolkit().getFontMetrics(font).stringWidth("W");
    }
  }

  /**
   * Carries the edit as a GoMethodChangeInfo. The original element is kept only to head the usage
   * view.
   */
  static class GoChangeSignatureProcessor extends ChangeSignatureProcessorBase {
    private final GoNamedSignatureOwner myMethod;

    GoChangeSignatureProcessor(@NotNull Project project,
                               @NotNull GoMethodDescriptor method,
                               @NotNull String newMethodName,
                               @NotNull GoParameterInfo[] parameters,
                               @NotNull GoParameterInfo[] resultParameters) {
      super(project, new GoMethodChangeInfo(method, newMethodName, parameters, resultParameters));
      myMethod = method.getMethod();
    }

    @Override
    @NotNull
    protected UsageViewDescriptor createUsageViewDescriptor(@NotNull UsageInfo[] usages) {
      return new BaseUsageViewDescriptor(myMethod);
    }

    /**
     * Gathers conflicts from extensions. In unit-test mode, conflicts are either ignored, and the
     * run goes on, or thrown as an exception. Otherwise a dialog is shown: on cancel it returns
     * false, first calling prepareSuccessful if the user chose to show the conflicts. With no
     * conflicts, or when the user goes on, it calls prepareSuccessful and returns true.
     */
    @Override
    protected boolean preprocessUsages(@NotNull Ref<UsageInfo[]> refUsages) {
      MultiMap<PsiElement, String> conflicts = MultiMap.create();
      collectConflictsFromExtensions(refUsages, conflicts, myChangeInfo);
      if (!conflicts.isEmpty()) {
        if (ApplicationManager.getApplication().isUnitTestMode()) {
          if (BaseRefactoringProcessor.ConflictsInTestsException.isTestIgnore()) {
            return true;
          }
          throw new BaseRefactoringProcessor.ConflictsInTestsException(conflicts.values());
        }
        ConflictsDialog dialog = prepareConflictsDialog(conflicts, refUsages.get());
        if (!dialog.showAndGet()) {
          if (dialog.isShowConflicts()) {
            prepareSuccessful();
          }
          return false;
        }
      }

      prepareSuccessful();
      return true;
    }
  }
}

/*
 * Flags call expressions whose non-void result is thrown away: calls used as a statement in a
 * block, as the simple statement of an if, for or switch, or as the target of go or defer. Each
 * flagged call is resolved to its declaration. Functions are looked up in a list of import path
 * and name pairs, and methods in a list of names. A match is reported as a warning with quick
 * fixes. Any other flagged call gets an informational hint that offers a local variable, but only
 * in the editor. The two lists are stored with the inspection settings, can be shrunk through
 * exclude, and are edited in the options panel.
 */
package com.selradex.inspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoDeferStatement;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoGoStatement;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStatementsHolder;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoAddLocalVarForExpressionQuickFix;
import com.selradex.quickfix.GoIgnoreExplicitlyQuickFix;
import com.selradex.quickfix.GoIgnoreUnusedCallResultQuickFix;
import com.selradex.util.GoStdlibUtil;
import com.selradex.util.GoUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ui.InspectionOptionsPanel;
import com.intellij.codeInspection.ui.ListTable;
import com.intellij.codeInspection.ui.ListWrappingTableModel;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.psi.PsiElement;
import com.intellij.ui.TableUtil;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class GoUnusedCallResultInspection extends GoInspectionBase {
  /**
   * These defaults set the starting state of both lists, and resetStateOnDispose restores them.
   */
  private static final Set<String> DEFAULT_FUNCTIONS =
    ContainerUtil.set("errors.New", "fmt.Errorf", "fmt.Sprintf", "fmt.Sprint", "sort.Reverse");

  private static final ArrayList<String> DEFAULT_METHODS = ContainerUtil.newArrayList("Error", "String");

  /**
   * Shared by the visitor, settings persistence, exclude and the options panel, so changes made in
   * any of these affect what later runs report.
   */
  private final GoFunctionDescriptors myFunctions = new GoFunctionDescriptors(DEFAULT_FUNCTIONS);

  /**
   * Passed directly to the method table model in createOptionsPanel, so edits in that table change
   * this list.
   */
  private final List<String> myMethods = new ArrayList<>(DEFAULT_METHODS);

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr o) {
        super.visitCallExpr(o);
        if (isCallWithUnusedResult(o)) {
          GoInspectionMessage description = message("go.inspection.problem.unused.result", REF);
          // Calls that are not configured still get an INFORMATION hint, but only during
          // on-the-fly highlighting. Calls under go or defer are left out here, which matches
          // fixes(), where they also get no local-variable fix.
          if (shouldReportWarning(o)) {
            holder.registerProblem(o, description, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes(o));
          }
          else if (holder.isOnTheFly() && !isInsideDeferOrGoStatement(o)) {
            holder.registerProblem(o, description, ProblemHighlightType.INFORMATION, new GoAddLocalVarForExpressionQuickFix(o));
          }
        }
      }
    };
  }

  private boolean shouldReportWarning(@NotNull GoCallExpr callExpr) {
    // A call with no resolvable reference, for example one on a function literal, is never a
    // warning.
    GoReferenceExpression ref = GoPsiUtil.getCallReference(callExpr);
    if (ref == null) return false;
    PsiElement resolve = ref.resolve();
    GoFunctionDeclaration functionDeclaration = ObjectUtils.tryCast(resolve, GoFunctionDeclaration.class);
    if (functionDeclaration != null) {
      // Functions are matched on two keys: the import path computed for the declaration relative
      // to the call site, and the function name.
      return myFunctions.contains(GoUtil.getImportPath(functionDeclaration, callExpr), functionDeclaration.getName());
    }
    GoMethodDeclaration methodDeclaration = ObjectUtils.tryCast(resolve, GoMethodDeclaration.class);
    // Methods count only when they pass this no-argument, string-returning check. They are then
    // matched by bare name, with no receiver type or package, so with the defaults any such method
    // named Error or String qualifies.
    if (GoStdlibUtil.isNoArgStringReturningMethod(methodDeclaration, callExpr)) {
      return myMethods.contains(methodDeclaration.getName());
    }
    return false;
  }

  /**
   * A call written as an expression statement has a left-hand expression list as its parent.
   * Assignment statements are excluded. The statement must sit directly in a statement holder, or
   * be the init part of an if, for or switch, as in `if f(); ok {}`. Any other parent, such as an
   * argument or an operand, returns false.
   */
  public static boolean isCallWithUnusedResult(@NotNull GoCallExpr callExpr) {
    PsiElement parent = callExpr.getParent();
    if (parent instanceof GoGoStatement || parent instanceof GoDeferStatement) {
      return isNonVoidResult(callExpr);
    }
    else if (parent instanceof GoLeftHandExprList) {
      GoStatement statement = ObjectUtils.tryCast(parent.getParent(), GoStatement.class);
      return statement != null
             && !(statement instanceof GoAssignmentStatement)
             && (statement.getParent() instanceof GoStatementsHolder ||
                 statement instanceof GoSimpleStatement && GoPsiUtil.isSimpleStatementFromIfForSwitch(((GoSimpleStatement)statement)))
             && isNonVoidResult(callExpr);
    }
    return false;
  }

  private static boolean isNonVoidResult(@NotNull GoCallExpr callExpr) {
    // Only an explicit void type counts as no result. A call whose type cannot be computed (null)
    // is treated as non-void, because instanceof is false for null.
    return !(callExpr.getGoType(null) instanceof GoLightType.LightVoidType);
  }

  private static LocalQuickFix @NotNull [] fixes(@NotNull GoCallExpr callExpression) {
    // A go or defer statement needs a call and cannot hold an expression wrapped in something
    // else, so only the ignore-result fix is offered there.
    if (isInsideDeferOrGoStatement(callExpression)) {
      return fixes(new GoIgnoreUnusedCallResultQuickFix(callExpression));
    }
    return fixes(new GoIgnoreExplicitlyQuickFix(callExpression),
                 new GoIgnoreUnusedCallResultQuickFix(callExpression),
                 new GoAddLocalVarForExpressionQuickFix(callExpression));
  }

  public static boolean isInsideDeferOrGoStatement(@NotNull GoCallExpr callExpression) {
    PsiElement parent = callExpression.getParent();
    return parent instanceof GoGoStatement || parent instanceof GoDeferStatement;
  }

  @Override
  public void readSettings(@NotNull Element node) throws InvalidDataException {
    // Each list is replaced only when its element is present in the stored settings. Otherwise the
    // current contents, the defaults, are kept.
    GoFunctionDescriptors.readList(node, myFunctions);
    readList(node, myMethods);
  }

  @Override
  public void writeSettings(@NotNull Element node) throws WriteExternalException {
    myFunctions.writeList(node);
    // A fresh instance supplies the default method list, so settings that still equal the defaults
    // are not written.
    writeList(node, myMethods, new GoUnusedCallResultInspection().myMethods);
  }

  private static void readList(@NotNull Element node, @NotNull List<String> dst) {
    Element items = node.getChild("methods");
    if (items == null) return;

    // An empty <methods/> element leaves the list empty. Entries without a name attribute are
    // skipped.
    dst.clear();
    for (Element item : items.getChildren("method")) {
      String name = item.getAttributeValue("name");
      if (name != null) dst.add(name);
    }
  }

  private static void writeList(@NotNull Element node, @NotNull List<String> list, @NotNull List<String> defaultList) {
    // List.equals compares order, so the defaults stored in reverse order ("String", "Error")
    // still get written.
    if (!list.equals(defaultList)) {
      Element itemsElement = new org.jdom.Element("methods");
      for (String item : list) {
        org.jdom.Element element = new org.jdom.Element("method");
        element.setAttribute("name", item);
        itemsElement.addContent(element);
      }
      node.addContent(itemsElement);
    }
  }

  /**
   * Functions are removed by import path and name, and methods by name alone. That removes the
   * method for every receiver type that shares the name.
   */
  public void exclude(@NotNull GoCallExpr usage, @NotNull GoFunctionOrMethodDeclaration declaration) {
    if (declaration instanceof GoFunctionDeclaration) {
      myFunctions.remove(GoUtil.getImportPath(declaration, usage), declaration.getName());
    }
    else if (declaration instanceof GoMethodDeclaration) {
      myMethods.remove(declaration.getName());
    }
  }

  @TestOnly
  public void addFunctionNames(String... names) {
    for (String name : names) myFunctions.add(name);
  }

  @Nullable
  @Override
  public JComponent createOptionsPanel() {
    ListWrappingTableModel functionTableModel =
      new ListWrappingTableModel(Arrays.asList(myFunctions.getImportPaths(), myFunctions.getFunctionNames()),
                                 GoBundle.message("go.inspection.options.panel.import.path"),GoBundle.message("go.inspection.options.panel.function.name"));
    // Both tables get add and remove buttons. Adding a row starts editing it at once.
    JPanel functionPanel = createAddRemovePanel(new ListTable(functionTableModel));

    ListWrappingTableModel methodTableModel =
      new ListWrappingTableModel(myMethods, GoBundle.message("go.inspection.options.panel.string.methods"));
    JPanel methodPanel = createAddRemovePanel(new ListTable(methodTableModel));

    return createOptionsPanel(functionPanel, methodPanel, GoBundle.message("go.inspection.options.panel.reported.functions"));
  }

  public static JPanel createAddRemovePanel(final ListTable table) {
    JPanel panel = ToolbarDecorator.createDecorator(table)
      .setAddAction(button -> {
        ListWrappingTableModel tableModel = (ListWrappingTableModel)table.getModel();
        tableModel.addRow();
        // Editing is deferred to a later event so the table has processed the inserted row before
        // it is selected and edited.
        EventQueue.invokeLater(() -> editLastRow(table));
      })
      .setRemoveAction(button -> TableUtil.removeSelectedItems(table))
      .disableUpDownActions()
      .createPanel();
    panel.setPreferredSize(InspectionOptionsPanel.getMinimumListSize());
    return panel;
  }

  private static void editLastRow(ListTable table) {
    ListWrappingTableModel tableModel = (ListWrappingTableModel)table.getModel();
    // addRow appends, so the last index is the new row. For example, three existing rows become
    // four, and row 3 is edited.
    int row = tableModel.getRowCount() - 1;

    ListSelectionModel selectionModel = table.getSelectionModel();
    selectionModel.setSelectionInterval(row, row);

    // Focus is requested only after pending focus changes settle, so the new editor is not left
    // unfocused by the click on the toolbar button.
    IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown(
      () -> IdeFocusManager.getGlobalInstance().requestFocus(table, true));
    Rectangle rectangle = table.getCellRect(row, 0, true);
    table.scrollRectToVisible(rectangle);
    table.editCellAt(row, 0);

    TableCellEditor editor = table.getCellEditor();
    Component component = editor.getTableCellEditorComponent(table, tableModel.getValueAt(row, 0), true, row, 0);
    IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown(() -> IdeFocusManager.getGlobalInstance().requestFocus(component, true));
  }

  @NotNull
  public static JComponent createOptionsPanel(@NotNull JPanel functionPanel,
                                              @NotNull JPanel methodPanel,
                                              @NotNull @Nls String title) {
    JPanel panel = new JPanel();
    BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
    panel.setLayout(boxLayout);

    // Merging the borders keeps the decorator's existing border and adds a 7-pixel gap between the
    // function table and the method table.
    functionPanel.setBorder(JBUI.Borders.merge(functionPanel.getBorder(), JBUI.Borders.emptyBottom(7), true));
    panel.add(functionPanel);
    panel.add(methodPanel);

    JPanel withTitle = new JPanel(new BorderLayout());
    JLabel label = new JLabel(title);
    label.setBorder(JBUI.Borders.emptyBottom(2));
    withTitle.add(label, BorderLayout.NORTH);
    withTitle.add(panel, BorderLayout.CENTER);
    return withTitle;
  }

  @TestOnly
  public void resetStateOnDispose(@NotNull Disposable disposable) {
    // Restores both lists when the disposable is disposed, so changes a test makes do not carry
    // over into later tests.
    Disposer.register(disposable, () -> {
      myMethods.clear();
      myMethods.addAll(DEFAULT_METHODS);
      myFunctions.clear();
      myFunctions.addAll(DEFAULT_FUNCTIONS);
    });
  }
}

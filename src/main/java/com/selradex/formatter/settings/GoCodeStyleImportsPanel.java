/*
 * Builds the Go "Imports" code-style tab: a form of checkboxes, a sorting combo box and
 * local-group radio buttons beside a live preview of a sample Go file. resetImpl loads the stored
 * GoCodeStyleSettings into the controls, apply validates and writes them back, and isModified
 * compares the same fields. Listeners enable each dependent control only while its parent option
 * is on. doReformat reads the controls directly rather than the stored settings, so the preview
 * shows the current control state.
 */
package com.selradex.formatter.settings;

import com.selradex.GoFileType;
import com.selradex.configuration.GoUIUtil;
import com.selradex.formatter.settings.GoCodeStyleSettings.ImportSorting;
import com.selradex.formatter.settings.GoCodeStyleSettings.LocalGroupMode;
import com.selradex.highlighting.GoSyntaxHighlighter;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportDeclaration;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.util.GoImportsSorter;
import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.ide.highlighter.HighlighterFactory;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.panel.ComponentPanelBuilder;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.ui.components.fields.ExpandableTextField;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.FormBuilder;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Code-style page whose widgets are created once in createPanel and then moved between the
 * controls and GoCodeStyleSettings by resetImpl, apply and isModified.
 */
public class GoCodeStyleImportsPanel extends CodeStyleAbstractPanel {
  /**
   * Passed to GoImportsSorter for the preview only; it names the three standard-library packages
   * that PREVIEW_TEXT imports.
   */
  @NonNls private static final HashSet<String> PREDEFINED_SDK_PATHS = ContainerUtil.newHashSet("fmt", "errors", "bytes");
  /**
   * The sample has a parenthesized block split by a blank line plus a separate single import, so
   * sorting, grouping, merging and the parentheses option all have something to change.
   */
  @NonNls private static final String PREVIEW_TEXT = "package main\n" +
                                                     "\n" +
                                                     "import (\n" +
                                                     "\t\"fmt\"\n" +
                                                     "\t\"bytes\"\n" +
                                                     "\t\"localPackage\"\n" +
                                                     "\t\"golang.org/x/tools/cmd/gotype\"\n" +
                                                     "\t\"appengine\"\n" +
                                                     "\n" +
                                                     "\t\"errors\"\n" +
                                                     ")\n" +
                                                     "import \"github.com/exampleuser/go-metrics\"";
  /**
   * Field initializers run in textual order, so createPanel assigns the widget fields declared
   * below; they must stay without initializers or an explicit "= null" would overwrite what
   * createPanel stored.
   */
  private final JPanel myPanel = createPanel();
  private JCheckBox myUseBackQuotesForImports;
  private JCheckBox myAddParenthesesForImport;
  private JCheckBox myRemoveRedundantImportAliases;
  private ComboBox<ImportSorting> myImportSortingComboBox;
  private JCheckBox myCbGroupStdlibImports;
  private JCheckBox myCbMoveAllImportsInOneDeclaration;
  private JCheckBox myCbMoveAllStdlibImportsInOneGroup;
  private JCheckBox myLocalGroup;
  private JBRadioButton myForCurrentProjectPackages;
  private JBRadioButton myForImportsWithPrefix;
  private ExpandableTextField myPackagePrefixes;

  public GoCodeStyleImportsPanel(@NotNull CodeStyleSettings settings) {
    super(settings);
  }

  /**
   * Creates every control, wires the listeners that keep dependent controls enabled, lays out the
   * form and wraps it together with the preview panel.
   */
  private JPanel createPanel() {
    myUseBackQuotesForImports = new JCheckBox(GoBundle.message("go.fmt.use.back.quotes.for.imports"));
    myAddParenthesesForImport = new JCheckBox(GoBundle.message("go.fmt.add.parentheses.for.single.import"));
    myRemoveRedundantImportAliases = new JCheckBox(GoBundle.message("go.fmt.remove.redundant.import.aliases"));
    // The combo box lists exactly these three modes in this order; updateEnabled treats NONE as
    // "sorting off".
    myImportSortingComboBox = new ComboBox(new ImportSorting[]{ImportSorting.GOFMT, ImportSorting.GOIMPORTS, ImportSorting.NONE});
    // Each entry is shown by its getDescription text rather than the enum name.
    myImportSortingComboBox
      .setRenderer(SimpleListCellRenderer.create("", ImportSorting::getDescription));
    myCbGroupStdlibImports = new JCheckBox(GoBundle.message("go.fmt.group.stdlib.imports"));
    myCbMoveAllImportsInOneDeclaration = new JCheckBox(GoBundle.message("go.fmt.move.all.imports.in.single.declaration"));
    myCbMoveAllStdlibImportsInOneGroup = new JCheckBox(GoBundle.message("go.fmt.move.all.stdlib.imports.in.single.group"));
    myLocalGroup = new JCheckBox(GoBundle.message("go.fmt.create.local.group.label"));
    // Makes the two local-group radio buttons mutually exclusive; neither is selected until
    // resetImpl sets one.
    ButtonGroup buttonGroup = new ButtonGroup();
    myForCurrentProjectPackages = new JBRadioButton(GoBundle.message("go.fmt.for.current.project.packages"));
    myForImportsWithPrefix = new JBRadioButton(GoBundle.message("go.fmt.for.imports.starting.with.prefix"));
    buttonGroup.add(myForCurrentProjectPackages);
    buttonGroup.add(myForImportsWithPrefix);
    // Parser and joiner convert between the one-line comma form and the one-per-line expanded
    // editor, e.g. "a,b" becomes lines "a" and "b" and joins back to "a,b".
    myPackagePrefixes = new ExpandableTextField(
      s -> Arrays.asList(s.split(",")),
      l -> StringUtil.join(l, ",")
    ) {
      @Override
      public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        // Keeps the field 300 pixels wide while still using the computed height.
        return new Dimension(300, preferredSize.height);
      }
    };
    // Both radio buttons follow the checkbox, and the prefix field needs the checkbox and the
    // prefix radio together.
    myLocalGroup.addActionListener(e -> {
      myForCurrentProjectPackages.setEnabled(myLocalGroup.isSelected());
      myForImportsWithPrefix.setEnabled(myLocalGroup.isSelected());
      myPackagePrefixes.setEnabled(myLocalGroup.isSelected() && myForImportsWithPrefix.isSelected());
    });
    // Shared by both radio buttons; since the radios are disabled while the local group is off,
    // only the prefix radio needs checking here.
    ActionListener radioButtonActionListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        myPackagePrefixes.setEnabled(myForImportsWithPrefix.isSelected());
      }
    };
    myForCurrentProjectPackages.addActionListener(radioButtonActionListener);
    myForImportsWithPrefix.addActionListener(radioButtonActionListener);
    // Fires for both the deselected and the newly selected item; Swing sends the SELECTED event
    // last, so the final enabled state matches the new choice.
    myImportSortingComboBox.addItemListener(e -> updateEnabled(((ImportSorting)e.getItem())));
    // Keeps the "stdlib in one group" checkbox usable only while stdlib grouping is on.
    myCbGroupStdlibImports.addChangeListener(e -> myCbMoveAllStdlibImportsInOneGroup.setEnabled(myCbGroupStdlibImports.isSelected()));

    // setFormLeftIndent applies to the components added after it, so the stdlib-group checkbox and
    // the radios, prefix field and hint are indented 10 under their parent checkbox, while the
    // others sit at 0.
    FormBuilder builder = FormBuilder.createFormBuilder()
      .addComponent(myUseBackQuotesForImports)
      .addComponent(myAddParenthesesForImport)
      .addComponent(myRemoveRedundantImportAliases)
      .addLabeledComponent(GoBundle.message("go.fmt.import.sorting.type"), myImportSortingComboBox)
      .addComponent(myCbMoveAllImportsInOneDeclaration)
      .addComponent(myCbGroupStdlibImports).setFormLeftIndent(10)
      .addComponent(myCbMoveAllStdlibImportsInOneGroup).setFormLeftIndent(0)
      .addComponent(myLocalGroup).setFormLeftIndent(10)
      .addComponent(myForCurrentProjectPackages)
      .addComponent(myForImportsWithPrefix)
      .addComponent(myPackagePrefixes)
      .addComponent(
        ComponentPanelBuilder.createCommentComponent(GoBundle.message("go.fmt.for.imports.starting.with.prefix.comment"), true))
      .setFormLeftIndent(0)
      .addComponentFillVertically(new JPanel(), 0);
    // The preview must be installed before wrapping so the wrapper receives the populated panel.
    JPanel previewPanel = new JPanel();
    installPreviewPanel(previewPanel);
    return GoUIUtil.wrapWithPreviewPanel(builder.getPanel(), previewPanel);
  }

  @Override
  protected PsiFile doReformat(Project project, PsiFile psiFile) {
    FileDocumentManager instance = FileDocumentManager.getInstance();
    instance.getDocument(psiFile.getViewProvider().getVirtualFile());
    // requireNonNull throws if the combo box has no selection; getLocalGroupMode yields PREFIX
    // whenever the project radio is not selected.
    GoImportsSorter sorter =
      new GoImportsSorter(((GoFile)psiFile), Objects.requireNonNull(((ImportSorting)myImportSortingComboBox.getSelectedItem())),
                          myCbGroupStdlibImports.isSelected(), myCbMoveAllImportsInOneDeclaration.isSelected(),
                          myCbMoveAllStdlibImportsInOneGroup.isSelected(), PREDEFINED_SDK_PATHS,
                          myLocalGroup.isSelected(),
                          getLocalGroupMode(), myPackagePrefixes.getText());
    sorter.sortImports();
    // Recreate each import so the preview reflects the quoting and parentheses options
    GoPsiTreeUtil.goTraverser().withRoot(psiFile).filter(GoImportSpec.class).forEach(importSpec -> {
      GoImportDeclaration declaration = PsiTreeUtil.getParentOfType(importSpec, GoImportDeclaration.class);
      // A declaration holding a single spec is replaced whole so parentheses can be added or
      // dropped; specs inside larger blocks are replaced one at a time, which keeps the
      // surrounding parentheses.
      if (declaration != null && declaration.getImportSpecList().size() == 1) {
        GoImportDeclaration newDeclaration = GoElementFactory.createImportDeclaration(psiFile, importSpec.getPath(), importSpec.getAlias(),
                                                                                      myAddParenthesesForImport.isSelected());
        declaration.replace(newDeclaration);
      }
      else {
        GoImportSpec newImportSpec = GoElementFactory.createImportSpec(psiFile, importSpec.getPath(), importSpec.getAlias());
        importSpec.replace(newImportSpec);
      }
    });
    // The base implementation applies the regular formatter to the rewritten imports.
    return super.doReformat(project, psiFile);
  }

  @NotNull
  @Override
  protected @NlsContexts.TabTitle String getTabTitle() {
    return GoBundle.message("go.fmt.imports.tab.title");
  }

  @Override
  protected int getRightMargin() {
    // No right margin is used for this preview.
    return 0;
  }

  @Nullable
  @Override
  protected EditorHighlighter createHighlighter(EditorColorsScheme scheme) {
    return HighlighterFactory.createHighlighter(new GoSyntaxHighlighter(), scheme);
  }

  @NotNull
  @Override
  protected FileType getFileType() {
    return GoFileType.INSTANCE;
  }

  @Nullable
  @Override
  protected String getPreviewText() {
    return PREVIEW_TEXT;
  }

  /**
   * Validation runs before any field is written, so a rejected apply leaves the stored settings
   * untouched.
   */
  @Override
  public void apply(CodeStyleSettings settings) throws ConfigurationException {
    // An active prefix-based local group with blank prefix text, e.g. "  ", is refused with a
    // dialog-ready error.
    if (myLocalGroup.isSelected()
        && LocalGroupMode.PREFIX.equals(getLocalGroupMode())
        && StringUtil.isEmptyOrSpaces(myPackagePrefixes.getText())) {
      throw new ConfigurationException(GoBundle.message("go.fmt.imports.prefix.error.empty.message"),
                                       GoBundle.message("go.fmt.imports.prefix.error.title"));
    }
    GoCodeStyleSettings customSettings = settings.getCustomSettings(GoCodeStyleSettings.class);
    customSettings.USE_BACK_QUOTES_FOR_IMPORTS = myUseBackQuotesForImports.isSelected();
    customSettings.ADD_PARENTHESES_FOR_SINGLE_IMPORT = myAddParenthesesForImport.isSelected();
    customSettings.REMOVE_REDUNDANT_IMPORT_ALIASES = myRemoveRedundantImportAliases.isSelected();
    customSettings.IMPORT_SORTING = (ImportSorting)myImportSortingComboBox.getSelectedItem();
    customSettings.GROUP_STDLIB_IMPORTS = myCbGroupStdlibImports.isSelected();
    customSettings.MOVE_ALL_IMPORTS_IN_ONE_DECLARATION = myCbMoveAllImportsInOneDeclaration.isSelected();
    customSettings.MOVE_ALL_STDLIB_IMPORTS_IN_ONE_GROUP = myCbMoveAllStdlibImportsInOneGroup.isSelected();
    customSettings.CREATE_LOCAL_GROUP = myLocalGroup.isSelected();
    // The mode is stored even when the local group is off, so switching it back on restores the
    // earlier choice.
    customSettings.LOCAL_GROUP_MODE = getLocalGroupMode();
    // Empty text is saved as null, matching the nullized comparison in isModified.
    customSettings.LOCAL_PACKAGE_PREFIXES = StringUtil.nullize(myPackagePrefixes.getText());
  }

  /**
   * Compares every field written by apply. Prefixes are nullized the same way as in apply, so
   * empty text and a stored null or empty value (the default) count as unchanged.
   */
  @Override
  public boolean isModified(CodeStyleSettings settings) {
    GoCodeStyleSettings customSettings = settings.getCustomSettings(GoCodeStyleSettings.class);
    if (myUseBackQuotesForImports.isSelected() != customSettings.USE_BACK_QUOTES_FOR_IMPORTS) return true;
    if (myAddParenthesesForImport.isSelected() != customSettings.ADD_PARENTHESES_FOR_SINGLE_IMPORT) return true;
    if (myRemoveRedundantImportAliases.isSelected() != customSettings.REMOVE_REDUNDANT_IMPORT_ALIASES) return true;
    if (customSettings.IMPORT_SORTING != myImportSortingComboBox.getSelectedItem()) return true;
    if (customSettings.GROUP_STDLIB_IMPORTS != myCbGroupStdlibImports.isSelected()) return true;
    if (customSettings.MOVE_ALL_STDLIB_IMPORTS_IN_ONE_GROUP != myCbMoveAllStdlibImportsInOneGroup.isSelected()) return true;
    if (customSettings.MOVE_ALL_IMPORTS_IN_ONE_DECLARATION != myCbMoveAllImportsInOneDeclaration.isSelected()) return true;
    if (customSettings.CREATE_LOCAL_GROUP != myLocalGroup.isSelected()) return true;
    // getLocalGroupMode never returns null, so a stored null mode always counts as modified.
    if (customSettings.LOCAL_GROUP_MODE != getLocalGroupMode()) return true;
    return !Objects.equals(StringUtil.nullize(customSettings.LOCAL_PACKAGE_PREFIXES), StringUtil.nullize(myPackagePrefixes.getText()));
  }

  @Nullable
  @Override
  public JComponent getPanel() {
    return myPanel;
  }

  @Override
  protected void resetImpl(CodeStyleSettings settings) {
    GoCodeStyleSettings customSettings = settings.getCustomSettings(GoCodeStyleSettings.class);
    myUseBackQuotesForImports.setSelected(customSettings.USE_BACK_QUOTES_FOR_IMPORTS);
    myAddParenthesesForImport.setSelected(customSettings.ADD_PARENTHESES_FOR_SINGLE_IMPORT);
    myRemoveRedundantImportAliases.setSelected(customSettings.REMOVE_REDUNDANT_IMPORT_ALIASES);
    myImportSortingComboBox.setSelectedItem(customSettings.IMPORT_SORTING);
    myCbGroupStdlibImports.setSelected(customSettings.GROUP_STDLIB_IMPORTS);
    myCbMoveAllImportsInOneDeclaration.setSelected(customSettings.MOVE_ALL_IMPORTS_IN_ONE_DECLARATION);
    myCbMoveAllStdlibImportsInOneGroup.setSelected(customSettings.MOVE_ALL_STDLIB_IMPORTS_IN_ONE_GROUP);
    myLocalGroup.setSelected(customSettings.CREATE_LOCAL_GROUP);
    // The radios are set from the enum directly; if the stored mode matches neither, both stay
    // unselected and getLocalGroupMode reports PREFIX.
    myForCurrentProjectPackages.setSelected(customSettings.LOCAL_GROUP_MODE == LocalGroupMode.PROJECT);
    myForImportsWithPrefix.setSelected(customSettings.LOCAL_GROUP_MODE == LocalGroupMode.PREFIX);
    myPackagePrefixes.setText(customSettings.LOCAL_PACKAGE_PREFIXES);
    // Calling setSelected on a checkbox does not fire its ActionListener, so the local-group
    // listener never runs during reset; this call reapplies every enabled state instead.
    updateEnabled(customSettings.IMPORT_SORTING);
  }

  /**
   * Enables each control only when sorting is on and every parent option is selected, e.g.
   * GOIMPORTS with the local group checked and the project radio selected enables the radios but
   * leaves the prefix field disabled.
   */
  private void updateEnabled(@NotNull ImportSorting importSorting) {
    boolean isImportSortingConfigured = importSorting != ImportSorting.NONE;
    myCbGroupStdlibImports.setEnabled(isImportSortingConfigured);
    myCbMoveAllImportsInOneDeclaration.setEnabled(isImportSortingConfigured);
    myCbMoveAllStdlibImportsInOneGroup.setEnabled(myCbGroupStdlibImports.isSelected() && isImportSortingConfigured);
    myLocalGroup.setEnabled(isImportSortingConfigured);
    myForCurrentProjectPackages.setEnabled(isImportSortingConfigured && myLocalGroup.isSelected());
    myForImportsWithPrefix.setEnabled(isImportSortingConfigured && myLocalGroup.isSelected());
    myPackagePrefixes.setEnabled(isImportSortingConfigured && myLocalGroup.isSelected() && myForImportsWithPrefix.isSelected());
  }

  @NotNull
  private LocalGroupMode getLocalGroupMode() {
    return myForCurrentProjectPackages.isSelected() ? LocalGroupMode.PROJECT : LocalGroupMode.PREFIX;
  }
}

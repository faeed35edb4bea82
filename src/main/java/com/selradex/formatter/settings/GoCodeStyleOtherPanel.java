/*
 * Builds the "Other" tab of the Go code style settings, with a preview editor beside it: a
 * checkbox that adds a leading space to comments, an editable list of comment prefixes exempt from
 * that rule, a paragraph fill width field, and a checkbox that runs gofmt on reformat. resetImpl
 * copies GoCodeStyleSettings into the controls, apply writes them back, and isModified compares
 * each one. The exceptions list is enabled only while the leading-space checkbox is selected.
 * Before the base formatter runs on the preview, doReformat strips the space after "//" from each
 * line comment, so any space in the result comes from formatting.
 */
package com.selradex.formatter.settings;

import com.selradex.GoFileType;
import com.selradex.GoParserDefinition;
import com.selradex.configuration.GoUIUtil;
import com.selradex.highlighting.GoSyntaxHighlighter;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.ide.highlighter.HighlighterFactory;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidatorEx;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.panel.ComponentPanelBuilder;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.ui.AddEditDeleteListPanel;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.components.fields.IntegerField;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.JBUI;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoCodeStyleOtherPanel extends CodeStyleAbstractPanel {
  /**
   * Built in the field initializer, so createPanel assigns the four control fields as a side
   * effect. Those fields must keep having no initializers of their own, since initializers run in
   * textual order and would overwrite the controls createPanel just stored.
   */
  private final JPanel myPanel = createPanel();
  private JCheckBox myAddLeadingSpaceToComments;
  private AddLeadingSpaceToCommentsExceptionsPanel myAddLeadingSpaceExceptionsPanel;
  protected IntegerField myFillParagraphWidth;
  private JCheckBox myOnReformatCheckBox;

  public GoCodeStyleOtherPanel(@NotNull CodeStyleSettings settings) {
    super(settings);
  }

  private JPanel createPanel() {
    myAddLeadingSpaceToComments = new JCheckBox(GoBundle.message("go.fmt.add.leading.space.to.comments"));
    myAddLeadingSpaceExceptionsPanel = new AddLeadingSpaceToCommentsExceptionsPanel();
    // Each toggle of the checkbox enables or disables the exceptions list to match its new state.
    myAddLeadingSpaceToComments.addItemListener(e -> myAddLeadingSpaceExceptionsPanel.setEnabled(myAddLeadingSpaceToComments.isSelected()));
    // Accepts only 0 through Integer.MAX_VALUE, so negative widths are rejected.
    myFillParagraphWidth = new IntegerField(null, 0, Integer.MAX_VALUE);
    myFillParagraphWidth.setColumns(4);

    Box goFmtPanel = Box.createVerticalBox();
    goFmtPanel.setBorder(IdeBorderFactory.createTitledBorder(GoBundle.message("go.fmt.run.gofmt.panel.border.title")));
    // The label is followed by the keyboard shortcut bound to the ReformatCode action, if one
    // exists.
    myOnReformatCheckBox = addCheckBox(goFmtPanel,
                                       GoBundle.message("go.fmt.run.gofmt.on.code.reformat.label"),
                                       "ReformatCode");

    // The indent of 10 applies to the exceptions panel added next, placing it under its checkbox;
    // resetting to 0 keeps later rows flush. The empty filler panel at the end takes the spare
    // vertical space.
    FormBuilder builder = FormBuilder.createFormBuilder()
      .addComponent(myAddLeadingSpaceToComments).setFormLeftIndent(10)
      .addComponent(myAddLeadingSpaceExceptionsPanel).setFormLeftIndent(0)
      .addLabeledComponent(GoBundle.message("go.fmt.fill.paragraph.width.label"), myFillParagraphWidth)
      .addComponent(goFmtPanel)
      .addComponentFillVertically(new JPanel(), 0);
    JPanel previewPanel = new JPanel();
    // The base class puts its preview editor into this panel, which is then placed beside the
    // form.
    installPreviewPanel(previewPanel);
    return GoUIUtil.wrapWithPreviewPanel(builder.getPanel(), previewPanel);
  }

  @NotNull
  private static JCheckBox addCheckBox(@NotNull JComponent panel, @NotNull @NlsContexts.Checkbox String title,
                                       @NotNull String actionId) {
    // Lays out the checkbox, then a 5-unit gap and a grey comment label showing the shortcut text;
    // the box is added to the panel and the checkbox is returned so the caller can read and set
    // its state.
    Box box = Box.createHorizontalBox();
    JCheckBox checkBox = new JCheckBox(title);
    box.add(checkBox);
    final KeyboardShortcut shortcut = ActionManager.getInstance().getKeyboardShortcut(actionId);
    // A null shortcut means no keyboard shortcut is bound to the action, and only the checkbox is
    // shown.
    if (shortcut != null) {
      String text = KeymapUtil.getShortcutText(shortcut);
      JLabel comment = ComponentPanelBuilder.createCommentComponent(text, true);
      box.add(Box.createRigidArea(new JBDimension(5, 0)));
      box.add(comment);
    }
    panel.add(box);
    return checkBox;
  }

  @Override
  protected int getRightMargin() {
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

  @Override
  protected PsiFile doReformat(final Project project, PsiFile psiFile) {
    // Visits every PSI element of the preview file and keeps only comments; block comments fail
    // the token-type test below and are left as they are.
    GoPsiTreeUtil.goTraverser().withRoot(psiFile).filter(PsiComment.class)
      .forEach(comment -> {
        if (comment.getTokenType() == GoParserDefinition.Lazy.LINE_COMMENT) {
          String text = comment.getText();
          // trimStart removes "//" only when it is present, and trimLeading then drops the
          // whitespace after it: "//  Foo docs" becomes "  Foo docs" and then "Foo docs", which is
          // passed on to build the replacement comment.
          text = StringUtil.trimLeading(StringUtil.trimStart(text, "//"));
          comment.replace(GoElementFactory.createLineCommentFromText(project, text));
        }
      });
    // The base reformat runs on the tree after these replacements, so it sees comments with no
    // leading space.
    return super.doReformat(project, psiFile);
  }

  @Nullable
  @Override
  protected String getPreviewText() {
    // The "// Foo docs" line gives doReformat a line comment to work on.
    return "package foo\n" +
           "\n" +
           "import \"fmt\"\n" +
           "\n" +
           "// Foo docs\n" +
           "func Foo() {\n" +
           "\tfmt.Println(\"Hello\")\n" +
           "}";
  }

  @Override
  public void apply(CodeStyleSettings rootSettings) {
    GoCodeStyleSettings settings = rootSettings.getCustomSettings(GoCodeStyleSettings.class);
    settings.ADD_LEADING_SPACE_TO_COMMENTS = myAddLeadingSpaceToComments.isSelected();
    // applyTo clears the stored prefixes before refilling them from the list, so entries deleted
    // in the UI are dropped from the settings.
    myAddLeadingSpaceExceptionsPanel.applyTo(settings.COMMENTS_WITHOUT_LEADING_SPACE);
    settings.FILL_PARAGRAPH_WIDTH = myFillParagraphWidth.getValue();
    settings.RUN_GO_FMT_ON_REFORMAT = myOnReformatCheckBox.isSelected();
  }

  @Override
  public boolean isModified(CodeStyleSettings rootSettings) {
    GoCodeStyleSettings settings = rootSettings.getCustomSettings(GoCodeStyleSettings.class);
    // The exceptions are compared as sets, so reordering the list or adding a duplicate prefix
    // does not count as a change.
    return myAddLeadingSpaceToComments.isSelected() != settings.ADD_LEADING_SPACE_TO_COMMENTS ||
           myAddLeadingSpaceExceptionsPanel.isModified(settings.COMMENTS_WITHOUT_LEADING_SPACE) ||
           settings.FILL_PARAGRAPH_WIDTH != myFillParagraphWidth.getValue() ||
           settings.RUN_GO_FMT_ON_REFORMAT != myOnReformatCheckBox.isSelected();
  }

  @Nullable
  @Override
  public JComponent getPanel() {
    return myPanel;
  }

  @Override
  protected void resetImpl(CodeStyleSettings rootSettings) {
    GoCodeStyleSettings settings = rootSettings.getCustomSettings(GoCodeStyleSettings.class);
    myAddLeadingSpaceToComments.setSelected(settings.ADD_LEADING_SPACE_TO_COMMENTS);
    myAddLeadingSpaceExceptionsPanel.resetFrom(settings.COMMENTS_WITHOUT_LEADING_SPACE);
    // Set explicitly because setSelected fires no item event when the state does not change, and
    // then the listener would leave the list's enabled state stale.
    myAddLeadingSpaceExceptionsPanel.setEnabled(myAddLeadingSpaceToComments.isSelected());
    myFillParagraphWidth.setValue(settings.FILL_PARAGRAPH_WIDTH);
    myOnReformatCheckBox.setSelected(settings.RUN_GO_FMT_ON_REFORMAT);
  }

  /**
   * List editor for the comment prefixes that get no leading space. Add and edit both open an
   * input dialog that refuses empty text, and the panel is at least 300 scaled pixels wide.
   */
  private static final class AddLeadingSpaceToCommentsExceptionsPanel extends AddEditDeleteListPanel<String> {
    private AddLeadingSpaceToCommentsExceptionsPanel() {
      super(GoBundle.message("go.settings.formatter.add.space.except.for.comments.label"), new ArrayList<>());
      getEmptyText().setText(GoBundle.message("go.settings.formatter.no.exceptions.empty.text"));
      Dimension preferredSize = getPreferredSize();
      // Keeps the natural height and widens only when the natural width is below JBUI.scale(300).
      setPreferredSize(new Dimension(Math.max(preferredSize.width, JBUI.scale(300)), preferredSize.height));
    }

    @Nullable
    @Override
    protected String editSelectedItem(String item) {
      // Messages.showInputDialog returns null when the dialog is cancelled.
      return showEditDialog(item);
    }

    @Nullable
    @Override
    protected String findItemToAdd() {
      return showEditDialog("");
    }

    void resetFrom(@NotNull GoCommentsWithoutLeadingSpace comments) {
      myListModel.clear();
      // Sorted without regard to case, so the prefixes "b" and "A" are listed as "A", "b".
      comments.getPrefixes().stream().sorted(String.CASE_INSENSITIVE_ORDER).forEach(myListModel::addElement);
    }

    void applyTo(@NotNull GoCommentsWithoutLeadingSpace comments) {
      comments.reset();
      // The cast holds because the list is filled only from stored prefixes and from dialog input,
      // both of them strings.
      for (Object o : getListItems()) comments.add((String)o);
    }

    boolean isModified(@NotNull GoCommentsWithoutLeadingSpace comments) {
      // Both sides become sets: the list ["x", "x"] against the stored prefixes {"x"} is not a
      // change.
      return !ContainerUtil.newHashSet(getListItems()).equals(new HashSet<>(comments.getPrefixes()));
    }

    @Nullable
    private String showEditDialog(String initialValue) {
      return Messages.showInputDialog(this, null, GoBundle.message("go.settings.formatter.comment.prefix.dialog.title"), null, initialValue,
                                      new InputValidatorEx() {
                                        @Override
                                        public boolean checkInput(String inputString) {
                                          // checkInput and canClose both reject null or empty
                                          // text, so the dialog cannot be confirmed empty.
                                          // Whitespace-only text still passes, because isEmpty
                                          // does not trim.
                                          return !StringUtil.isEmpty(inputString);
                                        }

                                        @Override
                                        public boolean canClose(String inputString) {
                                          return !StringUtil.isEmpty(inputString);
                                        }

                                        @Nullable
                                        @Override
                                        public String getErrorText(String inputString) {
                                          if (!checkInput(inputString)) {
                                            return GoBundle.message("go.settings.formatter.comment.prefix.cannot.be.empty.validation.message");
                                          }
                                          return null;
                                        }
                                      });
    }

    @Override
    public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      // Swing's setEnabled does not cascade to child components, so the list and the buttons are
      // switched one by one.
      myList.setEnabled(enabled);
      for (JButton button : createButtons()) {
        button.setEnabled(enabled);
      }
    }
  }
}

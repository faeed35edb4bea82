/*
 * Shows an editable combo box of suggested names beside a label and returns what the user typed or
 * chose. Validation reads the same trimmed text as getName. It rejects that text unless it is a Go
 * identifier other than the blank identifier.
 */
package com.selradex.refactor.introduce;

import com.selradex.i18n.GoBundle;
import com.selradex.refactor.GoNamesValidator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the name of the element an introduce refactoring creates, offering the suggested names;
 * the name must be a Go identifier.
 */
public class GoIntroduceNamedElementDialog extends DialogWrapper {
  private final ComboBox<String> myNameField;
  @Nullable private final String myLabelText;

  public GoIntroduceNamedElementDialog(@NotNull Project project,
                                       @NotNull String title,
                                       @Nullable String labelText,
                                       @NotNull Collection<String> suggestedNames,
                                       int selectedIndex) {
    super(project);
    myLabelText = labelText;
    myNameField = new ComboBox<>(suggestedNames.toArray(new String[0]));
    // Editable, so a name outside the suggestions can be typed.
    myNameField.setEditable(true);
    // An index out of range, such as -1, leaves the combo box's default selection.
    if (selectedIndex >= 0 && selectedIndex < suggestedNames.size()) myNameField.setSelectedIndex(selectedIndex);
    setTitle(title);
    // init comes last because it builds the panel, which reads the label text and the name field
    // set above.
    init();
  }

  /** The name typed or chosen, trimmed. */
  @NotNull
  public String getName() {
    // Reading the editor's item gets text still being typed, which the selected item would not yet
    // hold.
    Object item = myNameField.getEditor().getItem();
    return StringUtil.notNullize(item != null ? item.toString() : null).trim();
  }

  @Nullable
  @Override
  protected ValidationInfo doValidate() {
    String name = getName();
    // _ passes the identifier check but names nothing that can be used later, so it is refused
    // too.
    if (!new GoNamesValidator().isIdentifier(name, null) || "_".equals(name)) {
      return new ValidationInfo(GoBundle.message("go.refactoring.introduce.invalid.name.error.message", name), myNameField);
    }
    return null;
  }

  @Nullable
  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JLabel(myLabelText != null ? myLabelText : GoBundle.message("go.refactoring.introduce.name.label")), BorderLayout.WEST);
    panel.add(myNameField, BorderLayout.CENTER);
    return panel;
  }

  @Nullable
  @Override
  public JComponent getPreferredFocusedComponent() {
    return myNameField;
  }
}

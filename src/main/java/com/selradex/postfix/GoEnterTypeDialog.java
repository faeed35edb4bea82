/*
 * A dialog that asks for a Go type as an import path plus a type name, shown as two labelled text
 * fields. Validation reports an error only for a missing type name; the import path may stay
 * empty. Callers read both values through the getters.
 */
package com.selradex.postfix;

import com.selradex.i18n.GoBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBUI;

import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoEnterTypeDialog extends DialogWrapper {
  private final JTextField myImportPath = new JTextField();
  private final JTextField myTypeName = new JTextField();

  public GoEnterTypeDialog(@Nullable Project project) {
    super(project, false);
    // init builds the panel through createCenterPanel. Field initializers have already run by this
    // point, so both text fields exist when they are placed.
    init();
  }

  @Nullable
  @Override
  protected JComponent createCenterPanel() {
    JPanel result = FormBuilder.createFormBuilder()
      .addLabeledComponent(GoBundle.message("go.settings.postfix.enter.type.import.path.label"), myImportPath)
      .addLabeledComponent(GoBundle.message("go.settings.postfix.enter.type.name.label"), myTypeName)
      .getPanel();
    // JBUI.size scales the 600-pixel preferred width by the IDE's UI scale factor.
    result.setPreferredSize(JBUI.size(600, 0));
    return result;
  }

  @Override
  protected @NotNull List<ValidationInfo> doValidateAll() {
    // Blank input such as "  " fails too, and the message is attached to the type-name field.
    if (StringUtil.isEmptyOrSpaces(getTypeName())) {
      return Collections.singletonList(
        new ValidationInfo(GoBundle.message("go.settings.postfix.enter.type.empty.type.validation.message"), myTypeName));
    }
    return ContainerUtil.emptyList();
  }

  @Nullable
  @Override
  public JComponent getPreferredFocusedComponent() {
    // Focus starts on the import path, the first field in the form.
    return myImportPath;
  }

  public String getImportPath() {
    // Returns the text as typed, without trimming.
    return myImportPath.getText();
  }

  public String getTypeName() {
    return myTypeName.getText();
  }
}

// Stand-in for the host: the rename dialog: asks for the element's new name (filled with its name), then renames the
// element and its references through RenameProcessor. A name that the language's names validator (lang.namesValidator)
// does not take for an identifier is shown as the problem on OK, and the dialog stays open.
package com.intellij.refactoring.rename;

import com.intellij.lang.LanguageExtension;
import com.intellij.lang.refactoring.NamesValidator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.intellij.usageView.UsageViewUtil;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameDialog extends RefactoringDialog {
  private static final LanguageExtension<NamesValidator> VALIDATORS = new LanguageExtension<>("com.intellij.lang.namesValidator");

  private final PsiElement myElement;
  private final JTextField myNameField;

  public RenameDialog(@NotNull Project project, @NotNull PsiElement element) {
    super(project, true);
    myElement = element;
    myNameField = new JTextField(UsageViewUtil.getShortName(element), 30);
    setTitle("Rename");
    init();
  }

  @Override
  protected @NotNull JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    String question = "Rename " + UsageViewUtil.getType(myElement) + " '" + UsageViewUtil.getShortName(myElement) + "' and its usages to:";
    panel.add(new JLabel(question), BorderLayout.NORTH);
    panel.add(myNameField, BorderLayout.CENTER);
    return panel;
  }

  @Override
  public @NotNull JComponent getPreferredFocusedComponent() {
    return myNameField;
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    NamesValidator validator = VALIDATORS.forLanguage(myElement.getLanguage());
    String name = myNameField.getText();
    if (validator == null || validator.isIdentifier(name, getProject())) return null;
    return new ValidationInfo("'" + name + "' is not a valid identifier", myNameField);
  }

  @Override
  protected void doAction() {
    invokeRefactoring(new RenameProcessor(getProject(), myElement, myNameField.getText(), false, false));
  }
}

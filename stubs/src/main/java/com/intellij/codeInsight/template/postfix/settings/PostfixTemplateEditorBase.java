// Stand-in for the host: the settings panel for a custom postfix template: its text, the conditions on the
// expression and whether the topmost expression is taken.
package com.intellij.codeInsight.template.postfix.settings;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.codeInsight.template.postfix.templates.editable.EditablePostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.editable.EditablePostfixTemplateWithMultipleExpressions;
import com.intellij.codeInsight.template.postfix.templates.editable.PostfixTemplateEditor;
import com.intellij.codeInsight.template.postfix.templates.editable.PostfixTemplateExpressionCondition;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.ui.components.JBCheckBox;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PostfixTemplateEditorBase<T extends PostfixTemplateExpressionCondition> implements PostfixTemplateEditor {
  protected final @NotNull PostfixTemplateProvider myProvider;
  protected final @NotNull Editor myTemplateEditor;
  protected final @NotNull DefaultListModel<T> myExpressionTypesListModel = new DefaultListModel<>();
  protected final @NotNull JBCheckBox myApplyToTheTopmostJBCheckBox = new JBCheckBox("Apply to the topmost expression");
  protected final @NotNull JPanel myEditTemplateAndConditionsPanel = new JPanel(new BorderLayout());

  public PostfixTemplateEditorBase(@NotNull PostfixTemplateProvider provider, boolean showExpressionTypes) {
    myProvider = provider;
    myTemplateEditor = EditorFactory.getInstance().createEditor(new DocumentImpl(""), null);
    if (showExpressionTypes) myEditTemplateAndConditionsPanel.add(new JList<>(myExpressionTypesListModel), BorderLayout.NORTH);
    myEditTemplateAndConditionsPanel.add(myApplyToTheTopmostJBCheckBox, BorderLayout.SOUTH);
    // The group filled here is dropped, so this stub never offers the add-condition actions; the
    // real editor fills a new group each time its add button opens the popup of conditions.
    fillConditions(new DefaultActionGroup());
  }

  /** Adds an action for each condition that can be added to the template. */
  protected abstract void fillConditions(@NotNull DefaultActionGroup group);

  /** Shows the template (text, conditions, topmost flag) for editing; null for a new one. */
  @SuppressWarnings("unchecked")
  public void setTemplate(@Nullable PostfixTemplate template) {
    myExpressionTypesListModel.clear();
    if (!(template instanceof EditablePostfixTemplate)) {
      myTemplateEditor.getDocument().setText("");
      myApplyToTheTopmostJBCheckBox.setSelected(false);
      return;
    }
    StringBuilder text = new StringBuilder();
    for (Template.Segment segment : ((EditablePostfixTemplate)template).getLiveTemplate().getSegments()) {
      if (segment.getText() != null) text.append(segment.getText());
      else text.append('$').append(segment.getVariableName()).append('$');
    }
    myTemplateEditor.getDocument().setText(text);
    if (template instanceof EditablePostfixTemplateWithMultipleExpressions) {
      EditablePostfixTemplateWithMultipleExpressions<?> multiple = (EditablePostfixTemplateWithMultipleExpressions<?>)template;
      for (PostfixTemplateExpressionCondition condition : multiple.getExpressionConditions()) {
        myExpressionTypesListModel.addElement((T)condition);
      }
      myApplyToTheTopmostJBCheckBox.setSelected(multiple.isUseTopmostExpression());
    }
  }

  /** The action that adds a condition to the edited template. */
  protected static class AddConditionAction<T extends PostfixTemplateExpressionCondition> extends DumbAwareAction {
    private final PostfixTemplateEditorBase<T> myEditor;
    private final T myCondition;

    public AddConditionAction(@NotNull PostfixTemplateEditorBase<T> editor, @NotNull T condition) {
      super(condition.getPresentableName());
      myEditor = editor;
      myCondition = condition;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      if (!myEditor.myExpressionTypesListModel.contains(myCondition)) myEditor.myExpressionTypesListModel.addElement(myCondition);
    }
  }
}

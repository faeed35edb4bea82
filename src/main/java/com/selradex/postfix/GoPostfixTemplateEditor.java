/*
 * Settings editor for user-defined Go postfix templates, built on the platform's postfix template
 * editor base. The conditions menu offers each public expression condition plus two ways to add a
 * type condition. One is picking a type spec from a goto-by-name popup that searches every project
 * open when the menu is built. The other is typing an import path and type name in a dialog. Both
 * routes append to the shared expression-types list model, and createTemplate reads that list
 * together with the template text and the topmost checkbox to build a GoEditablePostfixTemplate.
 */
package com.selradex.postfix;

import com.selradex.go.GoTypeContributor;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoTypeSpec;
import com.selradex.refactor.GoTypeContributorsBasedGotoByModel;
import com.intellij.codeInsight.template.postfix.settings.PostfixTemplateEditorBase;
import com.intellij.ide.util.gotoByName.ChooseByNameItemProvider;
import com.intellij.ide.util.gotoByName.ChooseByNameModel;
import com.intellij.ide.util.gotoByName.ChooseByNamePopup;
import com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent;
import com.intellij.ide.util.gotoByName.DefaultChooseByNameItemProvider;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FindSymbolParameters;
import com.intellij.util.indexing.IdFilter;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoPostfixTemplateEditor extends PostfixTemplateEditorBase<GoPostfixTemplateExpressionCondition> {
  public GoPostfixTemplateEditor(@NotNull GoPostfixTemplateProvider provider) {
    super(provider, true);
  }

  @Override
  protected void fillConditions(@NotNull DefaultActionGroup group) {
    for (GoPostfixTemplateExpressionCondition condition : GoPostfixTemplateExpressionCondition.PUBLIC_CONDITIONS.values()) {
      group.add(new AddConditionAction(this, condition));
    }
    Project[] projects = ProjectManager.getInstance().getOpenProjects();
    if (projects.length > 0) {
      group.add(new ChooseTypeAction(projects));
    }
    group.add(new EnterTypeAction());
  }

  @NotNull
  @Override
  public GoEditablePostfixTemplate createTemplate(@NotNull String templateId, @NotNull String templateName) {
    String templateText = myTemplateEditor.getDocument().getText();
    // Conditions are copied in list order into a LinkedHashSet, so equal conditions collapse into
    // one while their first order is kept.
    Set<GoPostfixTemplateExpressionCondition> conditions = new LinkedHashSet<>();
    ContainerUtil.addAll(conditions, myExpressionTypesListModel.elements());
    boolean useTopmostExpression = myApplyToTheTopmostJBCheckBox.isSelected();
    return new GoEditablePostfixTemplate(templateId, templateName, templateText, "", conditions, useTopmostExpression, myProvider, false);
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return myEditTemplateAndConditionsPanel;
  }

  /**
   * Opens a goto-by-name popup over Go types from the captured projects and adds a type condition
   * for the chosen type spec.
   */
  private class ChooseTypeAction extends DumbAwareAction {
    private final Project[] myProjects;

    protected ChooseTypeAction(Project @NotNull [] projects) {
      super(GoBundle.messagePointer("go.settings.postfix.choose.type.action.name"));
      myProjects = projects;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      Project project = e.getProject();
      // The popup and its model are tied to the event's project, so without one the action does
      // nothing.
      if (project == null) {
        return;
      }

      MultiProjectGoTypesContributor contributor = new MultiProjectGoTypesContributor(myProjects);
      GoTypeContributorsBasedGotoByModel
        model = new GoTypeContributorsBasedGotoByModel(project, contributor, GoBundle.message("go.settings.postfix.choose.type.prompt.text")) {
        @Nullable
        @Override
        public String getCheckBoxName() {
          return null;
        }
      };
      ChooseTypeByNamePopup popup = createPopup(project, model);

      popup.invoke(
        new ChooseByNamePopupComponent.Callback() {
          @Override
          public void elementChosen(Object element) { }

          @Override
          public void onClose() {
            // The model is disposed on every close, before the OK check, so a cancelled popup
            // releases it too.
            Disposer.dispose(model);

            // Any close not marked OK leaves the condition list unchanged.
            if (!popup.myClosedCorrectly) return;

            Object chosenElement = popup.getChosenElement();
            // Only GoTypeSpec results become conditions, and create may return null, in which case
            // nothing is added.
            if (chosenElement instanceof GoTypeSpec) {
              GoPostfixTemplateExpressionCondition.GoTypeCondition
                condition = GoPostfixTemplateExpressionCondition.GoTypeCondition.create(((GoTypeSpec)chosenElement));
              if (condition != null) {
                myExpressionTypesListModel.addElement(condition);
              }
            }
          }
        }, ModalityState.current(), false
      );
    }

    private @NotNull ChooseTypeByNamePopup createPopup(@Nullable Project project, @NotNull GoTypeContributorsBasedGotoByModel model) {
      ChooseByNameItemProvider provider = new DefaultChooseByNameItemProvider(null);

      // Keeps at most one such popup per project: an existing one under the project key is closed
      // first and handed to the new popup, which is then stored under that key.
      ChooseByNamePopup oldPopup = project != null ? project.getUserData(ChooseByNamePopup.CHOOSE_BY_NAME_POPUP_IN_PROJECT_KEY) : null;
      if (oldPopup != null) {
        oldPopup.close(false);
      }

      ChooseTypeByNamePopup popup = new ChooseTypeByNamePopup(project, model, provider, oldPopup);
      if (project != null) {
        project.putUserData(ChooseByNamePopup.CHOOSE_BY_NAME_POPUP_IN_PROJECT_KEY, popup);
      }
      // Lets the typed pattern match anywhere in a type name, not only at its start.
      popup.setSearchInAnyPlace(true);
      return popup;
    }
  }

  /**
   * Adds a type condition from an import path and type name entered in a dialog; nothing is added
   * when the dialog is cancelled or create returns null.
   */
  private final class EnterTypeAction extends DumbAwareAction {
    private EnterTypeAction() {
      super(GoBundle.messagePointer("go.settings.postfix.enter.type.action.name"));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      GoEnterTypeDialog dialog = new GoEnterTypeDialog(e.getProject());
      if (dialog.showAndGet()) {
        GoPostfixTemplateExpressionCondition.GoTypeCondition condition = GoPostfixTemplateExpressionCondition.GoTypeCondition.create(dialog.getImportPath(), dialog.getTypeName());
        if (condition != null) {
          myExpressionTypesListModel.addElement(condition);
        }
      }
    }
  }

  /**
   * Records whether the popup was closed with OK, so the callback can tell a real choice from a
   * cancel.
   */
  private static final class ChooseTypeByNamePopup extends ChooseByNamePopup {
    private boolean myClosedCorrectly;

    private ChooseTypeByNamePopup(@Nullable Project project,
                                  @NotNull ChooseByNameModel model,
                                  @NotNull ChooseByNameItemProvider provider, @Nullable ChooseByNamePopup oldPopup) {
      super(project, model, provider, oldPopup, null, false, 0);
    }

    @Override
    public void close(boolean isOk) {
      // The flag is only written while the popup is not yet disposed, so a close call after
      // disposal cannot overwrite the recorded result.
      if (!checkDisposed()) {
        myClosedCorrectly = isOk;
      }
      super.close(isOk);
    }
  }

  /**
   * Type contributor that ignores the caller's scope and searches each captured project in turn,
   * libraries included.
   */
  private static final class MultiProjectGoTypesContributor extends GoTypeContributor {
    private final Project[] myProjects;

    private MultiProjectGoTypesContributor(Project @NotNull [] projects) {
      myProjects = projects;
    }

    @Override
    public void processNames(@NotNull Processor<? super String> processor, @NotNull GlobalSearchScope scope, IdFilter filter) {
      // The incoming scope and filter are dropped, and names from every project are fed to the
      // same processor one project after another.
      for (Project project : myProjects) {
        super.processNames(processor, FindSymbolParameters.searchScopeFor(project, true), null);
      }
    }

    @Override
    public void processElementsWithName(@NotNull String name,
                                        @NotNull Processor<? super NavigationItem> processor,
                                        @NotNull FindSymbolParameters parameters) {
      for (Project project : myProjects) {
        // Keeps the caller's complete and local patterns but swaps in each project's scope,
        // libraries included.
        FindSymbolParameters params =
          new FindSymbolParameters(parameters.getCompletePattern(), parameters.getLocalPatternName(),
                                   FindSymbolParameters.searchScopeFor(project, true));
        super.processElementsWithName(name, processor, params);
      }
    }
  }
}

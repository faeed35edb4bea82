/*
 * Toggles the application-wide experimental type-parameters setting, with a label and availability
 * that follow that setting's current value. getText names what flipping the setting would do,
 * isAvailable looks at which generic construct surrounds the caret, and invoke inverts the flag.
 * Both the label and the check read GoCodeInsightSettings each time, so they track changes made
 * elsewhere.
 */
package com.selradex.intentions;

import com.selradex.codeInsight.GoCodeInsightSettings;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoConstraintElem;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoTypeArguments;
import com.selradex.psi.GoTypeParameters;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

public final class GoTypeParametersSupportIntention extends GoBaseIntentionAction {
  /**
   * When true, isAvailable returns true without reading the setting or the caret position; the
   * no-argument constructor leaves it false.
   */
  final boolean myForceAvailable;

  public GoTypeParametersSupportIntention() {
    this(false);
  }

  public GoTypeParametersSupportIntention(boolean forceAvailable) {
    myForceAvailable = forceAvailable;
  }

  @Override
  public @IntentionName @NotNull String getText() {
    // Shows the disable text while the feature is on and the enable text while it is off, matching
    // what invoke will do.
    if (GoCodeInsightSettings.getInstance().isEnableTypeParametersSupport()) {
      return GoBundle.message("go.intention.experimental.support.for.type.parameters.disable.name");
    } else {
      return GoBundle.message("go.intention.experimental.support.for.type.parameters.enable.name");
    }
  }

  @Override
  public @NotNull @IntentionFamilyName String getFamilyName() {
    return GoBundle.message("go.intention.experimental.support.for.type.parameters.family.name");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
      if (myForceAvailable) {
          return true;
      }
      boolean enabled = GoCodeInsightSettings.getInstance().isEnableTypeParametersSupport();
      // Enclosing constructs are tried in a fixed order: type arguments, then constraint element,
      // then type parameters, then an index-or-slice expression. The first one found alone decides
      // the result.
      GoTypeArguments arguments = PsiTreeUtil.getParentOfType(element, GoTypeArguments.class);
      if (arguments != null) {
          return enabled || !PsiTreeUtil.isAncestor(arguments, element, false);
    } else {
        GoConstraintElem constraints = PsiTreeUtil.getParentOfType(element, GoConstraintElem.class);
      if (constraints != null) {
        return enabled || !PsiTreeUtil.isAncestor(constraints, element, false);
      } else {
          GoTypeParameters typeParameters = PsiTreeUtil.getParentOfType(element, GoTypeParameters.class);
        if (typeParameters != null) {
          return enabled || !PsiTreeUtil.isAncestor(typeParameters, element, false);
        } else {
            GoIndexOrSliceExpr instance = PsiTreeUtil.getParentOfType(element, GoIndexOrSliceExpr.class);
          // With none of the earlier constructs around the element, it must sit in an
          // index-or-slice expression that has a type part.
          return instance != null
            && instance.getType() != null
            && (enabled
                || !PsiTreeUtil.isAncestor(
                    instance.getType(), element, false)
            );
        }
      }
    }
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
      GoCodeInsightSettings settings = GoCodeInsightSettings.getInstance();
    // Reads and writes the same singleton, so each invocation flips the flag exactly once.
    settings.setEnableTypeParametersSupport(!settings.isEnableTypeParametersSupport());
  }

  @Override
  public boolean startInWriteAction() {
    // Only a setting changes, not the document, so the platform does not wrap invoke in a write
    // action.
    return false;
  }
}

/*
 * Renames an unexported Go declaration to its exported form by capitalizing the first letter of
 * its name. isAvailable requires the caret element to be the name identifier of a top-level
 * declaration, field definition or type spec. The name must also be non-null, not already public,
 * not blank, and still a valid identifier once capitalized. invoke repeats only part of these
 * checks, then runs an IntelliJ RenameProcessor on the declaration. References are therefore
 * updated along with the definition.
 */
package com.selradex.intentions;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.refactor.GoNamesValidator;
import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.rename.RenameProcessor;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoExportIntention extends GoBaseIntentionAction implements LowPriorityAction {
  @NotNull
  @Override
  public String getText() {
    return GoBundle.message("go.intention.export.name");
  }

  @Override
  public boolean startInWriteAction() {
    // Returns false because RenameProcessor manages its own write actions when run.
    return false;
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.export.name");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement o) {
    // o is the element under the caret, and its owning declaration is looked up from there.
    PsiElement value = getParent(o);
    if (!(value instanceof GoNamedElement)) return false;
    if (!(value instanceof GoTopLevelDeclaration) &&
        !(value instanceof GoFieldDefinition) &&
        !(value instanceof GoTypeSpec)) {
      return false;
    }
    // Offered only when o is the declaration's name identifier itself, not some other token inside
    // it.
    if (((GoNamedElement)value).getNameIdentifier() != o) return false;
    // Names that are already exported or blank have nothing to export.
    if (((GoNamedElement)value).isPublic() || ((GoNamedElement)value).isBlank()) return false;
    String name = ((GoNamedElement)value).getName();
    if (name == null) return false;
    // For example "count" becomes "Count".
    String newName = StringUtil.capitalize(name);
    // The capitalized name must still pass the project's Go identifier check.
    return GoNamesValidator.INSTANCE.isIdentifier(newName, project);
  }

  @Nullable
  private static PsiElement getParent(@NotNull PsiElement o) {
    PsiElement parent = o.getParent();
    // When the direct parent is a GoSpecType, the declaration one level higher is used instead.
    return parent instanceof GoSpecType ? parent.getParent() : parent;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement o) throws IncorrectOperationException {
    PsiElement value = getParent(o);
    // Only the named-element and non-null-name checks are repeated here, not the kind, identifier,
    // public or blank checks.
    if (!(value instanceof GoNamedElement)) return;
    String name = ((GoNamedElement)value).getName();
    if (name == null) return;
    String newName = StringUtil.capitalize(name);
    // The two false arguments turn off searching comments and text occurrences, so only code
    // references are renamed.
    RenameProcessor processor = new RenameProcessor(project, value, newName, false, false);
    processor.run();
  }
}

package com.selradex.inspections.unresolved;

import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReferencesSearch;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.quickfix.GoDeleteQuickFix;
import com.selradex.quickfix.GoRenameToBlankQuickFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

/**
 * Reports package-level types that nothing refers to. The type's own declaration and the receivers
 * of its methods don't count as uses. By default only unexported types are checked.
 */
public class GoUnusedTypeInspection extends GoInspectionBase {
  /** "Delete type" that deletes the type's declaration or spec. */
  private static final GoDeleteQuickFix DELETE_TYPE_FIX = deleteWithLineBreakBefore(GoDeleteQuickFix.Fixes.DELETE_TYPE_FIX);

  /**
   * A fix named as the given one that deletes the declaration or spec with the line break before it, so that no blank
   * lines are left where it stood (nor at the end of the file); the specs left in a group are aligned anew, as gofmt does.
   */
  @NotNull
  static GoDeleteQuickFix deleteWithLineBreakBefore(@NotNull GoDeleteQuickFix named) {
    return new GoDeleteQuickFix(named::getFamilyName, GoCompositeElement.class) {
      @Override
      public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
        if (!(descriptor.getStartElement() instanceof GoCompositeElement element)) return;
        PsiElement parent = element.getParent();
        GoPsiImplUtil.deleteWithLineBreakBefore(element);
        if (element instanceof GoTypeSpec) CodeStyleManager.getInstance(project).reformat(parent);
      }
    };
  }

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitTypeSpec(@NotNull GoTypeSpec o) {
        super.visitTypeSpec(o);
        if (!(o.getParent() instanceof GoTypeDeclaration) || !(o.getParent().getParent() instanceof GoFile)) return;
        PsiElement identifier = o.getIdentifier();
        if (identifier == null || o.isBlank() || !canRun(o) || !isCheapEnoughToSearch(o) || !isUnused(o)) return;
        // Registered on what the delete fix takes: the declaration when it declares only this type, else the spec;
        // marked on the name.
        PsiElement declaration = ((GoTypeDeclaration)o.getParent()).getTypeSpecList().size() == 1 ? o.getParent() : o;
        holder.registerProblem(declaration, message("go.inspection.problem.unused.type", REF), ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                               identifier.getTextRange().shiftLeft(declaration.getTextRange().getStartOffset()),
                               DELETE_TYPE_FIX, new GoRenameToBlankQuickFix(o));
      }
    };
  }

  /**
   * Whether the type is checked at all.
   */
  protected boolean canRun(@NotNull GoTypeSpec typeSpec) {
    return !typeSpec.isPublic();
  }

  protected boolean isCheapEnoughToSearch(@NotNull GoNamedElement o) {
    return true;
  }

  private static boolean isUnused(@NotNull GoTypeSpec o) {
    // The search stops, returning false, at the first use outside the declaration and receivers.
    return GoReferencesSearch.search(o, o.getUseScope()).forEach((Processor<PsiReference>)usage -> {
      PsiElement element = usage.getElement();
      return PsiTreeUtil.isAncestor(o, element, false) || PsiTreeUtil.getParentOfType(element, GoReceiver.class) != null;
    });
  }
}

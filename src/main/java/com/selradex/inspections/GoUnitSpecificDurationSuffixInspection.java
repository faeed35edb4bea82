/*
 * Flags variables and constants of the standard time.Duration type whose names end in a unit word
 * such as Sec, Millis or Ms. The visitor first matches the name against the suffix list and only
 * then resolves the type. Each match is reported on the definition with one quick fix: it strips
 * the suffix, or it starts a plain rename when the whole name is the suffix.
 */
package com.selradex.inspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVisitor;
import com.selradex.quickfix.GoRenameQuickFix;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.selradex.util.GoStdlibUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Arrays;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoUnitSpecificDurationSuffixInspection extends GoInspectionBase {

  /**
   * Matched case-sensitively and in array order, so the first entry that ends the name wins:
   * "delaySecs" skips "Sec", which does not end it, and matches "Secs", while "delayMS" matches
   * only "MS".
   */
  private static final String[] timeSuffixes = {
    "Sec", "Secs", "Seconds", "Msec", "Msecs", "Milli", 
    "Millis", "Milliseconds", "Usec", "Usecs", "Microseconds", "MS", "Ms"
  };

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {

      @Override
      public void visitVarOrConstDefinition(@NotNull GoVarOrConstDefinition o) {
        super.visitVarOrConstDefinition(o);
        String name = o.getName();
        // Null when the name is null or ends with none of the listed suffixes; this string check
        // runs before the costlier type resolution in the next condition.
        String suffix = getUnitSpecificSuffix(name);
        if (suffix == null || !isBuiltinDuration(o.getGoType(null), o)) {
          return;
        }

        // A name that is only the suffix can't be shortened, so offer a plain rename
        LocalQuickFix quickFix = name.equals(suffix)
            ? new GoRenameQuickFix(o)
            : new DropSuffixQuickFix(o, suffix);
        holder.registerProblem(
            o, 
            message("go.inspection.problem.unit.specific.suffix", code(suffix)),
            ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
            quickFix
        );
      }
    };
  }

  private static boolean isBuiltinDuration(@Nullable GoType type, @NotNull PsiElement context) {
    return GoStdlibUtil.isStdLibType(type, context, "time", "Duration");
  }

  @Nullable
  private static String getUnitSpecificSuffix(@Nullable String name) {
    // endsWith is case-sensitive, so "timeoutms" matches nothing and is not reported.
    return name == null ? null : Arrays.stream(timeSuffixes).filter(name::endsWith).findFirst().orElse(null);
  }

  private static final class DropSuffixQuickFix extends LocalQuickFixOnPsiElement {
    private final String mySuffix;

    private DropSuffixQuickFix(@NotNull PsiElement element, @NotNull String suffix) {
      super(element);
      mySuffix = suffix;
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // The fix can run after edits made since the problem was registered, so validity and element
      // kind are checked again before the cast.
      if (!startElement.isValid() || !(startElement instanceof GoVarOrConstDefinition)) {
        return;
      }

      GoNamedElement element = (GoVarOrConstDefinition)startElement;
      String originalName = element.getName();
      // Bails out if the name no longer ends with the suffix, so stripping never cuts off an
      // unrelated tail.
      if (originalName == null || !originalName.endsWith(mySuffix)) {
        return;
      }

      // Because the name ends with the suffix, its last occurrence is the trailing one:
      // "timeoutMs" with suffix "Ms" becomes "timeout".
      String newName = StringUtil.substringBeforeLast(originalName, mySuffix);
      GoRefactoringUtil.renameInPsiTree(element, newName);
    }

    @NotNull
    @Override
    public String getText() {
      // The action text names the suffix being removed, while the family name below has no suffix,
      // so fixes for different suffixes share one family.
      return GoBundle.message("go.fix.drop.suffix.text", mySuffix);
    }

    @Nls
    @NotNull
    @Override
    public String getFamilyName() {
      return GoBundle.message("go.fix.drop.suffix.name");
    }
  }
}

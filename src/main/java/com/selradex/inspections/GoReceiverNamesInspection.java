/*
 * Reports Go method receivers named "me", "this" or "self", and methods of a type whose receivers
 * use more than one name. For mixed names, visitTypeSpec reports the type's methods that sit in
 * the type's own file, and visitMethodDeclaration reports methods whose file differs from the
 * type's. Each mixed-name report offers two fixes: one that proposes the flagged receiver's
 * current name for all receivers, and a plain rename of that one receiver.
 */
package com.selradex.inspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.quickfix.GoRenameQuickFix;
import com.intellij.DynamicBundle;
import com.intellij.codeInsight.daemon.impl.quickfix.RenameElementFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoReceiverNamesInspection extends GoInspectionBase {
  /**
   * The lookup is an exact, case-sensitive match, so a receiver named "Self" or "This" is not
   * reported.
   */
  public static final Set<String> GENERIC_NAMES_SET = ContainerUtil.newHashSet("me", "this", "self");

  @Override
  protected @NotNull GoVisitor buildGoVisitor(final @NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitReceiver(@NotNull GoReceiver o) {
        if (GENERIC_NAMES_SET.contains(o.getName())) {
          PsiElement identifier = o.getIdentifier();
          // With no identifier there is no element to highlight, so nothing is reported.
          if (identifier == null) return;
          holder.registerProblem(identifier, message("go.inspection.problem.receiver.has.generic.name"), new GoRenameQuickFix(o));
        }
      }

      @Override
      public void visitMethodDeclaration(@NotNull GoMethodDeclaration o) {
        // Methods in the type's own file are reported from visitTypeSpec
        GoTypeSpec spec = GoPsiImplUtil.getTypeSpecFromReceiver(o.getReceiver());
        // Methods whose receiver type cannot be resolved yield a null spec and are skipped;
        // same-file methods are left to visitTypeSpec.
        if (spec != null && !spec.getContainingFile().equals(o.getContainingFile())) {
          if (hasMultipleReceiverNames(spec)) {
            registerProblem(o);
          }
        }
      }

      @Override
      public void visitTypeSpec(@NotNull GoTypeSpec o) {
        checkTypeSpec(o, o.getContainingFile());
      }

      private void checkTypeSpec(@NotNull GoTypeSpec o, @NotNull PsiFile file) {
        if (hasMultipleReceiverNames(o)) {
          for (GoMethodDeclaration method : o.getMethods()) {
            // The file check keeps reports within the file being inspected, and invalid method
            // elements are skipped.
            if (method.isValid() && file.isEquivalentTo(method.getContainingFile())) registerProblem(method);
          }
        }
      }

      private void registerProblem(@NotNull GoMethodDeclaration method) {
        GoReceiver receiver = method.getReceiver();
        PsiElement identifier = receiver != null ? receiver.getIdentifier() : null;
        if (identifier == null) return;
        holder.registerProblem(identifier,
                               message("go.inspection.problem.receiver.names.are.different"),
                               new RenameAllReceiversFix(receiver, identifier.getText()),
                               new GoRenameQuickFix(receiver));
      }
    };
  }

  /**
   * True when the type's receiver-names collection holds more than one element.
   */
  private static boolean hasMultipleReceiverNames(@NotNull GoTypeSpec typeSpec) {
    return GoPsiImplUtil.getReceiversNames(typeSpec).size() > 1;
  }

  private final static class RenameAllReceiversFix extends RenameElementFix {
    /**
     * Labels are cached per locale and then per proposed name; weak keys and values let unused
     * entries be reclaimed.
     */
    private static final Map<Locale, Map<String, @Nls String>> TEXTS = ContainerUtil.createWeakKeyWeakValueMap();

    private RenameAllReceiversFix(@NotNull GoReceiver receiver, @NotNull String newName) {
      super(receiver, newName, fromCache(newName, name -> GoBundle.message("go.fix.rename.all.receivers.text", name)));
    }

    @NotNull
    @IntentionName
    private static String fromCache(@NotNull String newName, @NotNull Function<String, @Nls String> textProducer) {
      // The outer lookup picks the current locale's map and the inner lookup builds each name's
      // label once, so a locale change yields freshly localised text.
      return TEXTS.computeIfAbsent(DynamicBundle.getLocale(), __ -> ContainerUtil.createWeakKeyWeakValueMap()).computeIfAbsent(newName, textProducer);
    }

    @Override
    public @NotNull String getFamilyName() {
      // The family name does not depend on the proposed name, unlike the per-name label.
      return GoBundle.message("go.fix.rename.all.receivers.name");
    }
  }
}

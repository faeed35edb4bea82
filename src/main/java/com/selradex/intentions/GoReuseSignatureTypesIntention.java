/*
 * Offers to rewrite a function or method signature so that parameters or results share their type
 * where possible. Availability maps each parameter definition to its name, type text and variadic
 * flag. It then asks GoChangeSignatureUsageProcessor.canReuseType about each definition paired
 * with the next one. invoke builds a change-signature refactoring with type reuse enabled and
 * schedules it on the event queue. This runs outside a write action, because startInWriteAction
 * returns false.
 */
package com.selradex.intentions;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoType;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.selradex.refactor.changeSignature.GoChangeSignatureUsageProcessor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoReuseSignatureTypesIntention extends GoBaseIntentionAction {
  /**
   * The menu text is the same localized string as the family name.
   */
  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getText() {
    //noinspection ConstantConditions
    return getFamilyName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.reuse.signature.types.name");
  }

  /**
   * Returning false keeps invoke out of a write action, so the change-signature refactoring is
   * free to run its own processing.
   */
  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // The whole current file is the element that must be writable before invoke.
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // The search is strict and stops at a GoBlock, so a caret inside a function body does not
    // match the enclosing function.
    GoNamedSignatureOwner method = PsiTreeUtil.getParentOfType(element, GoNamedSignatureOwner.class, true, GoBlock.class);
    GoSignature signature = ObjectUtils.doIfNotNull(method, owner -> owner.getSignature());
    // super.isAvailable is consulted only after the signature check passes.
    return signature != null && canReuseTypes(signature) && super.isAvailable(project, editor, element);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    GoNamedSignatureOwner method = PsiTreeUtil.getParentOfType(element, GoNamedSignatureOwner.class, true, GoBlock.class);
    GoSignature signature = ObjectUtils.doIfNotNull(method, owner -> owner.getSignature());
    if (signature != null && canReuseTypes(signature)) {
      GoChangeSignatureBuilder refactoring = GoChangeSignatureBuilder.create(method).reuseTypes(true);
      // The refactoring runs after the intention invocation has returned.
      ApplicationManager.getApplication().invokeLater(() -> refactoring.run());
    }
  }

  private static boolean canReuseTypes(@NotNull GoSignature signature) {
    // Either the parameter list or the named result list may qualify. A missing result, or one
    // with no parameter list, yields false for that side.
    return canReuseTypes(signature.getParameters())
           || canReuseTypes((GoParameters)ObjectUtils.doIfNotNull(signature.getResult(),
                                                                  result -> result.getParameters()));
  }

  private static boolean canReuseTypes(@Nullable GoParameters parameters) {
    if (parameters == null) return false;
    // Type text comes from the token after each definition. In a b int, the definition a is
    // followed by a comma and maps to an empty string, while b maps to int.
    List<GoChangeSignatureUsageProcessor.NameTypeVariadic> mappedParameters = StreamEx.of(parameters.getDefinitionList())
      .map(definition -> new GoChangeSignatureUsageProcessor.NameTypeVariadic(definition.getName(), getTypeText(definition), definition.isVariadic()))
      .toList();

    for (int i = 0; i < mappedParameters.size(); i++) {
      GoChangeSignatureUsageProcessor.NameTypeVariadic curr = mappedParameters.get(i);
      // The last definition is paired with null.
      GoChangeSignatureUsageProcessor.NameTypeVariadic next = ContainerUtil.getOrElse(mappedParameters, i + 1, null);
      if (GoChangeSignatureUsageProcessor.canReuseType(curr, next)) return true;
    }
    return false;
  }

  @NotNull
  private static String getTypeText(@NotNull GoParamDefinition definition) {
    // An empty string, rather than null, means that no type follows the definition directly.
    PsiElement element = skipWhitespacesCommentsAndTripleDotsForward(definition);
    return element instanceof GoType ? element.getText() : "";
  }

  @Nullable
  private static PsiElement skipWhitespacesCommentsAndTripleDotsForward(@NotNull GoParamDefinition definition) {
    // In a variadic parameter such as args ...string, the triple dot sits between name and type,
    // so it is skipped to reach the type.
    PsiElement element = PsiTreeUtil.skipWhitespacesAndCommentsForward(definition);
    if (PsiUtilCore.getElementType(element) == GoTypes.TRIPLE_DOT) {
      return PsiTreeUtil.skipWhitespacesAndCommentsForward(element);
    }
    return element;
  }
}

/*
 * Marks the content of a Go string literal as regular-expression text when the literal is the
 * first argument of one of the listed regexp package calls. For each host, getLanguagesToInject
 * finds the call the literal is an argument of and checks it against the descriptor set. It then
 * reuses GoSqlLanguageInjector.hasArgumentAtIndex to make sure the literal is that call's first
 * argument.
 */
package com.selradex.injection;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoCallableDescriptorSet;
import com.selradex.inspections.core.GoFunctionDescriptor;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoStringLiteral;
import com.selradex.regexp.GoRegExpLanguage;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.InjectedLanguagePlaces;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiLanguageInjectionHost;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GoRegexInjector implements LanguageInjector {
  /**
   * Only calls matching one of these seven descriptors are candidates; the argument position is
   * fixed at 0 further down rather than stored per entry.
   */
  private static final GoCallableDescriptorSet REGEXP_DESCRIPTORS = new GoCallableDescriptorSet(Set.of(
    GoFunctionDescriptor.of("regexp.Compile"),
    GoFunctionDescriptor.of("regexp.CompilePOSIX"),
    GoFunctionDescriptor.of("regexp.MustCompile"),
    GoFunctionDescriptor.of("regexp.MustCompilePOSIX"),
    GoFunctionDescriptor.of("regexp.Match"),
    GoFunctionDescriptor.of("regexp.MatchReader"),
    GoFunctionDescriptor.of("regexp.MatchString")
  ));

  @Override
  public void getLanguagesToInject(@NotNull PsiLanguageInjectionHost host, @NotNull InjectedLanguagePlaces injectionPlacesRegistrar) {
    // Cheap filters run before any tree walking: non-literal hosts, invalid elements and
    // zero-length ranges are ignored.
    if (!(host instanceof GoStringLiteral) || !host.isValid() || host.getTextRange().isEmpty()) {
      return;
    }

    GoCallExpr call = GoInspectionUtil.findCallFromArgument(host);
    if (call == null) return;
    // the pattern is always the first argument of these functions
    if (REGEXP_DESCRIPTORS.contains(call, false) && GoSqlLanguageInjector.hasArgumentAtIndex(call, 0, host)) {
      // The manipulator's value range is registered instead of the whole literal, so only the
      // literal's content is treated as a pattern.
      injectionPlacesRegistrar.addPlace(GoRegExpLanguage.INSTANCE, ElementManipulators.getValueTextRange(host), null, null);
    }
  }
}

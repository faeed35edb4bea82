/*
 * Decides which Go string literals hold a time layout and marks their contents for the time layout
 * language. LAYOUT_ARGUMENTS names each recognised call with the position of its layout argument,
 * and DESCRIPTORS, built from the same keys, matches a call expression to one of them.
 * getLanguagesToInject hands each string literal host to isGoTimeExpression, which climbs from the
 * literal to its argument list and call, then compares the literal's position with the recorded
 * one.
 */
package com.selradex.inspections.time;

import com.selradex.inspections.core.GoCallableDescriptor;
import com.selradex.inspections.core.GoCallableDescriptorSet;
import com.selradex.inspections.core.GoFunctionDescriptor;
import com.selradex.inspections.core.GoMethodDescriptor;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoStringLiteral;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.InjectedLanguagePlaces;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.util.containers.ContainerUtil;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Injects the time layout language into string literals passed as the layout of the time
 * package's Parse, ParseInLocation, Time.Format and Time.AppendFormat.
 */
public class GoTimeInjector implements LanguageInjector {
  /**
   * The zero-based position of the layout argument of each call.
   */
  private static final Map<GoCallableDescriptor, Integer> LAYOUT_ARGUMENTS = ContainerUtil.newHashMap(
    Pair.pair(GoFunctionDescriptor.of("time.Parse"), 0),
    Pair.pair(GoFunctionDescriptor.of("time.ParseInLocation"), 0),
    Pair.pair(GoMethodDescriptor.of("(time.Time).Format"), 0),
    Pair.pair(GoMethodDescriptor.of("(time.Time).AppendFormat"), 1)
  );
  /**
   * Built from the map's keys, so any descriptor it finds has an index in LAYOUT_ARGUMENTS.
   */
  private static final GoCallableDescriptorSet DESCRIPTORS = new GoCallableDescriptorSet(LAYOUT_ARGUMENTS.keySet());

  @Override
  public void getLanguagesToInject(@NotNull PsiLanguageInjectionHost host, @NotNull InjectedLanguagePlaces injectionPlacesRegistrar) {
    if (host instanceof GoStringLiteral && isGoTimeExpression((GoStringLiteral)host)) {
      // The value range leaves out the quotes, so the layout lexer sees only the layout text.
      injectionPlacesRegistrar.addPlace(GoTimeLanguage.INSTANCE, ElementManipulators.getValueTextRange(host), null, null);
    }
  }

  /**
   * Whether the expression is the layout argument of one of the time package's layout calls.
   */
  public static boolean isGoTimeExpression(@Nullable GoExpression expression) {
    PsiElement argumentList = expression != null ? expression.getParent() : null;
    // Only a direct argument qualifies: a literal inside a larger expression has that expression
    // as its parent and is rejected here.
    if (!(argumentList instanceof GoArgumentList) || !(argumentList.getParent() instanceof GoCallExpr)) return false;
    GoCallableDescriptor descriptor = DESCRIPTORS.find((GoCallExpr)argumentList.getParent(), true);
    Integer layoutIndex = descriptor != null ? LAYOUT_ARGUMENTS.get(descriptor) : null;
    // indexOf gives -1 for an expression not in the list, which never equals a stored index.
    // Example: in t.AppendFormat(buf, "15:04") the literal is at position 1, AppendFormat's stored
    // index, so it is a layout; in time.Parse("15:04", s) the literal at 0 matches as well.
    return layoutIndex != null && layoutIndex == ((GoArgumentList)argumentList).getExpressionList().indexOf(expression);
  }
}

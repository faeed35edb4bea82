package com.selradex.refactor.template;

import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoTypeSpec;
import com.intellij.codeInsight.lookup.LookupFocusDegree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The receiver name of a generated method. Go code keeps one receiver name per type, so the name
 * the type's other methods already use comes first, then the suggested ones.
 */
public class GoReceiverNameExpression extends GoLookupExpression {
  public GoReceiverNameExpression(@Nullable GoTypeSpec typeSpec, @NotNull Collection<String> suggestedNames) {
    super(names(typeSpec, suggestedNames), LookupFocusDegree.UNFOCUSED);
  }

  @NotNull
  private static List<String> names(@Nullable GoTypeSpec typeSpec, @NotNull Collection<String> suggestedNames) {
    Set<String> names = new LinkedHashSet<>();
    if (typeSpec != null) {
      for (GoMethodDeclaration method : typeSpec.getMethods()) {
        GoReceiver receiver = method.getReceiver();
        String name = receiver != null ? receiver.getName() : null;
        if (name != null && !name.isEmpty() && !"_".equals(name)) names.add(name);
      }
    }
    names.addAll(suggestedNames);
    return new ArrayList<>(names);
  }
}

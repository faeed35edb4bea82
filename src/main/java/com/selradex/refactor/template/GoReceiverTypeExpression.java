package com.selradex.refactor.template;

import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.intellij.codeInsight.lookup.LookupFocusDegree;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The receiver type of a generated method: a pointer to the type, or the type itself. A pointer
 * comes first when the type's other methods use one (or when only a pointer may be used).
 */
public class GoReceiverTypeExpression extends GoLookupExpression {
  public GoReceiverTypeExpression(@Nullable GoTypeSpec typeSpec, boolean pointerOnly) {
    super(types(typeSpec, pointerOnly), LookupFocusDegree.UNFOCUSED);
  }

  @NotNull
  private static List<String> types(@Nullable GoTypeSpec typeSpec, boolean pointerOnly) {
    List<String> result = new ArrayList<>();
    String name = typeSpec != null ? typeSpec.getName() : null;
    if (name == null) return result;
    String pointer = "*" + name;
    if (pointerOnly) {
      result.add(pointer);
      return result;
    }
    boolean valueReceivers = false;
    boolean pointerReceivers = false;
    for (GoMethodDeclaration method : typeSpec.getMethods()) {
      GoType receiverType = method.getReceiverType();
      if (receiverType == null) continue;
      if (receiverType.getText().trim().startsWith("*")) pointerReceivers = true;
      else valueReceivers = true;
    }
    if (valueReceivers && !pointerReceivers) {
      result.add(name);
      result.add(pointer);
    }
    else {
      result.add(pointer);
      result.add(name);
    }
    return result;
  }
}

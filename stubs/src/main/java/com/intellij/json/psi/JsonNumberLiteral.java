// Stand-in for the host: JsonNumberLiteral, a JSON number.
package com.intellij.json.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class JsonNumberLiteral extends ASTWrapperPsiElement implements JsonValue {
  public JsonNumberLiteral(@NotNull ASTNode node) {
    super(node);
  }
}

// Stand-in for the host: JsonNullLiteral, null in JSON.
package com.intellij.json.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class JsonNullLiteral extends ASTWrapperPsiElement implements JsonValue {
  public JsonNullLiteral(@NotNull ASTNode node) {
    super(node);
  }
}

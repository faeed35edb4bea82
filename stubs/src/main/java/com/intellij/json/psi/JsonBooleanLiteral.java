// Stand-in for the host: JsonBooleanLiteral, true or false in JSON.
package com.intellij.json.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class JsonBooleanLiteral extends ASTWrapperPsiElement implements JsonValue {
  public JsonBooleanLiteral(@NotNull ASTNode node) {
    super(node);
  }
}

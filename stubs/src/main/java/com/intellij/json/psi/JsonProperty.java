// Stand-in for the host: JsonProperty, a name and its value in a JSON object.
package com.intellij.json.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonProperty extends ASTWrapperPsiElement {
  public JsonProperty(@NotNull ASTNode node) {
    super(node);
  }

  /** The name, unquoted and unescaped. */
  @Override
  public @NotNull String getName() {
    JsonStringLiteral name = PsiTreeUtil.getChildOfType(this, JsonStringLiteral.class);
    return name != null ? name.getValue() : "";
  }

  /** The value after the colon; null when it is missing. */
  public @Nullable JsonValue getValue() {
    List<JsonValue> values = PsiTreeUtil.getChildrenOfTypeAsList(this, JsonValue.class);
    return values.size() > 1 ? values.get(1) : null;
  }
}

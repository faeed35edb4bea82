// Stand-in for the host: JsonObject, a JSON object.
package com.intellij.json.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A class in this stub; the platform's JsonObject is an interface.
 */
public class JsonObject extends ASTWrapperPsiElement implements JsonValue {
  public JsonObject(@NotNull ASTNode node) {
    super(node);
  }

  public @NotNull List<JsonProperty> getPropertyList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JsonProperty.class);
  }
}

// Stand-in for the host: JsonArray, a JSON array.
package com.intellij.json.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A class in this stub; the platform's JsonArray is an interface.
 */
public class JsonArray extends ASTWrapperPsiElement implements JsonValue {
  public JsonArray(@NotNull ASTNode node) {
    super(node);
  }

  public @NotNull List<JsonValue> getValueList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JsonValue.class);
  }
}

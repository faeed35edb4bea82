/*
 * PSI element for a struct field tag: one string literal, searched by key in its decoded text.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoTag;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTagImpl extends GoCompositeElementImpl implements GoTag {
  public GoTagImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitTag(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public GoStringLiteral getStringLiteral() {
    return notNullChild(GoParserPsiTreeUtil.getChildOfType(this, GoStringLiteral.class));
  }

  @Nullable
  @Override
  public String getValue(@NotNull String key) {
    // The tag holds space-separated key:"value" pairs, as read by reflect.StructTag.Lookup.
    String tag = getStringLiteral().getDecodedText();
    // Each pass reads one key:"value" pair; for json:"id" xml:"x" and key xml, the first pass
    // reads json and steps past its quote, and the second returns x.
    int i = 0;
    while (i < tag.length()) {
      while (i < tag.length() && tag.charAt(i) == ' ') i++;
      int nameStart = i;
      while (i < tag.length() && tag.charAt(i) > ' ' && tag.charAt(i) != ':' && tag.charAt(i) != '"' && tag.charAt(i) != 0x7f) i++;
      // A malformed pair ends the whole lookup with null: an empty name, no colon and quote after
      // it, or a tab separator, since only spaces are skipped.
      if (i == nameStart || i + 1 >= tag.length() || tag.charAt(i) != ':' || tag.charAt(i + 1) != '"') return null;
      String name = tag.substring(nameStart, i);
      StringBuilder value = new StringBuilder();
      i += 2;
      while (i < tag.length() && tag.charAt(i) != '"') {
        char c = tag.charAt(i);
        // A backslash takes the next character: n and t become newline and tab, and any other,
        // such as a quote, is kept as is.
        if (c == '\\' && i + 1 < tag.length()) {
          char next = tag.charAt(++i);
          value.append(next == 'n' ? '\n' : next == 't' ? '\t' : next);
        }
        else {
          value.append(c);
        }
        i++;
      }
      // An unterminated value yields null; otherwise the first pair whose name equals the key
      // wins.
      if (i >= tag.length()) return null;
      i++;
      if (name.equals(key)) return value.toString();
    }
    return null;
  }
}

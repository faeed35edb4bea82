// Stand-in for the host: a node whose children are parsed from its text when first needed.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LazyParseableElement extends CompositeElement {
  /** The text still to parse; null once parsed (or when the children were given directly). */
  private volatile CharSequence myText;

  public LazyParseableElement(@NotNull IElementType type, @Nullable CharSequence buffer) {
    super(type);
    myText = buffer == null ? null : buffer.toString();
  }

  public boolean isParsed() {
    return myText == null;
  }

  /** The type whose parseContents builds the children. */
  @NotNull
  protected IElementType getParsingType() {
    return getElementType();
  }

  @Override
  TreeElement firstChild() {
    ensureParsed();
    return myFirstChild;
  }

  private void ensureParsed() {
    if (myText == null) return;
    synchronized (this) {
      CharSequence text = myText;
      if (text == null) return;
      IElementType type = getParsingType();
      ASTNode parsed = type instanceof ILazyParseableElementType ? ((ILazyParseableElementType)type).parseContents(this) : null;
      TreeElement first = (TreeElement)parsed;
      if (first != null) {
        // The parse result hangs under a throw-away root; take its children over.
        if (first.myParent != null) first.myParent.myFirstChild = null;
        if (first.myPrev != null) first.myPrev.myNext = null;
        first.myPrev = null;
      }
      else if (text.length() > 0) {
        first = (TreeElement)com.intellij.lang.ASTFactory.leaf(com.intellij.psi.TokenType.BAD_CHARACTER, text);
      }
      rawSetChildren(first);
      myText = null;
    }
  }

  @Override
  public int getTextLength() {
    CharSequence text = myText;
    return text != null ? text.length() : super.getTextLength();
  }

  @NotNull
  @Override
  public String getText() {
    CharSequence text = myText;
    return text != null ? text.toString() : super.getText();
  }

  @NotNull
  @Override
  public Object clone() {
    CharSequence text = myText;
    if (text == null) return super.clone();
    LazyParseableElement clone = (LazyParseableElement)super.clone();
    clone.myText = text;
    return clone;
  }

  @Override
  void appendText(@NotNull StringBuilder sb) {
    CharSequence text = myText;
    if (text != null) sb.append(text);
    else super.appendText(sb);
  }
}

// Stand-in for the host: feeds tokens to a parser and records the markers from which the tree is built.
package com.intellij.lang;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiBuilder extends UserDataHolder {
  @Nullable
  Project getProject();

  @NotNull
  CharSequence getOriginalText();

  void advanceLexer();

  @Nullable
  IElementType getTokenType();

  @Nullable
  IElementType lookAhead(int steps);

  @Nullable
  IElementType rawLookup(int steps);

  @Nullable
  String getTokenText();

  int getCurrentOffset();

  @NotNull
  Marker mark();

  void error(@NotNull String messageText);

  boolean eof();

  @NotNull
  ASTNode getTreeBuilt();

  /** A position in the token stream that becomes a tree node once done. */
  interface Marker {
    @NotNull
    Marker precede();

    void drop();

    void rollbackTo();

    void done(@NotNull IElementType type);

    void collapse(@NotNull IElementType type);

    void error(@NotNull String message);

    void setCustomEdgeTokenBinders(@Nullable WhitespacesAndCommentsBinder left, @Nullable WhitespacesAndCommentsBinder right);
  }
}

/*
 * Immutable resolve settings built from a documented element and passed to the resolver for each
 * word and word chain of a comment.
 */
package com.selradex.comments;

import org.jetbrains.annotations.Nullable;

public class GoCommentReferenceResolveContext {
  private final boolean myResolvePrivateElements;
  /**
   * May be null when the context carries no type name.
   */
  @Nullable private final String myTypeName;
  private final boolean myPreferTypeMembers;

  GoCommentReferenceResolveContext(boolean resolvePrivateElements, @Nullable String typeName, boolean preferTypeMembers) {
    myResolvePrivateElements = resolvePrivateElements;
    myTypeName = typeName;
    myPreferTypeMembers = preferTypeMembers;
  }

  boolean isResolvePrivateElements() {
    return myResolvePrivateElements;
  }

  @Nullable
  String getTypeName() {
    return myTypeName;
  }

  boolean isPreferTypeMembers() {
    return myPreferTypeMembers;
  }
}

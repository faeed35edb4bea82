// Stand-in for the host: an immutable set of element types.
package com.intellij.psi.tree;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the given types in the order first given, without nulls or duplicates, so getTypes and
 * toString list them that way, while IntelliJ's TokenSet lists them in registry-index order.
 */
public final class TokenSet {
  public static final TokenSet EMPTY = new TokenSet(new IElementType[0]);

  private final IElementType[] myTypes;
  private final Set<IElementType> mySet;

  private TokenSet(@NotNull IElementType[] types) {
    mySet = new LinkedHashSet<>();
    for (IElementType type : types) {
      if (type != null) mySet.add(type);
    }
    myTypes = mySet.toArray(new IElementType[0]);
  }

  public boolean contains(@Nullable IElementType t) {
    return t != null && mySet.contains(t);
  }

  public IElementType @NotNull [] getTypes() {
    return myTypes.clone();
  }

  @NotNull
  public static TokenSet create(IElementType @NotNull ... types) {
    return types.length == 0 ? EMPTY : new TokenSet(types);
  }

  @NotNull
  public static TokenSet orSet(TokenSet @NotNull ... sets) {
    LinkedHashSet<IElementType> all = new LinkedHashSet<>();
    for (TokenSet set : sets) all.addAll(Arrays.asList(set.myTypes));
    return new TokenSet(all.toArray(new IElementType[0]));
  }

  @Override
  public String toString() {
    return Arrays.toString(myTypes);
  }
}

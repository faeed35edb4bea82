// Stand-in for the host: the type of a token or tree node, kept in a registry by index.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IElementType {
  private static final List<IElementType> REGISTRY = new ArrayList<>();

  private final String myDebugName;
  private final Language myLanguage;
  private final short myIndex;

  public IElementType(@NonNls @NotNull String debugName, @Nullable Language language) {
    this(debugName, language, true);
  }

  protected IElementType(@NonNls @NotNull String debugName, @Nullable Language language, boolean register) {
    myDebugName = debugName;
    myLanguage = language == null ? Language.ANY : language;
    if (register) {
      synchronized (REGISTRY) {
        if (REGISTRY.size() >= Short.MAX_VALUE) throw new IllegalStateException("Too many element types");
        myIndex = (short)REGISTRY.size();
        REGISTRY.add(this);
      }
    }
    else {
      myIndex = -1;
    }
  }

  @NotNull
  public Language getLanguage() {
    return myLanguage;
  }

  public final short getIndex() {
    return myIndex;
  }

  /** The registered type with the given index, or null. */
  @Nullable
  public static IElementType find(short index) {
    synchronized (REGISTRY) {
      return index >= 0 && index < REGISTRY.size() ? REGISTRY.get(index) : null;
    }
  }

  @Override
  public String toString() {
    return myDebugName;
  }
}

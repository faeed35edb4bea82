/*
 * Assigns small integer ids to non-null objects and maps ids back to objects, optionally stacking
 * on a base table whose ids this one extends. Lookups by object walk the chain of base tables, and
 * an object already present in any of them keeps its id. New objects get ids that start just after
 * the base size taken at construction. Id 0 stands for null or "not found" throughout.
 */
package com.selradex.dlv.dump;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IntTable<T> {
  private final IntTable<T> myBase;
  private final int myBaseSize;
  @SuppressWarnings("UseOfObsoleteCollectionType")
  private final Object2IntMap<T> myIdMap;
  private final List<T> myValues;

  public IntTable(@Nullable IntTable<T> base) {
    myBase = base;
    myBaseSize = myBase != null ? myBase.size() : 0;
    myIdMap = new Object2IntOpenHashMap<>();
    myValues = new ArrayList<>();
    // Slot 0 holds a placeholder so that own id minus base size indexes myValues directly, and so
    // that id 0 is never handed out.
    myValues.add(null);
  }

  public int addIfAbsent(@Nullable T o) {
    // Null always maps to the reserved id 0.
    if (o == null) return 0;

    int id = getExistingId(o);
    if (id != 0) return id;
    // Example: with a base of size 3 and one own value, myValues has size 2, so the new id is 2 +
    // 3 = 5 and it lands at index 2.
    id = myValues.size();
    id += myBaseSize;
    myIdMap.put(o, id);
    myValues.add(o);
    return id;
  }

  private int getExistingId(@Nullable T o) {
    for (IntTable<T> t = this; t != null; t = t.myBase) {
      // A fastutil map returns its default of 0 for a missing key, which is why 0 doubles as
      // "absent".
      int id = t.myIdMap.getInt(o);
      if (id != 0) {
        return id;
      }
    }
    return 0;
  }

  @Nullable
  public T get(int id) {
    IntTable<T> t = findTableForId(id);
    if (t == null) return null;
    // For base size 3, id 4 gives index 1, the first own value after the placeholder.
    int index = id - t.myBaseSize;
    return (index >= 0 && index < t.myValues.size()) ? t.myValues.get(index) : null;
  }

  @Nullable
  private IntTable<T> findTableForId(int id) {
    for (IntTable<T> t = this; t != null; t = t.myBase) {
      // Picks the nearest table whose ids start above its base size; ids at or below every base
      // size, including 0, yield null.
      if (id > t.myBaseSize) {
        return t;
      }
    }
    return null;
  }

  public int size() {
    // Counts only real entries, because the placeholder is in myValues but never in myIdMap.
    return myBaseSize + myIdMap.size();
  }

  @NotNull
  List<T> getOwnValues() {
    // Skips the placeholder; the result is a view backed by myValues, not a copy.
    return myValues.subList(1, myValues.size());
  }

  @Nullable
  IntTable<T> getBase() {
    return myBase;
  }
}

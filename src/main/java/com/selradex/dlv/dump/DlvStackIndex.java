/*
 * Assigns int ids to function names, file names and stacks, keeping each kind in its own IntTable
 * and looking values up by id. A new index can build on a base index: createTable chains each new
 * table to a large base table, and copies the values of a small one into the new table.
 */
package com.selradex.dlv.dump;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DlvStackIndex {

  private final IntTable<String> myFuncTable;
  private final IntTable<String> myFileTable;
  private final IntTable<DlvStack> myStackTable;
  /**
   * Static, so one threshold applies to every index and table built after it is set.
   */
  private static int ourMinTableSize = 100;

  DlvStackIndex(@Nullable DlvStackIndex base) {
    myFuncTable = createTable(base != null ? base.myFuncTable : null);
    myFileTable = createTable(base != null ? base.myFileTable : null);
    myStackTable = createTable(base != null ? base.myStackTable : null);
  }

  int addFuncIfAbsent(@Nullable String func) {
    return myFuncTable.addIfAbsent(func);
  }

  int addFileIfAbsent(@Nullable String file) {
    return myFileTable.addIfAbsent(file);
  }

  int addStackIfAbsent(@Nullable DlvStack stack) {
    return myStackTable.addIfAbsent(stack);
  }

  @Nullable
  String getFuncName(int funcId) {
    return myFuncTable.get(funcId);
  }

  @Nullable
  String getFile(int fileId) {
    return myFileTable.get(fileId);
  }

  @Nullable
  DlvStack getStack(int stackId) {
    return myStackTable.get(stackId);
  }

  int getStackCount() {
    return myStackTable.size();
  }

  @NotNull
  static <T> IntTable<T> createTable(@Nullable IntTable<T> base) {
    // Skips base tables that hold no values of their own, so new tables are never layered on empty
    // ones; null means the new table starts with no base.
    base = findNonEmpty(base);
    if (base == null) {
      return new IntTable<T>(null);
    }
    List<T> baseOwnValues = base.getOwnValues();
    // With the default of 100, a base holding 100 own values is chained as is, while one holding
    // 40 is copied.
    if (baseOwnValues.size() >= ourMinTableSize) {
      return new IntTable<T>(base);
    }
    // a small base table is merged into the new one instead of being chained
    IntTable<T> result = new IntTable<T>(base.getBase());
    for (T value : base.getOwnValues()) {
      result.addIfAbsent(value);
    }
    return result;
  }

  @Nullable
  private static <T> IntTable<T> findNonEmpty(@Nullable IntTable<T> table) {
    while (table != null) {
      if (!table.getOwnValues().isEmpty()) {
        return table;
      }
      table = table.getBase();
    }
    return null;
  }

  public static int getMinTableSize() {
    return ourMinTableSize;
  }

  /**
   * Tables that already exist keep the structure they were built with; only later createTable
   * calls see the new value.
   */
  public static void setMinTableSize(int minTableSize) {
    ourMinTableSize = minTableSize;
  }
}

/*
 * Four-state nilness of a variable, with max joining two states such as those arriving from two
 * branches.
 */
package com.selradex.dataflow;

import org.jetbrains.annotations.NotNull;

public enum GoNilness {
  MAYBE_NIL, NOT_NIL, NIL, UNKNOWN;

  @NotNull
  public static GoNilness max(@NotNull GoNilness n1, @NotNull GoNilness n2) {
    switch (n1) {
      case NIL: return n2 == UNKNOWN || n2 == NOT_NIL ? MAYBE_NIL : n2;
      case NOT_NIL: {
        switch (n2) {
          case NIL: return MAYBE_NIL; 
          case UNKNOWN: return UNKNOWN;
          default: return n2;
        }
      }
      case MAYBE_NIL: return MAYBE_NIL;
      case UNKNOWN: switch (n2) {
        case NIL: return MAYBE_NIL;
        case NOT_NIL: return UNKNOWN;
        default: return n2;
      }
      default: throw new IllegalArgumentException("Unexpected GoNilness value");
    }
  }
}

package com.selradex.stubs;

import com.intellij.psi.tree.TokenSet;

import static com.selradex.GoTypes.*;

public final class GoTokenSets {
  /**
   * Elements whose contents sit one level inside their braces or clause: blocks, the clauses of switch and select,
   * struct and interface types and composite literal values.
   */
  public static final TokenSet BLOCKS =
    TokenSet.create(BLOCK, EXPR_CASE_CLAUSE, TYPE_CASE_CLAUSE, COMM_CLAUSE, STRUCT_TYPE, INTERFACE_TYPE, LITERAL_VALUE);
  public static final TokenSet CASE_CLAUSES = TokenSet.create(EXPR_CASE_CLAUSE, TYPE_CASE_CLAUSE, COMM_CLAUSE);
  /**
   * Statements whose braces hold case clauses rather than a block.
   */
  public static final TokenSet SWITCH_STATEMENTS = TokenSet.create(EXPR_SWITCH_STATEMENT, TYPE_SWITCH_STATEMENT, SELECT_STATEMENT);
  /**
   * Binary operators whose operands cannot be swapped without changing the result.
   */
  public static final TokenSet ASYMMETRIC_ARITHMETIC_OPERATORS = TokenSet.create(
    MINUS, QUOTIENT, REMAINDER, SHIFT_LEFT, SHIFT_RIGHT, BIT_CLEAR);

  private GoTokenSets() {
  }
}

/*
 * Statement node with no members of its own, used for an empty statement.
 */
package com.selradex.psi;

public interface GoEmptyStatement extends GoStatement {
}

// Stand-in for the host: is told when a move refactoring has been done.
package com.intellij.refactoring.move;

public interface MoveCallback {
}

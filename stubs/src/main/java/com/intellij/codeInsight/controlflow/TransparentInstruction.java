// Stand-in for the host: a control flow node that marks a point of the flow without an element of its own.
package com.intellij.codeInsight.controlflow;

public interface TransparentInstruction extends Instruction {
}

// Stand-in for the host: a formatting block made for a syntax tree node.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.Nullable;

public interface ASTBlock extends Block {
  @Nullable ASTNode getNode();

  /** The node of the block if it is made for one. */
  static @Nullable ASTNode getNode(@Nullable Block block) {
    return block instanceof ASTBlock ? ((ASTBlock)block).getNode() : null;
  }
}

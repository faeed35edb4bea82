/*
 * PSI wrapper for any tag tree node that is not an entry.
 */
package com.selradex.inspections.tag;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class GoTagText extends GoTagElement {
  public GoTagText(@NotNull ASTNode node) {super(node);}
}

package com.selradex.psi;

/**
 * A declaration at package level (it may also appear in a function body as a statement).
 */
public interface GoTopLevelDeclaration extends GoCompositeElement {}

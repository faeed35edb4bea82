package com.selradex.psi;

/**
 * The type that a type parameter of a generic declaration stands for.
 */
public interface GoTypeParameter extends GoType {}

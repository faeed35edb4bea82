/*
 * Marker failure result that carries nothing beyond the inherited expected type.
 */
package com.selradex.psi.impl.typesCompatibility;

public class GoInvalidUseOfTripleDot extends GoTypesNotCompatible {
}

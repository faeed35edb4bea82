/*
 * Success result of a type check that carries only the inherited expected type.
 */
package com.selradex.psi.impl.typesCompatibility;

public class GoTypesCompatible extends GoTypeCheckResult {
}

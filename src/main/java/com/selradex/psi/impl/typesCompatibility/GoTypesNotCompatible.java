/*
 * Plain failure result, and the base class that the more specific failure kinds extend.
 */
package com.selradex.psi.impl.typesCompatibility;

public class GoTypesNotCompatible extends GoTypeCheckResult {
}

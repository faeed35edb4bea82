/*
 * Marker failure under the interface base, with no fields of its own.
 */
package com.selradex.psi.impl.typesCompatibility;

public class GoInterfaceWithNonExportedMethodInDifferentPackage extends GoDoesNotImplementInterface {
}

/*
 * Marker subtype of GoType with no members, implemented by nodes such as array-or-slice and
 * channel types.
 */
package com.selradex.psi;

public interface GoCompositeType extends GoType {
}

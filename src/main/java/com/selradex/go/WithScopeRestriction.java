package com.selradex.go;

/**
 * Marks definition search parameters whose own scope narrows the search: the searchers intersect
 * their search scope with it.
 */
public interface WithScopeRestriction {
}

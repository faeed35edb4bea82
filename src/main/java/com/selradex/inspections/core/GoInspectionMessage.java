package com.selradex.inspections.core;

import org.jetbrains.annotations.Nullable;

/**
 * A problem message of a Go inspection. Its text is {@link #toString()}; its id (usually the bundle
 * key) names the kind of problem for statistics.
 */
public interface GoInspectionMessage {
  @Nullable
  String getId();
}

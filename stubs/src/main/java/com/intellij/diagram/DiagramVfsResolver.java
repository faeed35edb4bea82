// Stand-in for the host: DiagramVfsResolver, names diagram elements and finds them again by name.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiagramVfsResolver<T> {
  @Nullable String getQualifiedName(@Nullable T element);

  @Nullable T resolveElementByFQN(@NotNull String fqn, @NotNull Project project);
}

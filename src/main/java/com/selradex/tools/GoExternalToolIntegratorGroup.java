/*
 * Groups the integrators registered for a project by their tool group. Integrators that share a
 * group name form one named group, while each integrator without a group becomes its own group
 * with an empty name. Both lookups rebuild the map from the extension point on every call, so
 * callers get fresh group objects each time.
 */
package com.selradex.tools;

import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoExternalToolIntegratorGroup {
  @NotNull
  private final String name;
  @NotNull
  private final List<GoExternalToolIntegrator> integrators;

  private GoExternalToolIntegratorGroup(@NotNull String name, @NotNull List<GoExternalToolIntegrator> integrators) {
    this.name = name;
    this.integrators = integrators;
  }

  private GoExternalToolIntegratorGroup(@NotNull GoExternalToolIntegrator integrator) {
    name = "";
    integrators = Collections.singletonList(integrator);
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public List<GoExternalToolIntegrator> getIntegrators() {
    return integrators;
  }

  public boolean isAnyIntegrationEnabled() {
    // True when at least one member reports its integration as enabled, and false for an empty
    // list.
    return ContainerUtil.or(integrators, GoExternalToolIntegrator::isIntegrationEnabled);
  }

  @NotNull
  public static List<GoExternalToolIntegratorGroup> getGroups(@NotNull Project project) {
    Map<String, List<GoExternalToolIntegrator>> groupMap = getGroupsMap(project);
    List<GoExternalToolIntegratorGroup> result = new ArrayList<>();
    // The map is a HashMap, so the order of the returned groups does not follow registration
    // order.
    groupMap.forEach((name, list) -> {
      if (name != null) {
        result.add(new GoExternalToolIntegratorGroup(name, list));
      }
      else {
        // Two ungrouped integrators therefore yield two single-member groups, both named with the
        // empty string.
        for (GoExternalToolIntegrator itr : list) {
          result.add(new GoExternalToolIntegratorGroup(itr));
        }
      }
    });
    return result;
  }

  @Nullable
  public static GoExternalToolIntegratorGroup getGroup(@NotNull Project project, @NotNull String name) {
    // Only named groups can be found here, because name is non-null. The method returns null when
    // no integrator declares that group.
    List<GoExternalToolIntegrator> list = getGroupsMap(project).get(name);
    return (list != null) ? new GoExternalToolIntegratorGroup(name, list) : null;
  }

  // Integrators without a tool group are collected under the null key
  @NotNull
  private static Map<String, List<GoExternalToolIntegrator>> getGroupsMap(@NotNull Project project) {
    Map<String, List<GoExternalToolIntegrator>> map = new HashMap<>();
    GoExternalToolIntegrator.EP_NAME.extensions(project)
      .forEach(integrator -> map.computeIfAbsent(integrator.getToolGroup(), key -> new ArrayList<>()).add(integrator));
    return map;
  }
}

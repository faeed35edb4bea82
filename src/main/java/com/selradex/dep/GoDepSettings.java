/*
 * Keeps an application-wide list of dep executable paths, most recently added first, in
 * go.dep.xml. The component is its own serialized state. addExecutablePath reorders the list, and
 * getExecutablePaths exposes it read-only.
 */
package com.selradex.dep;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Tag;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("AssignmentToDeserializedFieldFromParameterInspection")
@State(name = "GoDep", storages = @Storage(value = "go.dep.xml", roamingType = RoamingType.DISABLED))
public final class GoDepSettings implements PersistentStateComponent<GoDepSettings> {
  /**
   * Order matters: index 0 holds the most recently added path.
   */
  @Tag("exec-paths")
  private final LinkedList<String> myExecutablePaths = new LinkedList<>();

  @NotNull
  public static GoDepSettings getInstance() {
    return ApplicationManager.getApplication().getService(GoDepSettings.class);
  }

  public void addExecutablePath(@NotNull String depExecutablePath) {
    // Empty strings are ignored and never stored.
    if (depExecutablePath.isEmpty()) return;
    // Removing the path before prepending it keeps entries unique. For example, adding b to [a, b]
    // gives [a] and then [b, a].
    myExecutablePaths.remove(depExecutablePath);
    myExecutablePaths.addFirst(depExecutablePath);
  }

  @NotNull
  public List<String> getExecutablePaths() {
    // Callers get a read-only view and must use addExecutablePath to change the list.
    return ContainerUtil.unmodifiableOrEmptyList(myExecutablePaths);
  }

  @NotNull
  @Override
  public GoDepSettings getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull GoDepSettings state) {
    // Copies the deserialized fields into this instance, since getState returns this same object.
    XmlSerializerUtil.copyBean(state, this);
  }
}

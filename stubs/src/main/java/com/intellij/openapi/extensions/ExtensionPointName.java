// Stand-in for the host: ExtensionPointName, names an extension point and lists the extensions registered to it.
package com.intellij.openapi.extensions;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import com.intellij.openapi.components.ComponentManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The host fills the registry from the descriptor: {@link #registerExtensionPoint} and {@link #registerExtension}. */
public final class ExtensionPointName<T> {
  private static final Map<String, List<Object>> ourExtensions = new ConcurrentHashMap<>();
  private static final Map<String, Class<?>> ourTypes = new ConcurrentHashMap<>();

  private final String myName;

  public ExtensionPointName(@NotNull String name) {
    myName = name;
  }

  public static <T> @NotNull ExtensionPointName<T> create(@NotNull String name) {
    return new ExtensionPointName<>(name);
  }

  public static void registerExtensionPoint(@NotNull String name, @NotNull Class<?> extensionType) {
    ourTypes.put(name, extensionType);
  }

  /** Adds the extension at the index the host's order gives it among the point's extensions. */
  public static void registerExtension(@NotNull String name, int index, @NotNull Object extension) {
    ourExtensions.computeIfAbsent(name, n -> new CopyOnWriteArrayList<>()).add(index, extension);
  }

  public @NotNull String getName() {
    return myName;
  }

  @SuppressWarnings("unchecked")
  public @NotNull List<T> getExtensionList() {
    return new ArrayList<>((List<T>)ourExtensions.getOrDefault(myName, List.of()));
  }

  @SuppressWarnings("unchecked")
  public T @NotNull [] getExtensions() {
    List<T> list = getExtensionList();
    T[] array = (T[])Array.newInstance(ourTypes.getOrDefault(myName, Object.class), list.size());
    return list.toArray(array);
  }

  public @NotNull Stream<T> extensions() {
    return getExtensionList().stream();
  }

  /** The extensions for an area (the project); the stand-in host keeps one list for every area. */
  public @NotNull Stream<T> extensions(@Nullable ComponentManager areaInstance) {
    return extensions();
  }

  public <V extends T> @Nullable V findExtension(@NotNull Class<V> instanceOf) {
    for (T extension : getExtensionList()) {
      if (instanceOf.isInstance(extension)) return instanceOf.cast(extension);
    }
    return null;
  }

  public <V extends T> @NotNull V findExtensionOrFail(@NotNull Class<V> instanceOf) {
    V extension = findExtension(instanceOf);
    if (extension == null) throw new IllegalArgumentException("Could not find extension " + instanceOf.getName() + " of " + myName);
    return extension;
  }

  @Override
  public String toString() {
    return myName;
  }
}

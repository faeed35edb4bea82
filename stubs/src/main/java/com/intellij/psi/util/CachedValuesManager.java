// Stand-in for the host: computes values on demand and keeps them per holder until a dependency changes.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CachedValuesManager {
  private static final CachedValuesManager INSTANCE = new CachedValuesManager();

  /** holder -> (key -> cached value); the key is the provider's class or a user data key. */
  private final Map<Object, Map<Object, Cached<?>>> myCaches = Collections.synchronizedMap(new WeakHashMap<>());

  @NotNull
  public static CachedValuesManager getManager(@NotNull Project project) {
    // The project is ignored and one manager serves every project, whereas IntelliJ keeps a
    // separate manager for each project.
    return INSTANCE;
  }

  public static <T> T getCachedValue(@NotNull PsiElement psi, @NotNull CachedValueProvider<T> provider) {
    return INSTANCE.getValue(psi, provider.getClass(), provider);
  }

  public static <T> T getCachedValue(@NotNull UserDataHolder dataHolder, @NotNull Key<CachedValue<T>> key,
                                     @NotNull CachedValueProvider<T> provider) {
    // The key only indexes this manager's own map, whereas IntelliJ stores the cached value in the
    // holder's user data under that key, so getUserData(key) on the holder finds it there but not
    // here.
    return INSTANCE.getValue(dataHolder, key, provider);
  }

  public <T> T getCachedValue(@NotNull UserDataHolder dataHolder, @NotNull CachedValueProvider<T> provider) {
    return getValue(dataHolder, provider.getClass(), provider);
  }

  @SuppressWarnings("unchecked")
  private <T> T getValue(@NotNull Object holder, @NotNull Object key, @NotNull CachedValueProvider<T> provider) {
    Map<Object, Cached<?>> values;
    synchronized (myCaches) {
      values = myCaches.computeIfAbsent(holder, h -> Collections.synchronizedMap(new HashMap<>()));
    }
    Cached<T> cached = (Cached<T>)values.get(key);
    if (cached != null && cached.isUpToDate()) return cached.getValue();
    CachedValueProvider.Result<T> result = provider.compute();
    if (result == null) return null;
    values.put(key, new Cached<>(result));
    return result.getValue();
  }

  private static final class Cached<T> implements CachedValue<T> {
    private final T myValue;
    private final Object[] myDependencies;
    private final long[] myStamps;

    Cached(@NotNull CachedValueProvider.Result<T> result) {
      myValue = result.getValue();
      myDependencies = flatten(result.getDependencyItems());
      myStamps = new long[myDependencies.length];
      for (int i = 0; i < myDependencies.length; i++) {
        myStamps[i] = stamp(myDependencies[i]);
      }
    }

    @Override
    public T getValue() {
      return myValue;
    }

    boolean isUpToDate() {
      for (int i = 0; i < myDependencies.length; i++) {
        if (stamp(myDependencies[i]) != myStamps[i]) return false;
      }
      return true;
    }

    private static Object @NotNull [] flatten(Object @NotNull [] items) {
      java.util.List<Object> result = new java.util.ArrayList<>();
      for (Object item : items) {
        if (item instanceof Object[]) {
          Collections.addAll(result, flatten((Object[])item));
        }
        else if (item instanceof Collection) {
          Collections.addAll(result, flatten(((Collection<?>)item).toArray()));
        }
        else if (item != null) {
          result.add(item);
        }
      }
      return result.toArray();
    }

    /** A PSI element depends on every PSI change; a tracker on its own count; anything else never changes. */
    private static long stamp(@Nullable Object dependency) {
      if (dependency instanceof ModificationTracker) return ((ModificationTracker)dependency).getModificationCount();
      if (dependency instanceof PsiElement) {
        return ((PsiElement)dependency).isValid() ? PsiModificationTracker.MODIFICATION_COUNT.getModificationCount() : -1;
      }
      return 0;
    }
  }
}

/*
 * Immutable-by-field value object used as the cache key for build outputs. Two keys match only
 * when all six fields agree, and hashCode covers the same six.
 */
package com.selradex.execution;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class GoBuildResultKey {
  private final String myType;
  private final String myConfigurationName;
  private final List<String> myParameters;
  private final Map<String, String> myEnvironment;
  private final boolean myPassEnvironment;
  private final String myDirectory;

  public GoBuildResultKey(@NotNull String type,
                          @NotNull String configurationName,
                          @NotNull List<String> parameters,
                          @NotNull Map<String, String> environment,
                          boolean passEnvironment,
                          @NotNull String workingDirectory) {
    myType = type;
    myConfigurationName = configurationName;
    // The list and map references are kept as given and compared by content. Mutating them after
    // the key is stored changes its hash, so a later lookup can no longer find the entry.
    myParameters = parameters;
    myEnvironment = environment;
    myPassEnvironment = passEnvironment;
    myDirectory = workingDirectory;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass rather than using instanceof means an instance of a subclass is never
    // equal to a plain key.
    if (o == null || getClass() != o.getClass()) return false;
    GoBuildResultKey key = (GoBuildResultKey)o;
    return myPassEnvironment == key.myPassEnvironment &&
           Objects.equals(myType, key.myType) &&
           Objects.equals(myConfigurationName, key.myConfigurationName) &&
           Objects.equals(myParameters, key.myParameters) &&
           Objects.equals(myEnvironment, key.myEnvironment) &&
           Objects.equals(myDirectory, key.myDirectory);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, so equal keys always share a hash. Two keys that
    // differ only in the passEnvironment flag are unequal.
    return Objects.hash(myType, myConfigurationName, myParameters, myEnvironment, myPassEnvironment, myDirectory);
  }
}

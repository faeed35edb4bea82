// Stand-in for the host: Namespace, an XML namespace (prefix and URI); two are equal when their URIs are.
package org.jdom;

import org.jetbrains.annotations.NotNull;

public final class Namespace {
  public static final Namespace NO_NAMESPACE = new Namespace("", "");

  private final String myPrefix;
  private final String myUri;

  private Namespace(@NotNull String prefix, @NotNull String uri) {
    myPrefix = prefix;
    myUri = uri;
  }

  public static @NotNull Namespace getNamespace(String uri) {
    return getNamespace("", uri);
  }

  public static @NotNull Namespace getNamespace(String prefix, String uri) {
    if ((uri == null || uri.isEmpty()) && (prefix == null || prefix.isEmpty())) return NO_NAMESPACE;
    // A prefix with an empty URI gives a new Namespace here; JDOM throws IllegalNameException
    // instead.
    return new Namespace(prefix == null ? "" : prefix, uri == null ? "" : uri);
  }

  public @NotNull String getPrefix() {
    return myPrefix;
  }

  public @NotNull String getURI() {
    return myUri;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Namespace && myUri.equals(((Namespace)o).myUri);
  }

  @Override
  public int hashCode() {
    return myUri.hashCode();
  }

  @Override
  public String toString() {
    return myPrefix.isEmpty() ? myUri : myPrefix + "=" + myUri;
  }
}

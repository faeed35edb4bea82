// Stand-in for the host: PluginManagerCore, the loaded plug-ins: one for every META-INF/plugin.xml on the class path.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PluginManagerCore {
  private static final String DESCRIPTOR = "META-INF/plugin.xml";
  private static List<IdeaPluginDescriptor> ourPlugins;

  private PluginManagerCore() {
  }

  public static @Nullable IdeaPluginDescriptor getPlugin(@Nullable PluginId id) {
    if (id == null) return null;
    for (IdeaPluginDescriptor plugin : getPlugins()) {
      if (plugin.getPluginId().equals(id)) return plugin;
    }
    return null;
  }

  public static synchronized @NotNull List<IdeaPluginDescriptor> getPlugins() {
    if (ourPlugins == null) ourPlugins = loadPlugins();
    return ourPlugins;
  }

  private static @NotNull List<IdeaPluginDescriptor> loadPlugins() {
    List<IdeaPluginDescriptor> result = new ArrayList<>();
    try {
      Enumeration<URL> urls = PluginManagerCore.class.getClassLoader().getResources(DESCRIPTOR);
      while (urls.hasMoreElements()) {
        URL url = urls.nextElement();
        IdeaPluginDescriptor descriptor = load(url);
        if (descriptor != null) result.add(descriptor);
      }
    }
    catch (IOException ignored) {
      // no descriptors readable
    }
    return result;
  }

  private static @Nullable IdeaPluginDescriptor load(@NotNull URL url) {
    try (InputStream in = url.openStream()) {
      Document document = new SAXBuilder().build(in);
      String id = document.getRootElement().getChildTextTrim("id");
      String name = document.getRootElement().getChildTextTrim("name");
      String version = document.getRootElement().getChildTextTrim("version");
      if (id == null) id = name;
      if (id == null) return null;
      return new Descriptor(PluginId.getId(id), name, version, pluginPath(url));
    }
    catch (IOException | JDOMException e) {
      return null;
    }
  }

  /** The jar holding the descriptor, or the directory above META-INF. */
  private static @NotNull Path pluginPath(@NotNull URL url) throws IOException {
    try {
      if ("jar".equals(url.getProtocol())) {
        return Path.of(((JarURLConnection)url.openConnection()).getJarFileURL().toURI());
      }
      return Path.of(url.toURI()).getParent().getParent();
    }
    catch (URISyntaxException e) {
      throw new IOException(e);
    }
  }

  private static final class Descriptor implements IdeaPluginDescriptor {
    private final PluginId myId;
    private final String myName;
    private final String myVersion;
    private final Path myPath;

    Descriptor(@NotNull PluginId id, @Nullable String name, @Nullable String version, @NotNull Path path) {
      myId = id;
      myName = name;
      myVersion = version;
      myPath = path;
    }

    @Override
    public @NotNull PluginId getPluginId() {
      return myId;
    }

    @Override
    public @Nullable String getName() {
      return myName;
    }

    @Override
    public @Nullable String getVersion() {
      return myVersion;
    }

    @Override
    public @NotNull Path getPluginPath() {
      return myPath;
    }

    @Override
    public boolean isEnabled() {
      // Every descriptor here reports itself enabled, unlike the platform, where a plug-in the
      // user has disabled stays in the list but reports false.
      return true;
    }

    @Override
    public String toString() {
      return myId + " " + myVersion;
    }
  }
}

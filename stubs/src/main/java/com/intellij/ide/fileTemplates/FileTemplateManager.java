// Stand-in for the host: FileTemplateManager, the file templates; internal ones are read from fileTemplates/internal/<name>.<ext>.ft on the class path.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.jetbrains.annotations.NotNull;

public class FileTemplateManager {
  private static final String INTERNAL_DIR = "fileTemplates/internal/";
  private static final Map<Project, FileTemplateManager> INSTANCES = new WeakHashMap<>();

  private final Project myProject;

  protected FileTemplateManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull FileTemplateManager getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      // Instances are kept in a weak map here; the platform gets the manager as a project service.
      return INSTANCES.computeIfAbsent(project, FileTemplateManager::new);
    }
  }

  /** The properties every template may use: the project name, user and date. */
  public @NotNull Properties getDefaultProperties() {
    // Only these five properties are set here; the platform's defaults also include MONTH, DAY,
    // HOUR and MINUTE, among others.
    Properties properties = new Properties();
    properties.setProperty("PROJECT_NAME", myProject.getName());
    properties.setProperty("USER", System.getProperty("user.name", ""));
    java.time.LocalDateTime now = java.time.LocalDateTime.now();
    properties.setProperty("DATE", now.toLocalDate().toString());
    properties.setProperty("TIME", now.toLocalTime().withNano(0).toString());
    properties.setProperty("YEAR", String.valueOf(now.getYear()));
    return properties;
  }

  public @NotNull FileTemplate getInternalTemplate(@NotNull String templateName) {
    ClassLoader loader = FileTemplateManager.class.getClassLoader();
    try {
      for (String file : listInternalTemplateFiles(loader)) {
        // "<name>.<ext>.ft"
        if (!file.startsWith(templateName + ".") || !file.endsWith(".ft")) continue;
        String extension = file.substring(templateName.length() + 1, file.length() - 3);
        if (extension.isEmpty() || extension.contains(".")) continue;
        try (InputStream in = loader.getResourceAsStream(INTERNAL_DIR + file)) {
          if (in == null) continue;
          return new FileTemplate(templateName, extension, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
      }
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot read the internal templates", e);
    }
    throw new IllegalStateException("No internal template " + templateName);
  }

  private static @NotNull List<String> listInternalTemplateFiles(@NotNull ClassLoader loader) throws IOException {
    List<String> result = new ArrayList<>();
    Enumeration<URL> roots = loader.getResources(INTERNAL_DIR);
    while (roots.hasMoreElements()) {
      URL root = roots.nextElement();
      if ("file".equals(root.getProtocol())) {
        try {
          String[] names = new File(root.toURI()).list();
          if (names != null) result.addAll(List.of(names));
        }
        catch (URISyntaxException ignored) {
          // not a local directory
        }
      }
      else if ("jar".equals(root.getProtocol())) {
        try (JarFile jar = ((JarURLConnection)root.openConnection()).getJarFile()) {
          for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
            String name = entries.nextElement().getName();
            if (name.startsWith(INTERNAL_DIR) && name.length() > INTERNAL_DIR.length() && name.indexOf('/', INTERNAL_DIR.length()) < 0) {
              result.add(name.substring(INTERNAL_DIR.length()));
            }
          }
        }
      }
    }
    return result;
  }
}

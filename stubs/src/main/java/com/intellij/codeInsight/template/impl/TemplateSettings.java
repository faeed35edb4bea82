// Stand-in for the host: the live templates that are known (from the descriptor's template files).
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.diagnostic.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The template files that the descriptors register under defaultLiveTemplates ({@code file}: a resource path) are read
 * when templates are first asked for: each template with its name, id, text, variables and the contexts it is turned on in.
 */
public final class TemplateSettings {
  private static final Logger LOG = Logger.getInstance(TemplateSettings.class);
  private static final TemplateSettings INSTANCE = new TemplateSettings();

  private final List<TemplateImpl> myTemplates = new ArrayList<>();
  private final Set<String> myLoadedFiles = new HashSet<>();

  public static @NotNull TemplateSettings getInstance() {
    return INSTANCE;
  }

  public synchronized @NotNull List<TemplateImpl> getTemplates() {
    loadRegisteredFiles();
    return new ArrayList<>(myTemplates);
  }

  public synchronized @Nullable TemplateImpl getTemplateById(@NotNull String id) {
    for (TemplateImpl template : getTemplates()) {
      if (id.equals(template.getId())) return template;
    }
    return null;
  }

  /** Adds a template, as a user does in the settings, enabled in the registered liveTemplateContexts of the given ids. */
  public synchronized void addTemplate(@NotNull TemplateImpl template, @NotNull String... contextIds) {
    for (String contextId : contextIds) addContext(template, contextId);
    myTemplates.add(template);
  }

  private void loadRegisteredFiles() {
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.defaultLiveTemplates")) {
      String file = extension.getAttribute("file");
      if (file == null || !myLoadedFiles.add(file)) continue;
      String path = file.endsWith(".xml") ? file : file + ".xml";
      try (InputStream in = TemplateSettings.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path)) {
        if (in == null) {
          LOG.warn("No live template file " + path);
          continue;
        }
        Element set = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        NodeList templates = set.getElementsByTagName("template");
        for (int i = 0; i < templates.getLength(); i++) myTemplates.add(readTemplate((Element)templates.item(i), set.getAttribute("group")));
      }
      catch (Exception e) {
        LOG.warn("Cannot read live templates " + path, e);
      }
    }
  }

  private static @NotNull TemplateImpl readTemplate(@NotNull Element element, @NotNull String group) {
    TemplateImpl template = new TemplateImpl(element.getAttribute("name"), element.getAttribute("value"), group);
    if (element.hasAttribute("id")) template.setId(element.getAttribute("id"));
    if (element.hasAttribute("description")) template.setDescription(element.getAttribute("description"));
    template.setToReformat(Boolean.parseBoolean(element.getAttribute("toReformat")));
    NodeList variables = element.getElementsByTagName("variable");
    for (int i = 0; i < variables.getLength(); i++) {
      Element variable = (Element)variables.item(i);
      template.addVariable(variable.getAttribute("name"), variable.getAttribute("expression"), variable.getAttribute("defaultValue"),
                           Boolean.parseBoolean(variable.getAttribute("alwaysStopAt")));
    }
    // <context><option name="GO" value="true"/></context>: the registered contexts where it is typed by its key
    NodeList options = element.getElementsByTagName("option");
    for (int i = 0; i < options.getLength(); i++) {
      Element option = (Element)options.item(i);
      if (Boolean.parseBoolean(option.getAttribute("value"))) addContext(template, option.getAttribute("name"));
    }
    return template;
  }

  private static void addContext(@NotNull TemplateImpl template, @NotNull String contextId) {
    for (PluginDescriptorLoader.Extension context : PluginDescriptorLoader.getExtensions("com.intellij.liveTemplateContext")) {
      if (contextId.equals(context.getAttribute("contextId")) && context.getInstance() instanceof TemplateContextType type) {
        template.addContext(type);
      }
    }
  }
}

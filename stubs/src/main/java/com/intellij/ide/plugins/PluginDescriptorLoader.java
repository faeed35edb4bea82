// Stand-in for the host: reads a plug-in descriptor (META-INF/plugin.xml) and registers what it declares.
package com.intellij.ide.plugins;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.lang.findUsages.LanguageFindUsages;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.ExactFileNameMatcher;
import com.intellij.openapi.fileTypes.ExtensionFileNameMatcher;
import com.intellij.openapi.fileTypes.FileNameMatcher;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.options.ConfigurableProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.ElementManipulator;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.messages.Topic;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Registers services, extension points and extensions, file types, language parts, actions and listeners.
 * Extensions are made when their descriptor is read; a class that can't be loaded or made is skipped with
 * a warning on stderr. Project services and listeners are given to each project that {@link #initProject}
 * is called for, module services to each module ({@link #initModule}). Extensions of project-level
 * extension points (settings pages, editor notifications) are listed with their attributes only; the
 * settings dialog and the editor notifications have them made for each project
 * ({@link #getExtensions(Project, String)}).
 */
public final class PluginDescriptorLoader {
  private static final String DESCRIPTOR = "META-INF/plugin.xml";
  private static final String HOST_DESCRIPTOR = "META-INF/host.xml";
  private static final Map<String, List<Extension>> ourExtensions = new ConcurrentHashMap<>();
  private static final List<String[]> ourProjectServices = new CopyOnWriteArrayList<>();
  private static final List<String[]> ourProjectListeners = new CopyOnWriteArrayList<>();
  private static final List<String[]> ourModuleServices = new CopyOnWriteArrayList<>();
  private static final Set<String> ourLoaded = ConcurrentHashMap.newKeySet();
  /** Extension points whose extensions are made for each project, with that project. */
  private static final Set<String> PROJECT_AREA = Set.of("com.intellij.projectConfigurable", "com.intellij.editorNotificationProvider");
  private static final Map<Project, Map<String, List<Extension>>> ourMadeForProject = Collections.synchronizedMap(new WeakHashMap<>());

  private PluginDescriptorLoader() {
  }

  /** One extension as the descriptor declares it: its attributes and the object made from its class, if it names one. */
  public static final class Extension {
    private final String myEpName;
    private final Map<String, String> myAttributes;
    private final Object myInstance;

    Extension(@NotNull String epName, @NotNull Map<String, String> attributes, @Nullable Object instance) {
      myEpName = epName;
      myAttributes = attributes;
      myInstance = instance;
    }

    public @Nullable String getAttribute(@NotNull String name) {
      return myAttributes.get(name);
    }

    public @Nullable Object getInstance() {
      return myInstance;
    }
  }

  /** Loads the host's own registrations (META-INF/host.xml), then every plug-in descriptor on the class path. */
  public static void loadAll() {
    URL host = PluginDescriptorLoader.class.getClassLoader().getResource(HOST_DESCRIPTOR);
    if (host != null) load(host);
    try {
      // Descriptors load in class-path order here; the platform loads plugins from its plugin
      // directories and orders them by their declared dependencies.
      Enumeration<URL> urls = PluginDescriptorLoader.class.getClassLoader().getResources(DESCRIPTOR);
      while (urls.hasMoreElements()) load(urls.nextElement());
    }
    catch (IOException e) {
      warn("cannot list " + DESCRIPTOR + ": " + e);
    }
  }

  /** Loads a descriptor; one that is loaded already is not loaded again. */
  public static void load(@NotNull URL descriptor) {
    // Duplicates are found by URL only, so two descriptors with the same id at different URLs both
    // load; the platform keeps one plugin per id.
    if (!ourLoaded.add(descriptor.toString())) return;
    Document document;
    try (InputStream in = descriptor.openStream()) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(false);
      document = factory.newDocumentBuilder().parse(in);
    }
    catch (Exception e) {
      warn("cannot read " + descriptor + ": " + e);
      return;
    }
    Element root = document.getDocumentElement();
    String pluginId = childText(root, "id");
    if (pluginId == null) pluginId = childText(root, "name");
    String bundleName = childText(root, "resource-bundle");
    ResourceBundle bundle = bundleName == null ? null : ResourceBundle.getBundle(bundleName);
    for (Element section : children(root)) {
      switch (section.getTagName()) {
        case "extensionPoints" -> {
          for (Element ep : children(section)) registerExtensionPoint(pluginId, ep);
        }
        case "extensions" -> {
          String ns = section.hasAttribute("defaultExtensionNs") ? section.getAttribute("defaultExtensionNs") : section.getAttribute("xmlns");
          for (Element extension : children(section)) registerExtension(ns.isEmpty() ? pluginId : ns, extension);
        }
        case "actions" -> {
          for (Element action : children(section)) registerAction(action, null, bundle);
        }
        // Listeners are made and subscribed at once here; the platform makes declared listeners
        // lazily, when their topic is first published, and honours activeInTestMode and
        // activeInHeadlessMode, which are ignored here.
        case "applicationListeners" -> {
          ComponentManagerImpl application = (ComponentManagerImpl)ApplicationManager.getApplication();
          for (Element listener : children(section)) subscribe(application, listener.getAttribute("class"), listener.getAttribute("topic"));
        }
        case "projectListeners" -> {
          for (Element listener : children(section)) {
            ourProjectListeners.add(new String[]{listener.getAttribute("class"), listener.getAttribute("topic")});
          }
        }
        // Every other tag is skipped, including depends; the platform also loads the optional
        // descriptor that a depends element names in config-file, and resolves xi:include.
        default -> {
        }
      }
    }
  }

  /** The extensions of the extension point (qualified name), in the host's order: those with order="first", the others in descriptor order, those with order="last". */
  public static @NotNull List<Extension> getExtensions(@NotNull String epName) {
    return List.copyOf(ourExtensions.getOrDefault(epName, List.of()));
  }

  /**
   * The extensions of a project-level extension point, made for the project on first use: a class is made
   * with the project, a {@code provider=} is asked for its configurable.
   */
  public static @NotNull List<Extension> getExtensions(@NotNull Project project, @NotNull String epName) {
    Map<String, List<Extension>> made = ourMadeForProject.computeIfAbsent(project, p -> new ConcurrentHashMap<>());
    return made.computeIfAbsent(epName, n -> {
      List<Extension> result = new ArrayList<>();
      for (Extension declared : getExtensions(epName)) {
        String className = declared.getAttribute("implementation");
        if (className == null) className = declared.getAttribute("instance");
        if (className == null) className = declared.getAttribute("provider");
        Object instance = className == null ? null : instantiate((ComponentManagerImpl)project, className, epName);
        if (instance instanceof ConfigurableProvider provider) {
          instance = provider.canCreateConfigurable() ? provider.createConfigurable() : null;
        }
        if (instance != null) result.add(new Extension(epName, declared.myAttributes, instance));
      }
      return List.copyOf(result);
    });
  }

  /** Registers the descriptor's project services and project listeners with a new project. */
  public static void initProject(@NotNull ComponentManagerImpl project) {
    for (String[] service : ourProjectServices) project.registerService(service[0], service[1]);
    for (String[] listener : ourProjectListeners) subscribe(project, listener[0], listener[1]);
  }

  /** Registers the descriptor's module services with a new module. */
  public static void initModule(@NotNull ComponentManagerImpl module) {
    for (String[] service : ourModuleServices) module.registerService(service[0], service[1]);
  }

  private static void registerExtensionPoint(@Nullable String pluginId, @NotNull Element ep) {
    // The area attribute is not read, so no point becomes project- or module-level here; only the
    // two names in PROJECT_AREA get per-project extensions, where the platform uses
    // area="IDEA_PROJECT".
    String name = ep.hasAttribute("qualifiedName") ? ep.getAttribute("qualifiedName") : pluginId + "." + ep.getAttribute("name");
    String type = ep.hasAttribute("interface") ? ep.getAttribute("interface") : ep.getAttribute("beanClass");
    Class<?> typeClass = loadClass(type, name);
    if (typeClass != null) ExtensionPointName.registerExtensionPoint(name, typeClass);
  }

  private static void registerExtension(@NotNull String ns, @NotNull Element element) {
    String epName = ns + "." + element.getTagName();
    Map<String, String> attributes = attributes(element);
    switch (element.getTagName()) {
      // Only serviceInterface and serviceImplementation are read; the platform also picks
      // headlessImplementation or testServiceImplementation when these apply and honours
      // overrides.
      case "applicationService" -> {
        String implementation = attributes.get("serviceImplementation");
        if (implementation == null) return;
        ((ComponentManagerImpl)ApplicationManager.getApplication())
          .registerService(attributes.getOrDefault("serviceInterface", implementation), implementation);
        return;
      }
      case "projectService" -> {
        String implementation = attributes.get("serviceImplementation");
        if (implementation != null) ourProjectServices.add(new String[]{attributes.getOrDefault("serviceInterface", implementation), implementation});
        return;
      }
      case "moduleService" -> {
        String implementation = attributes.get("serviceImplementation");
        if (implementation != null) ourModuleServices.add(new String[]{attributes.getOrDefault("serviceInterface", implementation), implementation});
        return;
      }
      case "fileType" -> {
        registerFileType(attributes);
        return;
      }
      case "notificationGroup" -> {
        NotificationGroupManager.getInstance().registerNotificationGroup(attributes.get("id"), attributes.get("toolWindowId"));
        return;
      }
      case "registryKey" -> {
        Registry.addKey(attributes.get("key"), attributes.getOrDefault("defaultValue", ""));
        return;
      }
      default -> {
      }
    }
    String className = attributes.get("implementationClass");
    if (className == null) className = attributes.get("implementation");
    if (className == null) className = attributes.get("instance");
    if (className == null) className = attributes.get("factoryClass");
    if (className == null) className = attributes.get("builderClass");
    if (className == null) className = childText(element, "className");
    Object instance = null;
    // Extensions are not filtered by their os attribute here, as the platform does.
    if (className != null && !PROJECT_AREA.contains(epName)) {
      instance = instantiate(className, epName);
      if (instance == null) return;
    }
    List<Extension> extensions = ourExtensions.computeIfAbsent(epName, n -> new CopyOnWriteArrayList<>());
    int index = position(extensions, attributes.get("order"));
    extensions.add(index, new Extension(epName, attributes, instance));
    if (instance == null) return;
    ExtensionPointName.registerExtension(epName, (int)extensions.subList(0, index).stream().filter(e -> e.getInstance() != null).count(), instance);
    fillRegistry(epName, attributes, instance);
  }

  /** The index of a new extension with the given order among those of its point, kept in the host's order. */
  private static int position(@NotNull List<Extension> extensions, @Nullable String order) {
    int rank = rank(order);
    int index = 0;
    while (index < extensions.size() && rank(extensions.get(index).getAttribute("order")) <= rank) index++;
    return index;
  }

  /**
   * Only first and last are understood here; the platform's order also accepts before <id> and
   * after <id>, which this ranking treats like an extension with no order.
   */
  private static int rank(@Nullable String order) {
    if (order == null) return 1;
    for (String part : order.split(",")) {
      if (part.trim().equals("first")) return 0;
      if (part.trim().equals("last")) return 2;
    }
    return 1;
  }

  /** Gives the extension to the host registry that serves its extension point. */
  @SuppressWarnings("unchecked")
  private static void fillRegistry(@NotNull String epName, @NotNull Map<String, String> attributes, @NotNull Object instance) {
    try {
      switch (epName) {
        case "com.intellij.lang.parserDefinition" -> {
          Language language = language(attributes, epName);
          if (language != null) LanguageParserDefinitions.register(language, (ParserDefinition)instance);
        }
        case "com.intellij.lang.findUsagesProvider" -> {
          Language language = language(attributes, epName);
          if (language != null) LanguageFindUsages.register(language, (FindUsagesProvider)instance);
        }
        case "com.intellij.lang.elementManipulator" -> {
          Class<?> forClass = loadClass(attributes.get("forClass"), epName);
          if (forClass != null) ElementManipulators.register(forClass, (ElementManipulator<?>)instance);
        }
        case "com.intellij.psi.referenceContributor" -> PsiReferenceRegistrar.register((PsiReferenceContributor)instance, attributes.get("language"));
        case "com.intellij.fileBasedIndex" -> FileBasedIndex.getInstance().registerExtension((FileBasedIndexExtension<?, ?>)instance);
        case "com.intellij.referencesSearch" ->
          ReferencesSearch.registerExecutor((QueryExecutorBase<PsiReference, ? super ReferencesSearch.SearchParameters>)instance);
        default -> {
        }
      }
    }
    catch (RuntimeException | LinkageError e) {
      warn("cannot register " + instance.getClass().getName() + " (" + epName + "): " + e);
    }
  }

  private static void registerFileType(@NotNull Map<String, String> attributes) {
    String className = attributes.get("implementationClass");
    Class<?> typeClass = className == null ? null : loadClass(className, "fileType");
    if (typeClass == null) return;
    FileType type;
    try {
      Field field = typeClass.getField(attributes.getOrDefault("fieldName", "INSTANCE"));
      type = (FileType)field.get(null);
    }
    catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
      warn("skipped file type " + className + ": " + e);
      return;
    }
    List<FileNameMatcher> matchers = new ArrayList<>();
    // Only extensions and fileNames are read; the platform also matches patterns and
    // fileNamesCaseInsensitive.
    for (String extension : split(attributes.get("extensions"))) matchers.add(new ExtensionFileNameMatcher(extension));
    for (String fileName : split(attributes.get("fileNames"))) matchers.add(new ExactFileNameMatcher(fileName));
    FileTypeManager.getInstance().registerFileType(type, matchers);
  }

  /**
   * An action or a group (with its children) and the groups it is added to; a text or description its class did not set
   * is the element's attribute, else the resource bundle's {@code action.<id>.text} ({@code group.<id>.description} ...).
   */
  private static @Nullable AnAction registerAction(@NotNull Element element, @Nullable DefaultActionGroup parent,
                                                   @Nullable ResourceBundle bundle) {
    String tag = element.getTagName();
    AnAction action = null;
    if (tag.equals("action")) {
      action = (AnAction)instantiate(element.getAttribute("class"), "action " + element.getAttribute("id"));
    }
    else if (tag.equals("group")) {
      action = element.hasAttribute("class")
               ? (AnAction)instantiate(element.getAttribute("class"), "group " + element.getAttribute("id"))
               : new DefaultActionGroup(text(element, bundle, "text"), Boolean.parseBoolean(element.getAttribute("popup")));
      if (action != null) {
        for (Element child : children(element)) {
          registerAction(child, action instanceof DefaultActionGroup ? (DefaultActionGroup)action : null, bundle);
        }
      }
    }
    else if (tag.equals("reference")) {
      AnAction referenced = ActionManager.getInstance().getAction(element.getAttribute("ref"));
      if (referenced != null && parent != null) parent.add(referenced);
      return referenced;
    }
    else if (tag.equals("separator")) {
      if (parent != null) parent.addSeparator();
      return null;
    }
    if (action == null) return null;
    // The icon attribute and keyboard-shortcut children are not read here; the platform sets both
    // from the descriptor.
    if (action.getTemplatePresentation().getText() == null) action.getTemplatePresentation().setText(text(element, bundle, "text"));
    if (action.getTemplatePresentation().getDescription() == null) {
      action.getTemplatePresentation().setDescription(text(element, bundle, "description"));
    }
    if (!element.getAttribute("id").isEmpty()) ActionManager.getInstance().registerAction(element.getAttribute("id"), action);
    if (parent != null) parent.add(action);
    for (Element child : children(element)) {
      if (!child.getTagName().equals("add-to-group")) continue;
      // The action is appended to the group's end; the platform places it by the anchor and
      // relative-to-action attributes.
      AnAction group = ActionManager.getInstance().getAction(child.getAttribute("group-id"));
      if (group instanceof DefaultActionGroup) ((DefaultActionGroup)group).add(action);
    }
    return action;
  }

  private static @Nullable String text(@NotNull Element element, @Nullable ResourceBundle bundle, @NotNull String name) {
    if (element.hasAttribute(name)) return element.getAttribute(name);
    String key = element.getTagName() + "." + element.getAttribute("id") + "." + name;
    return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : null;
  }

  /** Subscribes a listener to the topic that the listener interface (or the class named after it) declares in a static field. */
  private static void subscribe(@NotNull ComponentManagerImpl manager, @NotNull String listenerClass, @NotNull String topicClass) {
    Class<?> topicInterface = loadClass(topicClass, "listener " + listenerClass);
    if (topicInterface == null) return;
    // A topic is found only through a public static field here; the platform matches a listener to
    // any topic whose listener class has the name given in topic.
    Topic<Object> topic = findTopic(topicInterface, topicInterface);
    if (topic == null && topicClass.endsWith("Listener")) {
      Class<?> holder = loadClass(topicClass.substring(0, topicClass.length() - "Listener".length()), "listener " + listenerClass);
      if (holder != null) topic = findTopic(holder, topicInterface);
    }
    if (topic == null) {
      warn("skipped listener " + listenerClass + ": no topic for " + topicClass);
      return;
    }
    Class<?> aClass = loadClass(listenerClass, "listener");
    if (aClass == null) return;
    try {
      manager.getMessageBus().connect(manager).subscribe(topic, manager.instantiate(aClass));
    }
    catch (RuntimeException | LinkageError e) {
      warn("skipped listener " + listenerClass + ": " + e);
    }
  }

  /** The topic for the listener interface that a static field of {@code holder} holds. */
  @SuppressWarnings("unchecked")
  private static @Nullable Topic<Object> findTopic(@NotNull Class<?> holder, @NotNull Class<?> topicInterface) {
    Topic<Object> topic = null;
    for (Field field : holder.getFields()) {
      if (!Modifier.isStatic(field.getModifiers()) || !Topic.class.isAssignableFrom(field.getType())) continue;
      try {
        Topic<?> candidate = (Topic<?>)field.get(null);
        if (candidate != null && candidate.getListenerClass() == topicInterface) topic = (Topic<Object>)candidate;
      }
      catch (IllegalAccessException ignored) {
      }
    }
    return topic;
  }

  /** The object of the class: a Kotlin object's or a singleton's INSTANCE, else a new one made by the application. */
  private static @Nullable Object instantiate(@NotNull String className, @NotNull String where) {
    return instantiate((ComponentManagerImpl)ApplicationManager.getApplication(), className, where);
  }

  /** The object of the class, made by the application or a project (passed to a constructor that takes it). */
  private static @Nullable Object instantiate(@NotNull ComponentManagerImpl manager, @NotNull String className, @NotNull String where) {
    Class<?> aClass = loadClass(className, where);
    if (aClass == null) return null;
    try {
      if (hasNoPublicConstructor(aClass)) {
        for (Field field : aClass.getFields()) {
          if (field.getName().equals("INSTANCE") && Modifier.isStatic(field.getModifiers())) return field.get(null);
        }
      }
      return manager.instantiate(aClass);
    }
    catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
      Throwable cause = e.getCause() != null ? e.getCause() : e;
      warn("skipped " + className + " (" + where + "): " + cause);
      return null;
    }
  }

  private static boolean hasNoPublicConstructor(@NotNull Class<?> aClass) {
    for (var constructor : aClass.getDeclaredConstructors()) {
      if (Modifier.isPublic(constructor.getModifiers())) return false;
    }
    return true;
  }

  private static @Nullable Class<?> loadClass(@Nullable String className, @NotNull String where) {
    if (className == null || className.isEmpty()) return null;
    try {
      return Class.forName(className, true, PluginDescriptorLoader.class.getClassLoader());
    }
    catch (ClassNotFoundException | LinkageError e) {
      warn("skipped " + className + " (" + where + "): " + e);
      return null;
    }
  }

  private static @Nullable Language language(@NotNull Map<String, String> attributes, @NotNull String epName) {
    Language language = Language.findLanguageByID(attributes.get("language"));
    if (language == null) warn("unknown language '" + attributes.get("language") + "' in " + epName);
    return language;
  }

  private static @NotNull List<String> split(@Nullable String list) {
    List<String> result = new ArrayList<>();
    if (list == null) return result;
    for (String item : list.split(";")) {
      if (!item.isBlank()) result.add(item.trim());
    }
    return result;
  }

  private static @NotNull Map<String, String> attributes(@NotNull Element element) {
    Map<String, String> result = new LinkedHashMap<>();
    NamedNodeMap map = element.getAttributes();
    for (int i = 0; i < map.getLength(); i++) result.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
    return result;
  }

  private static @NotNull List<Element> children(@NotNull Element element) {
    List<Element> result = new ArrayList<>();
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) result.add((Element)child);
    }
    return result;
  }

  private static @Nullable String childText(@NotNull Element element, @NotNull String tag) {
    for (Element child : children(element)) {
      if (child.getTagName().equals(tag)) return child.getTextContent().trim();
    }
    return null;
  }

  private static void warn(@NotNull String message) {
    System.err.println("host: " + message);
  }
}

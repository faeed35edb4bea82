/*
 * Migrates directory-based project settings from an older Go model into a Go module component and
 * a GOROOT workspace entry. In the older model, Go appears as a project SDK of type "Go SDK", as
 * GOPATH libraries and as a "Go SDK" library. The provider gives the conversion framework a
 * project converter, which checks misc.xml on disk to decide whether conversion is needed and
 * supplies processors for the project settings file and for each module file. Both paths call
 * removeSdkReference, which detaches the ProjectRootManager component and rewrites its file. They
 * then call migrateJdkToSdk and setSdkPath, which look up the old SDK's home and record it as
 * GOROOT. processingFinished repeats the misc.xml cleanup once per-file processing is done, and
 * usage-collector calls count each kind of migration performed.
 */
package com.selradex.project.migration;

import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdk;
import com.selradex.statistics.GoProjectModelMigrationUsageCollector;
import com.intellij.conversion.CannotConvertException;
import com.intellij.conversion.ComponentManagerSettings;
import com.intellij.conversion.ConversionContext;
import com.intellij.conversion.ConversionProcessor;
import com.intellij.conversion.ConverterProvider;
import com.intellij.conversion.ModuleSettings;
import com.intellij.conversion.ProjectConverter;
import com.intellij.ide.impl.convert.JDomConvertingUtil;
import com.intellij.openapi.components.StorageScheme;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.util.ArrayUtil;
import com.intellij.util.io.PathKt;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.serialization.JDomSerializationUtil;

final class GoSdkModelConverter extends ConverterProvider {
  /**
   * Name of the component that carries the "project-jdk-type" and "project-jdk-name" attributes
   * read throughout the conversion.
   */
  private static final String PROJECT_ROOT_MANAGER = "ProjectRootManager";

  private GoSdkModelConverter() {
    super();
  }

  @NotNull
  @Override
  public String getConversionDescription() {
    return GoBundle.message("go.converter.sdk.description");
  }

  @NotNull
  @Override
  public ProjectConverter createConverter(@NotNull final ConversionContext context) {
    return new ProjectConverter() {
      @NotNull
      @Override
      public ConversionProcessor<ComponentManagerSettings> createProjectFileConverter() {
        return new ProjectFileConverter(context);
      }

      @NotNull
      @Override
      public ConversionProcessor<ModuleSettings> createModuleFileConverter() {
        return new ModuleFileConverter(context);
      }

      @Override
      public boolean isConversionNeeded() {
        // File-based projects never qualify, and a missing or unloadable misc.xml also yields
        // false, since getProjectRootManager returns null in both cases.
        return context.getStorageScheme() == StorageScheme.DIRECTORY_BASED && isProjectSdkHasGoType(context);
      }

      @Override
      public void processingFinished() throws CannotConvertException {
        // Reloads misc.xml from disk, so if the component is still there it is detached, the file
        // is rewritten and the named SDK is migrated.
        Element component = getProjectRootManager(context);
        if (component != null) {
          String oldSdkName = removeSdkReference(miscFile(context), component);
          migrateJdkToSdk(context, oldSdkName);
        }
      }
    };
  }

  /**
   * Parses misc.xml from disk on every call, including once per order entry checked through
   * isGoOrderEntry.
   */
  private static boolean isProjectSdkHasGoType(@NotNull ConversionContext context) {
    Element component = getProjectRootManager(context);
    return component != null && isGoSdkType(component.getAttributeValue("project-jdk-type"));
  }

  @NotNull
  private static Element rootElement(@NotNull Path path) throws CannotConvertException {
    return JDomConvertingUtil.load(path);
  }

  /**
   * A null name, or one not found in the global SDK table, changes nothing; otherwise the SDK's
   * home path is passed to setSdkPath.
   */
  private static void migrateJdkToSdk(@NotNull ConversionContext context, @Nullable String oldSdkName) {
    if (oldSdkName != null) {
      ProjectJdkTable sdkTable = ProjectJdkTable.getInstance();
      Sdk jdk = sdkTable.findJdk(oldSdkName);
      if (jdk != null) {
        setSdkPath(context, jdk.getHomePath());
      }
    }
  }

  /**
   * Only a home path that GoSdk.fromHomePath recognises goes further; load or write failures are
   * swallowed, so the migration continues without setting GOROOT.
   */
  private static void setSdkPath(@NotNull ConversionContext context, @Nullable String sdkPath) {
    GoSdk sdk = GoSdk.fromHomePath(sdkPath);
    if (sdk != GoSdk.NULL) {
      try {
        Path workspaceXml = getOrCreateWorkspaceXml(context);
        Element workspaceRootElement = context.getWorkspaceSettings().getRootElement();
        // The GOROOT component is found or created in the context's workspace settings, and its
        // url attribute is set before the whole document is written to workspace.xml.
        Element goRoot = JDomSerializationUtil.findOrCreateComponentElement(workspaceRootElement, "GOROOT");
        goRoot.setAttribute("url", sdk.getHomeUrl());
        JDOMUtil.writeDocument(workspaceRootElement.getDocument(), workspaceXml.toFile(), System.lineSeparator());
      }
      catch (CannotConvertException | IOException ignored) {
      }
    }
  }

  @NotNull
  private static Path getOrCreateWorkspaceXml(@NotNull ConversionContext context) throws IOException {
    // A missing workspace.xml is created with an empty version-4 project element; an existing file
    // is left as it is.
    Path workspaceXml = context.getSettingsBaseDir().resolve("workspace.xml");
    if (!Files.exists(workspaceXml)) {
      PathKt.write(workspaceXml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + System.lineSeparator() +
                                 "<project version=\"4\"/>");
    }
    return workspaceXml;
  }

  @NotNull
  private static Path sdkLibraryFile(@NotNull ConversionContext context) {
    // Holds the old Go SDK library definition that getUrl reads for the SDK root URL.
    return getLibrariesDir(context).resolve("Go_SDK.xml");
  }

  @NotNull
  private static Path getLibrariesDir(@NotNull ConversionContext context) {
    return context.getSettingsBaseDir().resolve("libraries");
  }

  private static Element getProjectRootManager(@NotNull ConversionContext context) {
    Path miscFile = miscFile(context);
    try {
      // A missing misc.xml and one that fails to load both give null, which callers read as "no Go
      // project SDK".
      if (!miscFile.toFile().exists()) return null;
      return getProjectRootManager(rootElement(miscFile));
    }
    catch (CannotConvertException e) {
      return null;
    }
  }

  /**
   * Runs the same Go SDK check as the project-level converter, but on the settings root it is
   * handed rather than on misc.xml reloaded from disk.
   */
  private static final class ProjectFileConverter extends ConversionProcessor<ComponentManagerSettings> {
    private final ConversionContext myContext;

    private ProjectFileConverter(ConversionContext context) {
      super();
      myContext = context;
    }

    @Override
    public boolean isConversionNeeded(@NotNull ComponentManagerSettings settings) {
      Element projectRootManager = getProjectRootManager(settings.getRootElement());
      return projectRootManager != null && isGoSdkType(projectRootManager.getAttributeValue("project-jdk-type"));
    }

    @Override
    public void process(@NotNull ComponentManagerSettings settings) throws CannotConvertException {
      Element projectRootManager = getProjectRootManager(settings.getRootElement());
      if (projectRootManager != null) {
        String oldSdkName = removeSdkReference(settings.getPath(), projectRootManager);
        migrateJdkToSdk(myContext, oldSdkName);
      }
    }
  }

  private static final class ModuleFileConverter extends ConversionProcessor<ModuleSettings> {
    private final ConversionContext myContext;

    private ModuleFileConverter(ConversionContext context) {
      super();
      myContext = context;
    }

    @Override
    public boolean isConversionNeeded(@NotNull ModuleSettings settings) {
      // Module files are converted only in directory-based projects, matching the project-level
      // check.
      if (myContext.getStorageScheme() != StorageScheme.DIRECTORY_BASED) return false;

      // The GO_MODULE type alone is enough to need conversion, even with no Go order entries.
      if ("GO_MODULE".equals(settings.getModuleType())) return true;

      for (Element element : settings.getOrderEntries()) {
        if (isGoOrderEntry(element, myContext) || isGoPathOrderEntry(element) || isGoSdkOrderEntry(element)) {
          return true;
        }
      }
      return false;
    }

    @Override
    public void process(@NotNull ModuleSettings settings) throws CannotConvertException {
      if ("GO_MODULE".equals(settings.getModuleType())) {
        GoProjectModelMigrationUsageCollector.triggerModule();
        settings.setModuleType("WEB_MODULE");
      }

      // These flags record which kinds of entry were seen, so each statistic fires at most once
      // per module rather than once per entry.
      boolean jdkTypeLibraryRemoved = false;
      boolean goPathLibraryRemoved = false;
      boolean goSdkLibraryRemoved = false;
      // Matches are collected and detached after the loop, so the order-entry list is not changed
      // while it is being iterated.
      List<Element> entriesToDelete = new ArrayList<>();
      for (Element element : settings.getOrderEntries()) {
        // The checks run in this order, so an entry that matches more than one is handled only by
        // the first.
        if (isGoOrderEntry(element, myContext)) {
          jdkTypeLibraryRemoved = true;
          String oldJdkName = element.getAttributeValue("jdkName");
          migrateJdkToSdk(myContext, oldJdkName);
          entriesToDelete.add(element);
        }
        else if (isGoPathOrderEntry(element)) {
          goPathLibraryRemoved = true;
          entriesToDelete.add(element);
          // A missing name becomes empty; the library file is the sanitized name plus .xml under
          // libraries, e.g. GOPATH gives libraries/GOPATH.xml, and a failed delete aborts the
          // conversion.
          String library = StringUtil.notNullize(element.getAttributeValue("name"));
          try {
            Files.deleteIfExists(getLibrariesDir(myContext).resolve(FileUtil.sanitizeFileName(library) + ".xml"));
          }
          catch (IOException e) {
            throw new CannotConvertException(e);
          }
        }
        else if (isGoSdkOrderEntry(element)) {
          goSdkLibraryRemoved = true;
          Path sdkLibrary = sdkLibraryFile(myContext);
          if (Files.exists(sdkLibrary)) {
            // The SDK path taken from the library's URL becomes GOROOT; the library file is
            // deleted even when no URL was found.
            String url = getUrl(sdkLibrary);
            if (url != null) {
              String sdkPath = convertToPath(url);
              setSdkPath(myContext, sdkPath);
            }
            try {
              Files.deleteIfExists(sdkLibraryFile(myContext));
            }
            catch (IOException e) {
              throw new CannotConvertException(e);
            }
          }
          entriesToDelete.add(element);
        }
      }

      // The Go component is enabled on every processed module, whether or not any entries were
      // removed.
      enableGoSupport(settings);
      if (jdkTypeLibraryRemoved || goPathLibraryRemoved || goSdkLibraryRemoved) {
        for (Element element : entriesToDelete) {
          element.detach();
        }

        if (jdkTypeLibraryRemoved) {
          GoProjectModelMigrationUsageCollector.triggerJdkType();
        }
        if (goPathLibraryRemoved) {
          GoProjectModelMigrationUsageCollector.triggerGoPath();
        }
        if (goSdkLibraryRemoved) {
          GoProjectModelMigrationUsageCollector.triggerGoSdk();
          try {
            Files.deleteIfExists(sdkLibraryFile(myContext));
          }
          catch (IOException e) {
            throw new CannotConvertException(e);
          }
        }
        File librariesDir = getLibrariesDir(myContext).toFile();
        // The libraries directory is removed only when nothing is left in it after the deletions
        // above.
        if (ArrayUtil.isEmpty(librariesDir.list())) {
          FileUtil.delete(librariesDir);
        }
      }
    }

    private static boolean isGoOrderEntry(Element element, ConversionContext context) {
      // An entry matches either by its own jdkType or as an inherited SDK, but only when
      // misc.xml's project SDK is of Go type.
      return isGoSdkType(element.getAttributeValue("jdkType")) ||
             isProjectSdkHasGoType(context) && "inheritedJdk".equals(element.getAttributeValue("type"));
    }

    private static boolean isGoPathOrderEntry(Element element) {
      // This is a prefix match, so names like "GOPATH" and "GOPATH <proj>" both qualify; entries
      // that are not libraries never do.
      return "library".equals(element.getAttributeValue("type")) && StringUtil.notNullize(element.getAttributeValue("name")).startsWith("GOPATH");
    }

    private static boolean isGoSdkOrderEntry(Element element) {
      return "library".equals(element.getAttributeValue("type")) && isGoSdkType(element.getAttributeValue("name"));
    }

    @Nullable
    private static String getUrl(@NotNull Path sdkLibrary) throws CannotConvertException {
      // The walk goes library, then CLASSES, then root, and returns the first root's url; any
      // missing level gives null, while a load failure propagates.
      Element library = JDomConvertingUtil.load(sdkLibrary).getChild("library");
      if (library == null) return null;

      Element classes = library.getChild("CLASSES");
      if (classes == null) return null;

      Element root = classes.getChild("root");
      if (root == null) return null;

      return root.getAttributeValue("url");
    }

    @NotNull
    private static String convertToPath(@NotNull String url) {
      return VfsUtilCore.urlToPath(StringUtil.trimEnd(StringUtil.trimEnd(StringUtil.trimEnd(url, "src/pkg"), "src"), "/"));
    }

    private static void enableGoSupport(@NotNull ComponentManagerSettings settings) {
      Element rootElement = settings.getRootElement();
      // Creates the module's Go component if absent and marks it enabled.
      Element goComponent = JDomSerializationUtil.findOrCreateComponentElement(rootElement, "Go");
      goComponent.setAttribute("enabled", "true");
    }
  }

  @Nullable
  private static Element getProjectRootManager(@Nullable Element rootElement) {
    // A null root gives null instead of a lookup.
    return rootElement != null ? JDomSerializationUtil.findComponent(rootElement, PROJECT_ROOT_MANAGER) : null;
  }

  @Nullable
  private static String removeSdkReference(@NotNull Path path, @NotNull Element projectRootManager) throws CannotConvertException {
    // The statistic is counted before any change, so it fires even if the rewrite fails.
    GoProjectModelMigrationUsageCollector.triggerSdkReference();
    // The name is read before detaching; it may be null if the attribute is absent, which
    // migrateJdkToSdk then ignores.
    String oldSdkName = projectRootManager.getAttributeValue("project-jdk-name");
    try {
      // The document must be fetched before detach, because a detached element no longer belongs
      // to it.
      Document document = projectRootManager.getDocument();
      projectRootManager.detach();
      if (document != null) {
        // The document, now without the component, is written back over the given path, and an
        // IOException aborts the conversion.
        JDOMUtil.writeDocument(document, path.toString(), System.lineSeparator());
      }
    }
    catch (IOException e) {
      throw new CannotConvertException("Cannot remove SDK", e);
    }
    return oldSdkName;
  }

  @NotNull
  private static Path miscFile(@NotNull ConversionContext context) {
    return context.getSettingsBaseDir().resolve("misc.xml");
  }

  private static boolean isGoSdkType(String sdkTypeName) {
    // Only the exact type name "Go SDK" matches, and null never matches.
    return "Go SDK".equals(sdkTypeName);
  }
}

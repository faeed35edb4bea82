package com.selradex.sdk;

import com.selradex.GoConstants;
import com.selradex.GoEnvironmentUtil;
import com.selradex.GoNotifications;
import com.selradex.GoOsManager;
import com.selradex.project.GoApplicationLibrariesService;
import com.selradex.project.GoModuleLibrariesService;
import com.selradex.project.GoProjectLibrariesService;
import com.selradex.project.GoRootsProvider;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.sdk.combobox.GoSdkList;
import com.selradex.util.GoUtil;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.Processor;
import com.intellij.util.SystemProperties;
import com.intellij.util.text.VersionComparatorUtil;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finding and reading Go SDKs (GOROOT) and GOPATH roots, and the import paths of directories in
 * them.
 */
public final class GoSdkUtil {
  public static final Logger LOG = Logger.getInstance(GoSdkUtil.class);

  // "go1.21.5", "go1.13beta1", "1.10.3"
  private static final Pattern RELEASE_VERSION = Pattern.compile("^(?:go)?(\\d+)\\.(\\d+)(?:[.a-z].*)?$");
  // "devel go1.18-4fd2a5c2 Mon Jan 3 ...": a development build, with the release it leads to
  private static final Pattern DEVEL_VERSION = Pattern.compile("^devel\\b.*?\\bgo(\\d+)\\.(\\d+)\\b.*$");
  // const TheVersion = `go1.10.3` (src/runtime/internal/sys/zversion.go, Go 1.5 to 1.20)
  private static final Pattern ZVERSION = Pattern.compile("(?:TheVersion|theVersion)\\s*=\\s*`([^`]+)`");
  // const Version = 21 (src/internal/goversion/goversion.go, development trees)
  private static final Pattern GOVERSION = Pattern.compile("const\\s+Version\\s*=\\s*(\\d+)");

  private static final String[] VERSION_FILES = {
    "VERSION", "src/runtime/internal/sys/zversion.go", "src/runtime/zversion.go", "src/internal/goversion/goversion.go"
  };

  private GoSdkUtil() {
  }

  /*
   * Versions
   */

  /**
   * The file of the SDK home its version can be read from: {@code VERSION} of a release,
   * {@code zversion.go} written by older builds, or {@code goversion.go} of a development tree.
   */
  @Nullable
  public static VirtualFile findVersionFile(@Nullable VirtualFile sdkHome) {
    if (sdkHome == null || !sdkHome.isValid()) return null;
    for (String path : VERSION_FILES) {
      VirtualFile file = sdkHome.findFileByRelativePath(path);
      if (file != null && !file.isDirectory() && parseGoVersion(file) != null) return file;
    }
    return null;
  }

  /**
   * The version written in a version file, without the "go" prefix ("1.21.5", "devel go1.22-..."),
   * or null when it holds none.
   */
  @Nullable
  public static String parseGoVersion(@NotNull VirtualFile versionFile) {
    String text;
    try {
      text = new String(versionFile.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      LOG.debug("Cannot read " + versionFile.getPath(), e);
      return null;
    }
    String name = versionFile.getName();
    if ("VERSION".equals(name)) {
      String firstLine = StringUtil.trim(StringUtil.substringBefore(text + "\n", "\n"));
      if (StringUtil.isEmpty(firstLine)) return null;
      return firstLine.startsWith("devel") ? firstLine : StringUtil.trimStart(firstLine, "go");
    }
    if ("goversion.go".equals(name)) {
      Matcher matcher = GOVERSION.matcher(text);
      return matcher.find() ? "devel go1." + matcher.group(1) : null;
    }
    Matcher matcher = ZVERSION.matcher(text);
    if (!matcher.find()) return null;
    String version = matcher.group(1).trim();
    return version.startsWith("devel") ? version : StringUtil.trimStart(version, "go");
  }

  /**
   * The version of the SDK whose home has the given URL, read from its files.
   */
  @Nullable
  public static String retrieveGoVersion(@NotNull String sdkHomeUrl) {
    VirtualFile home = VirtualFileManager.getInstance().findFileByUrl(sdkHomeUrl);
    VirtualFile versionFile = findVersionFile(home);
    return versionFile != null ? parseGoVersion(versionFile) : null;
  }

  /**
   * "1.13" for "1.13.4", "go1.13beta1" or "1.13"; null when the text is no release version.
   */
  @Nullable
  public static String getSdkMajorVersion(@NotNull String version) {
    Matcher matcher = RELEASE_VERSION.matcher(version.trim());
    return matcher.matches() ? matcher.group(1) + "." + matcher.group(2) : null;
  }

  /**
   * For a development build, the release it leads to ("1.18" for "devel go1.18-4fd2a5c2"), or
   * "devel" when it names none; null when the text is no development version.
   */
  @Nullable
  public static String getDevelSdkMajorVersion(@NotNull String version) {
    String trimmed = version.trim();
    if (!trimmed.startsWith("devel")) return null;
    Matcher matcher = DEVEL_VERSION.matcher(trimmed);
    return matcher.matches() ? matcher.group(1) + "." + matcher.group(2) : GoSdkVersion.GO_DEVEL.toString();
  }

  /**
   * Orders versions ascending; an unknown (null) version sorts first, a development build last.
   */
  public static int compareVersions(@Nullable String v1, @Nullable String v2) {
    if (v1 == null || v2 == null) return v1 == null ? (v2 == null ? 0 : -1) : 1;
    boolean devel1 = v1.startsWith("devel");
    boolean devel2 = v2.startsWith("devel");
    if (devel1 || devel2) return devel1 == devel2 ? v1.compareTo(v2) : devel1 ? 1 : -1;
    return VersionComparatorUtil.compare(v1, v2);
  }

  /*
   * SDK home and executables
   */

  @Nullable
  public static VirtualFile getGoExecutable(@Nullable VirtualFile sdkHome) {
    return getSdkExecutable(sdkHome, GoConstants.GO_EXECUTABLE_NAME);
  }

  /**
   * The executable of the given name in the SDK's {@code bin} directory.
   */
  @Nullable
  public static VirtualFile getSdkExecutable(@Nullable VirtualFile sdkHome, @NotNull String name) {
    if (sdkHome == null || !sdkHome.isValid()) return null;
    VirtualFile bin = sdkHome.findChild("bin");
    VirtualFile executable = bin != null ? bin.findChild(GoEnvironmentUtil.getBinaryFileNameForPath(name)) : null;
    return executable != null && !executable.isDirectory() ? executable : null;
  }

  /**
   * For {@code /usr/local/go/bin/go} gives {@code /usr/local/go}; null when the path does not end
   * with {@code bin/go}.
   */
  @Nullable
  public static String trimWayToBinGo(@NotNull String pathToGo) {
    String path = FileUtil.toSystemIndependentName(pathToGo);
    String suffix = "/bin/" + GoEnvironmentUtil.getBinaryFileNameForPath(GoConstants.GO_EXECUTABLE_NAME);
    if (!StringUtil.endsWithIgnoreCase(path, suffix) && !path.endsWith("/bin/go")) return null;
    return path.substring(0, path.lastIndexOf("/bin/"));
  }

  /**
   * Fixes a directory picked as SDK home: its {@code bin} or {@code src} child gives GOROOT, and a
   * home with a {@code libexec} GOROOT inside (as package managers lay it out) gives that.
   */
  @Nullable
  public static VirtualFile adjustSdkDir(@Nullable VirtualFile dir) {
    if (dir == null || !dir.isValid()) return dir;
    if (!dir.isDirectory()) {
      VirtualFile parent = dir.getParent();
      return parent != null && "bin".equals(parent.getName()) ? parent.getParent() : parent;
    }
    if (isSdkHome(dir)) return dir;
    String name = dir.getName();
    if (("bin".equals(name) || "src".equals(name)) && dir.getParent() != null && isSdkHome(dir.getParent())) {
      return dir.getParent();
    }
    VirtualFile libexec = dir.findChild("libexec");
    if (libexec != null && isSdkHome(libexec)) return libexec;
    return dir;
  }

  @NotNull
  public static String adjustSdkPath(@NotNull String path) {
    VirtualFile dir = LocalFileSystem.getInstance().findFileByPath(path);
    VirtualFile adjusted = adjustSdkDir(dir);
    return adjusted != null ? adjusted.getPath() : path;
  }

  private static boolean isSdkHome(@NotNull VirtualFile dir) {
    VirtualFile src = dir.findChild("src");
    return src != null && src.isDirectory() && findVersionFile(dir) != null;
  }

  /**
   * GOROOT of the environment, else the home of the go binary found on PATH.
   */
  @Nullable
  public static String suggestSdkDirectoryPathFromEnv() {
    String goRoot = EnvironmentUtil.getValue("GOROOT");
    if (StringUtil.isNotEmpty(goRoot) && new File(goRoot, "src").isDirectory()) return FileUtil.toSystemIndependentName(goRoot);
    String path = EnvironmentUtil.getValue("PATH");
    if (path == null) return null;
    String goName = GoEnvironmentUtil.getBinaryFileNameForPath(GoConstants.GO_EXECUTABLE_NAME);
    for (String entry : StringUtil.split(path, File.pathSeparator)) {
      File go = new File(entry, goName);
      if (go.isFile()) {
        String home;
        try {
          home = trimWayToBinGo(go.toPath().toRealPath().toString());
        }
        catch (IOException e) {
          home = trimWayToBinGo(go.getPath());
        }
        if (home != null) return home;
      }
    }
    return null;
  }

  /**
   * The directory to start looking for an SDK in.
   */
  @Nullable
  public static VirtualFile suggestSdkDirectory() {
    String fromEnv = suggestSdkDirectoryPathFromEnv();
    if (fromEnv != null) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByPath(fromEnv);
      if (file != null) return file;
    }
    String defaultPath = GoOsManager.isWindows() ? "C:\\Go" : "/usr/local/go";
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(defaultPath);
    return file != null ? file : LocalFileSystem.getInstance().findFileByPath(SystemProperties.getUserHome());
  }

  /**
   * Sets the first valid SDK found (known ones newest first, then the environment's) when the
   * project has none yet.
   */
  public static void automaticallyInitializeSdk(@NotNull Project project, @Nullable Module module) {
    GoSdkService service = GoSdkService.getInstance(project);
    if (service.getSdk(module).isValid()) return;
    List<String> candidates = new ArrayList<>();
    for (GoSdk sdk : GoSdkList.getInstance().getAllGoSdks()) {
      candidates.add(sdk.getHomeUrl());
    }
    String fromEnv = suggestSdkDirectoryPathFromEnv();
    if (fromEnv != null) candidates.add(VfsUtilCore.pathToUrl(adjustSdkPath(fromEnv)));
    for (String url : candidates) {
      GoSdk sdk = GoSdk.fromUrl(url);
      if (sdk.isValid()) {
        service.setSdk(sdk);
        return;
      }
    }
  }

  public static void notifyWithConfigureAction(@NotNull Project project, @NotNull String title, @NotNull String content) {
    Notification notification = GoNotifications.getGeneralGroup().createNotification(title, content, NotificationType.WARNING);
    notification.notify(project);
  }

  /*
   * Modules and GOPATH
   */

  @NotNull
  public static Collection<Module> getGoModules(@NotNull Project project) {
    if (project.isDisposed()) return Collections.emptyList();
    GoSdkService service = GoSdkService.getInstance(project);
    List<Module> result = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      if (service.isGoModule(module)) result.add(module);
    }
    return result;
  }

  @NotNull
  public static Collection<VirtualFile> getGoPathRoots(@Nullable Project project, @Nullable Module module) {
    Collection<VirtualFile> result = new LinkedHashSet<>();
    for (GoRootsProvider provider : GoRootsProvider.EP_NAME.getExtensionList()) {
      result.addAll(provider.getGoPathRoots(project, module));
    }
    return result;
  }

  /**
   * The {@code src} directories of the GOPATH roots; only those of external providers (GOPATH
   * outside the project) when {@code externalOnly}.
   */
  @NotNull
  public static Collection<VirtualFile> getGoPathSources(@Nullable Project project, @Nullable Module module, boolean externalOnly) {
    Collection<VirtualFile> result = new LinkedHashSet<>();
    for (GoRootsProvider provider : GoRootsProvider.EP_NAME.getExtensionList()) {
      if (!externalOnly || provider.isExternal()) result.addAll(provider.getGoPathSourcesRoots(project, module));
    }
    return result;
  }

  @NotNull
  public static Collection<VirtualFile> getGoPathBins(@Nullable Project project, @Nullable Module module, boolean externalOnly) {
    Collection<VirtualFile> result = new LinkedHashSet<>();
    for (GoRootsProvider provider : GoRootsProvider.EP_NAME.getExtensionList()) {
      if (!externalOnly || provider.isExternal()) result.addAll(provider.getGoPathBinRoots(project, module));
    }
    return result;
  }

  /**
   * The directories of the GOPATH environment variable that exist.
   */
  @NotNull
  public static Collection<VirtualFile> getGoPathsRootsFromEnvironment() {
    String goPath = EnvironmentUtil.getValue(GoConstants.GO_PATH);
    if (StringUtil.isEmpty(goPath)) return Collections.emptyList();
    Set<VirtualFile> result = new LinkedHashSet<>();
    for (String path : StringUtil.split(goPath, File.pathSeparator)) {
      if (path.isBlank()) continue;
      VirtualFile file = LocalFileSystem.getInstance().findFileByPath(FileUtil.toSystemIndependentName(path.trim()));
      if (file != null && file.isDirectory()) result.add(file);
    }
    return result;
  }

  /**
   * {@code ~/go}, the GOPATH the go tool uses when none is set (Go 1.8+), when it exists.
   */
  @Nullable
  public static VirtualFile getDefaultGoPath() {
    String path = FileUtil.toSystemIndependentName(SystemProperties.getUserHome()) + "/go";
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
    return file != null && file.isDirectory() ? file : null;
  }

  /**
   * The GOPATH roots joined as the GOPATH variable is written.
   */
  @NotNull
  public static String retrieveGoPath(@NotNull Project project, @Nullable Module module) {
    return StringUtil.join(getGoPathRoots(project, module), f -> PathUtil.toSystemDependentName(f.getPath()), File.pathSeparator);
  }

  /**
   * The PATH entries for Go: the SDK's and GOPATH's {@code bin} directories.
   */
  @NotNull
  public static String retrieveEnvironmentPathForGo(@NotNull Project project, @Nullable Module module) {
    return StringUtil.join(getGoPathBins(project, module, false), f -> PathUtil.toSystemDependentName(f.getPath()), File.pathSeparator);
  }

  @Nullable
  public static VirtualFile findExecutableInGoPath(@NotNull String executableName, @NotNull Project project, @Nullable Module module) {
    VirtualFile[] found = new VirtualFile[1];
    processExecutablesInGoPath(executableName, project, module, file -> {
      found[0] = file;
      return false;
    });
    return found[0];
  }

  public static void processExecutablesInGoPath(@NotNull String executableName,
                                                @NotNull Project project,
                                                @Nullable Module module,
                                                @NotNull Processor<? super VirtualFile> processor) {
    String name = GoEnvironmentUtil.getBinaryFileNameForPath(executableName);
    for (VirtualFile bin : getGoPathBins(project, module, false)) {
      VirtualFile file = bin.findChild(name);
      if (file != null && !file.isDirectory() && !processor.process(file)) return;
    }
  }

  /**
   * Where import paths are looked up, in order: the SDK's {@code src}, then the GOPATH sources.
   */
  @NotNull
  public static Collection<VirtualFile> getSourcesPathsToLookup(@NotNull Project project, @Nullable Module module, @Nullable VirtualFile contextFile) {
    Set<VirtualFile> result = new LinkedHashSet<>();
    VirtualFile sdkSrc = GoSdkService.getInstance(project).getSdk(module).getSrcDir();
    if (sdkSrc != null) result.add(sdkSrc);
    result.addAll(getGoPathSources(project, module, false));
    return result;
  }

  /**
   * The {@code vendor} directories from the context directory up to the source root that holds it,
   * nearest first.
   */
  @NotNull
  public static List<VirtualFile> collectVendorDirectories(@Nullable VirtualFile contextDirectory, @NotNull Collection<VirtualFile> sourceRoots) {
    if (contextDirectory == null) return Collections.emptyList();
    VirtualFile sourceRoot = null;
    for (VirtualFile root : sourceRoots) {
      if (VfsUtilCore.isAncestor(root, contextDirectory, false)) {
        sourceRoot = root;
        break;
      }
    }
    if (sourceRoot == null) return Collections.emptyList();
    List<VirtualFile> result = new ArrayList<>();
    VirtualFile directory = contextDirectory.isDirectory() ? contextDirectory : contextDirectory.getParent();
    while (directory != null) {
      VirtualFile vendor = directory.findChild(GoConstants.VENDOR);
      if (vendor != null && vendor.isDirectory()) result.add(vendor);
      if (directory.equals(sourceRoot)) break;
      directory = directory.getParent();
    }
    return result;
  }

  /**
   * What cached data derived from the SDK and the library settings depends on, with the given
   * extra dependencies.
   */
  @NotNull
  public static Collection<Object> getSdkAndLibrariesCacheDependencies(@NotNull Project project,
                                                                      @Nullable Module module,
                                                                      Object @NotNull ... extra) {
    List<Object> result = new ArrayList<>();
    result.add(GoSdkService.getInstance(project));
    result.add(GoApplicationLibrariesService.getInstance());
    result.add(GoProjectLibrariesService.getInstance(project));
    if (module != null && !module.isDisposed()) result.add(GoModuleLibrariesService.getInstance(module));
    result.add(VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS);
    result.addAll(Arrays.asList(extra));
    return result;
  }

  /*
   * SDK membership and import paths
   */

  @Contract("null -> false")
  public static boolean isInSdk(@Nullable PsiElement element) {
    PsiFile file = element != null ? element.getContainingFile() : null;
    VirtualFile virtualFile = file != null ? file.getOriginalFile().getVirtualFile() : null;
    return virtualFile != null && isInSdk(file.getProject(), GoUtil.module(file), virtualFile);
  }

  public static boolean isInSdk(@NotNull Project project, @Nullable Module module, @Nullable VirtualFile file) {
    VirtualFile src = GoSdkService.getInstance(project).getSdk(module).getSrcDir();
    return file != null && src != null && VfsUtilCore.isAncestor(src, file, false);
  }

  /**
   * Whether the import names a package of the standard library (a directory of the SDK's
   * {@code src}).
   */
  public static boolean isSdkImport(@NotNull GoImportSpec importSpec, @NotNull VirtualFile sdkSrcDir) {
    String path = importSpec.getPath();
    if (path.isEmpty() || path.startsWith(".") || path.startsWith("/")) return false;
    VirtualFile directory = sdkSrcDir.findFileByRelativePath(path);
    return directory != null && directory.isDirectory();
  }

  /**
   * The SDK's {@code builtin/builtin.go}, which declares the predeclared identifiers.
   */
  @Nullable
  public static GoFile findBuiltinFile(@NotNull PsiElement context) {
    Project project = context.getProject();
    VirtualFile src = GoSdkService.getInstance(project).getSdk(GoUtil.module(context)).getSrcDir();
    VirtualFile builtin = src != null ? src.findFileByRelativePath("builtin/builtin.go") : null;
    if (builtin == null) return null;
    PsiFile file = PsiManager.getInstance(project).findFile(builtin);
    return file instanceof GoFile ? (GoFile)file : null;
  }

  /**
   * The import path of a directory: its path under the source root (SDK or GOPATH) or the Go module
   * that holds it; with vendoring, a path inside a {@code vendor} directory is taken after it.
   */
  @Nullable
  public static String getImportPath(@Nullable PsiDirectory directory, boolean withVendoring) {
    if (directory == null) return null;
    Collection<String> paths = getAllImportPaths(directory, withVendoring);
    return paths.isEmpty() ? null : paths.iterator().next();
  }

  /**
   * Every import path the directory is known by, the preferred one first.
   */
  @NotNull
  public static Collection<String> getAllImportPaths(@NotNull PsiDirectory directory, boolean withVendoring) {
    VirtualFile file = directory.getVirtualFile();
    Project project = directory.getProject();
    Module module = GoUtil.module(directory);
    Set<String> result = new LinkedHashSet<>();
    for (VirtualFile root : getSourcesPathsToLookup(project, module, file)) {
      String relative = VfsUtilCore.getRelativePath(file, root, '/');
      if (StringUtil.isNotEmpty(relative)) {
        result.add(withVendoring ? trimVendor(relative) : relative);
      }
    }
    if (module != null) {
      VgoModule vgoModule = VgoModulesRegistry.getInstance(project).findVgoModule(module, file);
      if (vgoModule != null) {
        String relative = VfsUtilCore.getRelativePath(file, vgoModule.getRoot(), '/');
        if (relative != null) {
          if (withVendoring && (relative.equals(GoConstants.VENDOR) || relative.startsWith(GoConstants.VENDOR + "/") || relative.contains("/" + GoConstants.VENDOR + "/"))) {
            result.add(trimVendor(relative));
          }
          else {
            result.add(relative.isEmpty() ? vgoModule.getImportPath() : vgoModule.getImportPath() + "/" + relative);
          }
        }
      }
    }
    if (result.isEmpty()) {
      // A folder of a module's dependency (in the module cache, or where a replace points): the dependency's path, then the folder's
      // below the dependency's root.
      Pair.NonNull<VgoModule, VgoDependency> owner = VgoUtil.findModuleAndDependencyOfFile(project, module, file);
      VirtualFile root = owner != null ? owner.second.getRoot() : null;
      String relative = root != null ? VfsUtilCore.getRelativePath(file, root, '/') : null;
      if (relative != null) result.add(relative.isEmpty() ? owner.second.getImportPath() : owner.second.getImportPath() + "/" + relative);
    }
    return result;
  }

  @NotNull
  private static String trimVendor(@NotNull String path) {
    if (path.startsWith(GoConstants.VENDOR + "/")) return path.substring(GoConstants.VENDOR.length() + 1);
    int index = path.lastIndexOf("/" + GoConstants.VENDOR + "/");
    return index >= 0 ? path.substring(index + GoConstants.VENDOR.length() + 2) : path;
  }
}

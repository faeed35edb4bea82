package com.selradex.util;

import com.selradex.GoConstants;
import com.selradex.psi.GoFile;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers around modules, scopes and files that much of the plug-in shares.
 */
public final class GoUtil {
  private static final Logger LOG = Logger.getInstance(GoUtil.class);
  // module example.com/m, possibly quoted, at the start of a line of go.mod
  private static final Pattern MODULE_DIRECTIVE = Pattern.compile("(?m)^\\s*module\\s+(?:\"([^\"]+)\"|`([^`]+)`|(\\S+))");

  private GoUtil() {
  }

  /*
   * Modules
   */

  /**
   * The module the element's file belongs to; for a file outside every module's content (the SDK,
   * GOPATH) the only module of a single-module project.
   */
  @Nullable
  public static Module module(@Nullable PsiElement element) {
    if (element == null || !element.isValid()) return null;
    if (element instanceof PsiDirectory) return module(element.getProject(), ((PsiDirectory)element).getVirtualFile());
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
    return module(file.getProject(), virtualFile);
  }

  @Nullable
  public static Module module(@NotNull Project project, @Nullable VirtualFile file) {
    if (project.isDisposed()) return null;
    Module module = file != null ? ModuleUtilCore.findModuleForFile(file, project) : null;
    if (module != null) return module;
    Module[] modules = ModuleManager.getInstance(project).getModules();
    return modules.length == 1 ? modules[0] : null;
  }

  @Nullable
  public static String getModuleName(@NotNull VirtualFile goModFile) {
    try {
      return findModuleName(new String(goModFile.contentsToByteArray(), goModFile.getCharset()));
    }
    catch (IOException e) {
      LOG.debug("Cannot read " + goModFile.getPath(), e);
      return null;
    }
  }

  /**
   * The module path of the {@code module} directive of a go.mod text.
   */
  @Nullable
  public static String findModuleName(@NotNull CharSequence goModText) {
    Matcher matcher = MODULE_DIRECTIVE.matcher(goModText);
    if (!matcher.find()) return null;
    for (int i = 1; i <= 3; i++) {
      if (matcher.group(i) != null) return StringUtil.nullize(matcher.group(i).trim());
    }
    return null;
  }

  /*
   * Scopes
   */

  /**
   * The module's content and what it resolves against (SDK, GOPATH).
   */
  @NotNull
  public static GlobalSearchScope moduleScope(@NotNull Module module) {
    return moduleScopeWithoutLibraries(module.getProject(), module).uniteWith(GoPathResolveScope.create(module.getProject(), module, null));
  }

  @NotNull
  public static GlobalSearchScope moduleScopeWithoutLibraries(@NotNull Project project, @Nullable Module module) {
    if (module == null) return GlobalSearchScope.projectScope(project);
    return new GlobalSearchScope(project) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return !module.isDisposed() && ModuleRootManager.getInstance(module).getFileIndex().isInContent(file);
      }
    };
  }

  /**
   * Where references from the element's file are looked up.
   */
  @NotNull
  public static GlobalSearchScope goPathResolveScope(@NotNull PsiElement context) {
    PsiFile file = context.getContainingFile();
    return goPathResolveScope(module(context), file);
  }

  @NotNull
  public static GlobalSearchScope goPathResolveScope(@Nullable Module module, @Nullable PsiFile context) {
    VirtualFile file = context != null ? context.getOriginalFile().getVirtualFile() : null;
    if (context == null) {
      if (module == null) return GlobalSearchScope.EMPTY_SCOPE;
      return GoPathResolveScope.create(module.getProject(), module, null);
    }
    return GoPathResolveScope.create(context.getProject(), module, file);
  }

  /**
   * The project's files and what the element resolves against beyond them (GOPATH, SDK).
   */
  @NotNull
  public static GlobalSearchScope goPathProjectScope(@NotNull PsiElement context) {
    return goPathResolveScope(context).uniteWith(GlobalSearchScope.projectScope(context.getProject()));
  }

  @Contract("null -> false")
  public static boolean isInProject(@Nullable PsiFile file) {
    if (file == null) return false;
    return isInProject(file.getProject(), file.getOriginalFile().getVirtualFile());
  }

  @Contract("_, null -> false")
  public static boolean isInProject(@NotNull Project project, @Nullable VirtualFile file) {
    return file != null && !project.isDisposed() && ProjectFileIndex.getInstance(project).isInContent(file);
  }

  /**
   * Forgets what was resolved, for a change of the SDK, libraries or modules.
   */
  public static void cleanResolveCache(@NotNull Project project) {
    if (!project.isDisposed()) {
      PsiManager.getInstance(project).dropPsiCaches();
    }
  }

  /**
   * The scope without test files.
   */
  public static class ExceptTestsScope extends GlobalSearchScope {
    @NotNull private final GlobalSearchScope myDelegate;

    public ExceptTestsScope(@NotNull GlobalSearchScope delegate) {
      super(delegate.getProject());
      myDelegate = delegate;
    }

    @Override
    public boolean contains(@NotNull VirtualFile file) {
      return !isTestFileName(file.getNameSequence()) && myDelegate.contains(file);
    }
  }

  /**
   * Only the test files of the scope.
   */
  public static class TestsScope extends GlobalSearchScope {
    @NotNull private final GlobalSearchScope myDelegate;

    public TestsScope(@NotNull GlobalSearchScope delegate) {
      super(delegate.getProject());
      myDelegate = delegate;
    }

    @Override
    public boolean contains(@NotNull VirtualFile file) {
      return isTestFileName(file.getNameSequence()) && myDelegate.contains(file);
    }
  }

  private static boolean isTestFileName(@NotNull CharSequence name) {
    return StringUtil.endsWith(name, GoConstants.TEST_SUFFIX + ".go");
  }

  /*
   * Packages and files
   */

  /**
   * Whether the unexported names of one file are visible from the other: both lie in the same
   * package (same directory, and the same package name, an external test package counting as its
   * package).
   */
  public static boolean isDirectlyAccessible(@Nullable PsiFile file, @Nullable PsiFile context) {
    if (!(file instanceof GoFile) || !(context instanceof GoFile)) return false;
    // The predeclared names (int, len, panic, ...) belong to the universe scope, seen from every package.
    if (GoPsiImplUtil.isBuiltinFile(file)) return true;
    PsiFile original = file.getOriginalFile();
    PsiFile originalContext = context.getOriginalFile();
    if (original.equals(originalContext)) return true;
    PsiDirectory directory = original.getParent();
    PsiDirectory contextDirectory = originalContext.getParent();
    if (directory == null || !directory.equals(contextDirectory)) return false;
    String packageName = ((GoFile)original).getPackageName();
    String contextPackageName = ((GoFile)originalContext).getPackageName();
    return packageName != null && packageName.equals(contextPackageName);
  }

  /**
   * The import path of the element's package as seen from the context (with vendoring when the
   * context's module uses it).
   */
  @Nullable
  public static String getImportPath(@NotNull PsiElement element, @Nullable PsiElement context) {
    PsiFile file = element.getContainingFile();
    if (!(file instanceof GoFile)) return null;
    boolean vendoring = GoVendoringUtil.isVendoringEnabled(context != null ? context : element);
    return ((GoFile)file).getImportPath(vendoring);
  }

  public static boolean isValidGoIdentifierCharacter(char c) {
    return c == '_' || Character.isLetterOrDigit(c);
  }

  /**
   * Files and directories the go tool skips: those whose name starts with "." or "_", and
   * {@code testdata}.
   */
  public static boolean fileToIgnore(@NotNull CharSequence fileName) {
    return StringUtil.startsWithChar(fileName, '_') || StringUtil.startsWithChar(fileName, '.') ||
           StringUtil.equals(fileName, GoConstants.TESTDATA);
  }

  public static boolean isGo2File(@NotNull String fileName) {
    return fileName.endsWith(".go2");
  }

  /**
   * Whether the file is built for the module's target (OS, architecture, build tags).
   */
  public static boolean matchedForModuleBuildTarget(@NotNull PsiFile file, @Nullable Module module) {
    return new GoBuildMatcher(GoTargetSystem.forModule(module)).matchFile(file);
  }

  /**
   * Whether the name starts with the given prefix followed by a new word (an upper-case letter,
   * a digit or "_"), as "HTTPServer" does with "http".
   */
  public static boolean checkPrefix(@NotNull String name, @NotNull String prefix, boolean ignoreCase) {
    if (prefix.isEmpty() || name.length() <= prefix.length()) return false;
    if (!name.regionMatches(ignoreCase, 0, prefix, 0, prefix.length())) return false;
    char next = name.charAt(prefix.length());
    return Character.isUpperCase(next) || Character.isDigit(next) || next == '_';
  }

  /*
   * Environment
   */

  /**
   * GOOS of the system the IDE runs on.
   */
  @NotNull
  public static String systemOS() {
    String name = System.getProperty("os.name").toLowerCase(Locale.ROOT);
    if (name.startsWith("windows")) return "windows";
    if (name.startsWith("mac") || name.startsWith("darwin")) return "darwin";
    if (name.startsWith("linux")) return "linux";
    if (name.startsWith("freebsd")) return "freebsd";
    if (name.startsWith("openbsd")) return "openbsd";
    if (name.startsWith("netbsd")) return "netbsd";
    if (name.startsWith("sunos") || name.startsWith("solaris")) return "solaris";
    if (name.startsWith("aix")) return "aix";
    return name.replace(" ", "");
  }

  /**
   * GOARCH of the system the IDE runs on.
   */
  @NotNull
  public static String systemArch() {
    String arch = System.getProperty("os.arch").toLowerCase(Locale.ROOT);
    switch (arch) {
      case "x86_64":
      case "amd64":
        return "amd64";
      case "aarch64":
      case "arm64":
        return "arm64";
      case "x86":
      case "i386":
      case "i486":
      case "i586":
      case "i686":
        return "386";
      case "ppc64le":
        return "ppc64le";
      case "s390x":
        return "s390x";
      case "riscv64":
        return "riscv64";
      default:
        return arch.startsWith("arm") ? "arm" : arch;
    }
  }

  /**
   * The plug-in's own descriptor: the one whose path holds the classes of the plug-in.
   */
  @Nullable
  public static IdeaPluginDescriptor getPlugin() {
    String jarPath = PathManager.getJarPathForClass(GoUtil.class);
    if (jarPath == null) return null;
    Path jar = Paths.get(jarPath).toAbsolutePath().normalize();
    for (IdeaPluginDescriptor descriptor : PluginManagerCore.getPlugins()) {
      Path pluginPath = descriptor.getPluginPath().toAbsolutePath().normalize();
      if (jar.startsWith(pluginPath)) return descriptor;
    }
    return null;
  }

  /**
   * A directory of the plug-in for temporary files (built binaries), made when missing.
   */
  @NotNull
  public static Path getGoLandTempDirectory() throws IOException {
    Path directory = Paths.get(System.getProperty("java.io.tmpdir"), "GoBuild");
    Files.createDirectories(directory);
    return directory;
  }

  /**
   * Runs the computation and logs how long it took when that was longer than the threshold.
   */
  public static <T> T logExecTime(@NotNull Supplier<T> computation, long thresholdMs, @NotNull Function<String, String> message) {
    long start = System.nanoTime();
    try {
      return computation.get();
    }
    finally {
      long elapsedMs = (System.nanoTime() - start) / 1_000_000;
      if (elapsedMs > thresholdMs) {
        LOG.info(message.apply(elapsedMs + " ms"));
      }
    }
  }
}

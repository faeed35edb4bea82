/*
 * Static helpers for running and debugging Go code: they spot runnable main files, attach file and
 * folder choosers to text fields, name subtests found in Run calls, query and edit command-line
 * flag strings, find the dlv binary for the local or a remote target, build dlv debug processes,
 * and show notifications. Subtest naming runs from getSubTests through getSubTestsInner, which
 * walks the declaration with isRunTestCall as the filter. Each call found there is named by
 * calculateTestName, sanitizeTestName and uniqueTestName in turn, and one index map is shared per
 * declaration. Finding dlv runs from the public dlv(request) to the private dlv(parent, request),
 * which picks a platform subfolder by way of getTargetPlatform.
 */
package com.selradex.execution;

import com.selradex.GoConstants;
import com.selradex.GoNotifications;
import com.selradex.GoOsManager;
import com.selradex.dlv.DlvDebugProcess;
import com.selradex.dlv.DlvDisconnectOption;
import com.selradex.dlv.DlvRemoteVmConnection;
import com.selradex.execution.target.GoLanguageRuntimeConfiguration;
import com.selradex.execution.testing.GoTestFinder;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoType;
import com.selradex.util.GoLocalEnvironmentRequest;
import com.selradex.util.GoUtil;
import com.selradex.util.Value;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Platform;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.TargetPlatform;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileChooser.FileTypeDescriptor;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.TextBrowseFolderListener;
import com.intellij.openapi.ui.TextComponentAccessors;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.ui.SystemNotifications;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;
import com.intellij.ui.UIBundle;
import com.intellij.ui.components.fields.ExpandableTextField;
import com.intellij.util.Consumer;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.Function;
import com.intellij.util.IconUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.TreeTraversal;
import com.intellij.util.execution.ParametersListUtil;
import com.intellij.util.system.CpuArch;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

public final class GoRunUtil {
  /**
   * Multi-path fields keep their paths in one string separated by "|", so "a.go|b.go" splits into
   * ["a.go", "b.go"], and the joiner turns that list back into the same string.
   */
  public static final Function<String, List<String>> PATHS_SPLITTER = s -> StringUtil.split(s, "|");
  public static final Function<List<String>, String> PATHS_JOINER = strings -> StringUtil.join(strings, "|");

  private GoRunUtil() {}
  
  @Contract("null -> false")
  public static boolean isMainGoFile(@Nullable PsiFile file) {
    // A file that GoTestFinder reports as a test is rejected even if it declares package main and
    // has a main function.
    if (GoTestFinder.isTestFile(file)) return false;
    // An invalid PSI file is rejected before its package name is read.
    if (!(file instanceof GoFile) || !file.isValid()) return false;
    // Both conditions must hold: the package name must be exactly "main" and the file must have a
    // main function.
    return "main".equals(((GoFile)file).getPackageName()) && ((GoFile)file).hasMainFunction();
  }
  
  /**
   * Passes true for showFileSystemRoots and no callback, so the whole file system can be browsed
   * and the listener's default handling fills the field.
   */
  public static void installDirectoryChooser(@Nullable Project project, @NotNull TextFieldWithBrowseButton field) {
    installFileChooser(project, field, true, null, FileChooserDescriptorFactory.createSingleFolderDescriptor());
  }

  public static void installFileChooser(@Nullable Project project, @NotNull TextFieldWithBrowseButton field) {
    installFileChooser(project, field, true, null, FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor());
  }

  /**
   * The accessor writes the chosen path over the whole text of the history field, not just the
   * editable part.
   */
  public static void installFileChooser(@NotNull Project project, @NotNull TextFieldWithHistoryWithBrowseButton field) {
    FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor();
    field.addBrowseFolderListener(UIBundle.message("file.chooser.default.title"), null, project, descriptor,
                                  TextComponentAccessors.TEXT_FIELD_WITH_HISTORY_WHOLE_TEXT);
  }

  public static void installDirectoryChooser(@NotNull Project project, @NotNull TextFieldWithHistoryWithBrowseButton field) {
    FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
    field.addBrowseFolderListener(UIBundle.message("file.chooser.default.title"), null, project, descriptor,
                                  TextComponentAccessors.TEXT_FIELD_WITH_HISTORY_WHOLE_TEXT);
  }

  /**
   * When the project is not the default one, the chooser is rooted at the project's content and
   * shows only files with the given extensions; the chosen file goes to onFileChosen.
   */
  private static void installProjectFileChooser(@NotNull Project project, 
                                                @NotNull TextFieldWithBrowseButton field,
                                                @Nullable Consumer<VirtualFile> onFileChosen, 
                                                @NonNls String... extensions) {
    // A default project gets the full file system, because project.isDefault() is passed as
    // showFileSystemRoots.
    installFileChooser(project, field, project.isDefault(), onFileChosen,
                       new FileTypeDescriptor(UIBundle.message("file.chooser.default.title"), extensions));
  }

  private static void installFileChooser(@Nullable Project project,
                                         @NotNull TextFieldWithBrowseButton field,
                                         boolean showFileSystemRoots,
                                         @Nullable Consumer<VirtualFile> onFileChosen,
                                         @NotNull FileChooserDescriptor chooserDescriptor) {
    // Limiting the roots needs module data, so this branch throws when the project is null instead
    // of building an empty root list.
    if (!showFileSystemRoots) {
      if (project == null) {
        throw new RuntimeException("Cannot install non-system roots as chooser roots for null project");
      }
      List<VirtualFile> contentRoots = new SmartList<>();
      // The roots are each module's content roots plus the guessed project directory, gathered in
      // that order.
      for (com.intellij.openapi.module.Module module : ModuleManager.getInstance(project).getModules()) {
        Collections.addAll(contentRoots, ModuleRootManager.getInstance(module).getContentRoots());
      }
      contentRoots.add(ProjectUtil.guessProjectDir(project));
      chooserDescriptor.setRoots(contentRoots);
    }
    chooserDescriptor.withShowFileSystemRoots(showFileSystemRoots);
    field.addBrowseFolderListener(new TextBrowseFolderListener(chooserDescriptor, project) {
      @Override
      protected void onFileChosen(@NotNull VirtualFile chosenFile) {
        // A callback, when present, replaces the listener's default handling, so the field text
        // changes only if the callback changes it.
        if (onFileChosen != null) {
          onFileChosen.consume(chosenFile);
        }
        else {
          super.onFileChosen(chosenFile);
        }
      }
    });
  }


  @NotNull
  public static TextFieldWithBrowseButton createMultipleFileField(@NotNull Project project, @NonNls String... extensions) {
    // The splitter and joiner let the expanded editor show the "|"-separated value as separate
    // paths.
    ExpandableTextField expandableTextField = new ExpandableTextField(PATHS_SPLITTER, PATHS_JOINER);
    expandableTextField.setMonospaced(false);

    TextFieldWithBrowseButton field = new TextFieldWithBrowseButton(expandableTextField);
    field.setButtonIcon(IconUtil.getAddIcon());
    // Chosen files are added instead of replacing the text: with "a.go" in the field, picking b.go
    // gives "a.go|" plus the full path of b.go, while an empty field gets no leading "|".
    installProjectFileChooser(project, field, file -> {
      String text = field.getText();
      field.setText(text + (!text.isEmpty() ? "|" : "") + file.getPresentableUrl());
    }, extensions);
    return field;
  }
  
  public static void printGoEnvVariables(@NotNull @NonNls Map<String, String> environment, @NotNull ProcessHandler processHandler) {
    // Each line goes out as SYSTEM output tagged " #gosetup"; if a variable is missing from the
    // map, string concatenation prints "null" as its value.
    processHandler.notifyTextAvailable("GOROOT=" + environment.get("GOROOT") + " #gosetup\n", ProcessOutputTypes.SYSTEM);
    processHandler.notifyTextAvailable("GOPATH=" + environment.get("GOPATH") + " #gosetup\n", ProcessOutputTypes.SYSTEM);
  }

  @NotNull
  public static Map<GoCallExpr, String> getSubTests(@NotNull GoFunctionOrMethodDeclaration file) {
    // The map is cached on the declaration and depends on it, so it is computed again only after
    // that declaration changes.
    return CachedValuesManager.getCachedValue(file, () -> CachedValueProvider.Result.create(getSubTestsInner(file), file));
  }

  /**
   * Matches a call whose callee is named Run and resolves to a method declared in package testing
   * with receiver *T or *B, or in the testify suite package with receiver *Suite.
   */
  public static boolean isRunTestCall(@NotNull PsiElement expr) {
    if (!(expr instanceof GoCallExpr)) return false;
    GoExpression invokedExpr = ((GoCallExpr)expr).getExpression();
    if (!(invokedExpr instanceof GoReferenceExpression)) return false;
    // The cheap text check comes first, so resolve() runs only for calls named Run.
    if (!((GoReferenceExpression)invokedExpr).getIdentifier().textMatches("Run")) return false;


    PsiElement result = ((GoReferenceExpression)invokedExpr).resolve();
    if (!(result instanceof GoMethodDeclaration)) return false;
    PsiFile file = result.getContainingFile();
    if (!(file instanceof GoFile)) return false;
    String importPath = ((GoFile)file).getImportPath(true);
    if ("testing".equals(importPath)) {
      GoType type = ((GoMethodDeclaration)result).getReceiverType();
      // Receivers are compared by their text, so only the exact spellings "*T" and "*B" match.
      return type != null && (type.textMatches("*T") || type.textMatches("*B"));
    }
    if ("github.com/stretchr/testify/suite".equals(importPath)) {
      GoType type = ((GoMethodDeclaration)result).getReceiverType();
      return type != null && type.textMatches("*Suite");
    }
    return false;
  }

  @NotNull
  private static Map<GoCallExpr, String> getSubTestsInner(@NotNull GoFunctionOrMethodDeclaration file) {
    Map<GoCallExpr, String> result = new HashMap<>();
    Object2IntOpenHashMap<String> testIndices = new Object2IntOpenHashMap<>();
    // Pre-order depth-first traversal visits an enclosing Run call before the calls inside it, so
    // a parent's name is already in result when its children are reached.
    TreeTraversal.TracingIt<PsiElement> it = GoPsiTreeUtil.goTraverser().regard(GoRunUtil::isRunTestCall).withRoot(file)
      .traverse(TreeTraversal.PRE_ORDER_DFS).typedIterator();
    while (it.hasNext()) {
      // Anything the traversal yields that is not a call expression is skipped by the cast.
      GoCallExpr expression = ObjectUtils.tryCast(it.next(), GoCallExpr.class);
      if (expression == null) continue;

      GoCallExpr parentRunnable = ObjectUtils.tryCast(it.parent(), GoCallExpr.class);

      // Nesting follows the traversal parent: in TestFoo, t.Run("a b") becomes "TestFoo/a_b", and
      // a t.Run("c") inside it becomes "TestFoo/a_b/c".
      String parentPath = parentRunnable != null ? result.get(parentRunnable) : file.getName();

      // A call whose parent Run call got no name gets no name itself, so no subtest path is made
      // below an unnamed subtest.
      if (parentPath != null) {
        String testName = sanitizeTestName(calculateTestName(expression));
        testName = uniqueTestName(testName, parentPath, testIndices);
        // A null name, meaning the first argument had no string value, leaves the call out of the
        // map.
        ContainerUtil.putIfNotNull(expression, testName, result);
      }
    }
    return result;
  }


  @Nullable
  @Contract("null,_,_->null; !null,_,_->!null")
  public static String uniqueTestName(@Nullable String testName, @NotNull String parentPath, @NotNull Object2IntMap<String> testIndices) {
    if (testName == null) return null;
    // an empty name always gets an index suffix; repeated names get the next free one
    boolean first = testName.isEmpty();
    // Traced: the first "TestFoo/x" is absent, skips the loop and is stored with 1. A second "x"
    // finds that key, reads 1, sets it to 2 and returns "TestFoo/x#01". A third returns
    // "TestFoo/x#02".
    String indexed = parentPath + "/" + testName;
    while (first || testIndices.containsKey(indexed)) {
      // For a key that is absent, only possible here on the forced first pass for an empty name,
      // getInt returns the map's default of 0, so the first empty name becomes "TestFoo/#00".
      int index = testIndices.getInt(indexed);
      testIndices.put(indexed, index + 1);

      // The loop keeps going while the suffixed name is also taken, so if a literal subtest "x#01"
      // already used "TestFoo/x#01", a second "x" becomes "TestFoo/x#01#01".
      indexed = String.format("%s#%02d", indexed, index);
      first = false;
    }
    // Each name that is returned is stored with 1, so a later duplicate of it starts its suffixes
    // at #01.
    testIndices.put(indexed, 1);
    return indexed;
  }

  @Nullable
  public static String calculateTestName(@NotNull GoCallExpr expression) {
    // Only the first argument counts; with no arguments, or a first argument with no computable
    // value, the name is null.
    GoExpression firstArg = ContainerUtil.getFirstItem(expression.getArgumentList().getExpressionList());
    Value value = firstArg != null ? firstArg.getValue() : null;
    return value != null ? value.getString() : null;
  }

  @Contract("!null->!null")
  @Nullable
  public static String sanitizeTestName(@Nullable String name) {
    if (name == null) return null;
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      // Each whitespace character becomes one underscore and the length stays the same, so "a
      // b\tc" gives "a_b_c".
      result.append(isWhitespace(c) ? '_' : c);
    }
    return result.toString();
  }

  private static boolean isWhitespace(char c) {
    // Besides Character.isWhitespace, the characters U+0085, U+00A0 and U+1680 are also counted as
    // whitespace.
    return Character.isWhitespace(c) || c == '\u0085' || c == '\u00A0' || c == '\u1680';
  }

  public static boolean hasTagsParameter(@NotNull List<String> parameters) {
    return hasParameter(parameters, "tags");
  }
  
  public static boolean hasParameter(@NotNull List<String> parameters, @NotNull  String parameterName) {
    // Matches "-tags=x" and a bare "-tags" token, but not "--tags" or "-tagsx"; a value given as a
    // separate token after a bare "-tags" still counts as a match because the bare token matches.
    return ContainerUtil.find(parameters, s -> {
      return s.startsWith("-" + parameterName + "=") || ("-" + parameterName).equals(s); 
    }) != null;
  }
  
  public static boolean hasParameter(@NotNull String parameters, @NotNull String parameterName) {
    // The string is first split into tokens as a command line, so a quoted value with spaces stays
    // one token.
    return hasParameter(ParametersListUtil.parse(parameters, false, true), parameterName); 
  }

  @NotNull
  public static String filterOutInstallParameter(@NotNull String parameters) {
    // Only tokens exactly equal to "-i" are dropped, so "-i -v ./..." becomes "-v ./...", while
    // "-installsuffix" is kept.
    return filterOutParameter(parameters, "-i"::equals);
  }

  @NotNull
  public static String filterOutInstallParameter(@NotNull List<String> parameters) {
    return filterOutParameter(parameters, "-i"::equals);
  }

  @NotNull
  public static String filterOutParameter(@NotNull String parameters, @NotNull Condition<String> filterOutCondition) {
    return filterOutParameter(ParametersListUtil.parse(parameters, false, true), filterOutCondition);
  }

  public static String findParam(@NotNull String parameters, @NotNull Condition<? super String> paramCondition) {
    // Returns the first token that matches, or null if none does.
    return ContainerUtil.find(ParametersListUtil.parse(parameters, false, true), paramCondition);
  }

  private static String filterOutParameter(@NotNull List<String> parameters, @NotNull Condition<String> filterOutCondition) {
    // The tokens that are kept are joined again by ParametersListUtil, which may add quotes to
    // tokens containing spaces.
    return ParametersListUtil.join(ContainerUtil.filter(parameters, Conditions.not(filterOutCondition)));
  }

  @Nullable
  public static String getRunConfigurationGOOS(@NotNull GoRunConfigurationBase<?> configuration) {
    return getEnvironmentVariable(configuration, "GOOS");
  }

  @Nullable
  public static String getEnvironmentVariable(@NotNull GoRunConfigurationBase<?> configuration, @NotNull String variableName) {
    Map<String, String> environmentMap = configuration.getCustomEnvironment();
    // The configuration's own environment wins. If the variable is not set there, the IDE process
    // value is used only when parent environment passing is on, and null is returned otherwise.
    String defEnv = configuration.isPassParentEnvironment() ? EnvironmentUtil.getEnvironmentMap().get(variableName) : null;
    return environmentMap.getOrDefault(variableName, defEnv);
  }

  public static boolean equalPaths(@NotNull List<VirtualFile> contextFiles, @NotNull List<String> filePaths) {
    // Both sides are compared as sets of canonical paths, so order and duplicates are ignored:
    // ["a.go", "a.go"] equals a single context file a.go.
    Set<String> canonicalFilePaths = ContainerUtil.map2Set(filePaths, FileUtil::toCanonicalPath);
    Set<String> canonicalContextPaths = ContainerUtil.map2Set(contextFiles, f -> FileUtil.toCanonicalPath(f.getPresentableUrl()));
    return canonicalFilePaths.equals(canonicalContextPaths);
  }

  @NotNull
  public static XDebugProcessStarter createDelveXDebugStarter(@Nullable InetSocketAddress debugAddress,
                                                              @Nullable ExecutionResult executionResult,
                                                              @NotNull DlvDisconnectOption disconnectOption,
                                                              boolean wasListening) {
    // The debug process is created only when the session calls start, not when the starter is
    // built.
    return new XDebugProcessStarter() {
      @NotNull
      @Override
      public XDebugProcess start(@NotNull XDebugSession session) {
        return createDlvDebugProcess(session, executionResult, debugAddress, wasListening, disconnectOption);
      }
    };
  }

  @NotNull
  public static XDebugProcess createDlvDebugProcess(@NotNull final XDebugSession session,
                                                    @Nullable ExecutionResult executionResult,
                                                    @Nullable InetSocketAddress debugAddress,
                                                    boolean wasListening,
                                                    @NotNull DlvDisconnectOption disconnectOption) {
    // Each call wraps the disconnect option in a new DlvRemoteVmConnection.
    return createDlvDebugProcess(session, executionResult, debugAddress, wasListening, new DlvRemoteVmConnection(disconnectOption));
  }

  @NotNull
  public static XDebugProcess createDlvDebugProcess(@NotNull final XDebugSession session,
                                                    @Nullable ExecutionResult executionResult,
                                                    @Nullable InetSocketAddress debugAddress,
                                                    boolean wasListening,
                                                    @NotNull DlvRemoteVmConnection connection) {
    DlvDebugProcess process = new DlvDebugProcess(session, connection, executionResult, wasListening);
    // Without an address the process is returned unconnected.
    if (debugAddress != null) {
      process.connect(debugAddress);
    }
    return process;
  }  
  
  @NotNull
  public static File localDlv() {
    return dlv(null);
  }

  @NotNull
  public static File dlv(@Nullable TargetEnvironmentRequest environmentRequest) {
    // The "dlv.path" system property overrides everything: a directory there is searched with the
    // same platform subfolder rules as the bundled copy, and a file is used as is.
    String dlvPath = System.getProperty("dlv.path");
    if (StringUtil.isNotEmpty(dlvPath)) {
      File dlvFile = new File(dlvPath);
      File result = dlvFile.isDirectory() ? dlv(dlvFile, environmentRequest) : dlvFile;
      return result; 
    }
    
    // getBundledDlv returns a path whenever the plugin descriptor is found, and the file's
    // existence is not checked, so the IDE bin fallback is reached only when no plugin descriptor
    // is found.
    File bundledDelve = getBundledDlv(environmentRequest);
    if (bundledDelve != null) return bundledDelve;
    
    // This fallback names the executable by the local OS, not by the target request.
    return new File(PathManager.getBinPath(), dlvExecutable(GoOsManager.isWindows()));
  }

  @Nullable
  public static File getBundledDlv(@Nullable TargetEnvironmentRequest environmentRequest) {
    IdeaPluginDescriptor plugin = GoUtil.getPlugin();
    if (plugin != null) {
      // Resolves "lib/dlv/" inside the plugin's install folder and then adds the platform
      // subfolder and executable name.
      return dlv(plugin.getPluginPath().resolve("lib/dlv/").toFile(), environmentRequest);
    }
    return null;
  }

  
  public static void showNotification(@NotNull @NlsContexts.NotificationTitle String title, 
                                       @NotNull @NlsContexts.NotificationContent String content, 
                                       @NotNull NotificationType type,
                                       @NotNull NotificationGroup notificationGroup,
                                       @NotNull Project project) {
    // A disposed project gets no notifications at all.
    if (project.isDisposed()) return;
    
    ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(notificationGroup.getToolWindowId());
    // The group's own notification appears only when its tool window exists and is hidden; the
    // build-group and system notifications below are sent every time.
    if (toolWindow != null && !toolWindow.isVisible()) {
      notificationGroup.createNotification(title, content, type).notify(project);
    }
    GoNotifications.getBuildGroup().createNotification(title, content, type).notify(project);
    SystemNotifications.getInstance().notify(notificationGroup.getDisplayId(), title, content);
  }
  
  @Nullable
  public static String getTargetPlatform(@Nullable TargetEnvironmentRequest executionTarget) {
    // A null request and the local request both report the OS this code runs on.
    if (executionTarget == null || executionTarget instanceof GoLocalEnvironmentRequest) {
      return getLocalTargetPlatform();
    }
    
    TargetPlatform targetPlatform = executionTarget.getTargetPlatform();
    // Remote targets map only to "windows" or "linux"; every platform other than Windows reports
    // "linux".
    return targetPlatform.getPlatform() == Platform.WINDOWS ? "windows" : "linux";
  }

  @Nullable
  public static String getTargetArch(@Nullable TargetEnvironmentRequest executionTarget) {
    // For a remote target, a Go version string ending in "linux/arm64" gives its last
    // space-separated token "linux/arm64", then "arm64"; a value that is not in KNOWN_ARCH, or a
    // missing configuration, runtime or version, gives null.
    if (executionTarget == null || executionTarget instanceof GoLocalEnvironmentRequest) {
      return GoUtil.systemArch();
    }

    // the arch is the last "os/arch" token of the target's Go version string
    return Optional.ofNullable(executionTarget.getConfiguration())
            .map(t -> t.getRuntimes().findByType(GoLanguageRuntimeConfiguration.class))
            .map(GoLanguageRuntimeConfiguration::getGoVersion)
            .map(goVersion -> ContainerUtil.getLastItem(StringUtil.split(goVersion, " ")))
            .map(osAndArch -> ContainerUtil.getLastItem(StringUtil.split(osAndArch, "/")))
            .filter(v -> GoConstants.KNOWN_ARCH.contains(v))
            .orElse(null);
  }

  @Nullable
  public static String getLocalTargetPlatform() {
    // On an OS other than these three the result is null, and the private dlv lookup then uses the
    // "linux" folder.
    if (GoOsManager.isWindows()) return "windows";
    if (GoOsManager.isMac()) return "darwin";
    if (GoOsManager.isLinux()) return "linux";
    return null;
  }
  
  @NotNull
  private static File dlv(@NotNull File parent, @Nullable TargetEnvironmentRequest environmentRequest) {
    // The arm variant depends on the CPU this code runs on: a darwin target on an arm64 host gives
    // "macarm/dlv", windows gives "windows/dlv.exe", and an unknown or null platform gives
    // "linux/dlv".
    String targetPlatform = getTargetPlatform(environmentRequest);
    String os;
    if ("darwin".equalsIgnoreCase(targetPlatform)) {
      os = CpuArch.isArm64() ? "macarm" : "mac";
    }
    else if ("linux".equalsIgnoreCase(targetPlatform)) {
      os = CpuArch.isArm64() ? "linuxarm" : "linux";
    }
    else if ("windows".equalsIgnoreCase(targetPlatform)) {
      os = "windows";
    }
    else {
      os = "linux";
    }
    // Only a Windows target gets the ".exe" suffix.
    return new File(parent, os + "/" + dlvExecutable("windows".equalsIgnoreCase(targetPlatform)));
  }

  @NotNull
  @NonNls
  private static String dlvExecutable(boolean windows) {
    return "dlv" + (windows ? ".exe" : "");
  }

  public static InetAddress resolveLocalAddress(boolean isDelve) throws UnknownHostException {
    // getAllByName throws UnknownHostException when "localhost" cannot be resolved; otherwise the
    // array is non-empty, so index 0 exists.
    InetAddress[] allByName = InetAddress.getAllByName("localhost");
    InetAddress localHostAddress = allByName[0];
    // For Delve, when localhost resolves to more than one address, the first IPv6 one is preferred
    // and the first address is the fallback; otherwise the first address is used.
    return allByName.length != 1 && isDelve ? StreamEx.of(allByName)
      .findFirst(a -> a instanceof Inet6Address)
      .orElse(localHostAddress)
                                            : localHostAddress;
  }

  @NotNull
  public static <T> Promise<T> executeOnPooledThread(@NotNull Callable<? extends T> c) {
    // The caller gets the promise at once; it is settled later on a pooled thread with the
    // callable's result, or with any Throwable it threw as the error, so nothing is thrown back to
    // the caller.
    AsyncPromise<T> result = new AsyncPromise<>();
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        result.setResult(c.call());
      }
      catch (Throwable t) {
        result.setError(t);
      }
    });
    return result;
  }
}

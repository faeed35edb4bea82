package example;

import com.intellij.codeInsight.daemon.impl.AnnotationHolderImpl;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationSession;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.indexing.FileBasedIndex;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.vgo.project.VgoModulesRegistry;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Plays the host: boots the stand-in host with the plug-in descriptor, opens a folder as a project,
 * loads its .go files through the registered file type and parser, runs the registered inspections and
 * annotators over them and prints each problem as {@code file:line: [shortName] message}. Inspections that
 * the descriptor marks as not enabled by default are not run; annotations below weak-warning level only colour
 * the text and are not printed.
 *
 * <p>Usage: {@code example.Main DIR [GOROOT]} (or {@code -Dgoroot=GOROOT}).
 */
public final class Main {
  private static final String LOCAL_INSPECTION = "com.intellij.localInspection";
  private static final String ANNOTATOR = "com.intellij.annotator";

  private record Problem(String file, int line, String shortName, String message) {
    @Override
    public String toString() {
      return file + ":" + line + ": [" + shortName + "] " + message;
    }
  }

  private Main() {
  }

  public static void main(String[] args) {
    if (args.length < 1) {
      System.err.println("usage: example.Main DIR [GOROOT]");
      System.exit(2);
    }
    Path dir = Path.of(args[0]).toAbsolutePath().normalize();
    String goroot = args.length > 1 ? args[1] : System.getProperty("goroot");
    List<String> lines = check(dir, goroot);
    if (lines == null) System.exit(2);
    lines.forEach(System.out::println);
    System.exit(0);
  }

  /**
   * Opens the folder as a project with the given GOROOT (or none) and returns its problems, one
   * {@code file:line: [shortName] message} line each, sorted; null when the folder is not one.
   */
  public static @Nullable List<String> check(@NotNull Path dir, @Nullable String goroot) {
    PluginDescriptorLoader.loadAll();
    ProjectImpl project = new ProjectImpl(dir.getFileName().toString(), dir.toString(), false);
    VirtualFile root = LocalFileSystem.getInstance().findFileByIoFile(dir.toFile());
    if (root == null || !root.isDirectory()) {
      System.err.println("not a folder: " + dir);
      return null;
    }
    ModuleImpl module = new ModuleImpl(project.getName(), project, dir.resolve(project.getName() + ".iml").toString());
    ModuleRootManager.getInstance(module).addContentRoot(root);
    ModuleManager.getInstance(project).addModule(module);
    // The folder is indexed before it opens, as the host indexes a folder it opens: the plug-in's startup work looks for its Go files.
    List<VirtualFile> goFiles = new ArrayList<>();
    register(project, root, goFiles);
    long modulesBefore = VgoModulesRegistry.getInstance(project).getModificationCount();
    ProjectManager.getInstance().openProject(project);

    if (goroot != null) {
      setGoroot(project, goroot);
      VirtualFile src = LocalFileSystem.getInstance().findFileByIoFile(new File(goroot, "src"));
      if (src != null) register(project, src, new ArrayList<>());
      else System.err.println("host: no src folder in GOROOT " + goroot);
    }
    // In a go.mod folder with Go files the plug-in loads the module's data (go list) in the background after opening: wait for it, 60 s at most.
    long end = System.currentTimeMillis() + 60_000;
    while (!goFiles.isEmpty() && root.findChild("go.mod") != null && System.currentTimeMillis() < end
           && VgoModulesRegistry.getInstance(project).getModificationCount() == modulesBefore) LockSupport.parkNanos(50_000_000);

    List<Problem> problems = new ArrayList<>();
    ApplicationManager.getApplication().runReadAction(() -> {
      for (VirtualFile file : goFiles) {
        PsiFile psi = PsiManager.getInstance(project).findFile(file);
        if (psi == null) {
          System.err.println("host: cannot parse " + file.getPath());
          continue;
        }
        String path = dir.relativize(Path.of(file.getPath())).toString();
        if (psi.getLanguage().getID().isEmpty()) System.err.println("host: no parser registered for " + path + ", read as plain text");
        inspect(project, psi, path, problems);
        annotate(psi, path, problems);
      }
    });
    problems.sort(Comparator.comparing(Problem::file).thenComparingInt(Problem::line)
                    .thenComparing(Problem::shortName).thenComparing(Problem::message));
    Set<String> printed = new LinkedHashSet<>();
    for (Problem problem : problems) printed.add(problem.toString());
    return new ArrayList<>(printed);
  }

  /** Registers the folder's files and folders with the host's indexes, gathering the .go files. */
  private static void register(@NotNull ProjectImpl project, @NotNull VirtualFile dir, @NotNull List<VirtualFile> goFiles) {
    Deque<VirtualFile> stack = new ArrayDeque<>();
    stack.push(dir);
    while (!stack.isEmpty()) {
      VirtualFile file = stack.pop();
      if (file != dir && file.getName().startsWith(".")) continue;
      FileBasedIndex.getInstance().registerFile(project, file);
      if (file.isDirectory()) {
        VirtualFile[] children = file.getChildren();
        for (int i = children.length - 1; i >= 0; i--) stack.push(children[i]);
      }
      else if ("go".equals(file.getExtension())) {
        goFiles.add(file);
      }
    }
    goFiles.sort(Comparator.comparing(VirtualFile::getPath));
  }

  /** Sets the project's Go SDK, as a user would in the settings; the SDK service is the plug-in's own. */
  private static void setGoroot(@NotNull ProjectImpl project, @NotNull String goroot) {
    try {
      GoSdk sdk = GoSdk.fromHomePath(new File(goroot).getAbsolutePath());
      // Listeners of an SDK change run on the dispatch thread, as after a change in the settings.
      ApplicationManager.getApplication().invokeAndWait(() -> GoSdkService.getInstance(project).setSdk(sdk));
    }
    catch (RuntimeException | LinkageError e) {
      System.err.println("host: cannot set GOROOT: " + e);
    }
  }

  /** Runs every registered local inspection for the file's language: its visitor over each element, then checkFile. */
  private static void inspect(@NotNull ProjectImpl project, @NotNull PsiFile file, @NotNull String path, @NotNull List<Problem> out) {
    InspectionManager manager = InspectionManager.getInstance(project);
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions(LOCAL_INSPECTION)) {
      if (!(extension.getInstance() instanceof LocalInspectionTool tool) || !forLanguage(extension, file)) continue;
      if ("false".equals(extension.getAttribute("enabledByDefault"))) continue;
      String shortName = extension.getAttribute("shortName") != null ? extension.getAttribute("shortName") : tool.getShortName();
      try {
        ProblemsHolder holder = new ProblemsHolder(manager, file, false);
        PsiElementVisitor visitor = tool.buildVisitor(holder, false, new LocalInspectionToolSession(file, new TextRange(0, file.getTextLength())));
        walk(file, element -> element.accept(visitor));
        List<ProblemDescriptor> descriptors = new ArrayList<>(holder.getResults());
        if (overridesCheckFile(tool)) {
          ProblemDescriptor[] more = tool.checkFile(file, manager, false);
          if (more != null) descriptors.addAll(List.of(more));
        }
        for (ProblemDescriptor descriptor : descriptors) {
          out.add(new Problem(path, descriptor.getLineNumber() + 1, shortName, message(descriptor)));
        }
      }
      catch (RuntimeException | LinkageError | StackOverflowError e) {
        System.err.println("host: " + shortName + " failed on " + path + ": " + e);
      }
    }
  }

  /** Runs every registered annotator for the file's language over each element of the file. */
  private static void annotate(@NotNull PsiFile file, @NotNull String path, @NotNull List<Problem> out) {
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions(ANNOTATOR)) {
      if (!(extension.getInstance() instanceof Annotator annotator) || !forLanguage(extension, file)) continue;
      String name = annotator.getClass().getSimpleName();
      AnnotationHolderImpl holder = new AnnotationHolderImpl(new AnnotationSession(file), true);
      try {
        walk(file, element -> holder.runAnnotatorWithContext(element, annotator));
      }
      catch (RuntimeException | LinkageError | StackOverflowError e) {
        System.err.println("host: " + name + " failed on " + path + ": " + e);
      }
      // Annotations with a message of warning level or above are problems; the others only colour the text.
      for (Annotation annotation : holder.getAnnotations()) {
        String message = annotation.getMessage();
        if (message == null || annotation.getSeverity().compareTo(HighlightSeverity.WEAK_WARNING) < 0) continue;
        out.add(new Problem(path, lineOf(file, annotation.getStartOffset()), name, message.replaceAll("<[^>]+>", "").trim()));
      }
    }
  }

  private static boolean forLanguage(@NotNull PluginDescriptorLoader.Extension extension, @NotNull PsiFile file) {
    String language = extension.getAttribute("language");
    return language == null || language.isEmpty() || language.equals(file.getLanguage().getID());
  }

  private static boolean overridesCheckFile(@NotNull LocalInspectionTool tool) {
    try {
      return tool.getClass().getMethod("checkFile", PsiFile.class, InspectionManager.class, boolean.class).getDeclaringClass()
             != LocalInspectionTool.class;
    }
    catch (NoSuchMethodException e) {
      return false;
    }
  }

  private interface ElementAction {
    void run(@NotNull PsiElement element);
  }

  /** Visits every element of the file once, parents before children, in text order. */
  private static void walk(@NotNull PsiFile file, @NotNull ElementAction action) {
    Deque<PsiElement> stack = new ArrayDeque<>();
    stack.push(file);
    while (!stack.isEmpty()) {
      PsiElement element = stack.pop();
      action.run(element);
      List<PsiElement> children = new ArrayList<>();
      for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) children.add(child);
      for (int i = children.size() - 1; i >= 0; i--) stack.push(children.get(i));
    }
  }

  /** The problem's message with "#ref" replaced by the highlighted text and "#loc" dropped. */
  private static @NotNull String message(@NotNull ProblemDescriptor descriptor) {
    String template = descriptor.getDescriptionTemplate();
    if (template.contains("#ref")) {
      PsiElement element = descriptor.getPsiElement();
      TextRange range = descriptor.getTextRangeInElement();
      String text = element == null ? "" : range != null ? range.substring(element.getText()) : element.getText();
      template = template.replace("#ref", text);
    }
    return template.replace("#loc", "").replaceAll("<[^>]+>", "").trim();
  }

  private static int lineOf(@NotNull PsiFile file, int offset) {
    String text = file.getText();
    int line = 1;
    for (int i = 0; i < Math.min(offset, text.length()); i++) {
      if (text.charAt(i) == '\n') line++;
    }
    return line;
  }
}

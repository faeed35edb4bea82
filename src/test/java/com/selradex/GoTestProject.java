package com.selradex;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionSorter;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.daemon.impl.AnnotationHolderImpl;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationSession;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.selradex.execution.GoBuildingRunConfiguration;
import com.selradex.execution.application.GoApplicationConfiguration;
import com.selradex.execution.application.GoApplicationRunConfigurationType;
import com.selradex.psi.GoNamedElement;
import com.selradex.refactor.ui.GoDeclarationInfo;
import com.selradex.refactor.ui.GoDeclarationInfoModel;
import com.selradex.sdk.GoSdkService;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The setup the tests share: the stand-in host booted from the descriptor and a temporary folder opened as a Go project. */
public final class GoTestProject {
  private GoTestProject() {
  }

  /** Writes each file (a path relative to the folder, and its text), making the folders on its way. */
  public static void write(Path dir, Map<String, String> files) throws IOException {
    for (Map.Entry<String, String> e : files.entrySet()) {
      Path path = dir.resolve(e.getKey());
      Files.createDirectories(path.getParent());
      Files.writeString(path, e.getValue());
    }
  }

  /** With the descriptor loaded, a new project on the folder with one module whose content root is {@code contentRoot}; not yet opened. */
  public static ModuleImpl module(String name, Path dir, Path contentRoot) {
    PluginDescriptorLoader.loadAll();
    ProjectImpl project = new ProjectImpl(name, dir.toString(), false);
    ModuleImpl module = new ModuleImpl(name, project, dir.resolve(name + ".iml").toString());
    ModuleRootManager.getInstance(module).addContentRoot(LocalFileSystem.getInstance().findFileByIoFile(contentRoot.toFile()));
    ModuleManager.getInstance(project).addModule(module);
    return module;
  }

  /** The new project of {@link #module} opened, with the GOROOT as its SDK ({@link #setSdk}). */
  public static ModuleImpl open(String name, Path dir, Path contentRoot, Path goroot) {
    ModuleImpl module = module(name, dir, contentRoot);
    ProjectImpl project = (ProjectImpl)module.getProject();
    ProjectManager.getInstance().openProject(project);
    setSdk(project, goroot);
    return module;
  }

  /**
   * Sets the GOROOT as the project's SDK on the event thread under the write lock, as the host changes an SDK, so a read action
   * of the set-up that opening queued (the GOPATH check) ends first and its follow-up comes before the caller's next step.
   */
  public static void setSdk(Project project, Path goroot) {
    ApplicationManager.getApplication().invokeAndWait(
      () -> ApplicationManager.getApplication().runWriteAction(() -> GoSdkService.getInstance(project).setSdkHomePath(goroot.toString())));
  }

  /** The project "app" opened on dir/app (a.go of package app) with the GOROOT dir/goroot (go1.22.0, the sources given) as its SDK, both indexed. */
  public static Project openApp(Path dir, Map<String, String> gorootSources) throws IOException {
    Path app = dir.resolve("app");
    Path goroot = dir.resolve("goroot");
    write(app, Map.of("a.go", "package app\n"));
    write(goroot, Map.of("VERSION", "go1.22.0"));
    write(goroot.resolve("src"), gorootSources);
    Project project = open("app", app, app, goroot).getProject();
    index(project, app, goroot.resolve("src"));
    return project;
  }

  /** Registers each file, and each folder with all below it, with the project's file index. */
  public static void index(Project project, Path... paths) {
    for (Path path : paths) register(project, LocalFileSystem.getInstance().findFileByIoFile(path.toFile()));
  }

  private static void register(Project project, VirtualFile file) {
    FileBasedIndex.getInstance().registerFile(project, file);
    if (file.isDirectory()) for (VirtualFile child : file.getChildren()) register(project, child);
  }

  public static <T> T read(Computable<T> computation) {
    return ApplicationManager.getApplication().runReadAction(computation);
  }

  /** Waits, 30 s at most, until the condition holds (work the host or the plug-in does in the background). */
  public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
    long deadline = System.currentTimeMillis() + 30_000;
    while (!condition.call()) {
      assertTrue(System.currentTimeMillis() < deadline, what);
      Thread.sleep(20);
    }
  }

  /** The problems that the inspection registered under the short name finds in the file, run over the whole file as the host runs it. */
  public static List<ProblemDescriptor> problems(PsiFile file, String shortName) {
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.localInspection")) {
      if (shortName.equals(extension.getAttribute("shortName"))) {
        LocalInspectionTool tool = (LocalInspectionTool)extension.getInstance();
        return read(() -> List.of(tool.checkFile(file, InspectionManager.getInstance(file.getProject()), false)));
      }
    }
    throw new AssertionError("no inspection " + shortName);
  }

  /** The annotations of the annotators registered for Go on every element of the file; in batch mode they offer no editor-only fixes. */
  public static List<Annotation> annotations(PsiFile file, boolean batchMode) {
    return read(() -> {
      List<Annotation> out = new ArrayList<>();
      for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.annotator")) {
        if (!"go".equals(extension.getAttribute("language"))) continue;
        AnnotationHolderImpl holder = new AnnotationHolderImpl(new AnnotationSession(file), batchMode);
        holder.runAnnotatorWithContext(file, (Annotator)extension.getInstance());
        for (PsiElement element : PsiTreeUtil.findChildrenOfType(file, PsiElement.class)) holder.runAnnotatorWithContext(element, (Annotator)extension.getInstance());
        out.addAll(holder.getAnnotations());
      }
      return out;
    });
  }

  public static void assertOneOnLine(int line, List<String> problems) {
    assertEquals(1, problems.size(), problems.toString());
    assertTrue(problems.get(0).startsWith(line + ": "), problems.toString());
  }

  /**
   * Inspection runs, each in a new project on a new folder below the given one with the GOROOT as its SDK; the last
   * run's project, file and problems stay for a fix to apply.
   */
  public static final class InspectionRuns {
    private final Path myDir;
    private final Path myGoroot;
    private int myCount;
    public Project project;
    public PsiFile file;
    public List<ProblemDescriptor> descriptors;

    public InspectionRuns(Path dir, Path goroot) {
      myDir = dir;
      myGoroot = goroot;
    }

    /** Problems of the named inspection on the file, one {@code line: message} each; the other files are written alongside. */
    public List<String> problems(String shortName, String fileName, Map<String, String> files) throws IOException {
      Path dir = myDir.resolve("p" + myCount++);
      write(dir, files);
      Project opened = open(dir.getFileName().toString(), dir, dir, myGoroot).getProject();
      index(opened, dir, myGoroot.resolve("src"));
      project = opened;
      file = read(() -> PsiManager.getInstance(opened).findFile(LocalFileSystem.getInstance().findFileByIoFile(dir.resolve(fileName).toFile())));
      descriptors = GoTestProject.problems(file, shortName);
      List<String> out = new ArrayList<>();
      for (ProblemDescriptor d : descriptors) out.add((d.getLineNumber() + 1) + ": " + d.getDescriptionTemplate());
      return out;
    }

    public List<String> go(String shortName, String body) throws IOException {
      return problems(shortName, "a.go", Map.of("a.go", body));
    }

    /** Applies the fix at the index of each problem of the last run, in one command; the file's text after. */
    public String fix(int index) {
      WriteCommandAction.runWriteCommandAction(project, () -> {
        for (ProblemDescriptor d : descriptors) ((LocalQuickFix)d.getFixes()[index]).applyFix(project, d);
      });
      return file.getText();
    }
  }

  /** The lookup strings that the completion contributors registered for the position's language offer there, in an editor of the file. */
  public static List<String> complete(PsiFile file, PsiElement position, int offset, String prefix) {
    return complete(file, position, offset, prefix, 1);
  }

  /** As {@link #complete(PsiFile, PsiElement, int, String)}, at the given press of basic completion (2: the second). */
  public static List<String> complete(PsiFile file, PsiElement position, int offset, String prefix, int invocationCount) {
    return lookupElements(file, position, offset, prefix, invocationCount).stream().map(LookupElement::getLookupString).toList();
  }

  /** The items themselves of {@link #complete(PsiFile, PsiElement, int, String, int)}. */
  public static List<LookupElement> lookupElements(PsiFile file, PsiElement position, int offset, String prefix, int invocationCount) {
    Project project = file.getProject();
    Editor editor = EditorFactory.getInstance().createEditor(read(() -> PsiDocumentManager.getInstance(project).getDocument(file)), project);
    editor.getCaretModel().moveToOffset(offset);
    List<LookupElement> items = new ArrayList<>();
    CompletionResultSet result = new CompletionResultSet(new PlainPrefixMatcher(prefix), CompletionSorter.emptySorter(),
                                                         r -> items.add(r.getLookupElement()));
    read(() -> {
      CompletionParameters parameters = new CompletionParameters(position, file, CompletionType.BASIC, offset, invocationCount, editor);
      String language = position.getLanguage().getID();
      for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.completion.contributor")) {
        if (language.equals(extension.getAttribute("language")) && extension.getInstance() instanceof CompletionContributor contributor) {
          contributor.fillCompletionVariants(parameters, result);
        }
      }
      return null;
    });
    return items;
  }

  /** The file written in the folder with the text less its caret mark '|', opened in an editor of the project with the caret there. */
  public static Editor openMarked(Project project, Path dir, String name, String marked) throws IOException {
    write(dir, Map.of(name, marked.replace("|", "")));
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(dir.resolve(name).toFile());
    return FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, file, marked.indexOf('|')), false);
  }

  /** The editor's text after the host's CodeCompletion action ran in it and, where it left a list open, chose its first item. */
  public static String completeByAction(Editor editor) {
    return perform(editor, "CodeCompletion", "EditorChooseLookupItem");
  }

  /** The editor's text after the host's actions of those ids ran in it, one after the other, on the event thread. */
  public static String perform(Editor editor, String... actionIds) {
    for (String id : actionIds) {
      ApplicationManager.getApplication().invokeAndWait(() -> ActionManager.getInstance().getAction(id)
        .actionPerformed(AnActionEvent.createFromDataContext("test", null, EditorUtil.getEditorDataContext(editor))));
    }
    return editor.getDocument().getText();
  }

  /** Runs the registered intention offered at the editor's caret under that text, as a command on the event thread. */
  public static void intention(Editor editor, String text) {
    Project project = editor.getProject();
    PsiFile file = read(() -> PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument()));
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.intentionAction")) {
      if (extension.getInstance() instanceof IntentionAction intention && read(() -> intention.isAvailable(project, editor, file)) &&
          intention.getText().equals(text)) {
        ApplicationManager.getApplication().invokeAndWait(
          () -> WriteCommandAction.runWriteCommandAction(project, () -> intention.invoke(project, editor, file)));
        return;
      }
    }
    throw new AssertionError("not offered: " + text);
  }

  /**
   * What the move dialog of the registered move handler does with the target filled in: the model of the chosen
   * declaration (it must find no conflict), then its processor, moving it into the file of that name and package in the
   * directory.
   */
  public static void moveDeclaration(GoNamedElement declaration, String directory, String name) throws Exception {
    GoDeclarationInfo info = new GoDeclarationInfo(declaration);
    info.setChecked(true);
    Constructor<?> modelConstructor = Class.forName("com.selradex.refactor.move.GoMoveDeclarationInfoModel").getDeclaredConstructor(List.class);
    modelConstructor.setAccessible(true);
    GoDeclarationInfoModel<?> model = (GoDeclarationInfoModel<?>)modelConstructor.newInstance(List.of(info));
    read(() -> {
      model.setDirectoryPath(directory);
      model.setFileName(name);
      model.setPackageName(name);
      return null;
    });
    assertTrue(read(model::getConflicts).isEmpty(), () -> read(model::getConflicts).toString());
    Class<?> processor = Class.forName("com.selradex.refactor.move.GoMoveDeclarationProcessor");
    Object run = processor.getConstructors()[0].newInstance(declaration.getProject(), model, false);
    ApplicationManager.getApplication().invokeAndWait(() -> {
      try {
        processor.getMethod("run").invoke(run);
      }
      catch (ReflectiveOperationException e) {
        throw new AssertionError(e);
      }
    });
  }

  /** A new configuration of the registered Go application type, on the module, of that kind. */
  public static GoApplicationConfiguration application(Module module, GoBuildingRunConfiguration.Kind kind) {
    GoApplicationConfiguration configuration = (GoApplicationConfiguration)GoApplicationRunConfigurationType.getInstance()
      .getFactory().createTemplateConfiguration(module.getProject());
    configuration.setModule(module);
    configuration.setKind(kind);
    return configuration;
  }

  /** Executes the environment through its runner; the descriptor of the started process. */
  public static RunContentDescriptor execute(ExecutionEnvironment environment) throws Exception {
    CompletableFuture<RunContentDescriptor> started = new CompletableFuture<>();
    environment.setCallback(new ProgramRunner.Callback() {
      @Override public void processStarted(RunContentDescriptor descriptor) { started.complete(descriptor); }
      @Override public void processNotStarted(Throwable error) { started.completeExceptionally(error); }
    });
    environment.getRunner().execute(environment);
    return started.get(60, TimeUnit.SECONDS);
  }
}

/*
 * Checks Go to symbol through the first registered gotoSymbolContributor. It lists names and looks
 * up elements by name, in a scope that includes libraries. Tests write an app and one or more
 * goroots, open a project, and compare what found returns as a qualified name plus a path. Other
 * tests swap the SDK, rename a declaration, or write a file on disk and refresh. entries reads the
 * stub index's private per-file map by reflection, so a test can show that an edit leaves another
 * file's entry as the very same object.
 */
package com.selradex;

import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.navigation.ChooseByNameContributorEx;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.indexing.FindSymbolParameters;
import com.selradex.psi.GoNamedElement;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Go to symbol through the registered symbol contributor, over the stub index of the files a project has. */
class GoSymbolLookupJobsTest {
  @TempDir
  Path myDir;

  @Test
  void nameWithoutItsPackageFindsTheSdkDeclaration() throws Exception {
    // The app lies under src, and the module is opened with src as its content root, one folder
    // above app.
    Path app = myDir.resolve("src/app");
    Path goroot = myDir.resolve("goroot");
    GoTestProject.write(app, Map.of("main.go", "package main\n\nfunc main() {}\n"));
    GoTestProject.write(goroot, Map.of("VERSION", "go1.19\n",
                                       "src/io/io.go", "package io\n\ntype Reader interface {\n\tRead(p []byte) (n int, err error)\n}\n"));
    // The project's content root is app.getParent(), and that same folder is indexed.
    Project project = GoTestProject.open("app", app, app.getParent(), goroot).getProject();
    GoTestProject.index(project, app.getParent(), goroot.resolve("src"));
    List<String> names = new ArrayList<>();
    read(() -> {
      // searchScopeFor with true takes libraries in as well, where the SDK's io lies; processNames
      // gets no id filter.
      contributor().processNames(names::add, FindSymbolParameters.searchScopeFor(project, true), null);
      return null;
    });
    assertTrue(names.contains("Reader"), names.toString());
    // Exactly one element: the app declares no Reader, so the name alone finds the SDK's
    // declaration, qualified with its package.
    assertEquals(List.of("io.Reader " + goroot.resolve("src/io/io.go")), found(project, "Reader"));
  }

  @Test
  void afterTheSdkChangesOnlyTheNewSdksFilesAreFound() throws Exception {
    Path app = myDir.resolve("app");
    GoTestProject.write(app, Map.of("main.go", "package main\n\nfunc main() {}\n"));
    // Both goroots hold the same strings file, so the results can differ only in their paths.
    for (String goroot : List.of("old", "new")) {
      GoTestProject.write(myDir.resolve(goroot), Map.of("VERSION", "go1.19\n",
                                                        "src/strings/strings.go", "package strings\n\nfunc ToUpper(s string) string { return s }\n"));
    }
    Project project = GoTestProject.open("app", app, app, myDir.resolve("old")).getProject();
    // No index step is called in this test; found relies on what the project has indexed once open
    // returns.
    List<String> before = found(project, "ToUpper");
    GoTestProject.setSdk(project, myDir.resolve("new"));
    // Each list must hold one entry, so after setSdk the old goroot's file is gone and the new
    // one's is found instead.
    assertEquals(List.of(List.of("strings.ToUpper " + myDir.resolve("old/src/strings/strings.go")),
                         List.of("strings.ToUpper " + myDir.resolve("new/src/strings/strings.go"))),
                 List.of(before, found(project, "ToUpper")));
  }

  @Test
  void anEditBuildsTheEntriesOfTheEditedFileOnly() throws Exception {
    Path app = myDir.resolve("app");
    GoTestProject.write(app, Map.of("a.go", "package app\n\ntype Alpha int\n", "b.go", "package app\n\ntype Beta int\n"));
    GoTestProject.write(myDir.resolve("goroot"), Map.of("VERSION", "go1.19\n", "src/fmt/print.go", "package fmt\n"));
    Project project = GoTestProject.open("app", app, app, myDir.resolve("goroot")).getProject();
    // The element is looked up by its name Alpha before the edit; it is the one renamed below.
    GoNamedElement alpha = read(() -> (GoNamedElement)items(project, "Alpha").get(0));
    // b.go's entries are taken before the edit, so they can be compared by identity afterwards.
    Object betaEntries = entries(app.resolve("b.go"));
    // Renaming writes the document, so it runs on the event thread inside a write command.
    ApplicationManager.getApplication().invokeAndWait(() -> WriteCommandAction.runWriteCommandAction(project, () -> alpha.setName("Gamma")));
    // After the rename, Alpha finds nothing, Gamma is found in a.go, and Beta is still found in
    // b.go.
    assertEquals(List.of(List.of(), List.of("app.Gamma " + app.resolve("a.go")), List.of("app.Beta " + app.resolve("b.go"))),
                 List.of(found(project, "Alpha"), found(project, "Gamma"), found(project, "Beta")));
    // This compares identity, not equality: the map still holds the same object for b.go, so its
    // entries were not rebuilt.
    assertSame(betaEntries, entries(app.resolve("b.go")));
  }

  @Test
  void aFileThatAToolWritesIsFoundAfterTheRefresh() throws Exception {
    // openApp writes the app with an SDK holding only fmt; before must be empty, since no file
    // declares Alpha_name yet.
    Project project = GoTestProject.openApp(myDir, Map.of("fmt/print.go", "package fmt\n"));
    Path app = myDir.resolve("app");
    List<String> before = found(project, "Alpha_name");
    // as go generate does: a file written on the disk, then the asynchronous refresh
    Files.writeString(app.resolve("zz_generated.go"), "package app\n\nconst Alpha_name = \"Alpha\"\n");
    CompletableFuture<Void> refreshed = new CompletableFuture<>();
    // The callback completes the future when the refresh has run; get waits at most 30 seconds and
    // throws a TimeoutException otherwise.
    VirtualFileManager.getInstance().asyncRefresh(() -> refreshed.complete(null));
    refreshed.get(30, TimeUnit.SECONDS);
    assertEquals(List.of(List.of(), List.of("app.Alpha_name " + app.resolve("zz_generated.go"))), List.of(before, found(project, "Alpha_name")));
  }

  private static ChooseByNameContributorEx contributor() {
    // The first registered symbol contributor is taken to be the Go one.
    return (ChooseByNameContributorEx)PluginDescriptorLoader.getExtensions("com.intellij.gotoSymbolContributor").get(0).getInstance();
  }

  private static List<Object> items(Project project, String name) {
    GlobalSearchScope scope = FindSymbolParameters.searchScopeFor(project, true);
    List<Object> items = new ArrayList<>();
    // The name is both the pattern and the complete pattern; every element the contributor passes
    // is kept, so duplicates would show up in the lists.
    contributor().processElementsWithName(name, items::add, new FindSymbolParameters(name, name, scope));
    return items;
  }

  /** The qualified name and the file of each element that Go to symbol finds under the name, project and libraries. */
  private static List<String> found(Project project, String name) {
    return read(() -> items(project, name).stream()
      .map(i -> ((GoNamedElement)i).getQualifiedName() + " " + ((GoNamedElement)i).getContainingFile().getVirtualFile().getPath()).toList());
  }

  /** The stub index's entries of the file, as it keeps them. */
  private static Object entries(Path file) throws ReflectiveOperationException {
    // myFiles is a private field of StubIndex, keyed by virtual file; Map.get gives null for a
    // file that has no entry.
    Field files = StubIndex.class.getDeclaredField("myFiles");
    files.setAccessible(true);
    return ((Map<?, ?>)files.get(StubIndex.getInstance())).get(LocalFileSystem.getInstance().findFileByIoFile(file.toFile()));
  }
}

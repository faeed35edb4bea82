package com.selradex;

import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.navigation.ChooseByNameContributorEx;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FindSymbolParameters;
import com.selradex.psi.GoNamedElement;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Go to symbol through the registered symbol contributor. */
class GoSymbolLookupJobsTest {
  @TempDir
  Path myDir;

  @Test
  void nameWithoutItsPackageFindsTheSdkDeclaration() throws Exception {
    Path app = myDir.resolve("src/app");
    Path goroot = myDir.resolve("goroot");
    GoTestProject.write(app, Map.of("main.go", "package main\n\nfunc main() {}\n"));
    GoTestProject.write(goroot, Map.of("VERSION", "go1.19\n",
                                       "src/io/io.go", "package io\n\ntype Reader interface {\n\tRead(p []byte) (n int, err error)\n}\n"));
    Project project = GoTestProject.open("app", app, app.getParent(), goroot).getProject();
    GoTestProject.index(project, app.getParent(), goroot.resolve("src"));
    ChooseByNameContributorEx contributor =
      (ChooseByNameContributorEx)PluginDescriptorLoader.getExtensions("com.intellij.gotoSymbolContributor").get(0).getInstance();
    GlobalSearchScope scope = FindSymbolParameters.searchScopeFor(project, true);
    List<String> names = new ArrayList<>();
    List<NavigationItem> items = new ArrayList<>();
    read(() -> {
      contributor.processNames(names::add, scope, null);
      contributor.processElementsWithName("Reader", items::add, new FindSymbolParameters("Reader", "Reader", scope));
      return null;
    });
    assertTrue(names.contains("Reader"), names.toString());
    assertEquals(List.of("io.Reader"), read(() -> items.stream().map(i -> ((GoNamedElement)i).getQualifiedName()).toList()));
  }
}

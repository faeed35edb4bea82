/*
 * Indexes the imports of each Go file into one string-to-string map whose keys carry a one-letter
 * kind prefix. An a key maps an alias to its import path. A p key maps an import path to its alias
 * or to an empty string. An r key, with an empty value, is stored for the path and for each of its
 * leading segment prefixes. The static query methods build these prefixed keys through the create
 * helpers and strip them with getImportPath and getAlias, so lookups by alias, by path, by path
 * prefix and within one file all share this single index.
 */
package com.selradex.index;

import com.selradex.GoFileType;
import com.selradex.codeInsight.imports.GoImport;
import com.selradex.psi.properties.GoFilePropertiesParser;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IntRef;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoImportIndex extends FileBasedIndexExtension<String, String> {
  public static final ID<String, String> KEY = ID.create("go.import");
  /**
   * Each kind uses a distinct first letter, so a single-letter startsWith check tells the kinds
   * apart in any stored key.
   */
  private static final String ALIAS_PREFIX = "a";
  private static final String IMPORT_PATH_PREFIX = "p";
  private static final String IMPORT_PATH_PART_PREFIX = "r";

  @NotNull
  @Override
  public ID<String, String> getName() {
    return KEY;
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return new DefaultFileTypeSpecificInputFilter(GoFileType.INSTANCE);
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  @NotNull
  @Override
  public DataIndexer<String, String, FileContent> getIndexer() {
    return new DataIndexer<String, String, FileContent>() {
      @NotNull
      @Override
      public Map<String, String> map(@NotNull FileContent inputData) {
        Map<String, String> result = new HashMap<>();
        // Parsing works on the raw text, which is why dependsOnFileContent returns true.
        for (GoImport goImport : new GoFilePropertiesParser().parseImports(inputData.getContentAsText())) {
          String alias = goImport.getAlias();
          String importPath = goImport.getImportPath();
          if (StringUtil.isNotEmpty(importPath)) {
            // Within one file, a later import of the same path overwrites the alias stored for the
            // earlier one. An import without an alias stores an empty string, which
            // processAliasesByImportPath turns back into null.
            result.put(createImportPathKey(importPath), StringUtil.notNullize(alias));
            addImportPrefixes(importPath, result);

            // Blank and dot imports name no package, so they get no alias key, though their path
            // key still records _ or . as the alias.
            if (StringUtil.isNotEmpty(alias) && !alias.equals("_") && !alias.equals(".")) {
              // For import f "x/y/z", the map holds px/y/z to f, rx/y/z, rx/y and rx to empty, and
              // af to x/y/z.
              result.put(createAliasKey(alias), importPath);
            }
          }
        }
        return result;
      }

      // Stores a key for the path and each of its leading segment prefixes, e.g. a/b/c, a/b, a
      private void addImportPrefixes(@NotNull String importPath, @NotNull Map<String, String> result) {
        // Each pass cuts off the last slash segment, and the loop ends once a remainder without a
        // slash is cut to empty; an empty path never reaches here.
        while (!importPath.isEmpty()) {
          result.put(createImportPrefixKey(importPath), "");
          int pos = importPath.lastIndexOf("/");
          importPath = pos == -1 ? "" : importPath.substring(0, pos);
        }
      }
    };
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public DataExternalizer<String> getValueExternalizer() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public int getVersion() {
    // Bump this whenever the key format or the indexer output changes, so stale stored data is
    // rebuilt.
    return 7;
  }
  
  public static boolean processImportPathsByAlias(@NotNull GlobalSearchScope scope,
                                                  @NotNull String alias,
                                                  @NotNull FileBasedIndex.ValueProcessor<? super String> importPathProcessor) {
    // Returns false once the processor asks to stop, and true otherwise.
    return FileBasedIndex.getInstance().processValues(KEY, createAliasKey(alias), null, importPathProcessor, scope);
  }
  
  @NotNull
  public static Set<String> getAliasesByImportPath(@NotNull GlobalSearchScope scope, @NotNull String importPath) {
    Set<String> result = new HashSet<>();
    processAliasesByImportPath(scope, importPath, (file, alias) -> {
      // Values arrive with empty strings nullized, so imports without an alias add nothing to the
      // set.
      ContainerUtil.addIfNotNull(result, alias);
      return true;
    });
    return result;
  }

  @NotNull
  public static Set<String> getImportPathsByAlias(@NotNull GlobalSearchScope scope, @NotNull String alias) {
    Set<String> result = new HashSet<>();
    FileBasedIndex.getInstance().processValues(KEY, createAliasKey(alias), null, (file, value) -> {
      result.add(value);
      return true;
    }, scope);
    return result;
  }

  public static boolean processAliasesByImportPath(@NotNull GlobalSearchScope scope,
                                                   @NotNull String importPath,
                                                   @NotNull FileBasedIndex.ValueProcessor<? super String> aliasProcessor) {
    return FileBasedIndex.getInstance()
      .processValues(KEY, createImportPathKey(importPath), null, (file, value) -> aliasProcessor.process(file, StringUtil.nullize(value)), scope);
  }

  public static boolean processFilesContainingImportPrefix(@NotNull GlobalSearchScope scope, @NotNull String importPrefix,
                                                           @NotNull Processor<? super VirtualFile> fileProcessor) {
    return FileBasedIndex.getInstance()
        .processFilesContainingAllKeys(KEY, Collections.singletonList(createImportPrefixKey(importPrefix)), scope, null, fileProcessor);
  }

  public static void processImportPathsInFile(@NotNull Project project, @NotNull VirtualFile file,
                                              @NotNull Processor<? super String> importPathProcessor) {
    // Reads only this file's stored map and keeps its p keys, skipping its prefix and alias keys.
    Map<String, String> fileData = FileBasedIndex.getInstance().getFileData(KEY, file, project);
    for (String key : fileData.keySet()) {
      String importPath = getImportPath(key);
      if (importPath != null) {
        importPathProcessor.process(importPath);
      }
    }
  }

  @NotNull
  public static Set<String> getAllAliases(@NotNull Project project) {
    Set<String> result = new HashSet<>();
    for (String key : FileBasedIndex.getInstance().getAllKeys(KEY, project)) {
      // Only a-prefixed keys yield a name; every other key maps to null and is dropped.
      ContainerUtil.addIfNotNull(result, getAlias(key));
    }
    return result;
  }

  @NotNull
  public static Collection<String> getAllImportPaths(@NotNull Project project) {
    Set<String> result = new HashSet<>();
    for (String key : FileBasedIndex.getInstance().getAllKeys(KEY, project)) {
      ContainerUtil.addIfNotNull(result, getImportPath(key));
    }
    return result;
  }

  public static int getImportPathUsageCount(@NotNull GlobalSearchScope scope, @NotNull String importPath) {
    final IntRef result = new IntRef();
    String key = createImportPathKey(importPath);
    // Counts files that hold the key, not import statements, since each file stores a given key at
    // most once.
    FileBasedIndex.getInstance().getFilesWithKey(KEY, Collections.singleton(key), vFile -> {
      result.inc();
      return true;
    }, scope);
    return result.get();
  }

  @NotNull
  private static String createAliasKey(@NotNull String alias) {
    return ALIAS_PREFIX + alias;
  }

  @NotNull
  private static String createImportPathKey(@NotNull String importPath) {
    return IMPORT_PATH_PREFIX + importPath;
  }
  
  @NotNull
  private static String createImportPrefixKey(@NotNull String importPath) {
    return IMPORT_PATH_PART_PREFIX + importPath;
  }

  @Nullable
  private static String getImportPath(@NotNull String key) {
    // trimStart removes the single leading kind letter, so px/y gives x/y.
    return key.startsWith(IMPORT_PATH_PREFIX) ? StringUtil.trimStart(key, IMPORT_PATH_PREFIX) : null;
  }

  @Nullable
  private static String getAlias(@NotNull String key) {
    return key.startsWith(ALIAS_PREFIX) ? StringUtil.trimStart(key, ALIAS_PREFIX) : null;
  }
}

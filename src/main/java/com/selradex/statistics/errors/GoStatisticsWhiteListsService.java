/*
 * Each list is held in a volatile field that init replaces as a whole, so readers on other threads
 * see either the empty default or a complete new set. The fields are assigned one after another,
 * though, so during init a reader may find some lists loaded and others not yet. The getters
 * return the current objects directly.
 */
package com.selradex.statistics.errors;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The lists that say which values usage statistics may report: import paths (third-party and
 * standard), compilation and runtime error kinds (as patterns), inspection problems. They are read
 * by {@link #init()} from the resource {@value #RESOURCE}; until then, or without it, all are
 * empty and nothing is reported.
 */
@Service
public final class GoStatisticsWhiteListsService {
  private static final Logger LOG = Logger.getInstance(GoStatisticsWhiteListsService.class);
  static final String RESOURCE = "/statistics/goWhiteLists.json";

  private volatile Set<String> myImports = Collections.emptySet();
  private volatile Set<String> myStdImports = Collections.emptySet();
  private volatile Set<String> myInspectionProblems = Collections.emptySet();
  private volatile GoErrorRegexDictionary myCompilationErrors = new GoErrorRegexDictionary(Collections.emptyMap());
  private volatile GoErrorRegexDictionary myRuntimeErrors = new GoErrorRegexDictionary(Collections.emptyMap());

  @NotNull
  public static GoStatisticsWhiteListsService getInstance() {
    return ApplicationManager.getApplication().getService(GoStatisticsWhiteListsService.class);
  }

  public void init() {
    try (InputStream stream = GoStatisticsWhiteListsService.class.getResourceAsStream(RESOURCE)) {
      // When the resource is missing, every list keeps its empty default.
      if (stream == null) return;
      try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
        // The whole document is parsed before any field is assigned, so a parse failure changes
        // nothing.
        WhiteLists lists = new Gson().fromJson(reader, WhiteLists.class);
        // Gson returns null for empty input, which also leaves the defaults.
        if (lists == null) return;
        myImports = set(lists.imports);
        myStdImports = set(lists.stdImports);
        myInspectionProblems = set(lists.inspectionProblems);
        myCompilationErrors = new GoErrorRegexDictionary(map(lists.compilationErrors));
        myRuntimeErrors = new GoErrorRegexDictionary(map(lists.runtimeErrors));
      }
    }
    catch (IOException | JsonParseException e) {
      // Both read and parse failures are logged here and never thrown, so the service keeps
      // working with whatever lists it held before.
      LOG.warn("Cannot read " + RESOURCE, e);
    }
  }

  @NotNull
  public Set<String> getImportsSet() {
    return myImports;
  }

  @NotNull
  public Set<String> getStdImportsSet() {
    return myStdImports;
  }

  @NotNull
  public Set<String> getInspectionProblemsSet() {
    return myInspectionProblems;
  }

  @NotNull
  public GoErrorRegexDictionary getCompilationErrorsDictionary() {
    return myCompilationErrors;
  }

  @NotNull
  public GoErrorRegexDictionary getRuntimeErrorsDictionary() {
    return myRuntimeErrors;
  }

  @NotNull
  private static Set<String> set(@Nullable List<String> list) {
    // Set.copyOf collapses duplicate entries and gives an unmodifiable set.
    return list != null ? Set.copyOf(list) : Collections.emptySet();
  }

  @NotNull
  private static Map<String, List<String>> map(@Nullable Map<String, List<String>> map) {
    // The map is passed on as parsed, not copied; only an absent key is replaced with an empty
    // map.
    return map != null ? map : Collections.emptyMap();
  }

  /**
   * Gson fills these fields by their names from the JSON keys, and a key absent from the file
   * leaves its field null.
   */
  private static final class WhiteLists {
    List<String> imports;
    List<String> stdImports;
    List<String> inspectionProblems;
    Map<String, List<String>> compilationErrors;
    Map<String, List<String>> runtimeErrors;
  }
}

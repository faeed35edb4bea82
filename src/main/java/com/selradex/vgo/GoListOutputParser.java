/*
 * Parses text holding a run of JSON objects, one per module, into the main module and a list of
 * its dependencies. readDependencies walks the top-level values and hands each object to
 * readDependency. readDependency picks out the Path, Version, Dir, Replace, Main, Indirect and
 * GoVersion fields and parses Replace with the same method. createDependency passes Dir through
 * the mapper given to the constructor, then normalizes its separators before building the
 * dependency.
 */
package com.selradex.vgo;

import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoDependencyImpl;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonToken;
import com.intellij.openapi.util.Pair;
import com.intellij.util.PathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.io.JsonReaderEx;

public class GoListOutputParser {
  /**
   * Applied to every Dir value, including nested Replace objects and null values, before
   * separators are normalized; the no-argument constructor uses identity.
   */
  private final Function<@Nullable String, @Nullable String> myDirMapper;

  public GoListOutputParser() {
    this(Function.identity());
  }

  public GoListOutputParser(@NotNull Function<@Nullable String, @Nullable String> dirMapper) {
    myDirMapper = dirMapper;
  }

  @NotNull
  public Pair<VgoDependency, List<@NotNull VgoDependency>> readDependencies(@NotNull String jsonText) throws JsonParseException {
    // Stays null when no object has Main set to true; if several do, the last one read wins.
    VgoDependency mainModule = null;
    List<VgoDependency> dependencies = new ArrayList<>();
    try (JsonReaderEx reader = new JsonReaderEx(jsonText)) {
      //noinspection deprecation
      reader.setLenient(true);
      while (reader.peek() != JsonToken.END_DOCUMENT) {
        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
          // ignore unexpected JSON tokens
          reader.nextString();
          continue;
        }
        // Null when the object has no Path field; such objects are consumed but contribute
        // nothing.
        Pair<VgoDependencyImpl, Boolean> pair = readDependency(reader);
        if (pair == null) {
          continue;
        }
        VgoDependency dependency = pair.first;
        if (pair.second) {
          mainModule = dependency;
        }
        else {
          dependencies.add(dependency);
        }
      }
    }
    return Pair.pair(mainModule, dependencies);
  }

  @Nullable
  private Pair<VgoDependencyImpl, Boolean> readDependency(@NotNull JsonReaderEx reader) {
    if (reader.peek() != JsonToken.BEGIN_OBJECT) {
      return null;
    }

    reader.beginObject();
    String path = null;
    String version = null;
    String goVersion = null;
    String dir = null;
    VgoDependencyImpl replace = null;
    boolean main = false;
    boolean indirect = false;
    while (reader.hasNext()) {
      String name = reader.nextNameOrNull();
      if ("Path".equals(name)) {
        path = reader.nextString();
      }
      else if ("Version".equals(name)) {
        version = reader.nextString();
      }
      else if ("Dir".equals(name)) {
        dir = reader.nextString();
      }
      else if ("Replace".equals(name)) {
        // The replacement's own Main flag is discarded, and a replacement object without Path
        // leaves replace null.
        Pair<VgoDependencyImpl, Boolean> pair = readDependency(reader);
        replace = pair != null ? pair.first : null;
      }
      else if ("Main".equals(name)) {
        main = reader.nextBoolean();
      }
      else if ("Indirect".equals(name)) {
        indirect = reader.nextBoolean();
      }
      else if ("GoVersion".equals(name)) {
        goVersion = reader.nextString();
      }
      else {
        reader.skipValue();
      }
    }
    // Skip all unexpected tokens up to the end of the object
    while (reader.peek() != JsonToken.END_DOCUMENT) {
      if (reader.peek() == JsonToken.END_OBJECT) {
        reader.endObject();
        break;
      }
      else {
        reader.nextString();
      }
    }

    // Checked only after the whole object is consumed, so dropping it leaves the reader in step.
    if (path == null) return null;
    return Pair.create(createDependency(path, version, goVersion, dir, replace, indirect), main);
  }

  @NotNull
  private VgoDependencyImpl createDependency(@NotNull String path,
                                             String version,
                                             @Nullable String goVersion,
                                             String dir,
                                             VgoDependencyImpl replace,
                                             boolean indirect) {
    String mappedDir = myDirMapper.apply(dir);
    // For example, a mapped dir of C:\mods\x becomes C:/mods/x.
    return new VgoDependencyImpl(path, version, goVersion, PathUtil.toSystemIndependentName(mappedDir), replace, indirect);
  }
}

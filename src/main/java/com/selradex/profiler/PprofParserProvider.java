/*
 * Reads a gzip-compressed pprof protobuf profile and turns it into one call tree per sample type
 * for the IDE profiler view. Locations and functions are first indexed by id. Each sample's
 * location ids are then expanded into stack frames. The reversed stack is added, with that
 * sample's value, to the builder at the same index as the value. Each resulting stack element can
 * navigate back to source. It splits its function name into import path, optional receiver and
 * function name, then searches the Go function or method stub indexes inside a read action.
 */
package com.selradex.profiler;

import com.selradex.dlv.DlvFunc;
import com.selradex.dlv.DlvPackagePath;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.stubs.index.GoFunctionIndex;
import com.selradex.stubs.index.GoMethodIndex;
import com.selradex.vendor.GoVendoringUtil;
import com.google.perftools.profiles.ProfileProto;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.profiler.DummyCallTreeBuilder;
import com.intellij.profiler.api.BaseCallStackElement;
import com.intellij.profiler.api.CallTreeBuildingData;
import com.intellij.profiler.api.DefaultMetric;
import com.intellij.profiler.api.Failure;
import com.intellij.profiler.api.MultipleCallTreesProfilerData;
import com.intellij.profiler.api.ProfilerDumpFileParser;
import com.intellij.profiler.api.ProfilerDumpFileParsingResult;
import com.intellij.profiler.api.ProfilerDumpParserProvider;
import com.intellij.profiler.api.Success;
import com.intellij.profiler.model.NoThreadInfoInProfilerData;
import com.intellij.profiler.ui.BaseCallStackElementRenderer;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registers the pprof format with the profiler; each call to createParser returns a fresh,
 * stateless parser.
 */
public final class PprofParserProvider implements ProfilerDumpParserProvider {
  @Override
  public @NotNull String getId() {
    return "pprof";
  }

  @Override
  public @NotNull String getName() {
    return "pprof";
  }

  @Override
  public @Nullable String getRequiredFileExtension() {
    return null;
  }

  @Override
  public @NotNull ProfilerDumpFileParser createParser(@Nullable Project project) {
    return new PprofFileParser();
  }

  private static class PprofFileParser implements ProfilerDumpFileParser {
    @Override
    public @Nullable String getHelpId() {
      return null;
    }

    @Override
    public @NotNull ProfilerDumpFileParsingResult parse(@NotNull File file, @NotNull ProgressIndicator indicator) {
      // Any failure while reading is turned into a Failure result rather than thrown, except for
      // the sample/metric count mismatch further down.
      ProfileProto.Profile profile;
      try {
        profile = parseProfile(file.getAbsolutePath());
      }
      catch (EOFException e) {
        // An EOFException on a zero-length file is reported as an empty file; on a non-empty file
        // it is reported as a truncated one.
        String message = file.length() == 0 ? GoBundle.message("go.profiler.parse.error.empty")
                                            : GoBundle.message("go.profiler.parse.error.eof");
        return new Failure(GoBundle.message("go.profiler.parse.error", message));
      }
      catch (IOException e) {
        @Nls
        String message = ObjectUtils.notNull(e.getMessage(), e.getClass().getName());
        return new Failure(GoBundle.message("go.profiler.parse.error", message));
      }
      if (profile == null) {
        return new Failure(GoBundle.message("go.profiler.not.a.pprof.profile.error"));
      }

      // Samples refer to locations only by id, so this map lets each id resolve without a scan; if
      // an id repeats, the later entry wins.
      Long2ObjectMap<ProfileProto.Location> locations = new Long2ObjectOpenHashMap<>(profile.getLocationCount());
      for (ProfileProto.Location location : profile.getLocationList()) {
        locations.put(location.getId(), location);
      }
      // Cancellation is checked between phases and after every sample, so a large profile can be
      // abandoned promptly.
      indicator.checkCanceled();

      Long2ObjectMap<ProfileProto.Function> functions = new Long2ObjectOpenHashMap<>(profile.getFunctionCount());
      for (ProfileProto.Function functionInfo : profile.getFunctionList()) {
        functions.put(functionInfo.getId(), functionInfo);
      }
      indicator.checkCanceled();

      // Builders are kept in the same order as the sample types, because value i of every sample
      // belongs to builder i.
      List<DummyCallTreeBuilder<BaseCallStackElement>> callTreeBuilders = new ArrayList<>();
      for (ProfileProto.ValueType sampleType : profile.getSampleTypeList()) {
        DummyCallTreeBuilder<BaseCallStackElement> callTreeBuilder = new DummyCallTreeBuilder<>();
        callTreeBuilder.setMetric(getMetric(profile, sampleType));
        callTreeBuilders.add(callTreeBuilder);
      }
      int metricsCount = profile.getSampleTypeCount();
      for (ProfileProto.Sample sample : profile.getSampleList()) {
        List<BaseCallStackElement> stackTrace = new ArrayList<>(sample.getLocationIdCount());

        // Unknown location ids and unknown function ids are skipped silently, so a partly broken
        // profile still yields the frames that do resolve.
        for (Long locationId : sample.getLocationIdList()) {
          ProfileProto.Location location = locations.get((long)locationId);

          if (location != null) {
            // A location may carry several lines, and each line adds its own frame.
            for (ProfileProto.Line line : location.getLineList()) {
              ProfileProto.Function function = functions.get(line.getFunctionId());
              if (function != null) {
                // The function name is stored as an index into the profile's string table, hence
                // the cast to int.
                String functionName = profile.getStringTable((int)function.getName());
                stackTrace.add(new PperfCallStackElement(function.getId(), functionName));
              }
            }
          }
        }

        // Samples that resolve to no frames are dropped before the count check, so a mismatch only
        // throws for stacks that would actually be recorded.
        if (!stackTrace.isEmpty()) {
          if (sample.getValueCount() != metricsCount) {
            // Report erroneous inputs.
            throw new RuntimeException("Number of values in a sample doesn't match number of metrics");
          }

          for (int i = 0; i < sample.getValueCount(); i++) {
            long value = sample.getValue(i);
            // Only positive values are recorded. For example, with sample types alloc_objects and
            // alloc_space and values [0, 12], only the alloc_space tree receives this stack, with
            // weight 12.
            if (value > 0) {
              callTreeBuilders.get(i).addStack(NoThreadInfoInProfilerData.INSTANCE, ContainerUtil.reverse(stackTrace), value);
            }
          }
        }

        indicator.checkCanceled();
      }

      // Each tree is named after its metric, and every tree gets its own renderer instance.
      List<CallTreeBuildingData<?>> callTreeInfo = ContainerUtil.map(callTreeBuilders, callTreeBuilder -> {
        DefaultMetric metric = callTreeBuilder.getMetric();
        BaseCallStackElementRenderer renderer = new PprofRenderer();
        return new CallTreeBuildingData<>(metric.getName(), renderer, callTreeBuilder);
      });
      return new Success(new MultipleCallTreesProfilerData(callTreeInfo));
    }

    /**
     * The unit is also a string-table index. If it names a TimeUnit, such as "nanoseconds", the
     * enum's name "NANOSECONDS" becomes the unit. Otherwise the raw string, for example "bytes",
     * is used as is.
     */
    private static @NotNull DefaultMetric getMetric(@NotNull ProfileProto.Profile profile, @NotNull ProfileProto.ValueType valueType) {
      String metricUnit = profile.getStringTable((int)valueType.getUnit());
      TimeUnit timeUnit = getTimeUnit(metricUnit);
      if (timeUnit != null) {
        return new DefaultMetric(getMetricName(profile, valueType), timeUnit.toString());
      }
      return new DefaultMetric(getMetricName(profile, valueType), metricUnit);
    }

    private static @Nullable TimeUnit getTimeUnit(@Nullable String timeUnitName) {
      if (timeUnitName == null) return null;
      try {
        // Locale.US keeps the upper-casing independent of the default locale. Any name that is not
        // a TimeUnit constant makes valueOf throw, and that yields null.
        return TimeUnit.valueOf(timeUnitName.toUpperCase(Locale.US));
      }
      catch (IllegalArgumentException ex) {
        return null;
      }
    }

    /**
     * The well-known pprof type names map to localized labels. Any other type is only capitalized,
     * so "samples" becomes "Samples".
     */
    private static @NotNull @Nls String getMetricName(@NotNull ProfileProto.Profile profile, @NotNull ProfileProto.ValueType valueType) {
      String metricName = profile.getStringTable((int)valueType.getType());
      switch (metricName) {
        case "cpu":
          return GoBundle.message("go.profiler.cpu.time.metric.name");
        case "alloc_objects":
          return GoBundle.message("go.profiler.allocated.objects.metric.name");
        case "alloc_space":
          return GoBundle.message("go.profiler.allocated.space.metric.name");
        case "inuse_objects":
          return GoBundle.message("go.profiler.in.use.objects.metric.name");
        case "inuse_space":
          return GoBundle.message("go.profiler.in.use.space.metric.name");
      }
      return StringUtil.capitalize(metricName);
    }

    /**
     * The file must be gzip-compressed. Plain protobuf input fails in the GZIPInputStream
     * constructor with an IOException and takes the generic error branch in parse.
     */
    private static @Nullable ProfileProto.Profile parseProfile(@NotNull String path) throws IOException {
      try (InputStream stream = new GZIPInputStream(new FileInputStream(path))) {
        return ProfileProto.Profile.parseFrom(stream);
      }
    }
  }

  /**
   * Inherits all rendering behaviour from the base renderer unchanged.
   */
  private static final class PprofRenderer extends BaseCallStackElementRenderer {
  }

  /**
   * Two elements count as the same frame exactly when their function ids match, as equals and
   * hashCode below show. The name is kept only for display and navigation.
   */
  private static class PperfCallStackElement extends BaseCallStackElement {
    private final long myFunctionId;
    private final String myFunctionName;

    PperfCallStackElement(long functionId, @NotNull String functionName) {
      super();
      myFunctionId = functionId;
      myFunctionName = functionName;
    }

    @Override
    public @NotNull String fullName() {
      return myFunctionName;
    }

    @Override
    public boolean isNavigatable() {
      return true;
    }

    @Override
    public NavigatablePsiElement @NotNull [] calcNavigatables(@NotNull Project project) {
      // A name that cannot be parsed, or a project without Go modules, gives no navigation
      // targets.
      GoSymbol symbol = parseSymbol(myFunctionName);
      if (symbol == null) {
        return NavigatablePsiElement.EMPTY_NAVIGATABLE_ELEMENT_ARRAY;
      }

      Collection<Module> modules = GoSdkUtil.getGoModules(project);
      if (modules.isEmpty()) {
        return NavigatablePsiElement.EMPTY_NAVIGATABLE_ELEMENT_ARRAY;
      }

      GlobalSearchScope scope = GlobalSearchScope.allScope(project);
      // Collects the vendoring settings that occur across the modules, at most true and false, so
      // that a declaration matches if its import path agrees under any of them.
      Set<Boolean> withVendoring = modules.stream().map(GoVendoringUtil::isVendoringEnabled).collect(Collectors.toSet());
      // Index lookups and PSI access happen inside a read action.
      return ApplicationManager.getApplication().runReadAction((Computable<NavigatablePsiElement[]>)() -> {
        List<NavigatablePsiElement> result = new ArrayList<>();

        if (symbol.myReceiver == null) {
          // The callback always returns true, so every indexed function with this name is
          // examined.
          GoFunctionIndex.process(symbol.myFunctionName, project, scope, null, fun -> {
            if (hasImportPath(fun, symbol.myImportPath, withVendoring)) {
              GoFile file = fun.getContainingFile();
              // A main function is kept only when a directory of its package is in project
              // content. Otherwise the early return true moves on to the next function without
              // adding it.
              if (GoPsiUtil.isMainFunction(fun)) {
                // main functions are only offered when their package lies in the project content
                GoPackage goPackage = GoPackage.of(file);
                if (goPackage == null ||
                    !ContainerUtil.exists(goPackage.getDirectories(), it -> ProjectFileIndex.getInstance(project).isInContent(it))) {
                  return true;
                }
              }
              result.add(fun);
            }
            return true;
          });
        }
        else {
          String receiverType = symbol.myReceiver;
          // Strips the parentheses and pointer star, so "(*Server)" becomes "Server".
          receiverType = StringUtil.trimEnd(StringUtil.trimStart(StringUtil.trimStart(receiverType, "("), "*"), ")");
          for (String packageName : getPackageNames(project, symbol.myImportPath)) {
            // Method index keys have the form package name, dot, receiver type, for example
            // "http.Server". They are searched under every package name that the import path
            // resolves to.
            Collection<GoMethodDeclaration> methods = GoMethodIndex.find(packageName + "." + receiverType, project, scope, null);
            for (GoMethodDeclaration method : methods) {
              if (symbol.myFunctionName.equals(method.getName()) && hasImportPath(method, symbol.myImportPath, withVendoring)) {
                result.add(method);
              }
            }
          }
        }

        return result.toArray(NavigatablePsiElement.EMPTY_NAVIGATABLE_ELEMENT_ARRAY);
      });
    }

    private static boolean hasImportPath(@NotNull GoFunctionOrMethodDeclaration declaration,
                                         @NotNull String importPath,
                                         @NotNull Set<Boolean> withVendoring) {
      GoFile file = declaration.getContainingFile();
      String packageName = file.getPackageName();
      // A "main" import path matches any file in package main, without comparing real import
      // paths.
      if ("main".equals(importPath) && "main".equals(packageName)) {
        return true;
      }

      Predicate<String> importPathMatcher = importPath::equals;
      // For an external test package, "a/b_test" is compared as "a/b", because that is the import
      // path of the directory holding the _test files.
      if (importPath.endsWith("_test") && packageName != null && packageName.endsWith("_test")) {
        String targetImportPath = getTargetImportPath(importPath);
        importPathMatcher = targetImportPath::equals;
      }

      GoPackage declarationPackage = GoPackage.of(file);
      // A file with no resolvable package never matches.
      return declarationPackage != null && withVendoring.stream().map(declarationPackage::getImportPath).anyMatch(importPathMatcher);
    }

    /**
     * Returns the package names, not the paths, since the method index is keyed by name. For a
     * _test path, only the _test packages found in the target package's directories are returned.
     */
    private static @NotNull Set<String> getPackageNames(@NotNull Project project, @NotNull String packageImportPath) {
      if ("main".equals(packageImportPath)) {
        return Collections.singleton("main");
      }
      if (packageImportPath.endsWith("_test")) {
        String targetImportPath = getTargetImportPath(packageImportPath);
        return GoPackageUtil.findByImportPath(targetImportPath, project, null, ResolveState.initial())
                            .stream()
                            .flatMap(goPackage -> getTestPackageNames(goPackage))
                            .collect(Collectors.toSet());
      }
      return GoPackageUtil.findByImportPath(packageImportPath, project, null, ResolveState.initial())
                          .stream()
                          .map(GoPackage::getName)
                          .collect(Collectors.toSet());
    }

    /**
     * Removes one trailing "_test", so "a/b_test" becomes "a/b".
     */
    private static @NotNull String getTargetImportPath(@NotNull String packageImportPath) {
      return StringUtil.trimEnd(packageImportPath, "_test");
    }

    private static @NotNull Stream<String> getTestPackageNames(@NotNull GoPackage goPackage) {
      // A directory may hold both a package and its _test package, so only names ending in "_test"
      // are kept.
      return goPackage.getPsiDirectories()
                      .flatMap(dir -> GoPackageUtil.getAllPackagesInDirectory(dir, null, false)
                                                   .stream()
                                                   .filter(packageName -> packageName.endsWith("_test")));
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof PperfCallStackElement && myFunctionId == ((PperfCallStackElement)obj).myFunctionId;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(myFunctionId);
    }
  }

  /**
   * Converts a profiler function name into lookup parts. A test package path gets "_test"
   * appended, and the text after the last dot of the parsed name is the function. For example, if
   * the parsed name is "(*Server).Serve", the receiver is "(*Server)" and the function is "Serve".
   * A name without a dot gives a null receiver.
   */
  private static @Nullable GoSymbol parseSymbol(@NotNull String fullName) {
    DlvFunc dlvFn = DlvFunc.parse(fullName);
    if (dlvFn == null) return null;
    DlvPackagePath dlvPackagePath = dlvFn.getDlvPackagePath();
    String packagePath = dlvPackagePath.isTestPackage() ? dlvPackagePath.getPackagePath() + "_test" : dlvPackagePath.getPackagePath();
    String functionName = dlvFn.getName();
    int dotIndex = functionName.lastIndexOf('.');
    return dotIndex == -1
           ? new GoSymbol(packagePath, null, functionName)
           : new GoSymbol(packagePath, functionName.substring(0, dotIndex), functionName.substring(dotIndex + 1));
  }

  /**
   * Holds the parsed parts of a symbol. A null receiver selects the function index, and a non-null
   * one selects the method index.
   */
  private static final class GoSymbol {
    private final String myImportPath;
    private final String myReceiver;
    private final String myFunctionName;

    private GoSymbol(@NotNull String importPath, @Nullable String receiver, @NotNull String functionName) {
      myImportPath = importPath;
      myReceiver = receiver;
      myFunctionName = functionName;
    }
  }
}

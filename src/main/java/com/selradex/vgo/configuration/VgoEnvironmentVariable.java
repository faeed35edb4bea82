/*
 * Describes the module-related Go environment variables that the settings can hold. Each variable
 * has a name, a description and documentation title resolved lazily from the bundle, a
 * documentation link and a fixed list of special values. The six constants are grouped in
 * KNOWN_VARS by the minimum SDK version that introduced them. getKnownVariables and
 * getKnownVariableNames filter that table against the project's SDK version. Because both maps are
 * LinkedHashMaps, results keep version order first and declaration order within each version.
 */
package com.selradex.vgo.configuration;

import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

public final class VgoEnvironmentVariable {
  /**
   * Only GOPROXY and GOSUMDB declare special values. The other constants use the four-argument
   * constructor and get an empty list.
   */
  public static final VgoEnvironmentVariable GOPROXY = new VgoEnvironmentVariable(
    "GOPROXY",
    GoBundle.messagePointer("go.settings.modules.goproxy.tooltip"),
    GoBundle.messagePointer("go.settings.modules.goproxy.documentation.link.title"),
    "https://golang.org/cmd/go/#hdr-Module_downloading_and_verification",
    "direct", "off"
  );
  public static final VgoEnvironmentVariable GOSUMDB = new VgoEnvironmentVariable(
    "GOSUMDB",
    GoBundle.messagePointer("go.settings.modules.gosumdb.description"),
    GoBundle.messagePointer("go.settings.modules.gosumdb.documentation.link.title"),
    "https://golang.org/cmd/go/#hdr-Module_authentication_failures",
    "off"
  );
  public static final VgoEnvironmentVariable GOPRIVATE = new VgoEnvironmentVariable(
    "GOPRIVATE",
    GoBundle.messagePointer("go.settings.modules.goprivate.description"),
    GoBundle.messagePointer("go.settings.modules.goprivate.documentation.link.title"),
    "https://golang.org/cmd/go/#hdr-Module_configuration_for_non_public_modules"
  );
  /**
   * GONOPROXY and GONOSUMDB reuse GOPRIVATE's documentation title key and link.
   */
  public static final VgoEnvironmentVariable GONOPROXY = new VgoEnvironmentVariable(
    "GONOPROXY",
    GoBundle.messagePointer("go.settings.modules.gonoproxy.description"),
    GoBundle.messagePointer("go.settings.modules.goprivate.documentation.link.title"),
    "https://golang.org/cmd/go/#hdr-Module_configuration_for_non_public_modules"
  );
  public static final VgoEnvironmentVariable GONOSUMDB = new VgoEnvironmentVariable(
    "GONOSUMDB",
    GoBundle.messagePointer("go.settings.modules.gonosumdb.description"),
    GoBundle.messagePointer("go.settings.modules.goprivate.documentation.link.title"),
    "https://golang.org/cmd/go/#hdr-Module_configuration_for_non_public_modules"
  );
  public static final VgoEnvironmentVariable GOMODCACHE = new VgoEnvironmentVariable(
    "GOMODCACHE",
    GoBundle.messagePointer("go.settings.modules.gomodcache.description"),
    GoBundle.messagePointer("go.settings.modules.gomodcache.documentation.link.title"),
    "https://tip.golang.org/doc/go1.15#go-command"
  );

  /**
   * Outer key is the SDK version from which a group applies. Inner keys are always the constant's
   * own getName(), so lookups by variable name find the matching constant. Insertion order here
   * fixes the order callers see.
   */
  private static final LinkedHashMap<GoSdkVersion, LinkedHashMap<String, VgoEnvironmentVariable>> KNOWN_VARS = ContainerUtil.newLinkedHashMap(
    Pair.pair(GoSdkVersion.GO_1_11, ContainerUtil.newLinkedHashMap(Pair.pair(GOPROXY.getName(), GOPROXY))),
    Pair.pair(GoSdkVersion.GO_1_13, ContainerUtil.newLinkedHashMap(
      Pair.pair(GOSUMDB.getName(), GOSUMDB),
      Pair.pair(GOPRIVATE.getName(), GOPRIVATE),
      Pair.pair(GONOPROXY.getName(), GONOPROXY),
      Pair.pair(GONOSUMDB.getName(), GONOSUMDB)
    )),
    Pair.pair(GoSdkVersion.GO_1_15, ContainerUtil.newLinkedHashMap(Pair.pair(GOMODCACHE.getName(), GOMODCACHE)))
  );

  @NotNull
  private final String myName;
  @NotNull
  private final Supplier<@Nls String> myDescription;
  @NotNull
  private final Supplier<@Nls String> myDocumentationTitle;
  @NotNull
  private final String myDocumentationLink;
  /**
   * Immutable in both constructors: an empty list or ContainerUtil.immutableList.
   */
  @NotNull
  private final List<@NotNull String> mySpecialValues;

  @NotNull
  private static LinkedHashMap<String, VgoEnvironmentVariable> getKnownVariablesMap(@Nullable Project project) {
    // With no project, GO_DEVEL is compared. Otherwise the version comes from the SDK returned for
    // a null module.
    GoSdkVersion sdkVersion = project != null ? GoSdkService.getInstance(project).getSdk(null).getMajorVersion() : GoSdkVersion.GO_DEVEL;
    // A fresh map per call, so callers never touch KNOWN_VARS. For a version where isAtLeast holds
    // for GO_1_11 and GO_1_13 but not GO_1_15, it gets GOPROXY, GOSUMDB, GOPRIVATE, GONOPROXY and
    // GONOSUMDB, but not GOMODCACHE.
    LinkedHashMap<String, VgoEnvironmentVariable> knownVars = new LinkedHashMap<>();
    KNOWN_VARS.forEach((version, vars) -> {
      if (sdkVersion.isAtLeast(version)) {
        knownVars.putAll(vars);
      }
    });
    return knownVars;
  }

  public static @NotNull @Unmodifiable Map<String, VgoEnvironmentVariable> getKnownVariables(@Nullable Project project) {
    // A read-only view over the freshly built map, so a change of SDK shows up only on the next
    // call.
    return Collections.unmodifiableMap(getKnownVariablesMap(project));
  }

  public static @NotNull @Unmodifiable List<String> getKnownVariableNames(@Nullable Project project) {
    // List.copyOf gives an immutable snapshot of the names in the same order as getKnownVariables.
    return List.copyOf(getKnownVariablesMap(project).keySet());
  }

  private VgoEnvironmentVariable(@NotNull @NonNls String name,
                                 @NotNull Supplier<@Nls String> description,
                                 @NotNull Supplier<@Nls String> documentationTitle,
                                 @NotNull @NonNls String documentationLink) {
    myName = name;
    myDescription = description;
    myDocumentationTitle = documentationTitle;
    myDocumentationLink = documentationLink;
    mySpecialValues = Collections.emptyList();
  }

  private VgoEnvironmentVariable(@NotNull @NonNls String name,
                                 @NotNull Supplier<@Nls String> description,
                                 @NotNull Supplier<@Nls String> documentationTitle,
                                 @NotNull @NonNls String documentationLink,
                                 @NonNls String @NotNull ... specialValues) {
    myName = name;
    myDescription = description;
    myDocumentationTitle = documentationTitle;
    myDocumentationLink = documentationLink;
    mySpecialValues = ContainerUtil.immutableList(specialValues);
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull @Nls String getDescription() {
    // Resolved from the bundle on every call.
    return myDescription.get();
  }

  public @NotNull @Nls String getDocumentationTitle() {
    return myDocumentationTitle.get();
  }

  public @NotNull String getDocumentationLink() {
    return myDocumentationLink;
  }

  public @NotNull List<@NotNull String> getSpecialValues() {
    return mySpecialValues;
  }
}

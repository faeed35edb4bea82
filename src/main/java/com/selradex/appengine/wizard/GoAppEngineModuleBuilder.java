/*
 * Creates the two files of a new App Engine Go app in the module's base directory, and checks
 * which SDKs the wizard accepts. createAppEngineApplication turns the SDK's version string into a
 * runtime id through runtimeOf. It writes app.yaml and main.go only where they don't exist yet,
 * logs rather than throws on I/O failure, and refreshes the directory afterwards. validator() is a
 * separate check for the SDK chooser and shares no state with the rest.
 */
package com.selradex.appengine.wizard;

import com.selradex.i18n.GoBundle;
import com.selradex.ide.wizard.appengine.GoAppEngineProjectGenerator;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.selradex.sdk.combobox.GoBasedSdkChooserCombo;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lays out a new App Engine (standard environment) Go application: app.yaml naming the Go
 * runtime of the module's SDK, and a main.go that serves HTTP on the port App Engine gives.
 */
public final class GoAppEngineModuleBuilder {
  private static final Logger LOG = Logger.getInstance(GoAppEngineModuleBuilder.class);
  /**
   * Anchored at the start with an optional go prefix, it reads only major and minor: "go1.21rc1"
   * matches with groups 1 and 21.
   */
  private static final Pattern GO_VERSION = Pattern.compile("^(?:go)?(\\d+)\\.(\\d+)");

  private GoAppEngineModuleBuilder() {
  }

  public static void createAppEngineApplication(@NotNull Project project,
                                                @NotNull Module module,
                                                @NotNull VirtualFile baseDir,
                                                @NotNull GoAppEngineProjectGenerator generator) {
    Path root = Path.of(baseDir.getPath());
    // When there is no version or the pattern can't read it, runtime stays null and app.yaml falls
    // back to plain "runtime: go".
    String runtime = runtimeOf(GoSdkService.getInstance(project).getSdk(module).getVersion());
    try {
      writeIfAbsent(root.resolve("app.yaml"), runtime != null ? "runtime: " + runtime + "\n" : "runtime: go\n");
      writeIfAbsent(root.resolve("main.go"), MAIN_GO);
    }
    catch (IOException e) {
      // A failure while writing app.yaml skips main.go too; the error is only logged and the
      // wizard carries on.
      LOG.warn("Cannot create the App Engine application in " + root + " for " + generator.getName(), e);
    }
    // Without this refresh the IDE's virtual file system would not list the files just written
    // through java.nio.
    LocalFileSystem.getInstance().refreshAndFindFileByPath(baseDir.getPath());
  }

  /**
   * Accepts the SDKs that App Engine's standard environment can run: valid ones of Go 1.11 or later
   * (the second-generation Go runtimes).
   */
  @NotNull
  public static GoBasedSdkChooserCombo.Validator<GoSdk> validator() {
    return sdk -> {
      if (!sdk.isValid()) return new ValidationResult(GoBundle.message("go.app.engine.wizard.invalid.sdk"));
      GoSdkVersion version = sdk.getMajorVersion();
      // UNKNOWN is rejected as well, so an SDK whose version can't be told fails the check, with
      // its version text in the message.
      return version == GoSdkVersion.UNKNOWN || version.isLessThan(GoSdkVersion.GO_1_11)
             ? new ValidationResult(GoBundle.message("go.app.engine.wizard.sdk.too.old", version.toString()))
             : ValidationResult.OK;
    };
  }

  /** The App Engine runtime id of a Go version: "1.22.3" gives "go122". */
  @Nullable
  static String runtimeOf(@Nullable String goVersion) {
    if (goVersion == null) return null;
    Matcher matcher = GO_VERSION.matcher(goVersion.trim());
    // Traced: "1.22.3" gives groups 1 and 22, so "go122"; "devel" has no match and gives null.
    return matcher.find() ? "go" + matcher.group(1) + matcher.group(2) : null;
  }

  private static void writeIfAbsent(@NotNull Path file, @NotNull String text) throws IOException {
    // Existing files are left untouched, so running the wizard over a directory keeps its own
    // app.yaml or main.go.
    if (!Files.exists(file)) {
      Files.writeString(file, text, StandardCharsets.UTF_8);
    }
  }

  /**
   * The served program reads the PORT environment variable, falls back to 8080, and answers 404 on
   * any path but the root.
   */
  @NonNls private static final String MAIN_GO = """
    package main

    import (
    	"fmt"
    	"log"
    	"net/http"
    	"os"
    )

    func main() {
    	http.HandleFunc("/", indexHandler)

    	port := os.Getenv("PORT")
    	if port == "" {
    		port = "8080"
    	}
    	log.Printf("Listening on port %s", port)
    	if err := http.ListenAndServe(":"+port, nil); err != nil {
    		log.Fatal(err)
    	}
    }

    func indexHandler(w http.ResponseWriter, r *http.Request) {
    	if r.URL.Path != "/" {
    		http.NotFound(w, r)
    		return
    	}
    	fmt.Fprint(w, "Hello, World!")
    }
    """;
}

/*
 * Reports numeric literals that use syntax the module's Go SDK or the file's target Go version
 * does not support: underscores, a binary part, an o or O, and an x in a float. Each feature is
 * checked against the SDK first. Only when the SDK supports the feature is the target version
 * consulted. In that case the error also carries a fix that raises the Go version to the feature's
 * minimum constant. The checks never return early, so one literal can get several errors.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoLiteral;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.selradex.sdk.GoTargetSdkVersionProvider;
import com.selradex.util.GoUtil;
import com.selradex.vgo.mod.quickfix.VgoAddOrUpdateGoVersionFix;
import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;

public class GoNumericLiteralSpecChecker extends GoSpecCheckerBase {

  public GoNumericLiteralSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitLiteral(@NotNull GoLiteral element) {
    // Literals outside a module are skipped because the SDK is looked up per module.
    Module module = GoUtil.module(element);
    if (module == null) {
      return;
    }

    // Literals with a character part are skipped here; GoRuneLiteralSpecChecker handles those.
    if (element.getChar() != null) return;

    GoSdk sdk = GoSdkService.getInstance(module.getProject()).getSdk(module);
    // The target version may be null; the later checks then rely on the SDK alone.
    GoSdkVersion targetGoSdkVersion = GoTargetSdkVersionProvider.getTargetGoSdkVersion(element.getContainingFile());

    // Nothing to check when both the SDK and the target version are Go 1.13 or later
    if (sdk.getMajorVersion().isAtLeast(GoSdkVersion.GO_1_13) &&
        (targetGoSdkVersion == null || targetGoSdkVersion.isAtLeast(GoSdkVersion.GO_1_13))) {
      return;
    }

    // Any underscore in the literal's text counts as a digit separator, for example 1_000_000.
    if (element.textContains('_')) {
      if (!sdk.supportsDigitSeparator()) {
        myHolder.newErrorAnnotation(element, GoInspectionMessageWithI18n.message("go.error.annotator.digit.separator.is.not.supported")).create();
      }
      else if (targetGoSdkVersion != null && !targetGoSdkVersion.supportsDigitSeparator()) {
        // Here only the target version lacks the feature, so the error adds a fix that updates the
        // version to DIGIT_SEPARATOR_VERSION; the three checks below follow the same pattern.
        myHolder.newErrorAnnotation(element, GoInspectionMessageWithI18n.message("go.error.annotator.digit.separator.is.not.supported"))
          .withFix(new VgoAddOrUpdateGoVersionFix(GoSdk.DIGIT_SEPARATOR_VERSION))
          .create();
      }
    }

    if (element.getBin() != null) {
      if (!sdk.supportsBinaryDigits()) {
        myHolder.newErrorAnnotation(element, GoInspectionMessageWithI18n.message("go.error.annotator.binary.digits.are.not.supported")).create();
      }
      else if (targetGoSdkVersion != null && !targetGoSdkVersion.supportsBinaryDigits()) {
        myHolder.newErrorAnnotation(element, GoInspectionMessageWithI18n.message("go.error.annotator.binary.digits.are.not.supported"))
          .withFix(new VgoAddOrUpdateGoVersionFix(GoSdk.BINARY_DIGITS_VERSION))
          .create();
      }
    }

    // Any o or O anywhere in the text is treated as the octal prefix, for example 0o17 or 0O17.
    if (element.textContains('o') || element.textContains('O')) {
      if (!sdk.supportsOctalPrefix()) {
        myHolder.newErrorAnnotation(element, GoInspectionMessageWithI18n.message("go.error.annotator.octal.prefix.is.not.supported")).create();
      }
      else if (targetGoSdkVersion != null && !targetGoSdkVersion.supportsOctalPrefix()) {
        myHolder.newErrorAnnotation(element, GoInspectionMessageWithI18n.message("go.error.annotator.octal.prefix.is.not.supported"))
          .withFix(new VgoAddOrUpdateGoVersionFix(GoSdk.OCTAL_PREFIX_VERSION))
          .create();
      }
    }

    // An x is reported only together with a float or floati part; an x in a literal with neither
    // part passes this check.
    if ((element.getFloat() != null || element.getFloati() != null) &&
        (element.textContains('x') || element.textContains('X'))) {
      if (!sdk.supportsHexFloats()) {
        myHolder.newErrorAnnotation(element, GoInspectionMessageWithI18n.message("go.error.annotator.hex.floats.are.not.supported")).create();
      }
      else if (targetGoSdkVersion != null && !targetGoSdkVersion.supportsHexFloats()) {
        myHolder.newErrorAnnotation(element, GoInspectionMessageWithI18n.message("go.error.annotator.hex.floats.are.not.supported"))
          .withFix(new VgoAddOrUpdateGoVersionFix(GoSdk.HEX_FLOATS_VERSION))
          .create();
      }
    }
  }
}

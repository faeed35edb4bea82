/*
 * Checks Go struct field tags inside the IDE and reports problems through the holder. For each
 * struct type, the visitor first parses each field's tag string as space-separated key:"value"
 * pairs and stops at the first malformed spot. Offsets in the decoded text are mapped back to
 * source ranges by a converter. Only fields whose tag parses go on to two further checks for their
 * json and xml values. One looks for names that repeat within the same struct, using a map that
 * lives for one struct visit. The other flags unexported named fields, offering a rename to the
 * capitalized name.
 */
package com.selradex.inspections;

import com.selradex.highlighting.GoStringLiteralLexer;
import com.selradex.highlighting.errors.GoStringLiteralSpecChecker;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoTag;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.manipulator.GoStringManipulator;
import com.selradex.quickfix.GoNavigateToQuickFix;
import com.intellij.codeInsight.daemon.impl.quickfix.RenameElementFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class GoVetStructTagInspection extends GoInspectionBase {
  @NonNls private static final String XML_PACKAGE_NAME = "xml";
  @NonNls private static final String JSON_PACKAGE_NAME = "json";
  @NonNls private static final String XML_FIELD_NAME = "XMLName";
  @NonNls private static final String ATTR_PREFIX = "attr";
  @NonNls private static final String ATTRIBUTE_SUFFIX = " attribute";
  @NonNls private static final String ASN_1_PACKAGE_NAME = "asn1";
  /**
   * Order matters only for report order: json values of a field are checked before xml ones.
   */
  private static final String[] JSON_AND_XML_PACKAGES = new String[]{JSON_PACKAGE_NAME, XML_PACKAGE_NAME};
  /**
   * Keys whose values get the extra space checks in validateExtraCases, on top of the syntax
   * checks every pair gets.
   */
  private static final Set<String> EXTRA_PACKAGES_TO_CHECK =
    ContainerUtil.immutableSet(JSON_PACKAGE_NAME, XML_PACKAGE_NAME, ASN_1_PACKAGE_NAME);

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitStructType(@NotNull GoStructType struct) {
        // Keys are the package (possibly with the attribute suffix) concatenated with the tag
        // name, for example "jsonid". Each entry holds the first field that used it, so duplicate
        // detection never crosses struct boundaries.
        Map<String, GoNamedElement> visitedTags = new HashMap<>();
        for (GoFieldDeclaration fieldDeclaration : struct.getFieldDeclarationList()) {
          GoTag tag = fieldDeclaration.getTag();
          // A field whose tag fails to parse has already had its problem reported, so it is
          // skipped and never registers a name for duplicate checking.
          if (tag == null || !validateTag(tag)) continue;
          GoAnonymousFieldDefinition anonymousFieldDefinition = fieldDeclaration.getAnonymousFieldDefinition();
          boolean isAnonymousField = anonymousFieldDefinition != null;
          GoType fieldType = isAnonymousField ? anonymousFieldDefinition.getType() : fieldDeclaration.getType();
          if (fieldType == null) continue;
          // An embedded field contributes one definition. A declaration such as A, B int
          // `json:"x"` yields two definitions sharing one tag, so B is reported as repeating A's
          // "x".
          List<? extends GoNamedElement> definitions = isAnonymousField
            ? Collections.singletonList(anonymousFieldDefinition)
            : fieldDeclaration.getFieldDefinitionList();
          for (String packageName : JSON_AND_XML_PACKAGES) {
            String valueText = tag.getValue(packageName);
            if (valueText != null) {
              for (GoNamedElement fieldDefinition : definitions) {
                checkTagDuplicates(packageName, valueText, fieldDefinition, visitedTags);
                String fieldName = fieldDefinition.getName();
                // Embedded fields and the blank identifier "_" are exempt. Any other
                // lowercase-named field carrying a json or xml value is reported with the export
                // fix.
                if (!isAnonymousField && !fieldDefinition.isPublic() && tag.getValue(packageName) != null && !"_".equals(fieldName)) {
                  GoInspectionMessage message =
                    message("go.inspection.struct.field.has.tag.but.is.not.exported", fieldName, packageName);
                  holder.registerProblem(fieldDefinition, message, createExportFix(fieldDefinition));
                }
              }
            }
          }
        }
      }

      // With no name there is nothing to capitalize, so no fix is offered.
      private LocalQuickFix @NotNull [] createExportFix(@NotNull GoNamedElement o) {
        String name = o.getName();
        LocalQuickFix[] fixs = name == null ? LocalQuickFix.EMPTY_ARRAY : fixes(new MyExportFieldFix(o, name));
        return fixs;
      }

      // Records or reports the name a field takes under one package. The first field to claim a
      // key wins, and each later claimant is reported against that first field, so a third
      // duplicate still points to the first.
      private void checkTagDuplicates(@NotNull String packageName, @NotNull String valueText,
                                      @NotNull GoNamedElement fieldDefinition, @NotNull Map<String, GoNamedElement> namesSeen) {
        // The values "-", empty, and names starting with a comma (no name given) claim nothing.
        // The xml XMLName field is also skipped, so none of these can collide.
        if ("-".equals(valueText) || valueText.isEmpty() || valueText.charAt(0) == ',' ||
            (XML_PACKAGE_NAME.equals(packageName) && XML_FIELD_NAME.equals(fieldDefinition.getName()))) {
          return;
        }

        // Options after the first comma are not part of the name. For xml only, an "attr" option
        // moves the name into a separate "xml attribute" space. So `xml:"id,attr"` stores "xml
        // attributeid" and does not clash with an element tagged `xml:"id"` stored as "xmlid".
        int firstCommaIndex = valueText.indexOf(',');
        if (firstCommaIndex >= 0) {
          if (XML_PACKAGE_NAME.equals(packageName)) {
            String[] commaSeparatedParts = valueText.substring(firstCommaIndex).split(",");
            for (String value : commaSeparatedParts) {
              if (ATTR_PREFIX.equals(value)) {
                packageName += ATTRIBUTE_SUFFIX;
              }
            }
          }
          valueText = valueText.substring(0, firstCommaIndex);
        }

        // On a repeat, the problem is placed on the whole tag of the later field's declaration.
        // Its navigate fix jumps to the field that claimed the name first.
        GoNamedElement originalFieldDefinition = namesSeen.get(packageName + valueText);
        if (originalFieldDefinition != null) {
          // The tag is looked up again from the enclosing declaration to get the element to
          // highlight. If none is found, nothing is reported.
          GoFieldDeclaration fieldDeclaration = PsiTreeUtil.getParentOfType(fieldDefinition, GoFieldDeclaration.class);
          if (fieldDeclaration == null) return;
          GoTag tag = fieldDeclaration.getTag();
          if (tag == null) return;

          String originalFieldName = originalFieldDefinition.getName();
          String navigateElementDescription = GoBundle.message("go.fix.field.with.the.same.tag", originalFieldName, packageName);
          GoNavigateToQuickFix navigateToFieldFix = new GoNavigateToQuickFix(originalFieldDefinition, navigateElementDescription);
          GoInspectionMessage inspectionMessage =
            message("go.fix.field.repeats.tag.with.value", fieldDefinition.getName(), packageName, valueText, originalFieldName);
          holder.registerProblem(tag, inspectionMessage, navigateToFieldFix);
        }
        else {
          namesSeen.put(packageName + valueText, fieldDefinition);
        }
      }

      // Parses the decoded tag as space-separated key:"value" pairs, reporting the first malformed part.
      private boolean validateTag(@NotNull GoTag tag) {
        GoStringLiteral tagString = tag.getStringLiteral();
        StringBuilder decodedText = new StringBuilder();
        // The manipulator range covers the literal's content between its delimiters, and decoding
        // turns escapes into their characters. If decoding fails, the tag is treated as invalid
        // with no report.
        TextRange tagRange = ElementManipulators.getManipulator(tagString).getRangeInElement(tagString);
        if (!tagString.createLiteralTextEscaper().decode(tagRange, decodedText)) return false;
        int decodedTextLength = decodedText.length();
        // Decoded offsets differ from source offsets wherever escapes occur, so every report goes
        // through this converter to get a range in the literal.
        GoDecodedStringLiteralRangeConverter converter = new GoDecodedStringLiteralRangeConverter(tagString);
        int currentOffset = 0;
        int pairsNumber = 0;
        while (currentOffset < decodedTextLength) {
          // After the first pair the next character must be a space, so `a:"1"b:"2"` is reported
          // at the b.
          if (pairsNumber > 0 && decodedText.charAt(currentOffset) != ' ') {
            GoInspectionMessage message = message("go.inspection.key.is.not.separated.by.space.from.previous.pair");
            reportCharacter(tag, converter, currentOffset, message);
            return false;
          }
          while (currentOffset < decodedTextLength && decodedText.charAt(currentOffset) == ' ') {
            currentOffset++;
          }
          // Trailing spaces after the last pair are accepted.
          if (currentOffset >= decodedTextLength) {
            return true;
          }

          // A key runs until a control character, space, colon, double quote or DEL.
          int keyStartOffset = currentOffset;
          while (currentOffset < decodedTextLength) {
            char currentCharacter = decodedText.charAt(currentOffset);
            if (currentCharacter <= 0x20 || currentCharacter == ':' || currentCharacter == '"' || currentCharacter == 0x7f) {
              break;
            }
            currentOffset++;
          }

          // After this check currentOffset sits on the colon and the next character is the opening
          // quote. For `json:"id"` the key scan stops at 4, the value starts at the quote at 5,
          // and the loop below stops on the closing quote at 8.
          if (!validateKey(tag, converter, decodedText, decodedTextLength, currentOffset, keyStartOffset)) {
            return false;
          }

          String key = decodedText.substring(keyStartOffset, currentOffset);
          currentOffset++;
          int valueStartOffset = currentOffset;
          currentOffset++;
          // A backslash skips the following character, so an escaped quote does not end the value.
          while (currentOffset < decodedTextLength) {
            if (decodedText.charAt(currentOffset) == '"') {
              break;
            }
            if (decodedText.charAt(currentOffset) == '\\') {
              currentOffset++;
            }
            currentOffset++;
          }
          // Running off the end means no closing quote, and the last character of the text is
          // reported.
          if (currentOffset >= decodedTextLength) {
            GoInspectionMessage message = message("go.inspection.missing.closing.double.quote.character.in.value");
            reportCharacter(tag, converter, currentOffset - 1, message);
            return false;
          }
          // The substring keeps both quotes, which the lexer in validateValue needs. The unquote
          // call below strips them, and the +1 moves the offset past the opening quote.
          String quotedValue = decodedText.substring(valueStartOffset, currentOffset + 1);
          if (!validateValue(quotedValue, valueStartOffset, tag, converter)) {
            return false;
          }
          if (EXTRA_PACKAGES_TO_CHECK.contains(key)) {
            if (!validateExtraCases(key, GoStringManipulator.unquote(quotedValue), valueStartOffset + 1, converter, tag)) {
              return false;
            }
          }
          // Steps past the closing quote so the next loop turn starts on the separator.
          currentOffset++;
          pairsNumber++;
        }
        return true;
      }

      // Reports and returns false when the key is empty (for example, a tag starting with a
      // colon), when no colon follows it, or when no quote follows the colon.
      private boolean validateKey(@NotNull GoTag tag,
                                  @NotNull GoDecodedStringLiteralRangeConverter converter,
                                  @NotNull StringBuilder decodedText,
                                  int decodedTextLength,
                                  int currentOffset,
                                  int keyStartOffset) {
        if (currentOffset == keyStartOffset) {
          GoInspectionMessage message = message("go.inspection.key.is.empty.or.starts.from.incorrect.symbol");
          reportCharacter(tag, converter, currentOffset, message);
          return false;
        }

        // When the key reaches the end of the text, the check and report use its last character.
        // For `json` (length 4), offset 3, the n, is reported as lacking a colon.
        boolean isLastCharacter = currentOffset > decodedTextLength - 1;
        int characterToCheckOffset = isLastCharacter ? currentOffset - 1 : currentOffset;
        int currentCharacter = isLastCharacter ? decodedText.charAt(decodedTextLength - 1) : decodedText.charAt(currentOffset);
        if (currentCharacter != ':') {
          GoInspectionMessage message = message("go.inspection.expected.colon.after.key");
          reportCharacter(tag, converter, characterToCheckOffset, message);
          return false;
        }

        // If the colon is the last character, as in `json:`, the colon itself is reported. For
        // `json:x` the x at offset 5 is reported.
        boolean isNextCharacterLast = currentOffset + 1 >= decodedTextLength;
        int nextCharacter = isNextCharacterLast ? decodedText.charAt(decodedTextLength - 1) : decodedText.charAt(currentOffset + 1);
        if (nextCharacter != '"') {
          int expectedQuoteCharacterOffset = isNextCharacterLast ? characterToCheckOffset : characterToCheckOffset + 1;
          GoInspectionMessage message = message("go.inspection.expected.opening.double.quote.character.after.colon");
          reportCharacter(tag, converter, expectedQuoteCharacterOffset, message);
          return false;
        }
        return true;
      }

      // Applies space rules to json, xml and asn1 values and reports at most one problem. The
      // value is unquoted, and valueTextOffset is the decoded offset of its first character.
      private boolean validateExtraCases(@NotNull String key, @NotNull String value, int valueTextOffset,
                                         @NotNull GoDecodedStringLiteralRangeConverter converter, @NotNull GoTag tag) {
        int valueTextOffsetAfterComma;
        if (XML_PACKAGE_NAME.equals(key)) {
          String trimmedCurrentValue = value.trim();
          // For xml, a value of only spaces is reported over its whole range. Otherwise a leading
          // or trailing space is reported at that one character.
          if (trimmedCurrentValue.isEmpty() && !value.isEmpty()) {
            int valueTextEndOffset = valueTextOffset + value.length();
            TextRange valueTextRange = converter.computeRange(valueTextOffset, valueTextEndOffset);
            if (valueTextRange == null) return false;
            holder.registerProblem(tag, valueTextRange, message("go.inspection.struct.tag.value.consists.only.of.spaces"));
            return false;
          }
          if (!value.startsWith(trimmedCurrentValue)) {
            TextRange beginningSpaceRange = converter.computeRange(valueTextOffset, valueTextOffset + 1);
            GoInspectionMessage message = message("go.inspection.suspicious.space.in.the.beginning.of.the.struct.tag.value");
            holder.registerProblem(tag, beginningSpaceRange, message);
            return false;
          }
          if (!value.endsWith(trimmedCurrentValue)) {
            int lastValueCharacterOffset = valueTextOffset + value.length() - 1;
            TextRange endingSpaceRange = converter.computeRange(lastValueCharacterOffset, lastValueCharacterOffset + 1);
            holder.registerProblem(tag, endingSpaceRange, message("go.inspection.suspicious.space.in.the.end.of.the.struct.tag.value"));
            return false;
          }

          // More than one space anywhere is reported at the last space.
          if (StringUtils.countMatches(value, " ") > 1) {
            int firstExtraSpaceIndex = valueTextOffset + value.lastIndexOf(' ');
            TextRange extraSpaceRange = converter.computeRange(firstExtraSpaceIndex, firstExtraSpaceIndex + 1);
            holder.registerProblem(tag, extraSpaceRange, message("go.inspection.suspicious.extra.space.in.struct.tag.value"));
            return false;
          }

          // An xml value with no comma, even with a single inner space, passes here. Otherwise a
          // space right before the first comma is reported, as in `xml:"a ,attr"`, and the options
          // after the comma go on to the space check below.
          int commaIndex = value.indexOf(',');
          if (commaIndex < 0) {
            return true;
          }
          if (commaIndex > 0 && value.charAt(commaIndex - 1) == ' ') {
            int spaceOffset = valueTextOffset + commaIndex - 1;
            TextRange spaceRange = converter.computeRange(spaceOffset, spaceOffset + 1);
            holder.registerProblem(tag, spaceRange, message("go.inspection.suspicious.space.in.struct.tag.value"));
            return false;
          }

          valueTextOffsetAfterComma = valueTextOffset + commaIndex + 1;
          value = value.substring(commaIndex + 1);
        }
        else if (JSON_PACKAGE_NAME.equals(key)) {
          int commaIndex = value.indexOf(',');
          if (commaIndex < 0) {
            return true;
          }
          valueTextOffsetAfterComma = valueTextOffset + commaIndex + 1;
          value = value.substring(commaIndex + 1);
        }
        else {
          valueTextOffsetAfterComma = valueTextOffset;
        }

        int spaceIndex = value.indexOf(' ');
        if (spaceIndex >= 0) {
          int spaceStartOffset = valueTextOffsetAfterComma + spaceIndex;
          TextRange spaceRange = converter.computeRange(spaceStartOffset, spaceStartOffset + 1);
          holder.registerProblem(tag, spaceRange, message("go.inspection.suspicious.space.in.struct.tag.value"));
          return false;
        }
        return true;
      }

      // Runs the Go string literal lexer and spec checker over the quoted value to find bad escape
      // sequences. Values without a backslash cannot contain one and are skipped.
      private boolean validateValue(@NotNull String valueText, int valueStartOffsetInTag,
                                    @NotNull GoTag tag, @NotNull GoDecodedStringLiteralRangeConverter converter) {
        if (!valueText.contains("\\")) {
          return true;
        }
        GoStringLiteralLexer lexer = new GoStringLiteralLexer();
        lexer.start(valueText);
        List<Pair<TextRange, GoInspectionMessage>> problems = GoStringLiteralSpecChecker.findProblems(lexer);
        if (problems.size() == 0) {
          return true;
        }
        for (Pair<TextRange, GoInspectionMessage> problem : problems) {
          TextRange problemRangeInDecodedText = problem.getFirst();
          // Problem ranges are relative to the quoted value, so they are shifted by its start
          // offset in the decoded tag before conversion. Every problem is reported, not just the
          // first.
          TextRange problemRangeShifted = problemRangeInDecodedText.shiftRight(valueStartOffsetInTag);
          TextRange problemRange = converter.computeRange(problemRangeShifted.getStartOffset(), problemRangeShifted.getEndOffset());
          holder.registerProblem(tag, problemRange, problem.getSecond());
        }
        return false;
      }

      // Highlights a single decoded character. When the converter gives no range, the report is
      // dropped silently.
      private void reportCharacter(@NotNull GoTag tag, @NotNull GoDecodedStringLiteralRangeConverter converter,
                                   int characterOffsetInDecodedText, @NotNull GoInspectionMessage message) {
        TextRange currentCharacterTextRangeNew =
          converter.computeRange(characterOffsetInDecodedText, characterOffsetInDecodedText + 1);
        if (currentCharacterTextRangeNew == null) return;
        holder.registerProblem(tag, currentCharacterTextRangeNew, message);
      }
    };
  }

  /**
   * Renames the field to its name with the first letter upper-cased, for example "id" to "Id",
   * which makes it exported in Go.
   */
  private static final class MyExportFieldFix extends RenameElementFix {
    private MyExportFieldFix(@NotNull GoNamedElement o, String name) {
      super(o, StringUtil.capitalize(name), GoBundle.message("go.fix.export.field.name"));
    }
  }
}

/*
 * Turns JSON text pasted into a Go file into Go code: a new type at file level, or fields inside
 * an existing struct. When the clipboard is read, extractTransferableData wraps the plain string
 * in a Data object, unless the JSON-on-paste setting is NO. After the paste lands,
 * processTransferableData checks the context at the caret, normalizes the text, parses it as JSON,
 * runs GoJsonTypeGenerator and parses the resulting Go source back into PSI. Both the type path
 * and the fields path ask the user first unless the setting is YES, and a ticked do-not-ask box
 * writes the answer back into that setting.
 */
package com.selradex.editor;

import com.selradex.GoParserDefinition;
import com.selradex.codeInsight.GoCodeInsightSettings;
import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.intentions.GoGenerateTypeFromJsonIntention;
import com.selradex.intentions.GoJsonTypeGenerator;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.statistics.GoGenerateTypeFromJsonUsageCollector;
import com.intellij.codeInsight.editorActions.CopyPastePostProcessor;
import com.intellij.codeInsight.editorActions.TextBlockTransferableData;
import com.intellij.json.JsonLanguage;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DoNotAskOption;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Generates a Go type or struct fields from a paste of JSON text.
 *
 * @see GoGenerateTypeFromJsonIntention
 * @see GoJsonTypeGenerator
 */
public class GoConvertJsonCopyPasteProcessor extends CopyPastePostProcessor<TextBlockTransferableData> {
  /**
   * Flavor reported by Data. The payload is built only from the clipboard string in
   * extractTransferableData, never from a copy made in this editor.
   */
  private static final DataFlavor DATA_FLAVOR = new DataFlavor(GoConvertJsonCopyPasteProcessor.class,
                                                               "Data for the JSON-to-Go-type converter");

  @NotNull
  @Override
  public List<TextBlockTransferableData> collectTransferableData(PsiFile file, Editor editor, int @NotNull [] startOffsets,
                                                                 int @NotNull [] endOffsets) {
    // Nothing is collected from the Go source, only the JSON text being pasted.
    return Collections.emptyList();
  }

  @NotNull
  @Override
  public List<TextBlockTransferableData> extractTransferableData(Transferable content) {
    // NO turns conversion off completely, so no Data reaches processTransferableData. With any
    // other state the text is still collected, and the state only decides later whether the dialog
    // is shown.
    if (GoCodeInsightSettings.getInstance().getConvertJsonOnPaste() == ThreeState.NO) return Collections.emptyList();

    try {
      // Non-string content becomes null through tryCast and falls through to the empty list. A
      // getTransferData failure is swallowed and ends the same way.
      String text = ObjectUtils.tryCast(content.getTransferData(DataFlavor.stringFlavor), String.class);
      if (text != null) {
        return Collections.singletonList(new Data(text));
      }
    }
    catch (Exception e) {
      // Does not recognize the data flavor.
    }

    return Collections.emptyList();
  }

  @Override
  public void processTransferableData(@NotNull Project project,
                                      @NotNull Editor editor,
                                      @NotNull RangeMarker bounds,
                                      int caretOffset,
                                      Ref<? super Boolean> indented,
                                      @NotNull List<? extends TextBlockTransferableData> values) {
    // Only the first Data instance is used. Entries from other processors are ignored.
    Data data = ContainerUtil.findInstance(values, Data.class);
    if (data == null) return;

    Document document = editor.getDocument();
    // Commits the pasted text into PSI before findElementAt runs. Without this, the element at
    // caretOffset would come from the stale tree.
    PsiDocumentManager.getInstance(project).commitDocument(document);

    GoFile file = ObjectUtils.tryCast(PsiDocumentManager.getInstance(project).getPsiFile(document), GoFile.class);
    // The element at the caret decides the context. If the file is not a GoFile, at is null and
    // the paste is left as plain text.
    PsiElement at = file != null ? file.findElementAt(caretOffset) : null;
    // No conversions in Go comments and strings (except the JSON data looks exactly like a string literal).
    if (at == null || at instanceof PsiComment
        || !data.myText.startsWith("\"") && GoParserDefinition.Lazy.STRING_LITERALS.contains(at.getNode().getElementType())) {
      return;
    }

    boolean sequenceOfJsonProperties = false;
    // Whitespace is trimmed so that the quote and bracket checks below see the real first and last
    // characters.
    String text = StringUtil.trimTrailing(StringUtil.trimLeading(data.myText));
    // In case it is a sequence of quoted JSON properties, we make it a valid JSON object by
    // wrapping it in "{ }" and removing a possible trailing comma.
    if (text.startsWith("\"")) {
      // Example: for `"id": 1,` the second quote is at index 3 and is followed by ':', so the text
      // becomes {, newline, "id": 1, newline, }. With no second quote, indexOf gives -1, the check
      // reads charAt(0), which is '"' and not ':', and nothing is wrapped. A quote in the last
      // position fails the bound check, so charAt never reads past the end.
      int secondQuoteIndex = text.indexOf("\"", 1);
      if (secondQuoteIndex < text.length() - 1 && text.charAt(secondQuoteIndex + 1) == ':') {
        // trimEnd strips a single trailing comma, which would otherwise make the wrapped object
        // invalid JSON.
        text = "{\n" + StringUtil.trimEnd(text, ",") + "\n}";
        sequenceOfJsonProperties = true;
      }
    }
    // Anything not enclosed as an object or an array after the wrapping step is treated as
    // ordinary text and left alone.
    if (!(text.startsWith("{") && text.endsWith("}")) && !(text.startsWith("[") && text.endsWith("]"))) return;
    // In case of pasting on file level, we generate a type, otherwise we insert struct fields.
    // Struct types that are not part of a type or field declaration are ignored.
    boolean pasteOnFileLevel = GoPsiImplUtil.getTopLevelDeclaration(at) == null;
    // This is the struct nearest the caret, or null at file level. getParentOfType returns null
    // for a null element, so typeDecl and fieldDecl are then null as well.
    GoStructType struct = pasteOnFileLevel ? null : PsiTreeUtil.getParentOfType(at, GoStructType.class);
    GoTypeDeclaration typeDecl = PsiTreeUtil.getParentOfType(struct, GoTypeDeclaration.class);
    GoFieldDeclaration fieldDecl = PsiTreeUtil.getParentOfType(struct, GoFieldDeclaration.class);
    // This also returns inside a declaration that has no enclosing struct, because typeDecl and
    // fieldDecl are both null then.
    if (!pasteOnFileLevel && typeDecl == null && fieldDecl == null) return;

    // Logged as soon as the text looks like JSON in a usable position, before parsing. The later
    // logPastedJsonConvertedToType call fires only once a type has actually been generated.
    GoGenerateTypeFromJsonUsageCollector.logJsonLikeTextPasted();

    // Here basically we parse the pasted JSON text and generate a Go type, and then maybe open
    // the generate-type-from-JSON template dialog or generate the fields.

    JsonFile jsonFile = ObjectUtils.tryCast(
      PsiFileFactory.getInstance(project).createFileFromText("paste.json", JsonLanguage.INSTANCE, text), JsonFile.class);
    // Any parse error aborts the conversion, so partially valid JSON never produces code.
    if (jsonFile == null || PsiTreeUtil.findChildOfType(jsonFile, PsiErrorElement.class) != null) return;

    // getOnlyItem gives null when there are zero top-level values or more than one.
    JsonValue topLevelValue = ContainerUtil.getOnlyItem(jsonFile.getAllTopLevelValues());
    if (topLevelValue == null) return;

    GoJsonTypeGenerator generator = new GoJsonTypeGenerator(file);
    // goCode is Go source text. It is parsed again below so that the generated type can be handled
    // as PSI.
    String goCode = generator.generate(topLevelValue);

    // Inside a struct we take the generated struct type and just insert its fields,
    // otherwise we generate a full type template.

    GoFile goFile = GoElementFactory.createFileFromText(project, goCode);
    // Only the first type spec in the generated source is used.
    GoTypeSpec generatedType = ContainerUtil.getFirstItem(goFile.getTypes());
    if (generatedType == null) return;

    GoGenerateTypeFromJsonUsageCollector.logPastedJsonConvertedToType();

    if (pasteOnFileLevel) {
      generateType(editor, bounds, file, generatedType, sequenceOfJsonProperties);
    }
    else {
      // If the generated type is not a struct, no fields can be taken from it and the paste stays
      // as raw text.
      GoStructType generatedStruct = ObjectUtils.tryCast(generatedType.getSpecType().getType(), GoStructType.class);
      if (generatedStruct != null) {
        generateFields(document, file, bounds, struct, generatedStruct, sequenceOfJsonProperties);
      }
    }
  }

  /**
   * Offers to replace the pasted JSON with the generate-type template. The template runs later via
   * invokeLater inside a write action. At that point it takes its range and caret offset from the
   * bounds marker, which keeps tracking the pasted text through document changes.
   */
  private static void generateType(@NotNull Editor editor,
                                   @NotNull RangeMarker bounds,
                                   @NotNull GoFile file,
                                   @NotNull GoTypeSpec generatedType,
                                   boolean sequenceOfJsonProperties) {
    MessageDialogBuilder.YesNo dialog = MessageDialogBuilder.yesNo(
        GoBundle.message("go.generate.type.from.json.on.paste.dialog.title"),
        sequenceOfJsonProperties ? GoBundle.message("go.generate.type.from.json.properties.on.paste.type.message")
                                 : GoBundle.message("go.generate.type.from.json.on.paste.type.message")
    ).doNotAsk(getDoNotAskOption());
    // Because of the short-circuit, setting YES means dialog.ask is never called and the type is
    // generated without a question.
    boolean accepted = GoCodeInsightSettings.getInstance().getConvertJsonOnPaste() == ThreeState.YES ||
                       dialog.ask(editor.getProject());
    GoGenerateTypeFromJsonUsageCollector.logGenerateTypeOnPaste(accepted);
    if (accepted) {
      ApplicationManager.getApplication().invokeLater(() -> ApplicationManager.getApplication().runWriteAction(() -> {
        TextRange jsonRange = TextRange.create(bounds.getStartOffset(), bounds.getEndOffset());
        GoGenerateTypeFromJsonIntention.runGenerateTypeTemplate(editor, file, generatedType, jsonRange, bounds.getStartOffset());
      }));
    }
  }

  /**
   * Replaces the pasted text with the body of the generated struct and then reformats the struct
   * that now contains it. Unlike generateType, this runs immediately in a write action rather than
   * through invokeLater.
   */
  private static void generateFields(@NotNull Document document,
                                     @NotNull GoFile file,
                                     @NotNull RangeMarker bounds,
                                     @NotNull GoStructType targetStruct,
                                     @NotNull GoStructType generatedStruct,
                                     boolean sequenceOfJsonProperties) {
    Project project = file.getProject();
    MessageDialogBuilder.YesNo dialog = MessageDialogBuilder.yesNo(
        GoBundle.message("go.generate.type.from.json.on.paste.dialog.title"),
        sequenceOfJsonProperties ? GoBundle.message("go.generate.type.from.json.properties.on.paste.struct.fields.message")
                                 : GoBundle.message("go.generate.type.from.json.on.paste.struct.fields.message")
    ).doNotAsk(getDoNotAskOption());
    boolean accepted = GoCodeInsightSettings.getInstance().getConvertJsonOnPaste() == ThreeState.YES ||
                       dialog.ask(project);
    GoGenerateTypeFromJsonUsageCollector.logGenerateFieldsOnPaste(accepted);
    if (accepted) {
      ApplicationManager.getApplication().runWriteAction(() -> {
        // start sits just after '{' and end at '}', so the substring holds only the field lines.
        // The offsets belong to the generated struct's own file, which is why the substring is
        // taken from that file's text.
        int start = Objects.requireNonNull(generatedStruct.getLbrace()).getTextRange().getStartOffset() + 1;
        int end = Objects.requireNonNull(generatedStruct.getRbrace()).getTextRange().getStartOffset();
        // When the paste starts at the target struct's `{`, the generated struct's braces are included too.
        if (targetStruct.getLbrace() != null && targetStruct.getLbrace().getTextRange().getStartOffset() == bounds.getStartOffset()) {
          // Example: when the paste range begins exactly at the target's '{', the pasted text has
          // replaced those braces. start-1 and end+1 then take the generated '{' and '}' as well,
          // so the struct body stays balanced.
          start -= 1;
          end += 1;
        }
        String replacement = generatedStruct.getContainingFile().getText().substring(start, end);
        document.replaceString(bounds.getStartOffset(), bounds.getEndOffset(), replacement);
        // Then, we reformat the modified struct.
        PsiDocumentManager.getInstance(project).commitDocument(document);
        // The commit above lets findElementAt see the replacement. The start of bounds now lies in
        // the inserted text, and its enclosing struct is the one that gets reformatted.
        GoStructType updatedStruct = PsiTreeUtil.getParentOfType(file.findElementAt(bounds.getStartOffset()), GoStructType.class);
        if (updatedStruct != null) {
          GoFormatterUtil.reformat(updatedStruct);
        }
      });
    }
  }

  /**
   * Shared by both dialogs. When the box is ticked, exit code 0 (Yes) stores YES and any other
   * code stores NO, so later pastes are either converted silently or never collected at all.
   */
  @NotNull
  private static DoNotAskOption.Adapter getDoNotAskOption() {
    return new DoNotAskOption.Adapter() {
      @Override
      public void rememberChoice(boolean isSelected, int exitCode) {
        if (isSelected) {
          GoCodeInsightSettings.getInstance().setConvertJsonOnPaste(ThreeState.fromBoolean(exitCode == 0));
        }
      }

      @Override
      public boolean shouldSaveOptionsOnCancel() {
        // Returning true saves the ticked choice even when the dialog ends in No or cancel. So
        // "don't ask again" combined with No turns conversion off.
        return true;
      }
    };
  }

  /**
   * Carries the raw clipboard string and no offsets. The offset count is 0, and getOffsets and
   * setOffsets return index unchanged, so the surrounding offset bookkeeping is not advanced.
   */
  private static class Data implements TextBlockTransferableData {
    private final String myText;

    private Data(@NotNull String text) {
      myText = text;
    }

    @Override
    public DataFlavor getFlavor() {
      return DATA_FLAVOR;
    }

    @Override
    public int getOffsetCount() {
      return 0;
    }

    @Override
    public int getOffsets(int[] offsets, int index) {
      return index;
    }

    @Override
    public int setOffsets(int[] offsets, int index) {
      return index;
    }
  }
}

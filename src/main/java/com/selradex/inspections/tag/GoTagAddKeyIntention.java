/*
 * Adds a struct-tag key to every usable field of the Go struct around the caret by rewriting the
 * struct's text as a live template. isAvailable only checks that at least one field yields a name
 * and offset. invoke commits the document, has StructTemplateBuilder rebuild the struct text with
 * tag segments spliced in, flags the file in progress, and starts the template over the struct's
 * range. The first field gets the editable KEY variable and later fields mirror it. The
 * in-progress flag lives in file user data, is readable through isInProgress, and is cleared when
 * the template finishes or is cancelled.
 */
package com.selradex.inspections.tag;

import com.selradex.i18n.GoBundle;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoTag;
import com.selradex.psi.GoType;
import com.selradex.refactor.template.GoTemplate;
import com.intellij.codeInsight.intention.PriorityAction;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTagAddKeyIntention extends GoBaseIntentionAction implements Iconable, PriorityAction {
  /**
   * Set on the containing file only while the template runs; a missing value means not in
   * progress.
   */
  private static final Key<Boolean> IN_PROGRESS = Key.create(GoTagAddKeyIntention.class.getName());

  @Override
  public @NotNull @IntentionFamilyName String getFamilyName() {
    return GoBundle.message("go.intention.add.tag.key");
  }

  @Override
  public @NotNull @IntentionName String getText() {
    return getFamilyName();
  }

  @Override
  public Icon getIcon(int flags) {
    return AllIcons.Nodes.Tag;
  }

  @Override
  public @NotNull PriorityAction.Priority getPriority() {
    return PriorityAction.Priority.TOP;
  }

  public static boolean isInProgress(@NotNull PsiFile file) {
    // Reads from the original file so a copy of the file sees the same flag; comparing with
    // Boolean.TRUE makes an absent (null) value read as false.
    return IN_PROGRESS.get(file.getOriginalFile()) == Boolean.TRUE;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) return false;
    GoStructType structType = PsiTreeUtil.getParentOfType(element, GoStructType.class);
    if (structType == null) return false;
    // Offset 0 is passed because only whether a field qualifies matters here, not where its tag
    // would go.
    return SyntaxTraverser.psiTraverser(structType)
             .postOrderDfsTraversal()
             .filter(GoFieldDeclaration.class)
             .find(field -> getFieldNameAndOffset(field, 0) != null) != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    // Commits first so the PSI offsets and text the builder reads match what is in the editor.
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    GoStructType structType = PsiTreeUtil.getParentOfType(element, GoStructType.class);
    if (structType == null) return;
    StructTemplateBuilder builder = new StructTemplateBuilder(structType);
    GoTemplate template = builder.buildTemplate();
    if (template == null) return;
    disableLiveTemplatesCompletionInTags(element.getContainingFile(), template);
    // The template replaces the struct's whole text range, starting at the struct's own start
    // offset.
    template.startTemplate(editor, builder.getTemplateStartOffset(), getText(), builder.getRangeToRemove());
  }

  /**
   * Gives the field's name and the offset, relative to structStartOffset, just after its type (or
   * its name when no type parsed), where the tag is written. A declaration naming several fields,
   * such as "a, b int", has no single item, so it returns null. Example: a struct at 100 and "Name
   * string" whose type ends at 120 gives ("Name", 20).
   */
  @Nullable
  private static Pair<String, Integer> getFieldNameAndOffset(@NotNull GoFieldDeclaration field, int structStartOffset) {
    GoTag tag = field.getTag();
    if (tag != null && tag.getStringLiteral().getRawString() == null) {
      return null; // let's not try to add key to incomplete tag
    }
    GoFieldDefinition fieldDefinition = ContainerUtil.getOnlyItem(field.getFieldDefinitionList());
    if (fieldDefinition != null) {
      String name = fieldDefinition.getName();
      GoType type = field.getType();
      return type != null
             ? Pair.create(name, type.getTextRange().getEndOffset() - structStartOffset)
             : Pair.create(name, fieldDefinition.getIdentifier().getTextRange().getEndOffset() - structStartOffset);
    }
    GoAnonymousFieldDefinition anonymousFieldDefinition = field.getAnonymousFieldDefinition();
    if (anonymousFieldDefinition != null) {
      return Pair.create(anonymousFieldDefinition.getType().getText(),
                         anonymousFieldDefinition.getTextRange().getEndOffset() - structStartOffset);
    }
    return null;
  }

  /**
   * The flag is set before the template starts, and both listener callbacks clear it so a
   * cancelled or finished session leaves no flag behind.
   */
  private static void disableLiveTemplatesCompletionInTags(@NotNull PsiFile file, @NotNull GoTemplate template) {
    file.putUserData(IN_PROGRESS, true);
    template.addListener(new TemplateEditingAdapter() {
      @Override
      public void templateCancelled(Template template) {
        file.putUserData(IN_PROGRESS, null);
      }

      @Override
      public void templateFinished(@NotNull Template template, boolean brokenOff) {
        file.putUserData(IN_PROGRESS, null);
      }
    });
  }

  /**
   * Builds the template by copying the struct text piece by piece; myOffset is the index into
   * myStructText up to which text has already been emitted.
   */
  private static class StructTemplateBuilder {
    private final GoFile myFile;
    private final List<GoFieldDeclaration> myFields;
    private final String myStructText;
    private final int myStructStartOffset;
    private final int myTemplateStartOffset;
    private final TextRange myRangeToRemove;
    private int myOffset;

    StructTemplateBuilder(@NotNull GoStructType structType) {
      myFile = (GoFile)structType.getContainingFile();
      // Post-order traversal visits a nested struct's fields before the declaration that contains
      // them, so their insertion offsets arrive in increasing order, which the substring calls
      // need.
      myFields = SyntaxTraverser.psiTraverser(structType)
        .postOrderDfsTraversal()
        .filter(GoFieldDeclaration.class)
        .toList();
      // When this struct is the type of a field in another struct, the enclosing struct's text and
      // range are used instead, so all offsets are taken relative to that larger text.
      GoStructType outerType = PsiTreeUtil.getParentOfType(structType, GoStructType.class);
      if (outerType == null) {
        outerType = structType;
      }
      myStructText = outerType.getText();
      myStructStartOffset = outerType.getTextRange().getStartOffset();
      myRangeToRemove = outerType.getTextRange();
      myTemplateStartOffset = myRangeToRemove.getStartOffset();
    }

    private int getTemplateStartOffset() {
      return myTemplateStartOffset;
    }

    private TextRange getRangeToRemove() {
      return myRangeToRemove;
    }

    @Nullable GoTemplate buildTemplate() {
      if (myStructText == null) return null;
      // Resetting the cursor lets buildTemplate start from the beginning of the struct text every
      // time it runs.
      myOffset = 0;

      GoTemplate template = new GoTemplate(myFile);
      GoFieldDeclaration primaryVarField = null;
      boolean hasIntention = false;
      GoTagFieldNameStyle style = GoTagFieldNameStyle.getLastUsedStyle();
      for (GoFieldDeclaration field : myFields) {
        Pair<String, Integer> fieldNameAndEndOffset = getFieldNameAndOffset(field, myStructStartOffset);
        if (fieldNameAndEndOffset == null) continue;

        // The first qualifying field holds the primary KEY variable, and every later field refers
        // back to it.
        if (primaryVarField == null) primaryVarField = field;
        writeField(template, fieldNameAndEndOffset.second);
        GoTag tag = field.getTag();
        startTag(template, tag);
        writeKey(template, style, primaryVarField, field, fieldNameAndEndOffset.first, tag);
        finishTag(template, tag);

        hasIntention = true;
      }

      // Copies the text after the last field, including closing backticks left in place by
      // startTag.
      template.addTextSegment(myStructText.substring(myOffset));
      // Null when no field qualified, so invoke starts nothing.
      return hasIntention ? template : null;
    }

    private void writeField(@NotNull GoTemplate template, int offset) {
      template.addTextSegment(myStructText.substring(myOffset, offset));
      myOffset = offset;
    }

    /**
     * For an existing tag, text is copied up to just before the raw string's closing character, so
     * the new key goes inside the tag. A space is added unless the previous character is a space
     * or the opening backtick. For example, in `xml:"a"` the previous character is '"', so " " is
     * added. Without a tag, a new one is opened after the type.
     */
    private void startTag(@NotNull GoTemplate template, @Nullable GoTag tag) {
      if (tag != null) {
        GoStringLiteral stringLiteral = tag.getStringLiteral();
        // The getFieldNameAndOffset check has already rejected tags without a raw string, so the
        // value here is not expected to be null.
        int endOffset = Objects.requireNonNull(stringLiteral.getRawString()).getTextRange().getEndOffset() - 1;
        int offset = endOffset - myStructStartOffset;
        template.addTextSegment(myStructText.substring(myOffset, offset));
        char c = myStructText.charAt(offset - 1);
        if (c != ' ' && c != '`') {
          template.addTextSegment(" ");
        }
        myOffset = offset;
      }
      else {
        template.addTextSegment(" `");
      }
    }

    /**
     * Only a tag opened by startTag needs a closing backtick; an existing tag keeps its own.
     */
    private static void finishTag(@NotNull GoTemplate template, @Nullable GoTag tag) {
      if (tag == null) {
        template.addTextSegment("`");
      }
    }

    private static void writeKey(@NotNull GoTemplate template, @NotNull GoTagFieldNameStyle style, @NotNull GoFieldDeclaration primaryVarField,
                                 @NotNull GoFieldDeclaration field, @NotNull String fieldName, @Nullable GoTag tag) {
      // Uses the naming style last chosen by the user, applied to the field name or the embedded
      // type text.
      String styledName = style.apply(fieldName);
      boolean isStructField = isStructField(field);

      // Compares by identity, so only the first qualifying declaration gets the primary key.
      if (field == primaryVarField) {
        addPrimaryKey(template, tag, styledName, !isStructField);
      }
      else {
        addSecondaryKey(template, styledName, !isStructField);
      }
    }

    /**
     * Checks the declared type or, for an embedded field, the embedded type. It resolves the
     * underlying type in the field's context and answers whether it is a struct. Struct-typed
     * fields get no omitempty option.
     */
    private static boolean isStructField(GoFieldDeclaration field) {
      GoType type = field.getType();
      if (type == null) {
        GoAnonymousFieldDefinition definition = field.getAnonymousFieldDefinition();
        type = definition != null ? definition.getType() : null;
      }
      if (type != null) {
        GoType underlyingType = type.getUnderlyingType(field);
        if (underlyingType instanceof GoStructType) {
          return true;
        }
      }
      return false;
    }

    private static void addPrimaryKey(@NotNull GoTemplate template, @Nullable GoTag tag, @NotNull String styledName, boolean omitEmpty) {
      // The default key is "json" unless the existing tag already has a json key. In that case KEY
      // starts with no value, which avoids a duplicate.
      String jsonByDefault = tag == null || !GoTagUtil.getKeys(tag).contains("json") ? "json" : null;
      Expression expression = jsonByDefault != null ? new ConstantNode(jsonByDefault) : null;
      template.addPrimaryVariable("KEY", expression);
      template.addTextSegment(":\"" + styledName);
      if (omitEmpty) addOmitEmptyVar(template);
      // The end variable is placed inside the primary field's quotes, after the name and any
      // omitempty.
      template.addEndVariable();
      template.addTextSegment("\"");
    }

    private static void addSecondaryKey(@NotNull GoTemplate template, @NotNull String styledName, boolean omitEmpty) {
      template.addSecondaryVariable("KEY");
      template.addTextSegment(":\"" + styledName);
      if (omitEmpty) addOmitEmptyVar(template);
      template.addTextSegment("\"");
    }

    /**
     * Adds an unnamed variable that is recomputed from KEY: it yields ",omitempty" only while KEY
     * is exactly "json" and is empty otherwise. The false argument keeps it out of the tab stops.
     */
    private static void addOmitEmptyVar(@NotNull GoTemplate template) {
      template.getTemplate().addVariable(new Expression() {
        @Override
        public @NotNull Result calculateResult(ExpressionContext context) {
          TextResult result = context.getVariableValue("KEY");
          String key = result != null ? result.getText() : null;
          return "json".equals(key) ? new TextResult(",omitempty") : new TextResult("");
        }

        @Override
        public LookupElement @Nullable [] calculateLookupItems(ExpressionContext context) {
          // No completion popup is offered; the value is always computed.
          return LookupElement.EMPTY_ARRAY;
        }
      }, false);
    }
  }
}

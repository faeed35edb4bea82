/*
 * Rewrites a positional struct literal into keyed form, pairing each element with the struct field
 * at the same position. applyFix resolves the literal value, finds its struct type and hands the
 * elements and field definitions to processElements, which calls addKeyOrDeleteElement on each
 * pair. Elements holding their field's zero value are deleted together with an adjacent comma; the
 * others get the field name and a colon inserted before their value.
 */
package com.selradex.quickfix;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoValue;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.util.GoZeroValue;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.util.PairConsumer;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoAddKeysToStructLiteralValueQuickFix implements LocalQuickFix {
  @Nls
  @NotNull
  public static String getQuickFixName() {
    return GoBundle.message("go.fix.add.keys.to.struct.literal.value.name");
  }

  @NotNull
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @Override
  public String getFamilyName() {
    return getQuickFixName();
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // The problem element may be the literal value or the composite literal around it; anything
    // else ends the fix.
    GoLiteralValue literalValue = element instanceof GoLiteralValue
                                  ? (GoLiteralValue)element
                                  : element instanceof GoCompositeLit
                                    ? ((GoCompositeLit)element).getLiteralValue()
                                    : null;
    if (literalValue == null) return;
    GoStructType structType = GoInspectionUtil.findStructTypeForLiteralValue(literalValue);
    if (structType == null) return;
    List<GoNamedElement> fields = structType.getFieldDefinitions();

    List<GoElement> elements = literalValue.getElementList();
    processElements(elements, fields, GoAddKeysToStructLiteralValueQuickFix::addKeyOrDeleteElement);
  }

  public static boolean processElements(@NotNull List<GoElement> elements,
                                        @NotNull List<GoNamedElement> fields,
                                        @NotNull PairConsumer<? super GoElement, ? super GoNamedElement> consumer) {
    // More elements than fields cannot be paired, so it returns false before consuming anything.
    // With 2 elements and 3 fields, the first two fields are paired in order and the third is
    // unused.
    if (fields.size() < elements.size()) return false;
    Iterator<GoNamedElement> iterator = fields.iterator();
    for (GoElement element : elements) {
      // Guaranteed by the size check above.
      assert iterator.hasNext();
      GoNamedElement next = iterator.next();
      consumer.consume(element, next);
    }
    return true;
  }

  private static void addKeyOrDeleteElement(@NotNull GoElement element, @NotNull GoNamedElement field) {
    GoValue value = element.getValue();
    if (value == null) return;

    // elements holding the zero value of the field type are removed
    GoType fieldType = field.getGoType(null);
    if (GoZeroValue.isZeroValue(value.getExpression(), fieldType)) {
      ASTNode prevNonWS = FormatterUtil.getPreviousNonWhitespaceSibling(element.getNode());
      // Deletion starts at a preceding comma when there is one, so the separator before the
      // element is removed with it.
      PsiElement first = prevNonWS != null && prevNonWS.getElementType() == GoTypes.COMMA ? prevNonWS.getPsi() : element;
      // Right after '{' there is no preceding comma, so the range instead runs forward through
      // findLast to the trailing comma and whitespace.
      if (prevNonWS != null && prevNonWS.getElementType() == GoTypes.LBRACE) {
        // if first element in literal -> don't remove '{'
        PsiElement last = findLast(element);
        element.getParent().deleteChildRange(first, last);
      }
      else {
        element.getParent().deleteChildRange(first, element);
      }
      return;
    }

    // then add key
    String name = field.getName();
    if (name == null) return;
    Project project = element.getProject();
    // The key and then the colon both land before the value node, so value 1 for field X ends up
    // keyed as X followed by a colon and 1.
    element.addBefore(GoElementFactory.createKey(project, name), value);
    element.getNode().addLeaf(GoTypes.COLON, ":", value.getNode());
  }

  @NotNull
  private static PsiElement findLast(@NotNull GoElement element) {
    // Ends the deletion range at the whitespace after a following comma, or at that comma, or at
    // the element itself when no comma follows.
    ASTNode nextNonWS = FormatterUtil.getNextNonWhitespaceSibling(element.getNode());
    ASTNode last = nextNonWS != null && nextNonWS.getElementType() == GoTypes.COMMA ? nextNonWS : null;
    ASTNode whiteSpace = FormatterUtil.getNext(last);
    if (whiteSpace != null && whiteSpace.getPsi() instanceof PsiWhiteSpace) {
      return whiteSpace.getPsi();
    }
    return last != null ? last.getPsi() : element;
  }
}

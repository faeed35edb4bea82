/*
 * Registry of the element types for the module file language. It holds the composite node types,
 * the token types, and a factory that builds the PSI implementation for each composite node. Every
 * composite constant needs a matching branch in Factory.createElement, or building that node
 * fails.
 */
package com.selradex.vgo.mod.psi;

import com.selradex.vgo.mod.psi.impl.VgoExcludeDirectiveImpl;
import com.selradex.vgo.mod.psi.impl.VgoGoVersionDirectiveImpl;
import com.selradex.vgo.mod.psi.impl.VgoModuleDirectiveImpl;
import com.selradex.vgo.mod.psi.impl.VgoModuleSpecImpl;
import com.selradex.vgo.mod.psi.impl.VgoReplaceDirectiveImpl;
import com.selradex.vgo.mod.psi.impl.VgoReplacementImpl;
import com.selradex.vgo.mod.psi.impl.VgoRequireDirectiveImpl;
import com.selradex.vgo.mod.psi.impl.VgoRetractDirectiveImpl;
import com.selradex.vgo.mod.psi.impl.VgoRetractSpecImpl;
import com.selradex.vgo.mod.psi.impl.VgoVersionRangeImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public interface VgoTypes {

  IElementType EXCLUDE_DIRECTIVE = new VgoElementType("EXCLUDE_DIRECTIVE");
  /**
   * These two come from VgoElementTypeFactory rather than VgoElementType, so their nodes are stub
   * element types. Each name passed must match a string that factory checks, or initializing this
   * interface throws.
   */
  IElementType GO_VERSION_DIRECTIVE = VgoElementTypeFactory.stubFactory("GO_VERSION_DIRECTIVE");
  IElementType MODULE_DIRECTIVE = VgoElementTypeFactory.stubFactory("MODULE_DIRECTIVE");
  IElementType MODULE_SPEC = new VgoElementType("MODULE_SPEC");
  IElementType REPLACEMENT = new VgoElementType("REPLACEMENT");
  IElementType REPLACE_DIRECTIVE = new VgoElementType("REPLACE_DIRECTIVE");
  IElementType REQUIRE_DIRECTIVE = new VgoElementType("REQUIRE_DIRECTIVE");
  IElementType RETRACT_DIRECTIVE = new VgoElementType("RETRACT_DIRECTIVE");
  IElementType RETRACT_SPEC = new VgoElementType("RETRACT_SPEC");
  IElementType VERSION_RANGE = new VgoElementType("VERSION_RANGE");

  /**
   * Token types. For keywords and punctuation the debug name is the literal text, and for variable
   * tokens such as identifier or line break it is a description.
   */
  IElementType COMMA = new VgoTokenType(",");
  IElementType EXCLUDE = new VgoTokenType("exclude");
  IElementType GO = new VgoTokenType("go");
  IElementType GO_VERSION = new VgoTokenType("go version");
  IElementType IDENTIFIER = new VgoTokenType("identifier");
  IElementType LBRACK = new VgoTokenType("[");
  IElementType LINE_BREAK = new VgoTokenType("line break");
  IElementType LPAREN = new VgoTokenType("(");
  IElementType MODULE = new VgoTokenType("module");
  IElementType RBRACK = new VgoTokenType("]");
  IElementType REPLACE = new VgoTokenType("replace");
  IElementType REPLACE_OPERATOR = new VgoTokenType("=>");
  IElementType REQUIRE = new VgoTokenType("require");
  IElementType RETRACT = new VgoTokenType("retract");
  IElementType RPAREN = new VgoTokenType(")");

  class Factory {
    /**
     * Compares types by identity, which works because each constant is a single instance created
     * once when this interface initializes.
     */
    public static PsiElement createElement(ASTNode node) {
      IElementType type = node.getElementType();
      if (type == EXCLUDE_DIRECTIVE) {
        return new VgoExcludeDirectiveImpl(node);
      }
      else if (type == GO_VERSION_DIRECTIVE) {
        return new VgoGoVersionDirectiveImpl(node);
      }
      else if (type == MODULE_DIRECTIVE) {
        return new VgoModuleDirectiveImpl(node);
      }
      else if (type == MODULE_SPEC) {
        return new VgoModuleSpecImpl(node);
      }
      else if (type == REPLACEMENT) {
        return new VgoReplacementImpl(node);
      }
      else if (type == REPLACE_DIRECTIVE) {
        return new VgoReplaceDirectiveImpl(node);
      }
      else if (type == REQUIRE_DIRECTIVE) {
        return new VgoRequireDirectiveImpl(node);
      }
      else if (type == RETRACT_DIRECTIVE) {
        return new VgoRetractDirectiveImpl(node);
      }
      else if (type == RETRACT_SPEC) {
        return new VgoRetractSpecImpl(node);
      }
      else if (type == VERSION_RANGE) {
        return new VgoVersionRangeImpl(node);
      }
      // Any type without a branch, token types included, ends here and throws AssertionError.
      throw new AssertionError("Unknown element type: " + type);
    }
  }
}

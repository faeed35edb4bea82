/*
 * Indexes each Go file by the build tags its constraints mention, so tags can be looked up across
 * files. The indexer parses the file text into GoFileProperties, then runs a lexer over the build
 * constraint and over each plus-build constraint, recording the text of every tag token as a key
 * with no value.
 */
package com.selradex.inspections.buildTag;

import com.selradex.GoFileType;
import com.selradex.inspections.buildTag.plusBuild.GoPlusBuildLexer;
import com.selradex.inspections.buildTag.plusBuild.GoPlusBuildToken;
import com.selradex.psi.properties.GoFileProperties;
import com.selradex.psi.properties.GoFilePropertiesParser;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.indexing.ScalarIndexExtension;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class GoBuildTagIndex extends ScalarIndexExtension<String> {
  public static final ID<String, Void> KEY = ID.create("go.build.tags");

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return new DefaultFileTypeSpecificInputFilter(GoFileType.INSTANCE);
  }

  /**
   * Keys come from the file text, so the index is rebuilt whenever a Go file's content changes.
   */
  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  @Override
  @NotNull
  public ID<String, Void> getName() {
    return KEY;
  }

  @NotNull
  @Override
  public DataIndexer<String, Void, FileContent> getIndexer() {
    return inputData -> {
      // Using the map as a set means a tag repeated across constraints is stored once.
      Map<String, Void> result = new HashMap<>();
      GoFileProperties properties = new GoFilePropertiesParser().parse(inputData.getContentAsText());
      if (properties.goBuildConstraint != null) {
        GoBuildLexer lexer = new GoBuildLexer();
        lexer.start(properties.goBuildConstraint);
        IElementType token;
        while ((token = lexer.getTokenType()) != null) {
          // Operators and parentheses are skipped; only tag text becomes a key.
          if (token == GoBuildToken.TAG) result.put(lexer.getTokenText(), null);
          lexer.advance();
        }
      }
      if (properties.buildFlags != null) {
        GoPlusBuildLexer lexer = new GoPlusBuildLexer();
        // buildFlags holds several plus-build constraints joined by |; each part is lexed on its
        // own by the same lexer, restarted for every part.
        for (String plusBuildConstraint : StringUtil.split(properties.buildFlags, "|")) {
          lexer.start(plusBuildConstraint);
          IElementType token;
          while ((token = lexer.getTokenType()) != null) {
            if (token == GoPlusBuildToken.TAG) result.put(lexer.getTokenText(), null);
            lexer.advance();
          }
        }
      }
      return result;
    };
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public int getVersion() {
    // Must be raised whenever the indexer's output changes, so that stored index data is discarded
    // and rebuilt.
    return 7;
  }
}

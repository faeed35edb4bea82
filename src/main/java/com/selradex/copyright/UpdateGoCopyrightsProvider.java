package com.selradex.copyright;

import com.selradex.psi.GoFile;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.maddyhome.idea.copyright.CopyrightProfile;
import com.maddyhome.idea.copyright.options.LanguageOptions;
import com.maddyhome.idea.copyright.psi.UpdateCopyright;
import com.maddyhome.idea.copyright.psi.UpdateCopyrightsProvider;
import com.maddyhome.idea.copyright.psi.UpdatePsiFileCopyright;

public class UpdateGoCopyrightsProvider extends UpdateCopyrightsProvider {

  @Override
  public UpdateCopyright createInstance(Project project, Module module, VirtualFile file, FileType base, CopyrightProfile options) {
    return new UpdateGoFileCopyright(project, module, file, options);
  }

  public static class UpdateGoFileCopyright extends UpdatePsiFileCopyright {

    public UpdateGoFileCopyright(Project project, Module module, VirtualFile root, CopyrightProfile options) {
      super(project, module, root, options);
    }

    @Override
    protected boolean accept() {
      return getFile() instanceof GoFile;
    }

    @Override
    protected void scanFile() {
      PsiFile file = getFile();
      if (file instanceof GoFile) {
        // The search range runs from the first child of the file to its package clause, so
        // comments after the package clause are not considered.
        checkComments(file.getFirstChild(), ((GoFile)file).getPackage(), true);
      }
    }

    @Override
    protected String getCommentText(String prefix, String suffix, String oldComment) {
      String commentText = super.getCommentText(prefix, suffix, oldComment);
      LanguageOptions options = getLanguageOptions();
      if (getFile() instanceof GoFile && options.isBlock() && !options.prefixLines && commentText.endsWith("\n */" + suffix)) {
        return StringUtil.trimEnd(commentText, "\n */" + suffix) + "\n*/" + suffix;
      }
      return commentText;
    }
  }
}

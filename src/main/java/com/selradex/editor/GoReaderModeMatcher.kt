/*
 * Decides whether a Go file opens in reader mode. Non-Go files yield null so that other matchers
 * decide. Headless runs yield false unless a test has set the flag. Otherwise the answer follows
 * the requested mode, using the library-source and writability checks. The instance method only
 * delegates to the companion function, which callers can also use without an editor.
 */
package com.selradex.editor

import com.selradex.GoFileType
import com.intellij.codeInsight.actions.ReaderModeMatcher
import com.intellij.codeInsight.actions.ReaderModeProvider.ReaderMode
import com.intellij.codeInsight.actions.ReaderModeProvider.ReaderMode.*
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.FileIndexFacade
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.TestModeFlags
import org.jetbrains.annotations.TestOnly

class GoReaderModeMatcher : ReaderModeMatcher {
  companion object {
    private val ENABLE_IN_TESTS = Key.create<Boolean>("GoReaderModeMatcher.ENABLE_IN_TESTS")

    fun matches(project: Project, file: VirtualFile, mode: ReaderMode): Boolean? {
      if (!FileTypeRegistry.getInstance().isFileOfType(file, GoFileType.INSTANCE)) return null
      val application = ApplicationManager.getApplication()
      // Test and batch runs get false here, so reader mode stays off unless enableInTests was
      // called.
      if (application.isHeadlessEnvironment && !TestModeFlags.`is`(ENABLE_IN_TESTS)) return false
      // library sources that are not also part of the project content
      val libraryFile = FileIndexFacade.getInstance(project).isInLibrarySource(file) && !FileIndexFacade.getInstance(project).isInContent(file)
      val readOnlyFile = !file.isWritable
      // For example, a writable library source gives true for LIBRARIES and
      // LIBRARIES_AND_READ_ONLY but false for READ_ONLY.
      return when (mode) {
        LIBRARIES -> libraryFile
        READ_ONLY -> readOnlyFile
        LIBRARIES_AND_READ_ONLY -> libraryFile || readOnlyFile
      }
    }

    /**
     * The flag stays set only until the given disposable is disposed.
     */
    @TestOnly
    fun enableInTests(disposable: Disposable) = TestModeFlags.set(ENABLE_IN_TESTS, true, disposable)
  }

  override fun matches(project: Project, file: VirtualFile, editor: Editor?, mode: ReaderMode): Boolean? {
    return Companion.matches(project, file, mode)
  }
}

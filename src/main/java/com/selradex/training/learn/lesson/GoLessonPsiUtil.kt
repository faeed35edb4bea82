package com.selradex.training.learn.lesson

import com.selradex.psi.GoFile
import com.selradex.psi.GoFunctionDeclaration
import com.selradex.psi.GoMethodDeclaration
import com.intellij.psi.PsiDocumentManager
import training.dsl.TaskRuntimeContext

/**
 * The Go file of the lesson's editor, or null while its document has no Go PSI.
 */
fun getGoFile(context: TaskRuntimeContext): GoFile? =
  PsiDocumentManager.getInstance(context.project).getPsiFile(context.editor.document) as? GoFile

/**
 * The first top-level function of that name in the file.
 */
fun findFunction(file: GoFile, name: String): GoFunctionDeclaration? = file.functions.firstOrNull { it.name == name }

/**
 * The first method of that name in the file, whatever its receiver.
 */
fun findMethod(file: GoFile, name: String): GoMethodDeclaration? = file.methods.firstOrNull { it.name == name }

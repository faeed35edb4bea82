/*
 * Defines a Go lesson that opens a broken test file and walks the learner through six fixes in a
 * fixed order. lessonContent loads the sample into the editor, then runs each task object. Each
 * task sets a caret or selection, shows a bundle message and waits for an action or a text check
 * built on CheckStringExists.
 */
package com.selradex.training.learn.lesson.testing

import com.selradex.training.GoLessonsBundle
import com.selradex.training.learn.lesson.GoLesson
import org.intellij.lang.annotations.Language
import training.dsl.LessonContext
import training.dsl.parseLessonSample

class GoFixingTestFile
    : GoLesson("Fixing a test file",
               GoLessonsBundle.message("go.fixing.test.lesson.name")) {

    // Each defect here is one task's target: rows lacking '},', string(result) on an int, the
    // lowercase Testmultiply and the !( == ) test.
    @Language("go")
    private val sample = parseLessonSample("""
        package main
        
        import (
        	"fmt"
        	"testing"
        )
        
        func CalculateMultiplyByTwo(x int) (result int) {
        	result = x * 2
        	fmt.Println(string(result))
        	return result
        }
        
        func TestMultiplyTable(t *testing.T) {
        	tests := []struct {
        		input      int
        		wantResult int
        	}{
        		{2, 4
        		{6, 12
        		{-2, -4
        		{9999, 19998
        		{3, 6
        	}
        	for _, tt := range tests {
        		if gotResult := CalculateMultiplyByTwo(tt.input); gotResult != tt.wantResult {
        			t.Errorf("CalculateMultiplyByTwo(%v) = %v, want %v", tt.input, gotResult, tt.wantResult)
        		}
        	}
        }
        
        func Testmultiply(t *testing.T) {
        	if !(CalculateMultiplyByTwo(0) == 0) {
        		t.Error("Failed")
        	}
        }
        """.trimIndent())

    // Order matters here, because later caret and selection positions assume the edits made by
    // earlier tasks.
    override val lessonContent: LessonContext.() -> Unit = {
        prepareSample(sample)

        task(ProblemsViewTask)

        task(CloseProblemsViewTask)

        task(ConvertToStringFixTask)

        task(MultiCaretTask)

        task(CamelCaseTask)

        task(NegateOperatorTask)
    }

    override val fileName: String = "main_test.go"

    override val suitableTips: List<String> = listOf("ProblemsView")
}

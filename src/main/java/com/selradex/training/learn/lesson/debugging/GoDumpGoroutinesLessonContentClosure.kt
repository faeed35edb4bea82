package com.selradex.training.learn.lesson.debugging

import training.dsl.LessonContext

/**
 * The script of the goroutine dump lesson: set a breakpoint, debug the sample until it pauses, open
 * the goroutine dump and filter it down to the workers.
 */
internal class GoDumpGoroutinesLessonContentClosure(val lesson: GoDumpGoroutines) : (LessonContext) -> Unit {
  override fun invoke(context: LessonContext): Unit = with(context) {
    prepareSample(lesson.loadSample("DumpGoroutines.go.sample"))

    // The breakpoint goes on wg.Wait(), where the started workers are still running.
    task("ToggleLineBreakpoint", GoDumpGoroutinesLessonContentClosure1x1(this@GoDumpGoroutinesLessonContentClosure))
    task(GoDumpGoroutinesLessonContentClosure1x2(this@GoDumpGoroutinesLessonContentClosure))
    task(GoDumpGoroutinesLessonContentClosure1x3)
    task("DlvDumpAction", GoDumpGoroutinesLessonContentClosure1x4)
    task(GoDumpGoroutinesLessonContentClosure1x5)
    actionTask("DlvFilterGoroutinesAction", GoDumpGoroutinesLessonContentClosure1x6)
    // The sample's goroutines run the worker function, so filtering by its name keeps them.
    task("worker", GoDumpGoroutinesLessonContentClosure1x7(this@GoDumpGoroutinesLessonContentClosure))
  }
}

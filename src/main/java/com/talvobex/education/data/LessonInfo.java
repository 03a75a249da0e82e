/*
 * Holds a lesson's name and content as two public fields filled by the constructor.
 */
package com.talvobex.education.data;

public class LessonInfo {
	public String lessonName;
	public String lessonContent;

	public LessonInfo(String lessonName, String lessonContent) {
		this.lessonName = lessonName;
		this.lessonContent = lessonContent;
	}
}

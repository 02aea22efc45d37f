/*
 * Tool codes and stroke-mode codes. The two groups both use 1 and 2, so compare each value only
 * within its own group.
 */
package com.alrera.paint;

public class PaintViewStyle{
	public static final int TOOL_PENCIL = 1;
	public static final int TOOL_BRUSH = 2;
	public static final int TOOL_SHAPE = 3;
	public static final int TOOL_RECTANGLE = 4;
	public static final int TOOL_ERASER = 5;
	
	public static final int STROKE_FILL = 1;
	public static final int STROKE_OUTLINE = 2;
}

/*
 * Callback that ToolSettings.setTool invokes after it has stored the newly chosen tool.
 */
package com.cynovia.toshiro.drawing.tools;

public interface ToolChangeListener
{
	public void onToolChanged(ToolType newTool);
}

/*
 * Groups actions into one undoable step: apply runs them in insertion order, revert in reverse so
 * the latest is undone first, and size is their sum.
 */
package com.cynovia.toshiro.core;

import java.util.ArrayList;
import java.util.List;

public class LayerStack implements UndoableAction
{
	private List<UndoableAction> layers = new ArrayList<UndoableAction>();
	
	
	@Override
	public void apply() 
	{
		for(int i=0; i<layers.size(); i++)
			layers.get(i).apply();
	}

	public void addLayer(UndoableAction layer)
	{layers.add(layer); }
	
	@Override
	public void revert() 
	{
		for(int i=layers.size() - 1; i>=0; i--)
			layers.get(i).revert();
	}
	
	@Override
	public float getSizeMb() 
	{
		float sizeResult = 0;
		for(int i=0; i<layers.size(); i++)
			sizeResult += layers.get(i).getSizeMb();
		return sizeResult;
	}

	/**
	 * Needs at least one layer, else the index is -1 and get throws.
	 */
	@Override
	public Page getLayer()
	{ 
		//page of the most recently added layer
		return layers.get(layers.size() - 1).getLayer();
	}
}

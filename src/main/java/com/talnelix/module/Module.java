package com.talnelix.module;

/**
 * What the scene graph runs: create() starts it in the native engine.
 */
public abstract class Module {
	public abstract void create();
}

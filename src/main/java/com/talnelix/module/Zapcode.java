/*
 * Module whose create hands the stored module name to a native constructor call.
 */
package com.talnelix.module;

public class Zapcode extends Module {
	private String moduleName="";
	public Zapcode(String moduleName)
	{
		this.moduleName = moduleName;
	}
	
	@Override
	public void create() {
		nativeConstructModule(this.moduleName);
	}
	public native void nativeConstructModule(String moduleName);

}

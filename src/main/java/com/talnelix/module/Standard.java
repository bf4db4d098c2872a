/*
 * Module whose create passes the stored package name and arguments to a native call that starts
 * that package.
 */
package com.talnelix.module;

public class Standard extends Module{
	private String packageName="";
	private String packageArgs="";

	public Standard(String packageName,String packageArgs)
	{
		this.packageName = packageName;
		this.packageArgs = packageArgs;
	}
	
	private static native void nativeStartPackage(String packageName,String packageArgs);

	@Override
	public void create() {
        nativeStartPackage(this.packageName,this.packageArgs);
	}
	

}

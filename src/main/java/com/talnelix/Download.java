/*
 * Holds the state of one HTTP request whose transfer runs on its own thread through a
 * DownloadTask. It reports status, length and data to native code, keyed by resourceHandle.
 * buildRequest reads the method and body when it is called, so setIsPost and setMethodBody belong
 * before start. cancel only sets flags and zeroes status.
 */
package com.talnelix;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;

public class Download {
	
	int status = 0;
	boolean cancelled = false;
	private Thread thread = null;
	String userAgent = null;
	private boolean isPost = false;

	private byte[] body = null;
	private Runnable task = new DownloadTask(this);
	private String url;
	int resourceHandle;

	public Download(int nStat, int nResource, String url) {
		status = nStat;
		this.url = url;
		resourceHandle = nResource;
		// Reports the initial status to native code, with 0 as the second argument, before any
		// thread exists.
		setStatus(nStat, 0);
		// The thread is created here but only started by start(). Because a Thread can be started
		// once, each Download serves a single transfer.
		thread = new Thread(task);
		
	}

	final HttpRequestBase buildRequest() {
		HttpRequestBase req = null;
		if (isPost) {
			HttpPost post = new HttpPost(url);
			// A POST with a null body is sent with no entity at all.
			if (body != null) {
				post.setEntity(new ByteArrayEntity(body));
			}
			req = post;
		} else {
			req = new HttpGet(url);
		}
		return req;
	}
	final native void setLength(int nResource, long nLength);
	final native void supplyData(int nResource, byte[] buff, long bytes);
	public void cancel() {
		status = 0;
		cancelled = true;
	}
	public void onError() {
		// Re-reports the current status with 2 as the second argument.
		setStatus(status, 2);
	}
	
	public void setIsPost(boolean isPost) {
		this.isPost = isPost;			
	}
	public void setMethodBody(byte[] body){
		this.body = body;
	}
	public native void setStatus(int status, int num);
	
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	public void start(){
		thread.start();
	} 
}

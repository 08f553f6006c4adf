/*
 * Carries the address for a result sent back to Unity. NativeSDKCaller's listeners send to the
 * game object and callback named here, and listenerCallBack echoes serviceId and registTime into
 * its reply.
 */
package com.linecorp.LGECOLTAC.domain;

// Unity Message 통신을 위한 Object
public class SendMessageToUnityPojo {
	/**
	 * Fields start as empty strings, so the no-arg constructor gives non-null getters until a
	 * setter stores null.
	 */
	private String serviceId = "";
	private String gameObjectName = "";
	private String callbackName = "";
	private String registTime = "";
	
	public SendMessageToUnityPojo() {
		
	}
	
	public SendMessageToUnityPojo(String serviceId, String gameObjectName, String callbackName, String registTime) {
		this.serviceId = serviceId;
		this.gameObjectName = gameObjectName;
		this.callbackName = callbackName;
		this.registTime = registTime;
	}
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public String getGameObjectName() {
		return gameObjectName;
	}
	public void setGameObjectName(String gameObjectName) {
		this.gameObjectName = gameObjectName;
	}
	public String getCallbackName() {
		return callbackName;
	}
	public void setCallbackName(String callbackName) {
		this.callbackName = callbackName;
	}
	public String getRegistTime() {
		return registTime;
	}
	public void setRegistTime(String registTime) {
		this.registTime = registTime;
	}
	
	@Override
	public String toString() {
		return "serviceId:"+serviceId+", gameObjectName:"+gameObjectName+", callbackName:"+callbackName+", registTime:"+registTime;
	}
}

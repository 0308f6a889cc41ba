package com.velnonor.cbt.entitys;

import java.io.Serializable;

/**
 * A serializable response envelope that has the same fields as NettyRequest plus responseCode and
 * responseDesc. It has only the implicit no-argument constructor. Every field except ver therefore
 * starts as null, or 0 for responseCode, and is filled through setters.
 */
public class NettyResponse implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized forms readable after compatible edits to the
     * class. Changing it makes responses serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 10000000002L;
    private String ver = "1.0";
	private String encrypt;
	private String sessionid;
	private String function;
	private String responseDesc;
	/**
	 * This is a primitive int, so an unset code reads as 0.
	 */
	private int responseCode;
	private String body;
	private String rtcRoomChannel;

	public String getRtcRoomChannel() {
		return rtcRoomChannel;
	}

	public void setRtcRoomChannel(String rtcRoomChannel) {
		this.rtcRoomChannel = rtcRoomChannel;
	}

	public String getVer() {
	    return ver;
    }

	public void setVer(String ver) {
	    this.ver = ver;
    }

	public String getEncrypt() {
	    return encrypt;
    }

	public void setEncrypt(String encrypt) {
	    this.encrypt = encrypt;
    }

	public String getSessionid() {
	    return sessionid;
    }

	public void setSessionid(String sessionid) {
	    this.sessionid = sessionid;
    }

	public String getFunction() {
	    return function;
    }

	public void setFunction(String function) {
	    this.function = function;
    }

	public String getResponseDesc() {
	    return responseDesc;
    }

	public void setResponseDesc(String responseDesc) {
	    this.responseDesc = responseDesc;
    }


	public int getResponseCode() {
	    return responseCode;
    }


	public void setResponseCode(int responseCode) {
	    this.responseCode = responseCode;
    }


	public String getBody() {
	    return body;
    }

	public void setBody(String body) {
	    this.body = body;
    }
}

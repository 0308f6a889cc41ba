/*
 * Holds the peer-connection settings for one call room as plain strings and ints, with a getter
 * and setter for each field. The defaults give a one-entry STUN iceServers list, media constraints
 * asking for audio and video, opus/48000 codecs in both directions and JSON constraint strings.
 * channel, token, room_key and me start as values from StrUtil. The constructor overwrites token
 * and initiator, and adds match_state, the huoban nickname and city byte arrays, and duifangEsid.
 */
package com.velnonor.cbt.entitys;

import com.velnonor.cbt.util.StrUtil;

public class AppRtcRoom {
	/**
	 * Each instance draws its own default from StrUtil.genRandomStr(7), and the constructor leaves
	 * it in place.
	 */
	private String channel = StrUtil.genRandomStr( 7 );
	private String meta_viewport = "";
	/**
	 * Stored as raw JSON text. Nothing here parses or checks it, so any value given to the setter
	 * is kept exactly as given.
	 */
	private String pc_constraints = "{\"optional\": [{\"googImprovedWifiBwe\": true}]}";
	private String opusfec = "false";
	private String include_vr_js = "";
	private String vsbr = "128";
	private String audio_receive_codec = "opus/48000";
	private String arbr = "";
	private String vrbr = "";
	private String vsibr = "";
	/**
	 * This generated default never survives construction, because the only constructor assigns its
	 * token argument over it.
	 */
	private String token = StrUtil.genRandomStr( 7 );
	private int initiator = 0;
	private String ssr = "";
	/**
	 * room_key and me come from StrUtil.genRandomDigit(7), unlike channel and token, which use
	 * genRandomStr(7). The constructor does not replace either of them.
	 */
	private String room_key = StrUtil.genRandomDigit( 7 );
	/**
	 * A single-server ICE list in JSON; setPc_config replaces the whole string.
	 */
	private String pc_config = "{\"iceServers\": [{\"urls\": \"stun:stun.l.google.com:19302\"}]}";
	private String stereo = "false";
	private String audio_send_codec = "opus/48000";
	// format: url####user####password
	private String turn_url = "turn:numb.viagenie.ca:3478####turn-user@example.com####YOUR_TURN_PASSWORD";
	private String me = StrUtil.genRandomDigit( 7 );
	private String room_link = "";
	private String error_messages = "[]";
	private String offer_constraints = "{\"optional\": [], \"mandatory\": {}}";
	private String asbr = "64";
	private String media_constraints = "{\"audio\": true, \"video\": true}";
	/**
	 * match_state, the two byte arrays and duifangEsid have no initializer, so they hold whatever
	 * the constructor or their setters put there.
	 */
	private String match_state;
	/**
	 * These byte arrays are stored and returned by reference with no copy, so a caller that
	 * changes one changes what this room holds.
	 */
	private byte[] huoban_nick_name;
	private byte[] huoban_city;
	private String duifangEsid;
	/**
	 * fakeVdoLength, fakeVdoUrl and baseMcCount have no constructor parameter, so they stay 0 or
	 * null until their setters are called.
	 */
	private int fakeVdoLength;
	private String fakeVdoUrl;
	private String baseMcCount;
	
	/**
	 * Fills only the six given fields. Every other field keeps its initializer, including the
	 * randomly drawn channel, room_key and me.
	 */
	public AppRtcRoom(String token, int initiator, String match_state, byte[] huoban_nick_name, byte[] huoban_city, String duifangEsid) {
		this.token = token;
		this.initiator = initiator;
		this.match_state = match_state;
		this.huoban_nick_name = huoban_nick_name;
		this.huoban_city = huoban_city;
		this.duifangEsid = duifangEsid;
	}	

	public int getFakeVdoLength() {
		return fakeVdoLength;
	}


	public void setFakeVdoLength(int fakeVdoLength) {
		this.fakeVdoLength = fakeVdoLength;
	}


	public String getFakeVdoUrl() {
		return fakeVdoUrl;
	}


	public void setFakeVdoUrl(String fakeVdoUrl) {
		this.fakeVdoUrl = fakeVdoUrl;
	}


	public String getBaseMcCount() {
		return baseMcCount;
	}


	public void setBaseMcCount(String baseMcCount) {
		this.baseMcCount = baseMcCount;
	}


	public byte[] getHuoban_nick_name() {
		return huoban_nick_name;
	}

	public void setHuoban_nick_name(byte[] huoban_nick_name) {
		this.huoban_nick_name = huoban_nick_name;
	}

	public byte[] getHuoban_city() {
		return huoban_city;
	}

	public void setHuoban_city(byte[] huoban_city) {
		this.huoban_city = huoban_city;
	}

	public String getDuifangEsid() {
		return duifangEsid;
	}

	public void setDuifangEsid(String duifangEsid) {
		this.duifangEsid = duifangEsid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getMeta_viewport() {
		return meta_viewport;
	}

	public void setMeta_viewport(String meta_viewport) {
		this.meta_viewport = meta_viewport;
	}

	public String getPc_constraints() {
		return pc_constraints;
	}

	public void setPc_constraints(String pc_constraints) {
		this.pc_constraints = pc_constraints;
	}

	public String getOpusfec() {
		return opusfec;
	}

	public void setOpusfec(String opusfec) {
		this.opusfec = opusfec;
	}

	public String getInclude_vr_js() {
		return include_vr_js;
	}

	public void setInclude_vr_js(String include_vr_js) {
		this.include_vr_js = include_vr_js;
	}

	public String getVsbr() {
		return vsbr;
	}

	public void setVsbr(String vsbr) {
		this.vsbr = vsbr;
	}

	public String getAudio_receive_codec() {
		return audio_receive_codec;
	}

	public void setAudio_receive_codec(String audio_receive_codec) {
		this.audio_receive_codec = audio_receive_codec;
	}

	public String getArbr() {
		return arbr;
	}

	public void setArbr(String arbr) {
		this.arbr = arbr;
	}

	public String getVrbr() {
		return vrbr;
	}

	public void setVrbr(String vrbr) {
		this.vrbr = vrbr;
	}

	public String getVsibr() {
		return vsibr;
	}

	public void setVsibr(String vsibr) {
		this.vsibr = vsibr;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getInitiator() {
		return initiator;
	}

	public void setInitiator(int initiator) {
		this.initiator = initiator;
	}

	public String getSsr() {
		return ssr;
	}

	public void setSsr(String ssr) {
		this.ssr = ssr;
	}

	public String getRoom_key() {
		return room_key;
	}

	public void setRoom_key(String room_key) {
		this.room_key = room_key;
	}

	public String getPc_config() {
		return pc_config;
	}

	public void setPc_config(String pc_config) {
		this.pc_config = pc_config;
	}

	public String getStereo() {
		return stereo;
	}

	public void setStereo(String stereo) {
		this.stereo = stereo;
	}

	public String getAudio_send_codec() {
		return audio_send_codec;
	}

	public void setAudio_send_codec(String audio_send_codec) {
		this.audio_send_codec = audio_send_codec;
	}

	public String getTurn_url() {
		return turn_url;
	}

	public void setTurn_url(String turn_url) {
		this.turn_url = turn_url;
	}

	public String getMe() {
		return me;
	}

	public void setMe(String me) {
		this.me = me;
	}

	public String getRoom_link() {
		return room_link;
	}

	public void setRoom_link(String room_link) {
		this.room_link = room_link;
	}

	public String getError_messages() {
		return error_messages;
	}

	public void setError_messages(String error_messages) {
		this.error_messages = error_messages;
	}

	public String getOffer_constraints() {
		return offer_constraints;
	}

	public void setOffer_constraints(String offer_constraints) {
		this.offer_constraints = offer_constraints;
	}

	public String getAsbr() {
		return asbr;
	}

	public void setAsbr(String asbr) {
		this.asbr = asbr;
	}

	public String getMedia_constraints() {
		return media_constraints;
	}

	public void setMedia_constraints(String media_constraints) {
		this.media_constraints = media_constraints;
	}

	public String getMatch_state() {
		return match_state;
	}

	public void setMatch_state(String match_state) {
		this.match_state = match_state;
	}
}

/*
 * Singleton around one SoundPool that allows up to ten simultaneous streams on the music stream.
 * init must run first: it loads the two raw clips and stores their sound IDs by name, which
 * beginMatch and directVdoWait look up before playing. destroySoundRes releases the pool held in a
 * final field, so it belongs last.
 */
package com.velnonor.cbt.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.velnonor.cbt.R;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayer {
	
	private static SoundPlayer selfIns = new SoundPlayer();
	
	private Context context;
	
	private  final SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
	
	private  final Map<String, Integer> soundMap = new HashMap<String, Integer>();
	
	private SoundPlayer(){
	}
	
	public void init(Context con){
		try{
			context = con;
			soundMap.clear();
			soundMap.put("begin_next_match", soundPool.load(context, R.raw.begin_next_match, 1));
			soundMap.put("direct_vdo_wait", soundPool.load(context, R.raw.direct_vdo_wait, 1));
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static SoundPlayer getIns(){
		if(selfIns==null)
			selfIns = new SoundPlayer();
		return selfIns;
	}
	
	public void destroySoundRes(){
		try{
			soundPool.release();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void beginMatch(){
		try{
			// Plays once at full volume and normal rate. Before init the map lookup is null, the
			// unboxing throws and the error is only printed.
			soundPool.play(soundMap.get("begin_next_match"), 1, 1, 0, 0, 1);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private int waitStreamId=-1;
	
	public void directVdoWait(String operateType){
		try{
			if("start".equals(operateType)){
				// A loop of -1 repeats until stopped. Only the latest stream ID is kept for the
				// "stop" call.
				waitStreamId = soundPool.play(soundMap.get("direct_vdo_wait"), 1, 1, 0, -1, 1);
			}else if("stop".equals(operateType)){
				soundPool.stop(waitStreamId);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
}

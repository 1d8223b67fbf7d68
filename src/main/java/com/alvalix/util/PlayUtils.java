/*
 * Maps numeric state codes to raw sound resources and plays each one through a fresh MediaPlayer.
 * Playback is asynchronous: the methods return as soon as start is called, and the optional
 * CallBack fires later from the player's completion or error listener, after the player has been
 * released. Both public methods are static synchronized on PlayUtils.class, so calls from
 * different threads start players one at a time. They do not wait for earlier sounds to finish, so
 * sounds can still overlap.
 */
package com.alvalix.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.alvalix.R;

public class PlayUtils {
	/***
	 * 播放音乐
	 * 
	 * @param context
	 * @param strId
	 */
	public synchronized static void playMedias(Context context, int strId, final CallBack callBack) {

		// The static synchronized method already holds this same monitor, so the block re-enters
		// it without blocking.
		synchronized (PlayUtils.class) {
			// MediaPlayer.create also prepares the player, which is why start can be called
			// directly afterwards.
			final MediaPlayer mp = MediaPlayer.create(context, strId);
			try {

				mp.setLooping(false);
				if (!mp.isPlaying()) {
					mp.start();
				}

				// Listeners are attached after start; each one releases the player it receives
				// before invoking callBack, so nothing reuses a released player.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mm) {
						Log.e("--------------", "---------------声音提示完成--------------");
						if (mm != null) {
							mm.release();
						}
						if (callBack != null) {
							callBack.onComplete();
						}
					}
				});

				mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
						if (mediaPlayer != null) {
							mediaPlayer.release();
						}
						if (callBack != null) {
							callBack.onComplete();
						}
						return false;
					}
				});
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 播放语音 控制播放流程
	 * 
	 */
	public static synchronized void swithPlay(Context context, int state, final CallBack callBack) {

		// Codes 101 to 104 all play the same resource. Any code that is not listed plays nothing,
		// and in that case callBack is never invoked.
		switch (state) {
		case 100:/* 新订单 */
			playMedias(context, R.raw.new_order, callBack);
			break;
		case 101:/* 新订单 */
		case 102: case 103: case 104:/* 铃声设置里这三种试听的也是neworderm */
			playMedias(context, R.raw.neworderm, callBack);
			break;
		case 200:/* 催单 */
			playMedias(context, R.raw.cuidan, callBack);
			break;
		case 201:/* 普通男声：reminderpossiblem */
			playMedias(context, R.raw.reminderpossiblem, callBack);
			break;
		case 202:/* 注意女声：reminderworryf */
			playMedias(context, R.raw.reminderworryf, callBack);
			break;
		case 203:/* 注意男声：reminderworrym */
			playMedias(context, R.raw.reminderworrym, callBack);
			break;
		case 204:/* 速递女声：reminderfastf */
			playMedias(context, R.raw.reminderfastf, callBack);
			break;
		case 205:/* 速递男声：reminderfastm */
			playMedias(context, R.raw.reminderfastm, callBack);
			break;
		case 300:/* 系统订单女声：systemreceivedorderf */
			playMedias(context, R.raw.systemreceivedorderf, callBack);
			break;
		case 301:/* 系统订单男声：systemreceivedorderm */
			playMedias(context, R.raw.systemreceivedorderm, callBack);
			break;
		default:
			break;
		}
	}

	/**
	 * Invoked after a sound ends or fails, once the player has been released.
	 */
	public interface CallBack {
		/***
		 * 音乐播放完成后的回调
		 * 
		 */
		public void onComplete();
	}

}

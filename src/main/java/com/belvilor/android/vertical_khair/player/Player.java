/*
 * Thin facade joining a PlayController to the PlayView found inside it. The constructor finds the
 * view by id and registers itself as play helper on both, so each can call back into it. Most
 * methods pass straight to PlayView and then notify the optional OnPlayListener. It also holds the
 * refer string that ad analytics read through getRefer.
 */
package com.belvilor.android.vertical_khair.player;

import android.view.View;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.player.mc.VideoController;
import com.belvilor.android.vertical_khair.ui.widget.PlayView;

import io.vov.vitamio.widget.VideoView;

/**
 * 播放控制接口
 *
 */
public class Player {

	private PlayView mPlayView;
	private OnPlayListener mPlayListener;
	
	private PlayController mPlayController;
	
	/**
	 * Empty until playVideos sets it, and replaced on each call.
	 */
	private String mRefer = "";
	
	public interface OnPlayListener {

		void onStartPlay();
		
		void onPlayEnd(boolean isFullMode);
		
		void onScreenModeChange(int screenMode);
	}

	/**
	 * The controller must already contain a view with id playview_layer, or init fails.
	 */
	public Player(PlayController playController) {
		this.mPlayController = playController;
		
		init();
		
	}

	private void init() {
		mPlayView = ((PlayView) mPlayController.findViewById(R.id.playview_layer));
		mPlayView.setPlayHelper(this);
		mPlayController.setPlayHelper(this);
	}
	
	public PlayController getPlayController(){
		return this.mPlayController;
	}
	
	public void seekToPos(long pos){
		mPlayView.seekToPos(pos);
	}
	
	public PlayView getPlayView(){
		return this.mPlayView;
	}
	
	public VideoController.Type getPlayType(){
		return mPlayView.getPlayType();
	}
	
	public int getPlayMode(){
		return mPlayView.getPlayMode(); 
	}
	
	public VideoView getPlayVideoView(){
		return mPlayView.getVideoView();
	}

	/**
	 * 切换播放界面
	 */
	public void changePlayMode(int screenMode) {
		// Without a listener the mode change is not reported anywhere.
		if (this.mPlayListener != null) {
			this.mPlayListener.onScreenModeChange(screenMode);
		}
	}
	
	/**
	 * 视频播放
	 */
	public void playVideos(Video video, String refer){
		setRefer(refer);
		mPlayView.play(video);
		if (this.mPlayListener != null) {
			this.mPlayListener.onStartPlay();
		}
	}
	
	/**
	 * 停止播放
	 */
	public void stopPlayVideo(boolean isReset) {
		// A reset also hides the controller, and the same flag reaches listeners as isFullMode.
		mPlayView.stop(isReset);
		if(isReset){
			mPlayController.setVisibility(View.INVISIBLE);
		}
		if (this.mPlayListener != null) {
			this.mPlayListener.onPlayEnd(isReset);
		}
	}
	
	/**
	 * 返回键
	 */
	public void onBackPressed(){
		
		//锁模式时，无视按钮
		if(mPlayView.isLocked())	return;
		
		// In mode 1 Back stops and resets playback; in any other mode it only switches back to
		// mode 1.
		if(mPlayView.getPlayMode() == 1){
			stopPlayVideo(true);
		}else{
			mPlayView.switchPlayMode(1, false);
		}
	}

	/**
	 * 继续播放
	 */
	public void resume() {
		mPlayView.resume();
	}

	/**
	 * 暂停
	 */
	public void pause() {
		mPlayView.pause();
	}
	
	public String getRefer() {
		return mRefer;
	}

	private void setRefer(String refer) {
		this.mRefer = refer;
	}
	
	/**
	 * 设置当前播放器播放状态监听
	 * 
	 * @param onPlayListener
	 */
	public void setOnPlayListener(OnPlayListener onPlayListener) {
		this.mPlayListener = onPlayListener;
	}

	/**
	 * 提前显示播放层
	 */
	public void prePlayer() {
		mPlayView.prePlayView();
	}
}

/*
 * Receives completion, error and seek callbacks from Android's MediaPlayer and forwards them to
 * the owning MediaPlayerWrapper. It ignores any player other than the wrapper's current
 * mediaPlayer. On completion it sets the state and dispatches "endOfMedia" with -1. On an error it
 * sets the Error state, releases the player, and dispatches "error" with a message built from the
 * first error code.
 */
package unnamed;

import android.media.MediaPlayer;

/**
 * 미디어 플레이어 이벤트 리스너 클래스
 */
class MediaPlaybackListener 
	implements 	MediaPlayer.OnCompletionListener,
				MediaPlayer.OnErrorListener,
  				MediaPlayer.OnSeekCompleteListener {

	/**
	 * MediaPlayerWrapper 인스턴스에 대한 참조
	 */
	final MediaPlayerWrapper owner;
	
	/**
	 * 생성자
	 */
  MediaPlaybackListener(MediaPlayerWrapper wrapper) {
    owner = wrapper;
  }

  @Override
  public void onCompletion(MediaPlayer player) {
    if (player == owner.mediaPlayer) {
      owner.state = MediaEvent.PlaybackCompleted;
      owner.eventDispatcher.dispatchEvent("endOfMedia", Long.valueOf(-1L));
    }
  }

  @Override
  public boolean onError(MediaPlayer player, int errorCode1, int errorCode2) {
    // Returning false for a player that is not the owner's reports the error as not handled.
    boolean flag = true;
    
    if (player == owner.mediaPlayer) {
      owner.state = MediaEvent.Error;
      owner.releasePlayer();
      String errMsg = owner.getErrorMessage(errorCode1);
      owner.eventDispatcher.dispatchEvent("error", errMsg);
    } else {
      flag = false;
    }
    
    return flag;
  }

  @Override
  public void onSeekComplete(MediaPlayer mp) {
    if (mp == owner.mediaPlayer) {
      owner.seekMonitor.notifySeekComplete();
    }
  }
}

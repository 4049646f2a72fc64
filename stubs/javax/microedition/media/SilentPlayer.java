/*
 * Silent Player returned by the stand-in Manager. It goes through the MIDP
 * player states and stays STARTED for as long as the clip (times its loop
 * count) would play, but makes no sound. It is also its own VolumeControl,
 * which only remembers the level and the mute flag.
 */
package javax.microedition.media;

import javax.microedition.media.control.VolumeControl;

final class SilentPlayer implements Player, VolumeControl {
  private final String type;
  private final long clipMicros;
  private int state = UNREALIZED;
  private int loops = 1;
  private long playedMicros;  // played before the current start
  private long startedAt;     // System.currentTimeMillis() of the current start
  private int level = 100;
  private boolean muted;

  SilentPlayer(String type, long clipMicros) {
    this.type = type;
    this.clipMicros = clipMicros;
  }

  private void checkOpen() {
    if (state == CLOSED) {
      throw new IllegalStateException("Player is closed");
    }
  }

  public void realize() throws MediaException {
    checkOpen();
    if (state == UNREALIZED) {
      state = REALIZED;
    }
  }

  public void prefetch() throws MediaException {
    realize();
    if (state == REALIZED) {
      state = PREFETCHED;
    }
  }

  public void start() throws MediaException {
    prefetch();
    if (getState() != STARTED) {
      startedAt = System.currentTimeMillis();
      state = STARTED;
    }
  }

  public void stop() throws MediaException {
    checkOpen();
    pause();
  }

  private void pause() {
    if (getState() == STARTED) {
      playedMicros += (System.currentTimeMillis() - startedAt) * 1000;
      state = PREFETCHED;
    }
  }

  public void deallocate() {
    checkOpen();
    pause();
    if (state == PREFETCHED) {
      state = REALIZED;
    }
  }

  public void close() {
    state = CLOSED;
  }

  /**
   * Ignores the requested time and returns 0 without seeking, unlike MIDP, which moves the play
   * position and returns the time actually set.
   */
  public long setMediaTime(long now) throws MediaException {
    checkOpen();
    return 0;
  }

  /**
   * Always unknown here, unlike MIDP, which reports the current position.
   */
  public long getMediaTime() {
    return TIME_UNKNOWN;
  }

  public int getState() {
    long total = getDuration();
    if (state == STARTED && total != TIME_UNKNOWN
        && playedMicros + (System.currentTimeMillis() - startedAt) * 1000 >= total) {
      playedMicros = 0;
      state = PREFETCHED;
    }
    return state;
  }

  public long getDuration() {
    return loops == -1 ? TIME_UNKNOWN : clipMicros * loops;
  }

  public String getContentType() {
    return type;
  }

  public void setLoopCount(int count) {
    checkOpen();
    if (getState() == STARTED) {
      throw new IllegalStateException("Player is started");
    }
    loops = count;
  }

  /**
   * Listeners are dropped, so no END_OF_MEDIA or other events are ever sent, unlike MIDP.
   */
  public void addPlayerListener(PlayerListener listener) {
  }

  public void removePlayerListener(PlayerListener listener) {
  }

  public Control[] getControls() {
    return new Control[] {this};
  }

  public Control getControl(String name) {
    if ("VolumeControl".equals(name) || "javax.microedition.media.control.VolumeControl".equals(name)) {
      return this;
    }
    return null;
  }

  public void setMute(boolean mute) {
    muted = mute;
  }

  public boolean isMuted() {
    return muted;
  }

  public int setLevel(int newLevel) {
    level = Math.max(0, Math.min(100, newLevel));
    return level;
  }

  public int getLevel() {
    return level;
  }
}

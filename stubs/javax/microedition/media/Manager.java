/*
 * Silent stand-in for the phone's media player Manager. The emulator's own
 * javax.microedition.media.Manager needs a sound device and gives WAV players
 * no VolumeControl, so this one shadows it: it only parses the clip to learn
 * its length and returns a SilentPlayer that keeps time but makes no sound.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public final class Manager {
  private Manager() {
  }

  public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
    boolean midi = "audio/midi".equals(type);
    if (!midi && !"audio/x-wav".equals(type)) {
      throw new MediaException("Unsupported content type: " + type);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = stream.read(buf)) != -1; ) {
      out.write(buf, 0, n);
    }
    ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
    long micros;
    try {
      if (midi) {
        micros = MidiSystem.getSequence(in).getMicrosecondLength();
      } else {
        AudioFileFormat format = AudioSystem.getAudioFileFormat(in);
        float rate = format.getFormat().getFrameRate();
        if (format.getFrameLength() < 0 || rate <= 0) {
          throw new MediaException("WAV length not specified");
        }
        micros = (long) (format.getFrameLength() * 1000000.0 / rate);
      }
    } catch (MediaException e) {
      throw e;
    } catch (Exception e) {
      throw new MediaException(e.getMessage());
    }
    return new SilentPlayer(type, micros);
  }
}

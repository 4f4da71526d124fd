package voice.encoder;

/**
 * Stands in for the sound-pairing library's player (it plays the encoded digits as tones a camera
 * hears). Plain stand-in: plays nothing and keeps what it was last asked to play.
 */
public class VoicePlayer {

	public int[] freqs;
	public String playing;

	public void setFreqs(int[] freqs) {
		this.freqs = freqs;
	}

	public void play(String digits, int times, int intervalMs) {
		playing = digits;
	}

	public void stop() {
		playing = null;
	}
}

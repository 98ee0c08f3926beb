/*
 * Holds a player's name and score, and a cached display text refreshed by increaseScore and
 * resetScore. The name and score round-trip through a byte array in a fixed order of UTF string,
 * then int; the id is not part of that form.
 */
package asteroids.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Score {
	private String player;
	private int score;
	private String text;
	private Integer id;

	public Score() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Score(String player, int score) {
		this.player = player;
		this.score = score;
	}

	public void increaseScore(int score) {
		this.score += score;
		updateText();
	}

	public void resetScore() {
		this.score = 0;
		updateText();
	}

	private void updateText() {
		this.text = "Score: " + score;
	}

	/**
	 * If neither increaseScore nor resetScore has run yet, the text is built from the current
	 * score on the first call.
	 */
	public String toString() {
		if (text == null) {
			updateText();
		}
		return text;
	}

	public String getPlayer() {
		return player;
	}

	public void setPlayer(String player) {
		this.player = player;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * Reads in the same order toByteArray writes: the name as modified UTF, then four bytes of
	 * score. Truncated data makes the read fail and surfaces as a RuntimeException.
	 */
	public static Score fromByteArray(byte[] data) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			Score score = new Score();
			score.setPlayer(dis.readUTF());
			score.setScore(dis.readInt());
			return score;
		} catch (IOException e) {
			throw new RuntimeException("Unable to read score");
		}
	}

	/**
	 * Closing the streams before toByteArray is harmless, because a ByteArrayOutputStream keeps
	 * its buffer after close.
	 */
	public byte[] toByteArray() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeUTF(player);
			dos.writeInt(score);
			dos.flush();
			dos.close();
			bos.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("Unable to write to byte array");
		}
	}
}

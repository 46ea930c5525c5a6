/*
 * Holds the counters, flags and labels of one solitaire game: score, moves, elapsed time, best
 * score and time, and the record bits derived from them. setState, addScore and tick advance the
 * game, and updateRecords recomputes the record bits whenever the state is finished. reset clears
 * a game for replay while keeping the play count.
 */
package com.galrorix.cards.solitaire.domain;

import com.galrorix.cards.solitaire.domain.progress.PlayerProfile;

public class GameState {

	public static int STATE_READY = 0;
	public static int STATE_PLAYING = 1;
	public static int STATE_FINISHED = 2;
	public static int MODE_SCORING = 0;
	private PlayerProfile player;

	public GameBoard.Column replay;
	
	private String label;
	public int mode;
	/**
	 * -1 means no slot; see hasSlot.
	 */
	public int slot;
	public Integer drawCount;
	public Integer playCount;
	public Integer bestScore;
	public Integer bestTime;
	public Integer score;
	public Integer moves;
	public Integer minutes;
	public Integer seconds;
	public Boolean gaveUp;
	private Integer state;	
	public Integer recordFlags;
	public Boolean usedUndo;
	public Boolean usedHint;
	public Boolean winnable;
	private String note;
	public boolean tapAllowed;
	public Boolean replaying;
	public Integer autoPlayMoves;
	public String replayText;
	public Boolean autoPlay;
	
	public GameState(String label, boolean winnable, int mode, int draw) {
		this.label = label;
		this.mode = mode;
		this.drawCount = draw;
		this.winnable = winnable;
		this.note = note;
		this.slot = -1;
		this.playCount = new Integer(0);
		this.bestScore = new Integer(0);
		this.bestTime = new Integer(0);
		this.score = new Integer(0);
		this.moves = new Integer(0);
		this.minutes = new Integer(0);
		this.seconds = new Integer(0);
		this.gaveUp = new Boolean(false);
		this.state = new Integer(STATE_READY);
		this.recordFlags = new Integer(0);
		this.usedUndo = new Boolean(false);
		this.usedHint = new Boolean(false);
		this.tapAllowed = new Boolean(true);
		this.replaying = new Boolean(false);	
		this.autoPlayMoves = new Integer(0);
		// Empty until set; getDisplayText shows it only while replaying is true.
		this.replayText = new String();
		this.autoPlay = new Boolean(false);
	}
	
	/**
	 * setPlayer must be called first, since player starts unset.
	 */
	public String getDescription() {
		return player.getKey();
	}
	
	public void setPlayer(PlayerProfile player) {
		this.player = player;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public boolean isInState(int state) {
		// The stored Integer is unboxed, so this compares by value.
		return this.state == state;
	}
	
	public int getElapsedSeconds() {
		// For example 3 minutes and 5 seconds gives 185.
		return (minutes*60 + seconds);
	}

	public void setState(int state) {
		this.state = state;
		// Each call that sets STATE_PLAYING counts a play, even when the game was already playing.
		if (this.state == STATE_PLAYING) this.playCount++;
		if (state == STATE_FINISHED) updateRecords();
	}
	
	public void tick() {
		// Seconds roll over into minutes: 2:59 becomes 3:00, while 2:30 becomes 2:31.
		if (this.seconds == 59) {
			this.minutes = this.minutes + 1;
			this.seconds = 0;
		} else {
			this.seconds = this.seconds + 1;
		}
	}
	
	public void addScore(int score) {
		// Score never goes below zero: 10 plus -25 gives 0.
		this.score = Math.max(0, this.score + score);
		
		updateRecords();
	}
	
	/**
	 * Records are flagged only in scoring mode, in the finished state and without a give-up. Bit 0x01
	 * marks a best score and 0x02 a best time. A stored best of 0 counts as no record yet.
	 */
	public void updateRecords() {
		if (mode == MODE_SCORING && mode == MODE_SCORING && !gaveUp && this.state == STATE_FINISHED) {
			this.recordFlags = 0;
			// Example: bestScore 0 sets bit 0x01; bestTime 200 with 3:05 elapsed (185 s) sets
			// 0x02, giving flags 0x03.
			if (bestScore.equals(0) || bestScore < score) this.recordFlags |= 0x01;
			if (bestTime.equals(0) || bestTime > this.minutes*60 + this.seconds) this.recordFlags |= 0x02;
		}
	}
	
	/**
	 * Unlike the constructor, this keeps playCount, autoPlayMoves, autoPlay and the replay fields.
	 */
	public void reset() {
		this.score = new Integer(0);
		this.moves = new Integer(0);
		this.minutes = new Integer(0);
		this.seconds = new Integer(0);
		this.gaveUp = new Boolean(false);
		this.state = new Integer(STATE_READY);
		this.recordFlags = new Integer(0);
		this.usedUndo = new Boolean(false);
		this.usedHint = new Boolean(false);
		// With both bests back at 0, a later finish in scoring mode sets both record bits unless
		// the bests are filled in again first.
		this.bestScore = 0;
		this.bestTime = 0;
	}
	
	public String getDisplayText() {
		// Unboxes replaying, which the constructor sets to false.
		return replaying ? this.replayText : this.label;
	}
	
	public boolean isDrawOne() {
		return drawCount == 1;
	}
	
	public boolean hasReplay() {
		return replay != null;
	}

	public boolean hasSlot() {
		return slot >= 0;
	}
}

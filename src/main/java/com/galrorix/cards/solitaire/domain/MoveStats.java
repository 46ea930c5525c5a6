/*
 * Tallies three hint-engine events for debug output; describe gives, say, R:2-CtB:5-F4B:1.
 */
package com.galrorix.cards.solitaire.domain;

public class MoveStats {
	private int reshuffles = 0;
	private int movesToBase = 0;
	private int freeFourMoves = 0;
	
	public void countReshuffle() {
		reshuffles++;
	}
	
	public void countBaseMove() {
		movesToBase++;
	}
	
	public void countFreeFourMove() {
		freeFourMoves++;
	}
	
	public String describe() {
		return String.format("R:%d-CtB:%d-F4B:%d", reshuffles, movesToBase, freeFourMoves);
	}
}

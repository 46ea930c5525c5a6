/*
 * Picks the next moves for a SolitaireGame by running an ordered series of checks over the
 * tableau, waste, stock and foundation, and can play those moves out to see whether a deal
 * finishes. getHints chooses an auto-finish chain or a standard chain; each check appends Move
 * objects to one shared list, and the first check returning true ends the chain. canCompleteChain
 * builds per-column CardMove candidates, then matches tableau, waste and foundation tops against
 * them. playHints applies each batch and asks again until nothing is left, the game ends or a move
 * cap is hit.
 */
package com.galrorix.cards.solitaire.domain;

import com.galrorix.cards.solitaire.domain.solitaire.Card;
import com.galrorix.cards.solitaire.domain.solitaire.CardMove;
import com.galrorix.cards.solitaire.domain.solitaire.Move;
import com.galrorix.cards.solitaire.domain.solitaire.RunMove;
import com.galrorix.cards.solitaire.domain.solitaire.SingleCardMove;
import com.galrorix.cards.solitaire.domain.solitaire.SolitaireGame;
import com.galrorix.cards.solitaire.domain.solitaire.TableauColumn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Zone codes used in moves: -21 waste, -22 foundation, -23 stock.
public class HintEngine {
	
	/**
	 * When true, chain steps, candidates and played moves are printed.
	 */
	private boolean debug = false;

	private MoveStats stats;
	private SolitaireGame game;
	/**
	 * Reused by canCompleteChain and cleared before each collection.
	 */
	private java.util.List<CardMove> candidates;
	/**
	 * Largest run amount collectChainCandidates keeps as a run candidate.
	 */
	private int limit;
	
	public HintEngine(SolitaireGame game, int limit) {
		this.game = game;
		this.stats = new MoveStats();
		this.candidates = new ArrayList<CardMove>();
		this.limit = 13;
	}
	
	/**
	 * Checks stock positions step-1, 2*step-1 and so on: with step 3 and 10 cards that is indexes
	 * 2, 5 and 8. A card is playable when the game can place it or some tableau pile accepts it.
	 */
	private boolean canPlayFromTalon(Integer step) {
		boolean answer = false;
		Card candidate = null;
		
		for (int s=step-1, c=game.stock.stockSize(); s < c; s+=step) {
			candidate = game.stock.peekStock(s);
			if (candidate != null) {
				if (game.canPlace(candidate)) {
					answer = true;
					break;
				} else {
					java.util.List<TableauColumn> acceptingPiles = game.findAcceptingPiles(candidate, -1, true);
					if (acceptingPiles.size() > 0) {
						answer = true;
						break;
					}
				}
			}
		}
		
		// nothing playable at the step positions: try the last card of the stock
		if (!answer) {
			int pos = game.stock.stockSize()-1;
			candidate = game.stock.peekStock(pos);
			
			if (game.canPlace(candidate)) {
				answer = true;
			} else {
				java.util.List<TableauColumn> acceptingPiles = game.findAcceptingPiles(candidate, -1, true);
				if (acceptingPiles.size() > 0) {
					answer = true;
				}
			}	
		}
		
		return answer;
	}

	/**
	 * Checks the waste top, then each column in order, adding one move for the first match: a
	 * rank-12 top goes to the foundation, and a rank-11 waste top goes to the first empty column
	 * reached before any rank-12 column top.
	 */
	private boolean canStartBaseOrColumn(java.util.List<Move> moves) {
		boolean didStart = true;
		Card topWaste = game.waste.peekTop();
		
		if (topWaste != null && topWaste.rank == 12) {
			moves.add(new Move(Move.T_WASTE_TO_FOUNDATION, Move.PF_WASTE, Move.PF_FOUNDATION, 1, topWaste.suit));
			return didStart;
		} else {
			for (TableauColumn col : game.tableau) {
				Card top = col.getTopCard();
				if (top != null && top.rank == 12) {
					moves.add(new Move(Move.T_TABLEAU_TO_FOUNDATION, top.zone, Move.PF_FOUNDATION, 1, top.suit));
					return didStart;
				} else if (top == null && topWaste != null && topWaste.rank  == 11) {
					moves.add(new Move(Move.T_WASTE_TO_TABLEAU, topWaste.zone, col.index, 1, topWaste.suit));
					return didStart;
				}
			}
		}

		return false;
	}
	
	/**
	 * Tableau tops are tried before the waste top; only the tableau move carries the complete flag
	 * passed in.
	 */
	private boolean canMoveToBase(java.util.List<Move> moves, boolean complete) {
		boolean didMove = true;

		TableauColumn[] tab = game.tableau;
		for (TableauColumn col : tab) {
			Card top = col.getTopCard();
			if (top != null && game.foundation.canPlace(top)) {
				Move m = new Move(Move.T_TABLEAU_TO_FOUNDATION, top.zone, Move.PF_FOUNDATION, 1, top.suit);
				m.complete = complete;
				moves.add(m);
				return didMove;
			}
		}

		Card topWaste = game.waste.peekTop();
		if (topWaste != null && game.foundation.canPlace(topWaste)) {
			moves.add(new Move(Move.T_WASTE_TO_FOUNDATION, topWaste.zone, Move.PF_FOUNDATION, 1, topWaste.suit));
			return didMove;
		}

		return !didMove;
	}
	
	private boolean doesReshuffleHelp(java.util.List<Move> moves) {
		boolean didHelp = true;
		Iterator<Card> it;

		// Only this branch returns true without scanning; with stock left or while animating the
		// waste is scanned instead.
		if (game.waste.size() > 0 && game.stock.isStockEmpty() && !game.animating) {
			// stock used up: recycling the waste is always suggested
			moves.add(new Move(Move.T_RESHUFFLE, game.waste.size()));
		} else {
			Card card;
			// Any waste card the foundation could take now justifies a recycle; the move size is
			// the whole waste.
			for (it = game.waste.iterator(); it.hasNext();) {
				card = it.next();
				if (game.foundation.canPlace(card)) {
					moves.add(new Move(Move.T_RESHUFFLE, game.waste.size()));
					return didHelp;
				} 
			}

			return !didHelp;
		}

		return didHelp;
	}
	
	private boolean suggestDeal(java.util.List<Move> moves) {
		boolean didSuggestDeal = true;
		
		// Before the stock is recycled a deal is always suggested; after that only if the waste is
		// non-empty or a card at the draw-count positions, or the last stock card, is playable.
		if (!game.stock.isStockEmpty()) {
			if (!game.isStockRecycled()) {
				moves.add(new Move(Move.T_DEALING, Move.PF_STOCK, Move.PF_WASTE, game.getState().drawCount, -1));
				return didSuggestDeal;
			} else {
				if (game.waste.size() > 0 || canPlayFromTalon(game.getState().drawCount)) {
					moves.add(new Move(Move.T_DEALING, Move.PF_STOCK, Move.PF_WASTE, game.getState().drawCount, -1));
					return didSuggestDeal;
				}
			}
		}

		return !didSuggestDeal;
	}
	
	/**
	 * Adds a deal whenever stock remains but always returns false. In the auto chain of getHints,
	 * doesReshuffleHelp therefore still runs and may append a recycle move after the deal.
	 */
	private boolean suggestDealForAuto(java.util.List<Move> moves) {
		if (!game.stock.isStockEmpty()) {
			moves.add(new Move(Move.T_DEALING, Move.PF_STOCK, Move.PF_WASTE, game.getState().drawCount, -1));
		}
		return !true;
	}
	
	
	/**
	 * Considers columns with hidden cards or, before the game is won, non-empty columns where
	 * hasKingAtBase is false. When foundation.isValidRun(col) holds its top goes to the
	 * foundation; otherwise the lowest face-up card is moved with all face-up cards onto the first
	 * other column that accepts it.
	 */
	private boolean canFreeInOneMove(java.util.List<Move> moves) {
		boolean canFree = true;
		
		for (TableauColumn col : game.tableau) {	
			if (col.getHiddenCount() >= 1 || 
					(col.getCardCount() >= 1 && !col.hasKingAtBase() && !game.isWon())) {
				Card top = col.getTopCard();
				if (game.foundation.isValidRun(col)) {
					moves.add(new Move(Move.T_TABLEAU_TO_FOUNDATION, top.zone, Move.PF_FOUNDATION, 1, top.suit));
					return canFree;
				} else {
					// With h hidden cards the lowest face-up card is at index h; for 3 hidden
					// cards, index 3.
					Card exposed = col.getCardAt(col.getHiddenCount());
					for (TableauColumn target : game.tableau) {
						if (col != target && target.canAccept(exposed)) {
							moves.add(new Move(Move.T_TABLEAU_PLACE, col.index, target.index, col.getFaceUpCount(), exposed.suit));		
							return canFree;
						}			
					}
				}
			}
		}
		
		return !canFree;
	}

	/**
	 * Takes the first pile findAcceptingPiles returns, passing false where the other waste checks
	 * pass true.
	 */
	private boolean canMoveToColumn(java.util.List<Move> moves) {
		boolean canMove = true;

		Card top = game.waste.peekTop();

		if (top != null) {
			java.util.List<TableauColumn> acceptingPiles = game.findAcceptingPiles(top, -1, false);
			if (acceptingPiles.size() > 0) {
				Move move = new Move(Move.T_WASTE_TO_TABLEAU, Move.PF_WASTE, acceptingPiles.get(0).index, 1, top.suit);
				move.complete = true;
				moves.add(move);	
				return canMove;
			}		
		}

		return !canMove;
	}

	/**
	 * For columns showing exactly one face-up card over hidden ones, looks up the card of the same
	 * rank two suits along: suit 3 pairs with 1, suit 0 with 2. Every qualifying column adds a
	 * move and a stats count, and the method always returns false.
	 */
	private boolean canFree4Base(java.util.List<Move> moves) {
		for (TableauColumn col : game.tableau) {
			if (col.getHiddenCount() > 0 && col.getFaceUpCount() == 1) {
				Card top = col.getBaseCard();
				
				int replacementSuit = (top.suit+2) % 4; // same rank, suit two places further on
				Card hidden = game.stock.cardAt(top.rank, replacementSuit);

				// Only a face-up card in a zone above 0 that the foundation accepts qualifies.
				// Its zone is then used directly as the tableau index.
				if (hidden.zone > 0 && !hidden.faceDown && game.foundation.canPlace(hidden)) {
					TableauColumn hiddenCol = game.tableau[hidden.zone];
					int depth = hiddenCol.findDepth(hidden);
					// Card at index count-depth-1: with 7 cards and depth 2 that is index 4.
					Card last = hiddenCol.getCardAt(hiddenCol.getCardCount() - depth - 1); 
					
					Move m = new Move(Move.T_TABLEAU_PLACE, hidden.zone, top.zone, depth, last.suit);
					m.complete = false;
					moves.add(m);
					stats.countFreeFourMove();
				} 
			}
		}	

		return !true;
	}

	/**
	 * Same waste-to-foundation test as in canMoveToBase, without looking at the tableau first.
	 */
	private boolean canServeToBase(java.util.List<Move> moves) {
		boolean canServe = true;

		if (game.waste.size() > 0) {
			Card top = game.waste.peekTop();

			if (top != null && game.foundation.canPlace(top)) {
				moves.add(new Move(Move.T_WASTE_TO_FOUNDATION, Move.PF_WASTE, Move.PF_FOUNDATION, 1, top.suit));	
				return canServe;
			}
		}
		

		return !canServe;
	}

	private boolean canCompleteChain(java.util.List<Move> moves) {
		candidates.clear();
		collectChainCandidates(candidates);
		moves.addAll(collectChainMoves(candidates));
		// Earlier standard checks add moves only when they return true, so the list is empty on
		// entry and its size reflects this step alone.
		return moves.size() > 0;
	}
	
	// Matches the tableau tops, the waste top and the foundation tops against the collected candidates.
	private java.util.List<Move> collectChainMoves(List<CardMove> candidates) {
		java.util.List<Move> moves = new ArrayList<Move>();
		CardMove can, chosen;

		for (TableauColumn col : game.tableau) {
			Card top = col.getTopCard();
			// Skips a column holding a single rank-11 card; the count test short-circuits, so an
			// empty column never reads top.rank.
			if (col.getCardCount() != 1 || top.rank != 11) {
				if (top != null) {
					Iterator<CardMove> cit = candidates.iterator();	
					chosen = null;

					while (cit.hasNext()) {
						can = cit.next();
						// A tableau top matches only a candidate whose differsFrom(col) is true;
						// the first accepting one in list order wins.
						if (can.differsFrom(col)) {	
							if (can.accepts(top)) {
								chosen = can;
								break;
							}
						}
					}

					if (chosen != null) {
						moves.add(new Move(chosen.scoreFor(top), col.index, chosen.getTargetPile(), chosen.getKind(), top.suit));	
						// advance runs before the next column is matched against the same
						// candidate list.
						chosen.advance(top);
					}
				}
			}
		}

		Card talonTop = game.waste.peekTop();
		if (talonTop != null) {
			Iterator<CardMove> cit = candidates.iterator();
			chosen = null;

			while (cit.hasNext()) {
				can = cit.next();
				// The waste top is matched against every candidate, with no differsFrom check.
				if (can.accepts(talonTop)) {
					chosen = can;
					break;
				} else {
					chosen = null;
				}
			}

			if (chosen != null) {
				moves.add(new Move(chosen.scoreFor(talonTop), Move.PF_WASTE,  chosen.getTargetPile(), chosen.getKind(), talonTop.suit));
				chosen.advance(talonTop);
			}
		}

		for (int i=0; i<4; i++) {
			Card foundationTop = game.foundation.topAt(i);
			if (foundationTop != null) {
				Iterator<CardMove> cit = candidates.iterator();
				chosen = null;

				while (cit.hasNext()) {
					can = cit.next();
					// Foundation tops match only RunMove candidates, and the foundation index i
					// fills the slot the other moves use for the kind.
					if (can instanceof RunMove) {
						if (can.accepts(foundationTop)) {
							stats.countBaseMove();
							chosen = can;
							break;
						}
					}
				}

				if (chosen != null) {
					moves.add(new Move(chosen.scoreFor(foundationTop), Move.PF_FOUNDATION, chosen.getTargetPile(), i, foundationTop.suit));
					chosen.advance(foundationTop);
				}
			}
		}

		if (moves.size() == 0) {		
			// nothing matched: with draw three, play the top of the waste if the card below it is wanted
			if (game.getState().drawCount == 3) {
				if (game.waste.size() >= 2) {
					Card topTalon = null;
					topTalon = game.waste.peekTop();						
					Card below = game.waste.peekFromTop(1);

					if (below != null) {
						Iterator<CardMove> cit = candidates.iterator();

						while (cit.hasNext()) {
							CardMove candidate = cit.next();
							if (candidate.accepts(below)) {
								if (game.canPlace(topTalon)) {
									moves.add(new Move(Move.T_WASTE_TO_FOUNDATION, Move.PF_WASTE, Move.PF_FOUNDATION, 1, topTalon.suit));
								} else {
									java.util.List<TableauColumn> acceptingPiles = game.findAcceptingPiles(topTalon, -1, true);		
									if (acceptingPiles.size() > 0) {
										moves.add(new Move(Move.T_WASTE_TO_TABLEAU, Move.PF_WASTE, acceptingPiles.get(0).index, 1, topTalon.suit));
									}	
								}
								// Stops at the first candidate accepting the lower card, even when
								// no pile takes the top card and nothing is added.
								break;
							}
						}
					}
				}
			}

		}

		return moves;
	}
	 
	/**
	 * Produces at most one candidate per non-empty source column.
	 */
	private void collectChainCandidates(java.util.List<CardMove> candidates) {
		candidates.clear();

		int lastRunIndex;
		int bestPriority = 13;
		int candidateIndex;
		CardMove rm;
		java.util.List<CardMove> runs = new ArrayList<CardMove>();
		java.util.List<CardMove> free = new ArrayList<CardMove>();
		
		// For each non-empty column pick the shortest run onto another column that fits the limit,
		// unless a single card move from the foundation is shorter.

		for (TableauColumn source : game.tableau) {
			candidateIndex = -1;
			// Index of the run just added, starting at -1 so the first run is index 0.
			lastRunIndex = -1;
			bestPriority = 13;
			runs.clear();
	
			if (source.getCardCount() <= 0) continue;
			
			for (TableauColumn destination : game.tableau) {
				if (destination == source) continue;
				
				rm = RunMove.tryCreate(destination, source, game.isWon());
				
				if (rm != null) {
					if (rm.getAmount() <= limit) {
						runs.add(rm);
						lastRunIndex++;
						// Strict comparison keeps the earliest of equal amounts: run amounts 3, 1,
						// 1 choose index 1.
						if (rm.getAmount() < bestPriority) {
							bestPriority = rm.getAmount();
							candidateIndex = lastRunIndex; // get the lowest CardMove
						}	
					} else {
						// runs above the limit are set aside
						free.add(rm);
					}
				}
			}

			SingleCardMove single = SingleCardMove.tryCreate(game.foundation, source, game.isWon());
			// A run wins a tie with the foundation single: best run 2 and single 2 keep the run,
			// while single 1 takes over; with no runs the single is used when its amount is below
			// 13.
			if (runs.size() > 0 && (single == null || single.amount >= bestPriority)) {
					CardMove candidate = runs.get(candidateIndex);
					candidates.add(candidate);
					if (debug) System.out.print(candidate.toString() + " // ");
			} else if (single != null && single.amount < bestPriority) {
					candidates.add(single);
					if (debug) System.out.print(single.toString() + " // ");
			}
		}
		
		if (debug) System.out.print("\n");

	}
	
	/**
	 * Runs one of two ordered chains, and the first check that returns true ends the chain. The
	 * result can be empty. canFree4Base and suggestDealForAuto may add moves even though they
	 * return false.
	 */
	public java.util.List<Move> getHints() {
		java.util.List<Move> realMoves = new ArrayList<Move>();
					
		// isAutoFinishable selects the short chain of foundation moves, waste-to-column moves,
		// deals and recycles.
		if (game.isAutoFinishable()) {
			if (canMoveToBase(realMoves, true)) {
				if (debug) System.out.println("PLAYER-AUTO: -> canMoveToBase()");
			} else if (canMoveToColumn(realMoves)) {
				if (debug) System.out.println("PLAYER-AUTO: -> canMoveToColumn()");
			} else if (suggestDealForAuto(realMoves)) {
				if (debug) System.out.println("PLAYER-AUTO: -> suggestDeal()");
			} else if (doesReshuffleHelp(realMoves)) {
				// Reshuffles are counted only when this check ends the chain.
				stats.countReshuffle();	
				if (debug) System.out.println("PLAYER-AUTO: -> doesReshuffleHelp()");
			}
		} else {
			if (canFreeInOneMove(realMoves)) {
				if (debug) System.out.println("PLAYER-STD: -> canFreeInOneMove()");
			}else if (canStartBaseOrColumn(realMoves)) {
				if (debug) System.out.println("PLAYER-STD: -> canStartBaseOrColumn()");
			} else if (canCompleteChain(realMoves)) {
				if (debug) System.out.println("PLAYER-STD: -> canCompleteChain()");
			} else if (canServeToBase(realMoves)) {
				if (debug) System.out.println("PLAYER-STD: -> canServeToBase()");
			} else if (suggestDeal(realMoves)) {
				if (debug) System.out.println("PLAYER-STD: -> suggestDeal()");
			} else if (doesReshuffleHelp(realMoves)) {
				stats.countReshuffle();		
				if (debug) System.out.println("PLAYER-STD: -> doesReshuffleHelp()");
			} else if (canMoveToBase(realMoves, false)) {
				if (debug) System.out.println("PLAYER-STD: -> canMoveToBase(NO-DEAL-RESET)");
			} else if (canFree4Base(realMoves)) {
				if (debug) System.out.println("PLAYER-STD: -> canFree4Base(NO-DEAL-RESET)");
			}
		}

		return realMoves;
	}
	
	/**
	 * The parameter shadows the field limit and caps game.moveCount; GameProvider passes
	 * Integer.MAX_VALUE, leaving the fixed cap of 300 below as the bound.
	 */
	public void playHints(int limit) {		
		java.util.List<Move> hintMoves;

		boolean movePlayed;
		int m = 1;
		
		hintMoves = getHints();

		while (!hintMoves.isEmpty() && !game.isGameOver() && game.moveCount <= limit) {
			movePlayed = true;
			// Moves of a batch are applied in order; the first one applyMove rejects ends the
			// batch and new hints are fetched.
			for (Move hint : hintMoves) {
					movePlayed = game.applyMove(hint);
					
					if (debug) System.out.println(String.format("MOVE-HINT[%d]: %s %d/%d\n", game.moveCount, hint.toString(), m, hintMoves.size()));
		
					if (!movePlayed) {
						if (debug) System.out.println(String.format("MOVE-HINT[%d]: %s %d/%d (FAILED)\n", game.moveCount, hint.toString(), m, hintMoves.size()));
						break ;
					}
					m++;
			}
			
			hintMoves = getHints();
			m = 1;
			// Checked after each batch, so a batch may carry moveCount somewhat past 300 before
			// the loop stops.
			if (game.moveCount > 300) {
				if (debug) System.out.println("\n\ngame aborted, max move exceeded.\n");
				break;
			}
		}
		
		if (game.isGameOver()) {
			if (debug) {
				System.out.printf("game finished, moves: %d, %s \n", game.moveCount, stats.describe());
			}
		} else if (debug) {
			System.out.println("\n\nout of moves in " + game.moveCount + " moves.\n");
		}
		
	}
}

/*
 * Generates a solitaire deal on an AsyncTask background thread and hands it to a Callback. For a
 * fresh game it keeps dealing new SolitaireGame instances and letting a HintEngine play each one
 * out, then builds the returned GameState through GameManager. For a replay it resets the given
 * GameState instead. request allows one task at a time, and each run takes at least minDurationMs.
 */
package com.galrorix.cards.solitaire.domain;

import android.os.AsyncTask;

import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.b.Callback;
import com.galrorix.cards.solitaire.domain.b.Requester;
import com.galrorix.cards.solitaire.domain.solitaire.SolitaireGame;

public class GameProvider implements Requester {

	/**
	 * Most recent task; request checks its status so a second generation cannot start while one is
	 * pending or running.
	 */
	private GenerateTask task;

	public static class GenerateTask extends AsyncTask {

		private GameManager gameManager;
		private Callback listener;
		private GameState existingGame;
		/**
		 * Lower bound, in milliseconds, on how long generateGame takes.
		 */
		private int minDurationMs = 500;

		GenerateTask(GameManager gameManager, Object params, Callback<GameState> listener) {
			this.gameManager = gameManager;
			this.listener = listener;
			
			// Any params that is not a GameState leaves existingGame null, which selects a fresh
			// deal.
			if (params != null && params instanceof GameState) {
				existingGame  = (GameState) params;
			} 
		}
		
		/**
		 * Sleeps off the rest of the minimum: 120 ms elapsed against 500 sleeps 380 ms. An
		 * interrupt ends the wait early after printing the trace.
		 */
		private void ensureMinDuration(long start, long end, int minDurationMs) {
			if (end - start < minDurationMs) {
				try {
					Thread.sleep(minDurationMs - (end - start));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Generates a new GameState, or resets the existing one when it is replayed, taking at least the
		 * minimum duration.
		 *
		 * @param integers passed by Android.
		 * @return GameState prepared for user.
		 */
		protected GameState generateGame(Integer... integers) {
			GameState state;
			
			long t1 = System.currentTimeMillis();
			SolitaireGame game = null;
			
			if (existingGame == null) {
				int tries = 0;
				// Fresh path: the state comes from resumeOrStart(null) and is reset and reused for
				// each attempt.
				state = gameManager.resumeOrStart(null);

				// Retries until the hint engine plays a deal to game over, but stops after the
				// first attempt whose state is not marked winnable.
				while(game == null || !game.isGameOver()) {
					game = new SolitaireGame();
					HintEngine hinter = new HintEngine(game, 4);
					state.reset();
					game.startGame(state, true);
					// No move-count limit is given here, so playHints' own cap of 300 moves bounds
					// each attempt.
					hinter.playHints(Integer.MAX_VALUE);
					tries++;
					System.out.println("game provider: trying take: " + tries);
					if (!state.winnable.booleanValue()) break;
				}
			} else {
				existingGame.reset();
				state = existingGame;
			}
			
			// Runs for both paths, so a replay also takes at least the minimum time.
			ensureMinDuration(t1, System.currentTimeMillis(), minDurationMs);
	
			// Fresh path only; there game is non-null because the loop body ran at least once.
			if (existingGame != state) {
				if (!game.isGameOver() && state.winnable.booleanValue()) {
					System.out.println("game provider: returning: - ");
				} else {
					// Swaps the working state for a new one from GameManager carrying the winnable
					// flag, mode and draw count, labelled with the stock's text.
					state = gameManager.createState(state.winnable.booleanValue(), state.mode, state.drawCount);
					state.setLabel(game.stock.toString());
					System.out.println("game provider: returning: " + game.stock.toString() + " winnable: " + state.winnable);
				}


			} else {
				System.out.println("game provider: returning 4 replay: "  + state.getDisplayText());
			}
			
			return state;
		}

		/**
		 * Called from onPostExecute on the main thread; without a listener the result is only
		 * logged.
		 */
		protected void deliverResult(GameState result) {
			if (listener != null) {
				System.out.println("game provider: listener is NOT null");
				listener.onResult(result, true, null);
			} else {
				System.out.println("game provider: listener is null");
			}
		}

		/**
		 * Reports a null result with a false flag and ignores the given result.
		 */
		protected void deliverFailure(GameState result) {

			if (listener != null) {
				listener.onResult(null, false, null);
			}
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			// request passes an Integer[] to execute, so this cast holds.
			return generateGame((Integer[]) objects);
		}

		@Override
		protected void onCancelled(Object result) {
			deliverFailure((GameState)result);
		}

		@Override
		protected void onPostExecute(Object result) {
			deliverResult((GameState)result);
		}
	}

	@Override
	public void request(GameManager gameManager, Object params, Callback<GameState> listener) {
		// A request made while the previous task is pending or running is dropped, and its
		// listener is never called.
		if (task == null || (task!= null && task.getStatus() == AsyncTask.Status.FINISHED)) {
			task = new GenerateTask(gameManager, params, listener);
			task.execute(new Integer[0]);
		} else {
			System.out.println("game provider: task is still running");
		}
	}

}

package com.galrorix.cards.solitaire.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.galrorix.cards.solitaire.domain.GameState;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.progress.Settings;
import com.galrorix.cards.solitaire.domain.solitaire.Move;
import com.galrorix.cards.solitaire.domain.solitaire.SolitaireGame;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.services.BoardListener;
import com.galrorix.cards.solitaire.services.RequestExecutor;
import com.galrorix.cards.solitaire.support.Task;
import com.galrorix.cards.solitaire.support.TaskQueue;
import com.galrorix.cards.solitaire.ui.controller.GamePresenter;
import com.galrorix.cards.solitaire.ui.controller.PileView;

/**
 * Game sounds: short placeholder tones from res/raw in one SoundPool, loaded on the executor's
 * worker. The sounds setting is read at every play, because Settings.replace (the restore of the
 * saved settings) does not notify observers.
 */
public class SoundPlayer implements SolitaireGame.GameListener, GamePresenter.MoveListener,
		Settings.SettingsObserver, PileView.PileListener, BoardListener.StateCallback {

	private static final int MOVE = 0, DEAL = 1, SHUFFLE = 2, WIN = 3, CLICK = 4, POP = 5;
	private static final int[] SOUNDS = { R.raw.snd_move, R.raw.snd_deal, R.raw.snd_shuffle,
			R.raw.snd_win, R.raw.snd_click, R.raw.snd_pop };

	private final GameManager gameManager;
	private final SoundPool pool;
	// Null until the load task has finished; nothing plays before that.
	private int[] soundIds;

	public SoundPlayer(Context context, GameManager gameManager, RequestExecutor executor) {
		this.gameManager = gameManager;
		this.pool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
		final Context appContext = context.getApplicationContext();
		executor.execute(new Task<int[]>() {
			@Override
			public int[] compute() {
				int[] ids = new int[SOUNDS.length];
				for (int i = 0; i < SOUNDS.length; i++) {
					ids[i] = pool.load(appContext, SOUNDS[i], 1);
				}
				return ids;
			}
		}, new TaskQueue.ResultCallback<int[]>() {
			@Override
			public void onResult(int[] ids) {
				soundIds = ids;
			}
		});
	}

	private void play(int sound) {
		int[] ids = soundIds;
		if (ids != null && gameManager.getGame().isSoundOn()) {
			pool.play(ids[sound], 1f, 1f, 1, 0, 1f);
		}
	}

	@Override
	public void onMoveMade(Move move) {
		// A deal from the stock and the recycle of the waste sound as a deal.
		play(move.type == Move.T_DEALING || move.type == Move.T_RESHUFFLE ? DEAL : MOVE);
	}

	@Override
	public void onMoveApplied(Move move) {
	}

	@Override
	public void onGameStart(GameState state) {
		play(SHUFFLE);
	}

	@Override
	public void onGameEnd(GameState state) {
		// A give-up (GamePresenter.giveUp) sets gaveUp before it ends the game; a complete
		// foundation ends it with gaveUp still false.
		if (!Boolean.TRUE.equals(state.gaveUp)) {
			play(WIN);
		}
	}

	@Override
	public void onAutoFinish(GameState state) {
	}

	@Override
	public void onSettingsChanged(Settings settings, int changes) {
	}

	@Override
	public void onTagClicked(String tag) {
		play(CLICK);
	}

	@Override
	public void onState(int id, boolean visible) {
		if (visible) {
			play(POP);
		}
	}
}

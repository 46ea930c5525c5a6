/*
 * Shows the current game's score, time and moves. Start, move and tick events update the display
 * at once, while game end updates it after one second. Every update is posted to the root view's
 * handler and shows values only while the state is in scoring mode, with dashes for a game that
 * was given up. Navigating anywhere but the score screen clears the three values.
 */
package com.galrorix.cards.solitaire.ui.bubble;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.galrorix.cards.solitaire.navigation.NavigationListener;
import com.galrorix.cards.solitaire.domain.GameState;
import com.galrorix.cards.solitaire.domain.solitaire.Move;
import com.galrorix.cards.solitaire.domain.solitaire.SolitaireGame;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.views.ScaledTextView;

import java.util.Locale;

public class ScoreView
	implements NavigationListener, SolitaireGame.GameListener, SolitaireGame.MoveListener
{
	public View root;
	public ViewGroup scoreLayout;
	public ViewGroup extraLayout;
	public ViewGroup valueLayout;
	public View bestStar;
	public ScaledTextView upValue;
	public ScaledTextView timeValue;
	public ScaledTextView movesValue;
	
	private Locale locale;

	public ScoreView(ViewGroup root)
	{
		bindViews(root);
		
		locale = new Locale("en", "US");
	}

	private void bindViews(ViewGroup root)
	{
		this.root = root;
		scoreLayout = (ViewGroup) root.findViewById(R.id.score_layout);
		extraLayout = (ViewGroup) root.findViewById(R.id.score_layout_extra);
		valueLayout = (ViewGroup) root.findViewById(R.id.score_value_layout);
		bestStar = extraLayout.findViewById(R.id.score_best_score_star);
		upValue = (ScaledTextView) scoreLayout.findViewById(R.id.score_value_up);
		timeValue = (ScaledTextView) scoreLayout.findViewById(R.id.score_time_value);
		movesValue = (ScaledTextView) scoreLayout.findViewById(R.id.score_moves_down);
		
	}

	/**
	 * Values survive navigation to the score screen, so the delayed game-end update stays visible
	 * there.
	 */
	@Override
	public void onBeforeNavigation(String to)
	{
		if(!"MAIN_SCREEN/SCORE_REGULAR".equals(to)) {
			// reset
			upValue.setText("");
			timeValue.setText("");
			movesValue.setText("");
		}
	}


	/**
	 * getHandler returns null while the root is not attached to a window, and then the update is
	 * silently dropped. For example, minutes 3 and seconds 9 display as "03:09".
	 */
	private void updateScore(final GameState state, int delay)
	{
		if(root == null || state == null) {
			return;
		}
		
		Handler h = root.getHandler();
		if(h != null) {
			h.postDelayed(new Runnable() {
				
				@Override
				public void run()
				{
					// The mode and give-up flag are read when the task runs, not when it is posted.
					// Changes made during the delay therefore apply.
					if(state.mode != GameState.MODE_SCORING) {
						return;
					}
					if(state.gaveUp) {
						upValue.setText("-");
						timeValue.setText("-");
						movesValue.setText("-");
					} else {				
						upValue.setText(""+state.score);
						timeValue.setText(String.format(locale, "%02d:%02d", state.minutes, state.seconds));
						movesValue.setText(""+state.moves);
					}
				}
			}, delay);
				
		}
	}
	@Override
	public void onGameStart(GameState state)
	{
		updateScore(state, 0);
	}

	@Override
	public void onMove(GameState state, Move move)
	{
		updateScore(state, 0);
	}

	@Override
	public void onGameEnd(GameState state)
	{
		// The final values appear one second after the game ends, and the scoring-mode check is
		// made at that time.
		updateScore(state, 1000);
	}

	@Override
	public void onAutoFinish(GameState state)
	{
		// do nothing
	}

	@Override
	public void onTick(GameState state)
	{
		updateScore(state, 0);
	}

	@Override
	public void onAfterNavigation(String to)
	{
	}
}

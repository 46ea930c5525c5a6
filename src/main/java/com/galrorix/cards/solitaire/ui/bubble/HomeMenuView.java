/*
 * Picks which menu button glows after each navigation, based on the destination, first-launch
 * state, the last game's give-up flag and the daily prize state. An auto-finish event turns the
 * lower center button into a glowing auto-fill action. All button lookups search only the lower
 * menu group.
 */
package com.galrorix.cards.solitaire.ui.bubble;

import android.view.ViewGroup;

import com.galrorix.cards.solitaire.navigation.NavigationListener;
import com.galrorix.cards.solitaire.domain.GameState;
import com.galrorix.cards.solitaire.domain.progress.BoardSession;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.progress.UserProgress;
import com.galrorix.cards.solitaire.domain.solitaire.SolitaireGame;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.views.MenuButton;

public class HomeMenuView
	implements NavigationListener, SolitaireGame.GameListener
{
	/**
	 * The first-launch flag comes from the object returned by getRewardAd. The session reference
	 * is taken here and re-read on each daily navigation.
	 */
	public HomeMenuView(ViewGroup rootView, GameManager gameModel)
	{
		this.gameModel = gameModel;
		this.settings = gameModel.getRewardAd();
		this.dailyChallenge = gameModel.getSession();
		lowerMenu = (ViewGroup)rootView.findViewById(R.id.lower_menu_buttons);
		homeMenu = (ViewGroup)rootView.findViewById(R.id.home_screen_buttons); 
		
	}

	@Override
	public void onGameStart(GameState state)
	{
		// do nothing
	}

	@Override
	public void onAutoFinish(GameState state)
	{
		MenuButton autofill =  findMenuButton(R.id.lower_center_button);
		autofill.setActionBackground(R.drawable.go_autofill, "AUTO-FILL", false);
		autofill.startGlow(true);
	}

	

	@Override
	public void onGameEnd(GameState state)
	{
		// do nothing
	}

	/**
	 * Only lowerMenu is searched, so every id passed in must sit inside lower_menu_buttons.
	 * Otherwise the result is null and the following startGlow call fails.
	 */
	private MenuButton findMenuButton(int id)
	{
		return (MenuButton)lowerMenu.findViewById(id);
	}

	@Override
	public void onBeforeNavigation(String to)
	{
		// do nothing
	}

	private GameManager gameModel;
	private UserProgress settings;
	private ViewGroup lowerMenu;
	private ViewGroup homeMenu;
	private BoardSession dailyChallenge;
	
	/**
	 * The first-launch check applies only to HOME and HOME_LOCKED. LEVELS always lights the play
	 * button, and any other destination lights nothing.
	 */
	@Override
	public void onAfterNavigation(String to)
	{
		if("MAIN_SCREEN/HOME".equals(to) && settings.isFirstLaunch()) {
			findMenuButton(R.id.play_button_lower).startGlow(true);
		} else if("MAIN_SCREEN/HOME_LOCKED".equals(to) && settings.isFirstLaunch()) {
			findMenuButton(R.id.play_button_levels).startGlow(true);
		} else if("MAIN_SCREEN/LEVELS".equals(to)) {
			findMenuButton(R.id.play_button_lower).startGlow(true);
		} else if("MAIN_SCREEN/SCORE_REGULAR".equals(to)) {
			GameState state = gameModel.getState();			
			
			// A null state counts as no give-up, so it picks the next button.
			if(state != null && state.gaveUp) {
				findMenuButton(R.id.play_button_replay).startGlow(true);
			} else {
				findMenuButton(R.id.play_button_next).startGlow(true);
			}
			
			
		} else if("MAIN_SCREEN/DAILY".equals(to)) {
			// The check uses the session the manager returns now, not the one held since
			// construction. The play button glows only when the prize is not claimable.
			dailyChallenge = gameModel.getSession();
			if(!dailyChallenge.getProgress().isClaimable()) {
				findMenuButton(R.id.play_button_lower).startGlow(true);
			}
		}
	}

}

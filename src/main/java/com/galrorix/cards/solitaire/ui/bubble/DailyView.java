/*
 * Drives the daily challenge screen by reacting to navigation events and board session callbacks.
 * It updates four home-screen buttons, a champions list, a loading indicator and an error label.
 * Most view work is posted to dailyLayout so it runs on the UI thread in the order it was queued.
 * Entering the screen resets the buttons in onBeforeNavigation, then onAfterNavigation refills
 * them from the session's board. Fetch results change the screen only while the navigator is
 * settled on MAIN_SCREEN/DAILY.
 */
package com.galrorix.cards.solitaire.ui.bubble;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrorix.cards.solitaire.navigation.NavigationListener;
import com.galrorix.cards.solitaire.navigation.Navigator;
import com.galrorix.cards.solitaire.domain.c.SimpleDate;
import com.galrorix.cards.solitaire.domain.progress.BoardSession;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.progress.Leaderboard;
import com.galrorix.cards.solitaire.domain.progress.LeaderboardStore;
import com.galrorix.cards.solitaire.domain.progress.Progress;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.animation.LoopingAnimation;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.ViewAnimations;
import com.galrorix.cards.solitaire.ui.leaderboard.LeaderboardAdapter;
import com.galrorix.cards.solitaire.ui.views.MenuButton;
import com.galrorix.cards.solitaire.ui.views.RelativeLayoutMenuButton;
import com.galrorix.cards.solitaire.ui.views.ScaledTextView;

import java.util.Locale;

public class DailyView
	implements NavigationListener, BoardSession.BoardListener
{

	/**
	 * Every view is looked up once here. The layout must contain daily_layout, home_screen_buttons
	 * and lower_menu_buttons, because all the other lookups search inside those three groups.
	 */
	public DailyView(ViewGroup layout, GameManager model, Navigator screens)
	{
		this.model = model;
		this.root = layout;
		dailyLayout = (ViewGroup) layout.findViewById(R.id.daily_layout);
		homeButtons = (ViewGroup) layout.findViewById(R.id.home_screen_buttons);
		lowerButtons = (ViewGroup) layout.findViewById(R.id.lower_menu_buttons);
		
		championsList = (ListView)dailyLayout.findViewById(R.id.daily_champions_list);
		bottomLabel1 = (ScaledTextView)dailyLayout.findViewById(R.id.daily_bottom_label_1);
		bottomLabel2 = (ScaledTextView)dailyLayout.findViewById(R.id.daily_bottom_label_2);
		topTitle = (ViewGroup)dailyLayout.findViewById(R.id.daily_top_title);
		bottomTitle = (ViewGroup)dailyLayout.findViewById(R.id.daily_bottom_title);
		loadingIndicator = (ViewGroup)dailyLayout.findViewById(R.id.daily_loading_indicator);
		errorLabel = (ScaledTextView)dailyLayout.findViewById(R.id.daily_error_label);
				
		playButtonLower = (MenuButton)lowerButtons.findViewById(R.id.play_button_lower);
		
		// Indices 0 to 2 are the challenge buttons and index 3 is the prize button.
		// updateDailyButtons indexes this array by Progress slot, so a Progress with more than
		// four slots would run past its end.
		dailyButtons = new RelativeLayoutMenuButton[4];
		dailyButtons[0] = (RelativeLayoutMenuButton)homeButtons.findViewById(R.id.daily_button_1); 
		dailyButtons[1] = (RelativeLayoutMenuButton)homeButtons.findViewById(R.id.daily_button_2);
		dailyButtons[2] = (RelativeLayoutMenuButton)homeButtons.findViewById(R.id.daily_button_3);
		dailyButtons[3] = (RelativeLayoutMenuButton)homeButtons.findViewById(R.id.daily_button_prize);
		
		// Parallel to dailyButtons: entry i is the background for the results panel of challenge
		// i, green for the first two and red for the last two.
		buttonBackgrounds = new int[4];
		buttonBackgrounds[0] = R.drawable.button_core_green_decorated;
		buttonBackgrounds[1] = R.drawable.button_core_green_decorated;
		buttonBackgrounds[2] = R.drawable.button_core_red_decorated;
		buttonBackgrounds[3] = R.drawable.button_core_red_decorated;
		
		// A fixed en-US locale keeps the formatted score and time digits the same whatever the
		// device locale is.
		locale = new Locale("en", "US");
				
		screenManager = screens;
	}



	/**
	 * Chains three steps on the UI thread: hide the error, dim the list (only if it is visible),
	 * then fade it back to full. The adapter is swapped when the dim step ends, so new entries
	 * appear while the list is dimmed and then fade in.
	 */
	private void showChampions(final Leaderboard board)
	{
		dailyLayout.post(new Runnable() {
			
			@Override
			public void run()
			{
				ParallelAnimation hideError = ViewAnimations.hidePart(errorLabel);
				ParallelAnimation initChampions;
				
				// An alpha of zero means onBeforeNavigation has just hidden the list. An empty
				// animation keeps the chain and its finish listener the same without a visible dim
				// step.
				if(championsList.getAlpha() == 0.0f) {
					initChampions = ParallelAnimation.create();
				} else {
					initChampions = ViewAnimations.fadeScaleSequence(championsList, 0.2f, 1.0f, 1.0f, 200);
				}
				
				ParallelAnimation showChampions = ViewAnimations
						.fadeScaleSequence(championsList, 1.0f, 1.0f, 1.0f, 200);
				hideError.playNext(initChampions).playNext(showChampions);
				
				
				initChampions.setFinishListener(createChampionsCallback(board));
				hideError.play();
			}
		});
		
	}

	/**
	 * For each Progress slot i, shows the results panel (child 2) with the best score and time if
	 * a best exists, otherwise the solve panel (child 1). It then refreshes the prize and lower
	 * buttons from model.getSession() rather than from the store passed in.
	 */
	private void updateDailyButtons(LeaderboardStore challenge)
	{
		int i = 0;
		Progress p = challenge.progress;
		while(i < p.size()) {
			// load progress data
			if(p.hasBest(i)) {
				int time = p.getBestTime(i);
				int score = p.getBestScore(i);
				// show the results button
				ViewGroup resButton = (ViewGroup)dailyButtons[i].getChildAt(2);
				resButton.setBackgroundResource(buttonBackgrounds[i]);
				// update results
				ScaledTextView bestScore =  (ScaledTextView)resButton.getChildAt(1);
				bestScore.setText("" + String.format(locale, "%d", score));
				ScaledTextView bestTime = (ScaledTextView)resButton.getChildAt(2);
				// A time of 125 seconds gives 125/60 = 2 and 125%60 = 5, shown as "02:05". Minutes
				// above 99 print with three digits.
				bestTime.setText("" + String.format(locale, "%02d:%02d", time/60, time%60));
				dailyButtons[i].showChild(2, true, 250, 0);
			} else {
				// show the solve button
				dailyButtons[i].showChild(1, true, 250, 0);
			}
			
			
			++i;
		}
		updatePrizeButton(model.getSession());
		updateLowerButtons(model.getSession());
	}


	/**
	 * The face is green when the current challenge index is 0 and red otherwise. The image for the
	 * child being faded in is set before crossfadeChildren swaps between children 1 and 2. A
	 * reward that is ready shows the prize image on child 1; otherwise child 2 shows the happy
	 * face, or the sad face if the session failed.
	 */
	private void updatePrizeButton(BoardSession session)
	{
		Progress progress = session.getProgress();
		// update button face
		if(session.getProgress().getCurrent() == 0) {
			dailyButtons[3].getChildAt(0).setBackgroundResource(R.drawable.button_core_green);
		} else {
			dailyButtons[3].getChildAt(0).setBackgroundResource(R.drawable.button_core_red);
		}
		if(!session.isFailed()) { 
			if(progress.hasRewardReady()) {
				// show reveal button
				dailyButtons[3].getChildAt(1).setBackgroundResource(progress.getCurrent() == 0 ? R.drawable.daily_prize_5s : R.drawable.daily_prize_10s);
				dailyButtons[3].crossfadeChildren(2, 1, true, 200, 0);
			} else {
				// show idle button
				dailyButtons[3].getChildAt(2).setBackgroundResource(R.drawable.daily_happy_face);
				dailyButtons[3].crossfadeChildren(1, 2, true, 200, 0);
			}
		} else {
			// show failed icon
			dailyButtons[3].getChildAt(2).setBackgroundResource(R.drawable.daily_sad_face);
			dailyButtons[3].crossfadeChildren(1, 2, true, 200, 0);
		}
	}

	/**
	 * Runs when the dim step finishes. A null or empty board leaves the current adapter in place.
	 * The adapter receives the player's key together with the entries.
	 */
	private ParallelAnimation.AnimationEndListener createChampionsCallback(final Leaderboard board)
	{
		return new ParallelAnimation.AnimationEndListener() {
			
			@Override
			public void onAnimationFinished()
			{
				if(board != null && board.getEntries().size() > 0) {
					LeaderboardAdapter boardAdapter = new LeaderboardAdapter(
							root.getContext(), 
							board.getEntries(), 
							R.layout.litm_board_entry, 
							model.getPlayer().getKey());
					
					championsList.setAdapter(boardAdapter);
					
				}
			}
		};
	}
	
	/**
	 * Shared by start and stop, and touched only inside posted runnables, so the two run in queue
	 * order. Stop nulls it, so the next start builds a fresh one.
	 */
	private LoopingAnimation pulseAnimation;
	private void startLoadingAnimation()
	{
		dailyLayout.post(new Runnable() {
			
			@Override
			public void run()
			{
				if(pulseAnimation == null) {
					pulseAnimation = ViewAnimations.slideChildren(loadingIndicator, 500, 1.0f);
				}
				ViewAnimations.showPart(loadingIndicator).play();
				pulseAnimation.play();
			}
		});
	}
	/**
	 * Clears the busy and idle states of both buttons first, then lights exactly one. The prize
	 * button glows when the session failed or the prize is still claimable; otherwise the lower
	 * play button glows.
	 */
	private void updateLowerButtons(BoardSession session)
	{
		Progress progress = session.getProgress();
		// makeIdle runs on both buttons before either one glows or animates.
		dailyButtons[3].stopBusy();
		playButtonLower.makeIdle();
		if(!session.isFailed()) { 
			if(progress.isClaimable()) {
				// prize button not claimed
				dailyButtons[3].startGlow(true);
			} else {
				// prize button claimed
				playButtonLower.startGlow(true);
			}
		} else {
			// daily challenge is failed
			dailyButtons[3].startGlow(true);
			
		}
	}


	private void stopLoadingAnimation()
	{
		dailyLayout.post(new Runnable() {
			
			@Override
			public void run()
			{
				if(pulseAnimation != null) {
					pulseAnimation.cancel();
					pulseAnimation = null;
				}
				ViewAnimations.hidePart(loadingIndicator).play();
			}
		});
	}
	/**
	 * Besides fading in the message, switches the prize button to its child 4.
	 */
	private void showError(final int resId)
	{
		dailyLayout.post(new Runnable() {
			
			@Override
			public void run()
			{
				errorLabel.setText(resId);
				dailyButtons[3].showChild(4, true, 250, 0);
				ViewAnimations.showPart(errorLabel).play();
			}
		});
	}
	/**
	 * Current index 0 selects the easy label; any other index selects the hard one.
	 */
	private void updateChallengeLabel(BoardSession session)
	{
		if(session.getProgress().getCurrent() == 0) {
			bottomLabel2.setText(R.string.daily_challenge_easy);
		} else {
			bottomLabel2.setText(R.string.daily_challenge_hard);
		}
	}

	@Override
	public void onFetchStarted(int what)
	{
		System.out.printf("<<Fetch-START>> %d \n", what);
		startLoadingAnimation();
		// Set directly rather than posted. A non-zero alpha makes the next showChampions run its
		// dim step.
		championsList.setAlpha(0.2f);
	}

	/**
	 * Moves the green shadow from button from to button to, then refreshes the prize button, lower
	 * buttons and label for the newly selected session.
	 */
	@Override
	public void onChallengeSelected(int from, int to)
	{
		dailyButtons[from].setBackgroundResource(R.drawable.button_shadow_black);
		
		dailyButtons[to].setBackgroundResource(R.drawable.button_shadow_green);
		updatePrizeButton(model.getSession());
		updateLowerButtons(model.getSession());
		updateChallengeLabel(model.getSession());
	}

	/**
	 * Acts only when heading to the daily screen. The date shows as year.month.day with two-digit
	 * month and day, so month 3 and day 7 give ".03.07".
	 */
	@Override
	public void onBeforeNavigation(String to)
	{
		if("MAIN_SCREEN/DAILY".equals(to)) {
			SimpleDate date = model.getStoredTally();
			BoardSession session = model.getSession();
			((ScaledTextView)topTitle.getChildAt(0)).setText(
					String.format("%d.%02d.%02d", date.year, date.month, date.day));
			
			
			// reset children
			for(int i = 0; i < dailyButtons.length; ++i) { 
				dailyButtons[i].resetChildren(); 
			}
			// Hiding the label fully means showError always fades it in from zero. Zeroing the
			// list alpha makes showChampions skip its dim step on entry.
			if(errorLabel.getAlpha() > 0.0f) {
				errorLabel.setVisibility(View.GONE);
				errorLabel.setAlpha(0.0f);
			}
			if(championsList.getAlpha() > 0.0f) {
				championsList.setAlpha(0.0f);
			}
			// Sets the prize face before onAfterNavigation refreshes the buttons, so the old
			// colour is not visible during the transition.
			if(session.getProgress().getCurrent() == 0) {
				dailyButtons[3].getChildAt(0).setBackgroundResource(R.drawable.button_core_green);
			} else {
				dailyButtons[3].getChildAt(0).setBackgroundResource(R.drawable.button_core_red);
			}
		}
	}

	/**
	 * The loading indicator stops on every result, even when the screen is inactive. A
	 * LeaderboardStore shows the board for its progress value and updates the buttons; a bare
	 * Leaderboard only refreshes the list.
	 */
	@Override
	public void onFetchResult(boolean success, int what, Object object)
	{
		System.out.printf("<<Fetch-END>> %b, %d, %s \n", success, what, object == null ? "NULL" : object.toString());
		
		stopLoadingAnimation();
		if(success) {
			
			if(object instanceof LeaderboardStore && isDailyScreenActive()) {
				showChampions(((LeaderboardStore)object).getBoard(((LeaderboardStore)object).getProgressValue()));
				updateDailyButtons((LeaderboardStore)object);
			} 
			if(object instanceof Leaderboard && isDailyScreenActive()) {
				showChampions((Leaderboard)object);
			}
			
		} else {
			// Non-Integer failure payloads keep code 0, which matches neither checked code, so no
			// error is shown for them.
			Integer errorCode = 0;
			if(object instanceof Integer) {
				errorCode = (Integer)object;
			}
			// Code 1979 shows the no-internet string and 1977 the unexpected-error string. Any
			// other code shows nothing.
			if(errorCode == 1979 && isDailyScreenActive()) {
				showError(R.string.err_internet_not_available);
			} 
			if(errorCode == 1977 && isDailyScreenActive()) {
				showError(R.string.toast_app_unexpected_error_occurred);
			}
			
		}
		
	}

	/**
	 * Results that arrive during a transition, or while another screen is shown, are dropped.
	 */
	protected boolean isDailyScreenActive()
	{
		return !screenManager.isInTransit() && screenManager.isAt("MAIN_SCREEN/DAILY");
	}

	/**
	 * The id is not used; the prize and lower buttons are rebuilt from the current session.
	 */
	@Override
	public void onPrizeClaimed(int id)
	{
		updatePrizeButton(model.getSession());
		updateLowerButtons(model.getSession());
	}

	private ViewGroup homeButtons;
	private ViewGroup lowerButtons;
	private ViewGroup root;
	private ViewGroup dailyLayout;
	private ListView championsList;
	private ScaledTextView bottomLabel1;
	private ScaledTextView bottomLabel2;
	private ViewGroup topTitle;
	private ViewGroup bottomTitle;
	private ViewGroup loadingIndicator;
	private ScaledTextView errorLabel;
	private GameManager model;
	private RelativeLayoutMenuButton[] dailyButtons;
	private Locale locale;
	private Navigator screenManager;
	private MenuButton playButtonLower;
	private int[] buttonBackgrounds;
		
	@Override
	public void onAfterNavigation(String to)
	{
		if("MAIN_SCREEN/DAILY".equals(to)) {
			dailyLayout.post(new Runnable() {
				
				@Override
				public void run()
				{
					// updateDailyButtons reads challenge.progress, so fetchBoard(false) must
					// return a store here, not null.
					updateDailyButtons(model.getSession().fetchBoard(false));
					// loadCurrentBoard returns null while no boards are loaded; nothing is shown then, so
					// the error label of a failed fetch stays up.
					Leaderboard board = model.getSession().loadCurrentBoard();
					if(board != null) {
						showChampions(board);
					}
				}
			});
		}
	}


}

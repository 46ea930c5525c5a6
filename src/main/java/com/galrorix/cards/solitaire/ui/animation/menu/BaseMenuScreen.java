/*
 * Base for the menu screens' transitions. The constructor looks up the home and lower radial
 * menus, both glow views and the centre layout once from parent, so those ids must already be in
 * parent when it runs. Subclasses chain the builders here: glow scaling, hiding and showing a menu
 * together with the centre layout, and end listeners. One of these turns a
 * TransitionAction.Callback into an animation end listener, and another swaps the lower centre
 * button.
 */
package com.galrorix.cards.solitaire.ui.animation.menu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.galrorix.cards.solitaire.navigation.TransitionAction;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.Playable;
import com.galrorix.cards.solitaire.ui.animation.SequenceAnimation;
import com.galrorix.cards.solitaire.ui.animation.ViewAnimations;
import com.galrorix.cards.solitaire.ui.views.MenuButton;
import com.galrorix.cards.solitaire.ui.views.RadialLayout;

import java.util.ArrayList;
import java.util.List;

public class BaseMenuScreen {
	protected RadialLayout homeButtons;
	protected RadialLayout lowerMenuButtons;
	protected View homeGlowOuter;
	protected View homeGlowInner;
	protected View homeCenterLayout;
	protected ViewGroup parent;
	/**
	 * Shared glow targets that subclasses pass to glowAnimation.
	 */
	public static float dimAlpha = 0.25f;
	public static float dimScale = 0.53f;

	public BaseMenuScreen(ViewGroup parent) {
		this.parent = parent;
		homeButtons = (RadialLayout) findView(R.id.home_screen_buttons);
		lowerMenuButtons = (RadialLayout) findView(R.id.lower_menu_buttons);
		homeGlowOuter = findView(R.id.home_glow_outer);
		homeGlowInner = findView(R.id.home_glow_inner);
		homeCenterLayout = findView(R.id.home_center_layout);
	}

	/**
	 * Each view fades from its current alpha to its target. Both start at delay 0 and run for the
	 * same duration.
	 */
	public static ParallelAnimation fadeViews(View view1, View view2, float alpha1, float alpha2, int duration) {
		Animator[] anim = new Animator[] { ObjectAnimator.ofFloat(view1, "alpha", view1.getAlpha(), alpha1),
				ObjectAnimator.ofFloat(view2, "alpha", view2.getAlpha(), alpha2) };
		anim[0].setDuration(duration);
		anim[1].setDuration(duration);
		return new ParallelAnimation(anim, new View[] { view1, view2 }, new int[] { 0, 0 });
	}

	protected View findView(int id) {
		return parent.findViewById(id);
	}

	protected ParallelAnimation.AnimationEndListener wrapListener(final TransitionAction.Callback callback) {
		// A null callback yields a null listener, so no finish hook is set.
		return callback == null ? null : new ParallelAnimation.AnimationEndListener() {
			@Override
			public void onAnimationFinished() {
				callback.onDone();
			}
		};
	}

	/**
	 * Changes the lower centre button's background and action when the animation ends, not when it
	 * starts.
	 */
	protected ParallelAnimation.AnimationEndListener setLowerCenterBackground(final RadialLayout layout,
			final int backgroundRes, final String action) {
		return new ParallelAnimation.AnimationEndListener() {
			@Override
			public void onAnimationFinished() {
				MenuButton centerBtn = (MenuButton) layout.findViewById(R.id.lower_center_button);
				centerBtn.setActionBackground(backgroundRes, action, false);
			}
		};
	}

	// The inner glow starts innerDelay ms after the outer one
	protected ParallelAnimation glowAnimation(float glowOutScale, float glowOutAlpha, float glowInScale,
			float glowInAlpha, int innerDelay, int duration) {
		// Both glows use the same duration; only the inner one's start is offset.
		return new ParallelAnimation(new Animator[] {
				ViewAnimations.fadeScale(homeGlowOuter, glowOutAlpha, glowOutScale, glowOutScale, duration),
				ViewAnimations.fadeScale(homeGlowInner, glowInAlpha, glowInScale, glowInScale, duration) },
				new View[] { homeGlowOuter, homeGlowInner }, new int[] { 0, innerDelay });
	}

	/**
	 * The menu plays its own hide animation first; only then are the menu and the centre layout
	 * hidden together. The listener is set on the whole sequence.
	 */
	protected SequenceAnimation hideMenu(RadialLayout menu, ParallelAnimation.AnimationEndListener listener) {
		List<Playable> playables = new ArrayList<Playable>();
		playables.add(menu.getHideAnimation());
		playables.add(ViewAnimations.hidePart(menu));
		// Index 1 is hidePart(menu), so the centre layout hides together with the menu's part-hide
		// step rather than with its own hide animation.
		playables.get(1).playWith(ViewAnimations.hidePart(homeCenterLayout));
		SequenceAnimation hide = new SequenceAnimation(playables);
		hide.setFinishListener(listener);
		return hide;
	}

	/**
	 * Reverse of hideMenu: the menu and centre layout appear together first, then the menu toggles
	 * to toState.
	 */
	protected SequenceAnimation showMenu(RadialLayout menu, String toState, ParallelAnimation.AnimationEndListener listener) {
		List<Playable> playables = new ArrayList<Playable>();
		playables.add(ViewAnimations.showPart(menu));
		playables.get(0).playWith(ViewAnimations.showPart(homeCenterLayout));
		playables.add(menu.createToggleAnimation(toState, false));
		SequenceAnimation show = new SequenceAnimation(playables);
		show.setFinishListener(listener);
		return show;
	}
	
	protected MenuButton findMenuButton(int id) {
		// Searches only inside homeButtons, and the cast throws if the view found is not a
		// MenuButton.
		return (MenuButton)homeButtons.findViewById(id);
	}

}

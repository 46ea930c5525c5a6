/*
 * Shows one message bubble at a time and reports how it was closed. showWithText stores the
 * callback and marks the id active. It then shows the bubble on the next view post, or later from
 * a Timer, and may also set a Timer to hide it. Timer tasks run on a background thread, so every
 * visual step is posted back to the view or its Handler. Taps, the hide timer and dismiss all end
 * in onReset, and observers hear when each fade finishes.
 */
package com.galrorix.cards.solitaire.ui.bubble;

import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galrorix.cards.solitaire.services.BoardListener;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.ViewAnimations;
import com.galrorix.cards.solitaire.ui.layout.HomeLayouter;
import com.galrorix.cards.solitaire.ui.views.ScaledEditView;
import com.galrorix.cards.solitaire.ui.views.ScaledTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TalkBubbleController implements View.OnTouchListener, BoardListener {
	private int lightTextColor = 0xFFFFFFFF;
	private int darkTextColor = 0xFF0B2228;
	private int mutedTextColor = 0xFF98220B;

	private ViewGroup bubbleView;
	private ScaledTextView bubbleText;
	private ScaledEditView bubbleInput;

	/**
	 * Unlike activeId this is not cleared on dismiss, so callbacks that run after onReset still
	 * carry the id of the bubble they concern.
	 */
	private int bubbleId;
	/**
	 * Holds -1 while no bubble is active. showWithText sets it, dismiss clears it, and the
	 * fade-out end listener reads it.
	 */
	private int activeId;

	private MoveCallback callback;
	private List<StateCallback> observers;

	private Timer fadeInTimer;
	private Timer fadeOutTimer;

	private int baseTextSizePercent;
	/**
	 * The weak Handler is refreshed whenever a timer is scheduled. getHandler returns null while
	 * the view is not attached, and then the timer task posts nothing.
	 */
	private WeakReference<Handler> handlerRef;

	public TalkBubbleController(ViewGroup bubbleView) {
		this.bubbleView = bubbleView;
		bubbleText = (ScaledTextView) bubbleView.findViewById(R.id.my_talk_bubble_text);
		bubbleInput = (ScaledEditView) bubbleView.findViewById(R.id.my_talk_bubble_input);
		this.bubbleView.setOnTouchListener(this);

		// Each show sets the text size to 65 percent of this stored value, so repeated shows never
		// shrink an already reduced size.
		baseTextSizePercent = bubbleText.getTextSizePercent();
		observers = new ArrayList<StateCallback>();
		activeId = -1;
		handlerRef = new WeakReference<Handler>(bubbleView.getHandler());
	}

	private Runnable showRunnable(final int id, final String text) {
		return new Runnable() {
			@Override
			public void run() {
				showBubble(id, 150, text);
			}
		};
	}

	/**
	 * The task only posts hideRunnable to the UI Handler. hideRunnable dismisses with animation
	 * and then reports false with empty text, which is how a timeout reaches the callback.
	 */
	private void scheduleFadeOut(int delay) {
		handlerRef = new WeakReference<Handler>(bubbleView.getHandler());
		fadeOutTimer = new Timer("Solitaire.BubbleTimer(FO)");
		fadeOutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Handler handler = handlerRef.get();
				if (null != handler) {
					handler.post(hideRunnable());
				}
			}
		}, delay);
	}

	private void hideBubble(final int id, final int duration) {
		bubbleView.post(new Runnable() {
			@Override
			public void run() {
				ViewAnimations.fadeOut(bubbleView, duration).play(new ParallelAnimation.AnimationEndListener() {
					@Override
					public void onAnimationFinished() {
						// A bubble requested during the fade keeps the view shown.
						if (activeId == -1) {
							bubbleView.setVisibility(View.GONE);
						}
						notifyObservers(id, false);
					}
				});
			}
		});
	}

	private void showBubble(final int id, final int duration, final String text) {
		bubbleView.post(new Runnable() {
			@Override
			public void run() {
				bubbleView.setAlpha(0.0f);
				configureBubble(id, text);
				bubbleView.setVisibility(View.VISIBLE);

				ViewAnimations.fadeIn(bubbleView, duration).play(new ParallelAnimation.AnimationEndListener() {
					@Override
					public void onAnimationFinished() {
						notifyObservers(id, true);
					}
				});
			}
		});
	}

	private void notifyObservers(int id, boolean visible) {
		for (StateCallback observer : observers) {
			observer.onState(id, visible);
		}
	}

	/**
	 * onReset runs before the callback, so activeId is already -1 and the callback may chain the
	 * next bubble through showWithText. The fade-out end listener then sees the new id and keeps
	 * the view visible.
	 */
	private void reportLeftTap(String text) {
		onReset();
		try {
			if (null != callback) callback.onResult(bubbleId, true, text);
		} catch (Exception e) {
			// keep silent
		}
	}

	private Runnable hideRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				onReset();
				reportRightTap("");
			}
		};
	}

	private void scheduleShow(final int id, int delay, final String text) {
		handlerRef = new WeakReference<Handler>(bubbleView.getHandler());
		fadeInTimer = new Timer("Solitaire.BubbleTimer(FI)");
		fadeInTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Handler handler = handlerRef.get();
				if (null != handler) {
					handler.post(showRunnable(id, text));
				}
			}
		}, delay);
	}

	/**
	 * Every property an earlier id may have changed is reset first, then the per-id overrides are
	 * applied. An id that matches no case keeps the defaults and whatever text bubbleText last
	 * held. Example: a base size of 100 gives a text size of 65, and a layout width of 400 gives a
	 * text width of 360, or 200 for the small ids.
	 */
	private void configureBubble(int id, String text) {
		ViewGroup.LayoutParams params = bubbleView.getLayoutParams();
		int wide = (int) (0.9f * params.width);
		int small = (int) (0.5f * params.width);

		bubbleView.setBackgroundResource(R.drawable.bubble_info_white);
		HomeLayouter.setSize(bubbleText, wide, Integer.MIN_VALUE);
		bubbleInput.setTextColor(lightTextColor);
		bubbleInput.setVisibility(View.GONE);
		bubbleText.setGravity(Gravity.CENTER);
		bubbleText.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
		bubbleText.setTextSizePercent((int) (0.65f * baseTextSizePercent));
		bubbleText.setTextColor(lightTextColor);

		// message ids are grouped by the prime they are a power of
		if (id % 2 == 0) {
			if (id == 2) {
				bubbleView.setBackgroundResource(R.drawable.bubble_info_xs);
				HomeLayouter.setSize(bubbleText, small, Integer.MIN_VALUE);
				bubbleText.setText(R.string.question_autocomplete);
			} else if (id == 4) {
				bubbleView.setBackgroundResource(R.drawable.bubble_info_xs);
				HomeLayouter.setSize(bubbleText, small, Integer.MIN_VALUE);
				bubbleText.setText(R.string.info_tap_for_hints);
			} else if (id == 8) {
				bubbleView.setBackgroundResource(R.drawable.bubble_info_xs);
				HomeLayouter.setSize(bubbleText, small, Integer.MIN_VALUE);
				bubbleText.setText(R.string.info_no_hints);
			} else if (id == 32) {
				bubbleView.setBackgroundResource(R.drawable.bubble_info_xs);
				HomeLayouter.setSize(bubbleText, small, Integer.MIN_VALUE);
				bubbleText.setText(R.string.info_no_undo_move);
			}
		} else if (id % 3 == 0) {
			if (id == 3) {
				bubbleView.setBackgroundResource(R.drawable.bubble_question_white);
				bubbleText.setText(R.string.question_ask_4_review);
			} else if (id == 9) {
				bubbleView.setBackgroundResource(R.drawable.bubble_question_white);
				bubbleText.setText(R.string.question_4_name);
			}
		} else if (id % 11 == 0) {
			if (id == 11) {
				bubbleView.setBackgroundResource(R.drawable.bubble_info_white);
				bubbleText.setText(R.string.info_theme_locked);
			} else if (id == 121) {
				bubbleView.setBackgroundResource(R.drawable.bubble_info_white);
				bubbleText.setText(R.string.info_theme_new_available);
			} else if (id == 1331) {
				bubbleView.setBackgroundResource(R.drawable.bubble_info_white);
				bubbleText.setText(R.string.info_level_skip);
			}
		} else if (id % 7 == 0) {
			if (id == 7) {
				bubbleView.setBackgroundResource(R.drawable.bubble_info_white);
				bubbleText.setText(R.string.daily_challenge_info1);
			}
		} else if (id % 5 == 0) {
			if (id == 5) {
				bubbleText.setText(R.string.info_settings_change);
			} else if (id == 25) {
				bubbleText.setText(R.string.err_settings_empty_name);
			} else if (id == 125) {
				bubbleText.setText(R.string.err_settings_invalid_name);
			} else if (id == 625) {
				bubbleText.setText(R.string.err_settings_name_is_not_available);
			}
		} else if (id % 13 == 0) {
			if (id == 13) {
				bubbleText.setText(R.string.info_home_screen_1);
			} else if (id == 2197) {
				bubbleText.setText(R.string.err_internet_not_available);
			}
		}
		bubbleText.requestLayout();
	}

	private void reportRightTap(String text) {
		onReset();
		try {
			if (null != callback) callback.onResult(bubbleId, false, text);
		} catch (Exception e) {
			// keep silent
		}
	}

	@Override
	public void onReset() {
		dismiss(true);
	}

	@Override
	public void showBubble(int id, int duration, int delay, MoveCallback moveCallback) {
		showWithText(id, duration, delay, "", moveCallback);
	}

	/**
	 * With duration > 0 the hide is scheduled duration + delay ms from now, so the bubble stays up
	 * for duration ms after a delayed show. For example, delay 500 and duration 3000 hide it 3500
	 * ms after the call. A delay of zero or less skips the timer and posts the show at once.
	 */
	public void showWithText(final int id, int duration, int delay, final String text, MoveCallback moveCallback) {
		// A request made while a bubble is active is ignored, and so is its callback.
		if (activeId == -1) {
			callback = moveCallback;
			if (duration > 0) {
				scheduleFadeOut(duration + delay);
			}
			activeId = id;
			bubbleId = id;
			if (delay > 0) {
				scheduleShow(id, delay, text);
			} else {
				bubbleView.post(showRunnable(id, text));
			}
		}
	}

	@Override
	public void setStateListener(StateCallback stateCallback) {
		observers.add(stateCallback);
	}

	@Override
	public void dismiss(boolean animate) {
		// cancel drops any pending show or hide task, so a dismissed bubble cannot reappear or
		// time out later. A cancelled Timer takes no new tasks, which is why each schedule builds
		// a new one.
		if (fadeInTimer != null) {
			fadeInTimer.cancel();
			fadeInTimer.purge();
		}
		if (fadeOutTimer != null) {
			fadeOutTimer.cancel();
			fadeOutTimer.purge();
		}
		if (activeId != -1) {
			hideBubble(activeId, animate ? 150 : 0);
			activeId = -1;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for every event, ACTION_DOWN included, consumes the gesture so that
		// ACTION_UP still arrives. Example: a 500 px wide bubble splits at 300 px, so a tap at x =
		// 320 reports false.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// taps on the left 60% report true, the rest false
			float leftPartWidth = bubbleView.getWidth() * 0.6f;
			if (event.getX() < leftPartWidth) {
				reportLeftTap(null);
			} else {
				reportRightTap(null);
			}
		}
		return true;
	}
}

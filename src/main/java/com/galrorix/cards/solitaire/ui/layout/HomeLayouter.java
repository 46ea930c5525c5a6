/*
 * Lays out the home screen from the board metrics. The constructor computes one RectF per screen
 * region into rects and copies the logo rect, the menu rect and a bottom offset into static
 * fields. applyLayout then looks up the views and sizes them from those rects and the card size.
 * The same instance also holds a token lock in which lockToken 0 means unlocked. lock hands out a
 * nonzero token, and relock and releaseLock accept only the current one.
 */
package com.galrorix.cards.solitaire.ui.layout;

import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrorix.cards.solitaire.domain.progress.Settings;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.BoardMetrics;
import com.galrorix.cards.solitaire.ui.views.RadialLayout;

public class HomeLayouter extends BaseLayout {
	/**
	 * These are indices into rects, and rectCount sets the array length. A new region needs an
	 * index below the count, and the count must grow to match.
	 */
	public static int rectHeader = 0;
	public static int rectLogo = 1;
	public static int rectLevelCenter = 2;
	public static int rectSubtitle = 3;
	public static int rectBubbleInput = 4;
	public static int rectTalkBubble = 5;
	public static int rectMenu = 6;
	public static int rectCount = 7;
	public static float menuWidthRatio = 0.6f;
	/**
	 * Static copies of the logo and menu rects, overwritten by each HomeLayouter that is
	 * constructed.
	 */
	public static RectF logoRect;
	public static RectF menuRect;

	public RectF[] rects;
	
	private long lockToken;
	private String lockOwner;

	public RadialLayout homeScreenButtons;
	public RadialLayout lowerMenuButtons;
	public View homeCenterButton;
	public View homeCenterArrows;
	public View homeGlowInner;
	private View homeGlowOuter;
	public View themeArrowNext;
	public View themeArrowPrev;
	private Settings settings;
	public TextView appVersionText;
	public static int bottomOffset;
	public static int bottomOffsetBackup;
	private ViewGroup homeCenterLayout;
	private ViewGroup homeCaptionLayout;
	public View talkBubble;
	public View talkBubbleInput;

	public HomeLayouter(BoardMetrics metrics, ViewGroup root, Settings settings) {
		super(metrics, root);
		computeRects();
		this.settings = settings;
	}

	/**
	 * Runs once from the constructor, so the rects keep the metrics of that moment; applyLayout
	 * never recomputes them. w is three card widths and h is six.
	 */
	private void computeRects() {
		rects = new RectF[rectCount];

		float cx = sizes.boardWidth / 2.0f;
		float cy = sizes.boardHeight / 2.0f;

		float w = cardWidth * 3;
		float h = cardWidth * 3 * 2;

		float ww = w * 0.7f;
		float hh = h * 0.8f;

		// padding is one twenty-fifth of the board height, which is 76.8 px for a 1920 px board.
		padding = sizes.boardHeight / 25.0f;
		
		// Width and height are passed as h then w, so the header is six card widths wide and three
		// tall. Example: a 1080 x 1920 board with cardWidth 100 gives a 600 x 300 header centered
		// at (540, 960), with its top at 810.
		rects[rectHeader] = AnchoredRect.anchoredRect(h, w, cx, cy, AnchoredRect.ANCHOR_CENTER);
		// below API 19 the bottom elements are lifted by half a card width
		float statusBarHeight = Build.VERSION.SDK_INT >= 19 ? 0.0f : cardWidth / 2.0f;

		// Continuing the example at API 19 or later gives 1920 - 300 - 810 - 0 = 810. The menu
		// rect is then centered at y = 960 + 810 = 1770. The backup starts equal to bottomOffset.
		bottomOffset = (int) (sizes.boardHeight - w - rects[rectHeader].top - statusBarHeight);
		bottomOffsetBackup = (int) (sizes.boardHeight - w - rects[rectHeader].top - statusBarHeight);
		
		rects[rectLogo] = AnchoredRect.anchoredRect(cardWidth * 7, cardWidth * 7, cx, cy, AnchoredRect.ANCHOR_CENTER);
		rects[rectSubtitle] = AnchoredRect.anchoredRect(sizes.boardWidth * 0.6f, w * 0.42f, cx, rects[rectHeader].bottom + w / 10, AnchoredRect.ANCHOR_CENTER);

		// In the same example hh is 480 and ww is 210, giving a 480 x 210 bubble centered at y =
		// 1920 - 300 - 50 = 1570. The input rect shares that center at 336 x 63.
		rects[rectTalkBubble] = AnchoredRect.anchoredRect(hh, ww, cx, sizes.boardHeight - w - cardWidth / 2.0f - statusBarHeight, AnchoredRect.ANCHOR_CENTER);
		rects[rectBubbleInput] = AnchoredRect.anchoredRect(hh * 0.7f, ww * 0.3f, cx, sizes.boardHeight - w - cardWidth / 2.0f - statusBarHeight, AnchoredRect.ANCHOR_CENTER);

		rects[rectLevelCenter] = AnchoredRect.anchoredRect(cardWidth * 7, (sizes.boardHeight * 0.7f - statusBarHeight), sizes.boardWidth / 2.0f, cy * 1.5f + (cardWidth / 2.0f) - statusBarHeight, AnchoredRect.ANCHOR_CENTER);
		rects[rectMenu] = AnchoredRect.anchoredRect(cardWidth * 9 * menuWidthRatio, sizes.marginLeft * 3, cx, cy + bottomOffset, AnchoredRect.ANCHOR_CENTER);

		logoRect = rects[rectLogo];
		menuRect = rects[rectMenu];
	}

	private void findViews() {
		homeScreenButtons = (RadialLayout) root.findViewById(R.id.home_screen_buttons);
		lowerMenuButtons = (RadialLayout) root.findViewById(R.id.lower_menu_buttons);

		homeGlowInner = root.findViewById(R.id.home_glow_inner);
		homeGlowOuter = root.findViewById(R.id.home_glow_outer);
		talkBubble = root.findViewById(R.id.my_talk_bubble);
		talkBubbleInput = root.findViewById(R.id.my_talk_bubble_input);

		homeCenterLayout = (ViewGroup) root.findViewById(R.id.home_center_layout);

		homeCenterButton = homeCenterLayout.findViewById(R.id.home_center_button);
		homeCenterArrows = homeCenterLayout.findViewById(R.id.home_center_arrows);

		themeArrowNext = homeCenterLayout.findViewById(R.id.theme_arrow_next);
		themeArrowPrev = homeCenterLayout.findViewById(R.id.theme_arrow_prev);

		homeCaptionLayout = (ViewGroup) homeCenterLayout.findViewById(R.id.home_center_app_caption);

		appVersionText = (TextView) root.findViewById(R.id.app_version);
	}

	@Override
	public void applyLayout(boolean animate) {
		// Views are looked up again on every call, while the rects stay as the constructor
		// computed them.
		findViews();

		setSize(homeCenterButton, cardWidth * 1.38f, sizes.marginLeft * 1.38f);
		setSize(homeCenterArrows, cardHeight * 0.45f, cardHeight * 0.45f);

		setSize(themeArrowNext, cardHeight * 0.11f, cardHeight * 0.11f);
		setSize(themeArrowPrev, cardHeight * 0.11f, cardHeight * 0.11f);
		
		setSize(homeScreenButtons, rects[rectLogo].width(), rects[rectLogo].height());
		setSize(homeCenterLayout, rects[rectLogo].width(), rects[rectLogo].height());
		setBounds(lowerMenuButtons, rects[rectMenu]);

		setSize(homeGlowOuter, cardHeight, cardHeight);
		setSize(homeGlowInner, cardHeight, cardHeight);
		// Scale is set after sizing, so both glows keep a box one card height square and draw at
		// 60 and 50 percent of it.
		homeGlowOuter.setScaleX(0.6f);
		homeGlowOuter.setScaleY(0.6f);
		
		homeGlowInner.setScaleX(0.5f);
		homeGlowInner.setScaleY(0.5f);

		setBounds(talkBubble, rects[rectTalkBubble]);
		setSize(talkBubbleInput, rects[rectBubbleInput].width(), rects[rectBubbleInput].height());
		setSize(homeCaptionLayout, cardHeight, cardHeight * 0.33f);
		
		// On NameNotFoundException the stack trace is printed and the version text keeps its
		// previous value.
		PackageManager pm = appVersionText.getContext().getPackageManager();
        try {
        	appVersionText.setText(pm.getPackageInfo(appVersionText.getContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
	}

	// returns 0 when the token matched the current lock, -1 otherwise
	public long releaseLock(long token) {
		long result = 0;
		// A forced lock replaces the token, so the earlier holder's release then fails. While
		// unlocked, lockToken is 0, so releaseLock(0) also returns 0.
		if (token == lockToken) {
			lockToken = 0;
			Log.d("SOL", String.format("lock released %d", token));
		} else {
			Log.d("SOL", String.format("invalid lock release, attempt to unlock %d with %d", lockToken, token));
			result = -1;
		}
		return result;
	}

	public long lock(String owner) {
		return lock(owner, false);
	}
	
	/**
	 * Changes only the owner name and returns the same token. It returns -1 when the layout is
	 * unlocked or the token is stale.
	 */
	public long relock(String owner, long token) {
		long result = -1;
		if (lockToken != 0 && lockToken == token) {
			lockOwner = owner;
			Log.d("SOL", String.format("layout re-locked %s - %d/%d ", lockOwner, lockToken, token));
			result = lockToken;
		} else {
			Log.d("SOL", String.format("layout re-lock failed %s - %d/%d ", lockOwner, lockToken, token));
		}
		return result;
	}
	
	// returns the new lock token, or -1 if already locked and not forced
	public long lock(String owner, boolean force) {
		long result = -1;
		// Without force, a held lock is kept and its owner is logged. With force, the current
		// token is replaced no matter who holds it.
		if (lockToken != 0 && !force) {
			Log.d("SOL", String.format("layout lock failed ! (locked by: %s)", lockOwner));
		} else {
			// Math.random is in [0, 1), so tokens range from 1 to 10000000 and are never 0. For
			// example, 0.25 gives 2500001.
			lockToken = 1 + (long) (10000000L * Math.random());
			lockOwner = owner;
			Log.d("SOL", String.format("layout locked %d force=%b by %s", lockToken, force, lockOwner));
			result = lockToken;
		}
		return result;
	}
}

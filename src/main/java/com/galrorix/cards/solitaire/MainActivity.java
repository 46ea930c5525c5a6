/*
 * Hosts the solitaire game in one activity. onCreate measures the screen, inflates the root layout
 * and fills the ServiceLocator through ServiceRegistry. initGameComponents then takes shared
 * services from the locator, builds the GameManager, the layouters, the screen views and the
 * controllers, and wires them as listeners of the Navigator, GameManager and GamePresenter.
 * Screens change through the Navigator using string states such as MAIN_SCREEN/HOME, and each
 * registered pair of states maps to a transition animation. Lifecycle callbacks pause, resume and
 * rebind these parts, attach and detach the preferences Listener around onStart and onStop, and
 * keep the window fullscreen.
 */
package com.galrorix.cards.solitaire;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.galrorix.cards.solitaire.audio.SoundPlayer;
import com.galrorix.cards.solitaire.services.BoardListener;
import com.galrorix.cards.solitaire.services.EventTracker;
import com.galrorix.cards.solitaire.services.MessageSender;
import com.galrorix.cards.solitaire.services.RemoteApi;
import com.galrorix.cards.solitaire.services.RequestExecutor;
import com.galrorix.cards.solitaire.services.ServiceFactory;
import com.galrorix.cards.solitaire.services.ServiceLocator;
import com.galrorix.cards.solitaire.navigation.Navigator;
import com.galrorix.cards.solitaire.network.FirebaseAnalyticsLogger;
import com.galrorix.cards.solitaire.network.RemoteGameRepository;
import com.galrorix.cards.solitaire.domain.b.GameInfo;
import com.galrorix.cards.solitaire.domain.b.Listener;
import com.galrorix.cards.solitaire.domain.b.Loader;
import com.galrorix.cards.solitaire.domain.c.Pair;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.progress.Settings;
import com.galrorix.cards.solitaire.support.ScreenSize;
import com.galrorix.cards.solitaire.ui.BoardMetrics;
import com.galrorix.cards.solitaire.ui.animation.menu.FeedbackTransition;
import com.galrorix.cards.solitaire.ui.animation.menu.GamePlayTransitions;
import com.galrorix.cards.solitaire.ui.animation.menu.HomeTransition;
import com.galrorix.cards.solitaire.ui.animation.menu.LevelsTransition;
import com.galrorix.cards.solitaire.ui.animation.menu.MainMenuScreen;
import com.galrorix.cards.solitaire.ui.animation.menu.ResultsTransitions;
import com.galrorix.cards.solitaire.ui.animation.menu.ScoreHomeTransitions;
import com.galrorix.cards.solitaire.ui.animation.menu.SettingsTransitions;
import com.galrorix.cards.solitaire.ui.animation.menu.ShopTransitions;
import com.galrorix.cards.solitaire.ui.bubble.DailyView;
import com.galrorix.cards.solitaire.ui.bubble.FeedbackView;
import com.galrorix.cards.solitaire.ui.bubble.HomeMenuView;
import com.galrorix.cards.solitaire.ui.bubble.HomeScreen;
import com.galrorix.cards.solitaire.ui.bubble.LevelsScreen;
import com.galrorix.cards.solitaire.ui.bubble.ResultsScreen;
import com.galrorix.cards.solitaire.ui.bubble.ScoreStarsPanel;
import com.galrorix.cards.solitaire.ui.bubble.ScoreView;
import com.galrorix.cards.solitaire.ui.bubble.TalkBubbleController;
import com.galrorix.cards.solitaire.ui.controller.ActionController;
import com.galrorix.cards.solitaire.ui.controller.AdController;
import com.galrorix.cards.solitaire.ui.controller.AdManagerFactory;
import com.galrorix.cards.solitaire.ui.controller.DailyMenuPanel;
import com.galrorix.cards.solitaire.ui.controller.FeedbackPanel;
import com.galrorix.cards.solitaire.ui.controller.GamePresenter;
import com.galrorix.cards.solitaire.ui.controller.HomeMenuButtons;
import com.galrorix.cards.solitaire.ui.controller.MainMenuPresenter;
import com.galrorix.cards.solitaire.ui.controller.PileView;
import com.galrorix.cards.solitaire.ui.controller.PlayMenuButtons;
import com.galrorix.cards.solitaire.ui.controller.RemoteConfigLoader;
import com.galrorix.cards.solitaire.ui.controller.ScreenNavigator;
import com.galrorix.cards.solitaire.ui.layout.DailyLayout;
import com.galrorix.cards.solitaire.ui.layout.FeedbackLayout;
import com.galrorix.cards.solitaire.ui.layout.HomeLayouter;
import com.galrorix.cards.solitaire.ui.layout.LayoutController;
import com.galrorix.cards.solitaire.ui.layout.LevelLayouter;
import com.galrorix.cards.solitaire.ui.layout.ResultsLayouter;
import com.galrorix.cards.solitaire.ui.layout.SettingsLayouter;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Doubles as the root view's global layout listener, which reapplies the system UI flags, and as a
 * settings observer registered on the game object in bindGameManager.
 */
public class MainActivity extends AppCompatActivity implements
ViewTreeObserver.OnGlobalLayoutListener, Settings.SettingsObserver {

    /**
     * Static, so attachBaseContext can read them before any instance exists; while languageCode is
     * empty, LocaleContextWrapper keeps the current locale.
     */
    public static String languageCode = "";
    public static String countryCode = "";
    private AdController adController;
	private GamePresenter gamePresenter;
	private HomeMenuButtons homeMenuButtons;
	private PlayMenuButtons playMenuButtons;
	private ActionController actionController;
	private SoundPlayer soundPlayer;
	private PileView pileView;
	private FeedbackPanel feedbackPanel;
	private MainMenuPresenter mainMenuPresenter;
	private ScreenNavigator screenNavigator;
	private com.galrorix.cards.solitaire.ui.controller.LevelsScreen levelsScreenController;
	private RemoteConfigLoader remoteConfigLoader;
	private DailyMenuPanel dailyMenuPanel;
	private HomeScreen homeScreen;
	private ScoreView scoreView;
	private ResultsScreen resultsScreen;
	private LevelsScreen levelsScreenView;
	private FeedbackView feedbackView;
	private DailyView dailyView;
	private ScoreStarsPanel scoreStarsPanel;
	private HomeMenuView homeMenuView;
	/**
	 * Holds the Hashtable that ServiceLocator.reset returned when ServiceRegistry filled the
	 * locator in onCreate.
	 */
	private Object serviceTable;
	private SparseArray<Parcelable> savedViewState;
	private RequestExecutor requestExecutor;
	private MessageSender messageSender;
	private RemoteApi remoteApi;
	private GameInfo deviceInfoService;
	/**
	 * Typed as Loader but assigned the RemoteGameRepository built in initGameComponents, which is
	 * why it is cast back to pass in the game manager.
	 */
	private Loader gameLoader;
	private BoardListener talkBubbleController;
	private RemoteGameRepository remoteGameRepository;
	/**
	 * Stays 0 until applySystemUiFlags runs, so the first applyFullscreen call in
	 * initGameComponents passes 0 and only the later call applies the real flags.
	 */
	private int systemUiFlags;
    /**
     * Reset at the start of most lifecycle callbacks and read only for the elapsed-millisecond
     * printouts.
     */
    private long startTime;
	private long stopTime;
	private long inflateTime;
	/**
	 * The locator's Navigator, assigned in initGameComponents; it is null until onCreate has
	 * reached that method.
	 */
	public Navigator navigator;
	private ViewGroup rootView;
	private HomeLayouter homeLayouter;
	private LayoutController layoutController;
	private SettingsLayouter settingsLayouter;
	private ResultsLayouter resultsLayouter;
	private LevelLayouter levelLayouter;
	private DailyLayout dailyLayout;
	private FeedbackLayout feedbackLayout;
	private GameManager gameManager;
	private FirebaseAnalytics firebaseAnalytics;
	/**
	 * Wraps firebaseAnalytics with the app name; onStop uses it whenever gameManager is set.
	 */
	private EventTracker analyticsLogger;

	private void setupAnalytics(Context context, FirebaseAnalytics firebaseAnalytics) {
	}

	/**
	 * Registers the animated transitions between the main screens.
	 * @param navigator main Navigator that runs the transitions
	 * @param root parent ViewGroup of all state targets
	 */
	private void registerTransitions(Navigator navigator, ViewGroup root) {
		// One HomeTransition object serves all four directed pairs among START, HOME and
		// HOME_LOCKED.
		HomeTransition homeTransition = new HomeTransition(root);
		navigator.registerTransition("MAIN_SCREEN/START", "MAIN_SCREEN/HOME", homeTransition);
		navigator.registerTransition("MAIN_SCREEN/START", "MAIN_SCREEN/HOME_LOCKED", homeTransition);
		navigator.registerTransition("MAIN_SCREEN/HOME_LOCKED", "MAIN_SCREEN/HOME", homeTransition);
		navigator.registerTransition("MAIN_SCREEN/HOME", "MAIN_SCREEN/HOME_LOCKED", homeTransition);

		// Each registration covers one direction only, so every way back needs its own call;
		// leaving the score screen for HOME uses this separate transition.
		navigator.registerTransition("MAIN_SCREEN/SCORE_REGULAR", "MAIN_SCREEN/HOME", new ScoreHomeTransitions(root));

		SettingsTransitions settingsTransitions = new SettingsTransitions(root);
		navigator.registerTransition("MAIN_SCREEN/HOME", "MAIN_SCREEN/HOME_SETTINGS", settingsTransitions);
		navigator.registerTransition("MAIN_SCREEN/HOME_SETTINGS", "MAIN_SCREEN/HOME", settingsTransitions);

		// Needs gameManager, so this method must run after gameManager is assigned in
		// initGameComponents.
		GamePlayTransitions gamePlayTransitions = new GamePlayTransitions(root, gameManager);
		navigator.registerTransition("MAIN_SCREEN/HOME", "MAIN_SCREEN/PLAY", gamePlayTransitions);
		navigator.registerTransition("MAIN_SCREEN/PLAY", "MAIN_SCREEN/SCORE_REGULAR", gamePlayTransitions);
		navigator.registerTransition("MAIN_SCREEN/SCORE_REGULAR", "MAIN_SCREEN/PLAY", gamePlayTransitions);

		ResultsTransitions resultsTransitions = new ResultsTransitions(root);
		navigator.registerTransition("MAIN_SCREEN/HOME", "MAIN_SCREEN/RESULTS", resultsTransitions);
		navigator.registerTransition("MAIN_SCREEN/RESULTS", "MAIN_SCREEN/HOME", resultsTransitions);

		LevelsTransition levelsTransitions = new LevelsTransition(root);
		// LEVELS is entered from HOME_LOCKED and PLAY, and it can leave for HOME_LOCKED, PLAY or
		// HOME.
		navigator.registerTransition("MAIN_SCREEN/HOME_LOCKED", "MAIN_SCREEN/LEVELS", levelsTransitions);
		navigator.registerTransition("MAIN_SCREEN/LEVELS", "MAIN_SCREEN/HOME_LOCKED", levelsTransitions);

		navigator.registerTransition("MAIN_SCREEN/PLAY", "MAIN_SCREEN/LEVELS", levelsTransitions);
		navigator.registerTransition("MAIN_SCREEN/LEVELS", "MAIN_SCREEN/PLAY", levelsTransitions);

		// One-way: LEVELS can go back to the unlocked HOME, but no HOME to LEVELS pair is
		// registered.
		navigator.registerTransition("MAIN_SCREEN/LEVELS", "MAIN_SCREEN/HOME", levelsTransitions);

		FeedbackTransition feedbackTransitions = new FeedbackTransition(root);
		navigator.registerTransition("MAIN_SCREEN/HOME", "MAIN_SCREEN/FEEDBACK_SCREEN", feedbackTransitions);
		navigator.registerTransition("MAIN_SCREEN/FEEDBACK_SCREEN", "MAIN_SCREEN/HOME", feedbackTransitions);

		ShopTransitions shopTransitions = new ShopTransitions(root);
		navigator.registerTransition("MAIN_SCREEN/HOME", "MAIN_SCREEN/SHOP", shopTransitions);
		navigator.registerTransition("MAIN_SCREEN/SHOP", "MAIN_SCREEN/HOME", shopTransitions);

		// A MainMenuScreen object drives the DAILY transitions, both ways from HOME and from PLAY.
		MainMenuScreen dailyTransitions = new MainMenuScreen(root);
		navigator.registerTransition("MAIN_SCREEN/HOME", "MAIN_SCREEN/DAILY", dailyTransitions);
		navigator.registerTransition("MAIN_SCREEN/DAILY", "MAIN_SCREEN/HOME", dailyTransitions);

		navigator.registerTransition("MAIN_SCREEN/PLAY", "MAIN_SCREEN/DAILY", dailyTransitions);
		navigator.registerTransition("MAIN_SCREEN/DAILY", "MAIN_SCREEN/PLAY", dailyTransitions);
	}

	/**
	 * Subscribes views to the game state parts. homeScreen listens both to the state and to its
	 * selector. Every view used here must already be constructed.
	 */
	private void bindGameManager(GameManager gameManager) {
		gameManager.addListener(homeScreen);
		// The activity joins as an observer of the game object, in its Settings.SettingsObserver
		// role, so that onSettingsChanged can switch the layout mode.
		gameManager.getGame().addObserver(this);
		gameManager.getGame().addObserver(soundPlayer);
		gameManager.getSelector().addListener(levelsScreenView);
		gameManager.getSelector().addListener(homeScreen);
		gameManager.getCounter().addStarListener(scoreStarsPanel);
		gameManager.getSession().addListener(dailyView);
	}

	/**
	 * soundPlayer is registered as both a game listener and a move listener.
	 */
	private void bindGamePresenter(GamePresenter gamePresenter) {
		// Besides the views, the counter, selector and session of gameManager are registered, so
		// presenter events update stored progress as well as the screens.
		gamePresenter.addGameListener(soundPlayer);
		gamePresenter.addMoveListener(actionController);
		gamePresenter.addGameListener(adController);
		gamePresenter.addGameListener(gameManager.getCounter());
		gamePresenter.addGameListener(gameManager.getSelector());
		gamePresenter.addGameListener(gameManager.getSession());
		gamePresenter.addGameListener(scoreView);
		gamePresenter.addGameListener(homeMenuView);
		gamePresenter.addGameListener(playMenuButtons);
		gamePresenter.addMoveListener(soundPlayer);
	}

	private void applySystemUiFlags() {
		// API 19 and up use sticky immersive mode, where bars swiped into view hide again on their
		// own; older versions only hide the status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			this.systemUiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
					| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			this.systemUiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
	}

	/**
	 * Pushes the game's hand mode to the layout controller and all six layouters. All seven must exist
	 * before this runs.
	 */
	private void applyHandMode() {
		// Reads hand mode from the game object, so calling this again after the game state changes
		// pushes the new value to every layouter.
		boolean hand = gameManager.getGame().isDefaultHandMode();
		layoutController.setLayoutMode(hand);
		homeLayouter.applyLayout(hand);
		settingsLayouter.applyLayout(hand);
		resultsLayouter.applyLayout(hand);
		levelLayouter.applyLayout(hand);
		dailyLayout.applyLayout(hand);
		feedbackLayout.applyLayout(hand);
	}

	private void bindPileView() {
		pileView.setListener(soundPlayer);
	}

	private void bindControllers() {
		// Each of these twelve objects is told about navigator screen changes; this runs before
		// registerTransitions and before navigator.setCurrentScreen.
		navigator.addListener(actionController);
		navigator.addListener(pileView);
		navigator.addListener(dailyMenuPanel);
		navigator.addListener(mainMenuPresenter);
		navigator.addListener(resultsScreen);
		navigator.addListener(homeScreen);
		navigator.addListener(levelsScreenView);
		navigator.addListener(feedbackView);
		navigator.addListener(scoreView);
		navigator.addListener(dailyView);
		navigator.addListener(scoreStarsPanel);
		navigator.addListener(homeMenuView);
	}

	private void bindTalkBubble() {
		talkBubbleController.setStateListener(soundPlayer);
	}

	private void applyFullscreen() {
		// setSystemUiVisibility exists only from API 11, so older devices skip the call; rootView
		// must already be inflated.
		if (Build.VERSION.SDK_INT >= 11) {
			rootView.setSystemUiVisibility(systemUiFlags);
		}
	}

    /**
     * Puts the talk bubble controller, already built, into the locator under BoardListener; the
     * factory returns that same object each time, and its description names the runtime class,
     * e.g. IFactoryOf<TalkBubbleController>.
     */
    public void registerTalkBubbleFactory(final BoardListener talkBubbleController) {
	    ServiceLocator.register(BoardListener.class, new ServiceFactory() {
            @Override
            public Object create() {
                return instance();
            }

		    public BoardListener instance() {
			    return talkBubbleController;
		    }

		    @Override
		    public String getDescription() {
			    return String.format("IFactoryOf<%s>", talkBubbleController.getClass().getSimpleName());
		    }
	    });
    }

	/**
	 * Switches the layout controller's layout mode when bit 0x80 is set in changes. Other bits are
	 * ignored here.
	 */
	@Override
	public void onSettingsChanged(final Settings settings, final int changes) {
		// Runs the update on the UI thread, whatever thread delivers the settings change.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Example: changes of 0x81 gives 0x81 & 0x80 = 0x80 and passes, while 0x01 gives 0
				// and is ignored.
				if ((changes & 0x80) > 0) {
					// A settings change can arrive before initGameComponents has created
					// layoutController.
					if (layoutController != null) {
						layoutController.setLayoutMode(settings.isDefaultHandMode());
					}
				}
			}
		});
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Runs before onCreate, so the locale comes from the static codes; while both are still
		// empty, the context is wrapped unchanged.
		super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase, languageCode, countryCode));
	}

	protected void initGameComponents() {
		this.startTime = System.currentTimeMillis();
		this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Fixed app name passed to FirebaseAnalyticsLogger with every logged event.
		final String appName = "asol";
		this.analyticsLogger = new FirebaseAnalyticsLogger(this, this.firebaseAnalytics, appName);
		// These lookups need the locator to be filled already, which onCreate does through
		// ServiceRegistry.fromActivity just before calling this method.
		this.requestExecutor = ServiceLocator.get(RequestExecutor.class);
		this.messageSender = ServiceLocator.get(MessageSender.class);
		this.navigator = ServiceLocator.get(Navigator.class);
		this.remoteApi = ServiceLocator.get(RemoteApi.class);
		this.deviceInfoService = ServiceLocator.get(GameInfo.class);
		// Built on the my_talk_bubble view group from the inflated layout, which setContentView
		// has already attached.
		this.talkBubbleController = new TalkBubbleController((ViewGroup) findViewById(com.galrorix.cards.solitaire.nature.R.id.my_talk_bubble));
		// The repository and GameManager need each other. The repository is built without a
		// game manager, and setGameManager completes the link once gameManager exists.
		this.gameLoader = new RemoteGameRepository(null, remoteApi, deviceInfoService);
		this.gameManager = new GameManager(deviceInfoService, gameLoader);
		((RemoteGameRepository) gameLoader).setGameManager(gameManager);

		// systemUiFlags is still 0 at this point.
		applyFullscreen();
		// Keeps the screen from sleeping while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Uses the screen size that onCreate stored in BoardMetrics before calling this method.
		BoardMetrics metrics = BoardMetrics.getInstance();
		this.homeLayouter = new HomeLayouter(metrics, rootView, gameManager.getGame());
		this.layoutController = new LayoutController(metrics, rootView, firebaseAnalytics);
		this.settingsLayouter = new SettingsLayouter(metrics, rootView);
		this.resultsLayouter = new ResultsLayouter(metrics, rootView);
		this.levelLayouter = new LevelLayouter(metrics, rootView);
		this.dailyLayout = new DailyLayout(metrics, rootView);
		this.feedbackLayout = new FeedbackLayout(metrics, rootView);
		// Runs once all layouters exist and before the views and controllers that take
		// homeLayouter.
		applyHandMode();
		// Views are created after applyHandMode, so they are built against layouts that already
		// match the hand mode.
		this.homeScreen = new HomeScreen(rootView, gameManager);
		this.scoreView = new ScoreView(rootView);
		this.resultsScreen = new ResultsScreen(rootView, gameManager);
		this.homeMenuView = new HomeMenuView(rootView, gameManager);
		this.remoteConfigLoader = new RemoteConfigLoader(gameManager, remoteApi);
		this.feedbackView = new FeedbackView(rootView);
		this.dailyView = new DailyView(rootView, gameManager, navigator);
		this.scoreStarsPanel = new ScoreStarsPanel(rootView, gameManager, navigator);
		this.adController = AdManagerFactory.createAdController(this,
				gameManager, rootView, requestExecutor, analyticsLogger);
		this.soundPlayer = new SoundPlayer(this, gameManager, requestExecutor);
		// GamePresenter does not receive gameManager; game state reaches it only through the
		// listeners added in bindGamePresenter.
		this.gamePresenter = new GamePresenter(
				layoutController, talkBubbleController, analyticsLogger);
		// Built after gamePresenter because it takes it; pileView and the menu controllers below
		// take actionController, so they must follow.
		this.actionController = new ActionController(gamePresenter, gameManager, navigator, talkBubbleController, messageSender);
		this.pileView = new PileView(gameManager, rootView,
				homeLayouter, remoteApi, analyticsLogger, navigator, deviceInfoService,  actionController);
		this.feedbackPanel = new FeedbackPanel(gameManager, rootView, homeLayouter, remoteApi, feedbackView, navigator, analyticsLogger);
		this.mainMenuPresenter = new MainMenuPresenter(rootView, homeLayouter, gameManager, analyticsLogger, navigator, actionController);
		this.screenNavigator = new ScreenNavigator(rootView, homeLayouter, gameManager, navigator,
				gamePresenter, actionController, analyticsLogger);
		this.homeMenuButtons = new HomeMenuButtons(gameManager, rootView, homeLayouter, navigator, analyticsLogger);
		// Takes adController and gamePresenter, and levelsScreenController on the next line takes
		// playMenuButtons, which fixes this order.
		this.playMenuButtons = new PlayMenuButtons(gameManager, rootView, homeLayouter, adController, gamePresenter, navigator, actionController, analyticsLogger);
		this.levelsScreenController = new com.galrorix.cards.solitaire.ui.controller.LevelsScreen(gameManager, rootView, homeLayouter, navigator, adController, playMenuButtons, analyticsLogger);
		this.levelsScreenView = new LevelsScreen(gameManager, rootView, homeLayouter, actionController, navigator);
		// A second repository, this one given gameManager at construction.
		this.remoteGameRepository = new RemoteGameRepository(gameManager, remoteApi, deviceInfoService);
		this.dailyMenuPanel = new DailyMenuPanel(gameManager, rootView, homeLayouter, navigator, actionController);

		// bind components
		bindControllers();
		bindTalkBubble();
		bindGameManager(gameManager);
		bindGamePresenter(gamePresenter);
		registerTransitions(navigator, rootView);
		bindPileView();

		// From here other code can fetch the talk bubble controller through
		// ServiceLocator.get(BoardListener.class).
		registerTalkBubbleFactory(talkBubbleController);
		// Flags are computed now, applied by the applyFullscreen call below, and reapplied by
		// onGlobalLayout whenever the root view's visibility drifts from them.
		applySystemUiFlags();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		applyFullscreen();

		// Matches the initial state SimpleNavigator was built with in ServiceRegistry; the START
		// to HOME and START to HOME_LOCKED transitions registered above lead on from here.
		navigator.setCurrentScreen("MAIN_SCREEN/START");

		System.out.printf("SOL: ACTIVITY:onStartOnce  %dms\n", System.currentTimeMillis() - startTime);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SOL", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
		// Must run before initGameComponents, where every layouter reads BoardMetrics.getInstance.
		com.galrorix.cards.solitaire.ui.BoardMetrics.setScreenSize(ScreenSize.measure(this));

		this.inflateTime = System.currentTimeMillis();
        // Inflated with no parent and then set as content; rootView is kept because every
        // layouter, view and controller is given this same root.
        this.rootView = (ViewGroup) getLayoutInflater().inflate(com.galrorix.cards.solitaire.nature.R.layout.activity_main, null);
		System.out.printf("SOL: ACTIVITY:inflate %dms\n", System.currentTimeMillis() - inflateTime);
		setContentView(rootView);

		// Resets the ServiceLocator and registers all factories again, so this must come before
		// initGameComponents.
		serviceTable = ServiceRegistry.fromActivity(this);
		savedViewState = new SparseArray<>(100);
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		// The uppercased SIM country code is used only in the timing log below.
		String simCountryCode = telephonyManager.getSimCountryIso().toUpperCase();
		initGameComponents();
		System.out.printf("SOL: ACTIVITY:onCreate [%s] - %dms\n", simCountryCode, System.currentTimeMillis() - startTime);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();

        // adController exists only once initGameComponents has finished, hence the null check.
        if (adController != null) adController.destroy(this);

        // Clears the locator, including the BoardListener factory added by
        // registerTalkBubbleFactory.
        ServiceRegistry.reset();
		System.out.printf("SOL: ACTIVITY:onDestroy()\n");
	}

	@Override
	public void onGlobalLayout() {
		// When the root's visibility differs from the wanted flags, for example after the user
		// swipes the bars in, they are set again 3000 ms later; each layout pass that sees the
		// difference posts another delayed runnable.
		if (Build.VERSION.SDK_INT >= 19) {
			if (this.rootView.getSystemUiVisibility() != systemUiFlags) {
				this.rootView.postDelayed(new Runnable() {
					@Override
					public void run() {
						rootView.setSystemUiVisibility(systemUiFlags);
					}
				}, 3000);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.printf("SOL: ACTIVITY:onPause()\n");
        final MainActivity context = this;
		// Pauses the game before hiding the bubble and pausing ads; each part is null-checked
		// because it exists only after initGameComponents.
		if (gamePresenter != null) gamePresenter.pauseGame();

		if (actionController != null) actionController.hideBubble();
		if (adController != null) adController.pause(context);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Reset here so the printout measures only applyFullscreen.
		startTime = System.currentTimeMillis();
		applyFullscreen();
		System.out.printf("SOL: ACTIVITY:onPostResume() - %dms\n", System.currentTimeMillis() - startTime);
	}

    @Override
    public void onRestart() {
        super.onRestart();
		System.out.printf("SOL: ACTIVITY:onRestart()\n");
	}

	@Override
	public void onResume() {
		super.onResume();
		startTime = System.currentTimeMillis();
		final MainActivity context = this;
		// Buttons and panels are rebound with the current activity on every resume; each null
		// check covers the time before initGameComponents has run.
		if (gamePresenter != null) gamePresenter.onResume(context);
		if (homeMenuButtons != null) homeMenuButtons.bindAll(context);
		if (playMenuButtons != null) playMenuButtons.bindButtons(context);
		if (screenNavigator != null) screenNavigator.bindButtons(context);
		if (feedbackPanel != null) feedbackPanel.bindSendClick(context);
		if (mainMenuPresenter != null) mainMenuPresenter.refreshHome(context);
		if (adController != null) adController.resume(context);

		System.out.printf("SOL: ACTIVITY:onResume() - %dms\n", System.currentTimeMillis() - startTime);
	}

	@Override
	public void onStart() {
		super.onStart();
		this.setupAnalytics(this, this.firebaseAnalytics);
		startTime = System.currentTimeMillis();

        if (gameManager != null) {
            // The preferences-backed Listener from the locator is attached while the activity is
            // started and detached again in onStop.
            Listener listener = ServiceLocator.get(Listener.class);
            gameManager.attachRegistry(listener);
            // The restored hand mode reaches the layouters only through this second apply.
            applyHandMode();
        }

        homeScreen.refreshFromGame(gameManager);
        // Hands the activity to the remote config loader each time the activity starts.
        remoteConfigLoader.onStart(this);
		stopTime = System.currentTimeMillis();
		System.out.printf("SOL: ACTIVITY:onStart() - %dms\n", stopTime - startTime);
	}

	@Override
	public void onStop() {
		super.onStop();
		startTime = System.currentTimeMillis();
		if (gameManager != null) {
            Listener listener = ServiceLocator.get(Listener.class);
            gameManager.detachRegistry(listener);

            // Example: a total of 0 games logs event 0user with played=nogame, while a total of 3
            // logs played=min1.
            int gameCount = gameManager.getCounter().getGamesTotal();
            if (gameCount == 0) {
				this.analyticsLogger.logEvent("0user", new Pair<>("played", "nogame"));
			} else {
				this.analyticsLogger.logEvent("0user", new Pair<>("played", "min1"));
			}
        }

		stopTime = System.currentTimeMillis();
		System.out.printf("SOL: ACTIVITY:onStop() - %dms\n", stopTime - startTime);
	}
}

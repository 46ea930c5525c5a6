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
import com.galrorix.cards.solitaire.domain.c.Pair2;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.progress.Settings;
import com.galrorix.cards.solitaire.domain.solitaire.SolitaireGame;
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
 * Hosts every screen in one activity. It re-applies the immersive flags after layout passes and
 * follows hand-mode setting changes.
 */
public class MainActivity extends AppCompatActivity implements
ViewTreeObserver.OnGlobalLayoutListener, Settings.SettingsObserver {

    /**
     * Read in attachBaseContext, which runs before onCreate, so these must be set before the
     * activity is created. An empty languageCode keeps the system locale.
     */
    public static String languageCode = "";
    public static String countryCode = "";
    private AdController screenController;
	private GamePresenter coordinator;
	private HomeMenuButtons hintController;
	private PlayMenuButtons dealController;
	private ActionController gameController;
	private SoundPlayer gameSession;
	private PileView historyController;
	private FeedbackPanel undoController;
	private MainMenuPresenter moveController;
	private ScreenNavigator statisticsController;
	private com.galrorix.cards.solitaire.ui.controller.LevelsScreen tutorialController;
	private RemoteConfigLoader rewardController;
	private DailyMenuPanel dailyController;
	private HomeScreen boardView;
	private ScoreView foundationView;
	private ResultsScreen stockView;
	private LevelsScreen wasteView;
	private FeedbackView feedbackView;
	private DailyView dragView;
	private ScoreStarsPanel winView;
	private HomeMenuView tableauView;
	private Object serviceTable;
	private SparseArray<Parcelable> savedViewState;
	private RequestExecutor adService;
	private MessageSender intentMessageService;
	private RemoteApi remoteHttpService;
	private GameInfo deviceInfoService;
	private Loader deviceSession;
	private BoardListener talkBubbleView;
	private RemoteGameRepository remoteDeviceSession;
	private int systemUiFlags;
    private long startTime;
	private long stopTime;
	private long inflateTime;
	public Navigator stateMachine;
	private ViewGroup rootView;
	private HomeLayouter gameBoardLayer;
	private LayoutController handLayer;
	private SettingsLayouter tableLayer;
	private ResultsLayouter stockLayer;
	private LevelLayouter wasteLayer;
	private DailyLayout foundationLayer;
	private FeedbackLayout overlayLayer;
	private GameManager gameState;
	private FirebaseAnalytics firebaseApp;
	private EventTracker analyticsLogger;

	private void setupAnalytics(Context context, FirebaseAnalytics app) {
	}

	/**
	 * Registers the animated transitions between the main screens.
	 * @param navigator main Navigator that runs the transitions
	 * @param root parent ViewGroup of all state targets
	 */
	private void registerTransitions(Navigator navigator, ViewGroup root) {
		// One instance serves all four directed pairs among START, HOME and HOME_LOCKED. Each
		// registration covers one direction only.
		HomeTransition homeTransition = new HomeTransition(root);
		navigator.registerTransition("MAIN_SCREEN/START", "MAIN_SCREEN/HOME", homeTransition);
		navigator.registerTransition("MAIN_SCREEN/START", "MAIN_SCREEN/HOME_LOCKED", homeTransition);
		navigator.registerTransition("MAIN_SCREEN/HOME_LOCKED", "MAIN_SCREEN/HOME", homeTransition);
		navigator.registerTransition("MAIN_SCREEN/HOME", "MAIN_SCREEN/HOME_LOCKED", homeTransition);

		navigator.registerTransition("MAIN_SCREEN/SCORE_REGULAR", "MAIN_SCREEN/HOME", new ScoreHomeTransitions(root));

		SettingsTransitions settingsTransitions = new SettingsTransitions(root);
		navigator.registerTransition("MAIN_SCREEN/HOME", "MAIN_SCREEN/HOME_SETTINGS", settingsTransitions);
		navigator.registerTransition("MAIN_SCREEN/HOME_SETTINGS", "MAIN_SCREEN/HOME", settingsTransitions);

		// Needs gameState, so this method must run after gameState is assigned in
		// initGameComponents.
		GamePlayTransitions gamePlayTransitions = new GamePlayTransitions(root, gameState);
		navigator.registerTransition("MAIN_SCREEN/HOME", "MAIN_SCREEN/PLAY", gamePlayTransitions);
		navigator.registerTransition("MAIN_SCREEN/PLAY", "MAIN_SCREEN/SCORE_REGULAR", gamePlayTransitions);
		navigator.registerTransition("MAIN_SCREEN/SCORE_REGULAR", "MAIN_SCREEN/PLAY", gamePlayTransitions);

		ResultsTransitions resultsTransitions = new ResultsTransitions(root);
		navigator.registerTransition("MAIN_SCREEN/HOME", "MAIN_SCREEN/RESULTS", resultsTransitions);
		navigator.registerTransition("MAIN_SCREEN/RESULTS", "MAIN_SCREEN/HOME", resultsTransitions);

		LevelsTransition levelsTransitions = new LevelsTransition(root);
		navigator.registerTransition("MAIN_SCREEN/HOME_LOCKED", "MAIN_SCREEN/LEVELS", levelsTransitions);
		navigator.registerTransition("MAIN_SCREEN/LEVELS", "MAIN_SCREEN/HOME_LOCKED", levelsTransitions);

		// LEVELS can be entered from HOME_LOCKED and PLAY. It can go back to HOME, but no HOME to
		// LEVELS pair is registered here.
		navigator.registerTransition("MAIN_SCREEN/PLAY", "MAIN_SCREEN/LEVELS", levelsTransitions);
		navigator.registerTransition("MAIN_SCREEN/LEVELS", "MAIN_SCREEN/PLAY", levelsTransitions);

		navigator.registerTransition("MAIN_SCREEN/LEVELS", "MAIN_SCREEN/HOME", levelsTransitions);

		FeedbackTransition feedbackTransitions = new FeedbackTransition(root);
		navigator.registerTransition("MAIN_SCREEN/HOME", "MAIN_SCREEN/FEEDBACK_SCREEN", feedbackTransitions);
		navigator.registerTransition("MAIN_SCREEN/FEEDBACK_SCREEN", "MAIN_SCREEN/HOME", feedbackTransitions);

		ShopTransitions shopTransitions = new ShopTransitions(root);
		navigator.registerTransition("MAIN_SCREEN/HOME", "MAIN_SCREEN/SHOP", shopTransitions);
		navigator.registerTransition("MAIN_SCREEN/SHOP", "MAIN_SCREEN/HOME", shopTransitions);

		MainMenuScreen dailyTransitions = new MainMenuScreen(root);
		navigator.registerTransition("MAIN_SCREEN/HOME", "MAIN_SCREEN/DAILY", dailyTransitions);
		navigator.registerTransition("MAIN_SCREEN/DAILY", "MAIN_SCREEN/HOME", dailyTransitions);

		navigator.registerTransition("MAIN_SCREEN/PLAY", "MAIN_SCREEN/DAILY", dailyTransitions);
		navigator.registerTransition("MAIN_SCREEN/DAILY", "MAIN_SCREEN/PLAY", dailyTransitions);
	}

	/**
	 * Subscribes views to the game state parts. boardView listens both to the state and to its
	 * selector. Every view used here must already be constructed.
	 */
	private void bindGameState(GameManager state) {
		state.addListener(boardView);
		state.getGame().addObserver(this);
		state.getGame().addObserver(gameSession);
		state.getSelector().addListener(wasteView);
		state.getSelector().addListener(boardView);
		state.getCounter().addStarListener(winView);
		state.getSession().addListener(dragView);
	}

	/**
	 * gameSession is registered as both a game listener and a move listener. SoundPlayer must
	 * implement both cast interfaces, or startup fails with a ClassCastException.
	 */
	private void bindCoordinator(GamePresenter coordinator) {
		coordinator.addGameListener((SolitaireGame.GameListener) gameSession);
		coordinator.addBoardListener(gameController);
		coordinator.addGameListener(screenController);
		coordinator.addGameListener(gameState.getCounter());
		coordinator.addGameListener(gameState.getSelector());
		coordinator.addGameListener(gameState.getSession());
		coordinator.addGameListener(foundationView);
		coordinator.addGameListener(tableauView);
		coordinator.addGameListener(dealController);
		coordinator.addBoardListener((GamePresenter.MoveListener) gameSession);
	}

	/**
	 * Only computes the flags; applyFullscreen applies them. API 19 and up gets sticky immersive
	 * mode with the navigation bar hidden. Older versions only hide the status bar.
	 */
	private void applySystemUiFlags() {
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
	 * Pushes the game's hand mode to the hand layer and all six layouters. All seven must exist
	 * before this runs.
	 */
	private void applySoundSettings() {
		boolean hand = gameState.getGame().isDefaultHandMode();
		handLayer.setLayoutMode(hand);
		gameBoardLayer.applyLayout(hand);
		tableLayer.applyLayout(hand);
		stockLayer.applyLayout(hand);
		wasteLayer.applyLayout(hand);
		foundationLayer.applyLayout(hand);
		overlayLayer.applyLayout(hand);
	}

	private void bindHistory() {
		historyController.setListener(gameSession);
	}

	private void bindControllers() {
		stateMachine.addListener(gameController);
		stateMachine.addListener(historyController);
		stateMachine.addListener(dailyController);
		stateMachine.addListener(moveController);
		stateMachine.addListener(stockView);
		stateMachine.addListener(boardView);
		stateMachine.addListener(wasteView);
		stateMachine.addListener(feedbackView);
		stateMachine.addListener(foundationView);
		stateMachine.addListener(dragView);
		stateMachine.addListener(winView);
		stateMachine.addListener(tableauView);
	}

	private void bindTalkBubble() {
		talkBubbleView.setStateListener(gameSession);
	}

	/**
	 * setSystemUiVisibility exists from API 11, so older devices keep their bars.
	 */
	private void applyFullscreen() {
		if (Build.VERSION.SDK_INT >= 11) {
			rootView.setSystemUiVisibility(systemUiFlags);
		}
	}

    /**
     * The factory always returns the instance passed in. A null argument fails in getDescription
     * when it reads the class name.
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
	 * Switches the hand layer's layout mode when bit 0x80 is set in changes. Other bits are
	 * ignored here.
	 */
	@Override
	public void onSettingsChanged(final Settings settings, final int changes) {
		// The layout work is posted to the UI thread because this callback may arrive on another
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ((changes & 0x80) > 0) {
					// A settings change can arrive before initGameComponents has created
					// handLayer.
					if (handLayer != null) {
						handLayer.setLayoutMode(settings.isDefaultHandMode());
					}
				}
			}
		});
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase, languageCode, countryCode));
	}

	/**
	 * Builds and wires every component. Preconditions: rootView is inflated and set as content,
	 * and ServiceRegistry has filled the ServiceLocator. Construction order follows the
	 * constructor arguments, so a component must be created before anything that takes it.
	 */
	protected void initGameComponents() {
		this.startTime = System.currentTimeMillis();
		this.firebaseApp = FirebaseAnalytics.getInstance(this);
		final String app_name = "asol";
		this.analyticsLogger = new FirebaseAnalyticsLogger(this, this.firebaseApp, app_name);
		this.adService = ServiceLocator.get(RequestExecutor.class);
		this.intentMessageService = ServiceLocator.get(MessageSender.class);
		this.stateMachine = ServiceLocator.get(Navigator.class);
		this.remoteHttpService = ServiceLocator.get(RemoteApi.class);
		this.deviceInfoService = ServiceLocator.get(GameInfo.class);
		// findViewById works here only because onCreate has already called setContentView.
		this.talkBubbleView = new TalkBubbleController((ViewGroup) findViewById(com.galrorix.cards.solitaire.nature.R.id.my_talk_bubble));
		// The repository and GameManager need each other. The repository is built without a
		// session, and setSession completes the link once gameState exists.
		this.deviceSession = new RemoteGameRepository(null, remoteHttpService, deviceInfoService);
		this.gameState = new GameManager(deviceInfoService, deviceSession);
		((RemoteGameRepository) deviceSession).setSession(gameState);

		applyFullscreen();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// BoardMetrics needs the screen size set in onCreate before getInstance is used.
		BoardMetrics metrics = BoardMetrics.getInstance();
		this.gameBoardLayer = new HomeLayouter(metrics, rootView, gameState.getGame());
		this.handLayer = new LayoutController(metrics, rootView, firebaseApp);
		this.tableLayer = new SettingsLayouter(metrics, rootView);
		this.stockLayer = new ResultsLayouter(metrics, rootView);
		this.wasteLayer = new LevelLayouter(metrics, rootView);
		this.foundationLayer = new DailyLayout(metrics, rootView);
		this.overlayLayer = new FeedbackLayout(metrics, rootView);
		// Runs once all layouters exist and before the views and controllers that take
		// gameBoardLayer.
		applySoundSettings();
		this.boardView = new HomeScreen(rootView, gameState);
		this.foundationView = new ScoreView(rootView);
		this.stockView = new ResultsScreen(rootView, gameState);
		this.tableauView = new HomeMenuView(rootView, gameState);
		this.rewardController = new RemoteConfigLoader(gameState, remoteHttpService);
		this.feedbackView = new FeedbackView(rootView);
		this.dragView = new DailyView(rootView, gameState, stateMachine);
		this.winView = new ScoreStarsPanel(rootView, gameState, stateMachine);
		this.screenController = AdManagerFactory.createAdController(this,
				gameState, rootView, adService, analyticsLogger);
		this.gameSession = new SoundPlayer(this, gameState, adService);
		this.coordinator = new GamePresenter(
				handLayer, talkBubbleView, analyticsLogger);
		this.gameController = new ActionController(coordinator, gameState, stateMachine, talkBubbleView, intentMessageService);
		this.historyController = new PileView(gameState, rootView,
				gameBoardLayer, remoteHttpService, analyticsLogger, stateMachine, deviceInfoService,  gameController);
		this.undoController = new FeedbackPanel(gameState, rootView, gameBoardLayer, remoteHttpService, feedbackView, stateMachine, analyticsLogger);
		this.moveController = new MainMenuPresenter(rootView, gameBoardLayer, gameState, analyticsLogger, stateMachine, gameController);
		this.statisticsController = new ScreenNavigator(rootView, gameBoardLayer, gameState, stateMachine,
				coordinator, gameController, analyticsLogger);
		this.hintController = new HomeMenuButtons(gameState, rootView, gameBoardLayer, stateMachine, analyticsLogger);
		this.dealController = new PlayMenuButtons(gameState, rootView, gameBoardLayer, screenController, coordinator, stateMachine, gameController, analyticsLogger);
		this.tutorialController = new com.galrorix.cards.solitaire.ui.controller.LevelsScreen(gameState, rootView, gameBoardLayer, stateMachine, screenController, dealController, analyticsLogger);
		this.wasteView = new LevelsScreen(gameState, rootView, gameBoardLayer, gameController, stateMachine);
		// A second repository, this one given gameState at construction.
		this.remoteDeviceSession = new RemoteGameRepository(gameState, remoteHttpService, deviceInfoService);
		this.dailyController = new DailyMenuPanel(gameState, rootView, gameBoardLayer, stateMachine, gameController);

		// bind components
		bindControllers();
		bindTalkBubble();
		bindGameState(gameState);
		bindCoordinator(coordinator);
		registerTransitions(stateMachine, rootView);
		bindHistory();

		// Makes the talk bubble controller available through ServiceLocator under BoardListener.
		registerTalkBubbleFactory(talkBubbleView);
		applySystemUiFlags();
		// Re-applies the immersive flags whenever the system changes them during a layout pass.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		// Applies the flags again now that applySystemUiFlags has computed them.
		applyFullscreen();

		// Same start screen the Navigator was created with. START only has transitions to HOME and
		// HOME_LOCKED.
		stateMachine.setCurrentScreen("MAIN_SCREEN/START");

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
		com.galrorix.cards.solitaire.ui.BoardMetrics.setScreenSize(ScreenSize.measure(this));

		this.inflateTime = System.currentTimeMillis();
        // Inflated without a parent, then installed with setContentView.
        this.rootView = (ViewGroup) getLayoutInflater().inflate(com.galrorix.cards.solitaire.nature.R.layout.activity_main, null);
		System.out.printf("SOL: ACTIVITY:inflate %dms\n", System.currentTimeMillis() - inflateTime);
		setContentView(rootView);

		// Resets the ServiceLocator and registers fresh factories bound to this activity.
		serviceTable = ServiceRegistry.fromActivity(this);
		savedViewState = new SparseArray<>(100);
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		// getSimCountryIso may be empty when there is no SIM. This value is used only in the log
		// line below.
		String countryCode = telephonyManager.getSimCountryIso().toUpperCase();
		initGameComponents();
		System.out.printf("SOL: ACTIVITY:onCreate [%s] - %dms\n", countryCode, System.currentTimeMillis() - startTime);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();

        // Null while onCreate has not finished building the controllers.
        if (screenController != null) screenController.destroy(this);

        // Drops all factories so a recreated activity registers new ones holding its own context.
        ServiceRegistry.reset();
		System.out.printf("SOL: ACTIVITY:onDestroy()\n");
	}

	@Override
	public void onGlobalLayout() {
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
		if (coordinator != null) coordinator.pauseGame();

		if (gameController != null) gameController.requestRetry();
		if (screenController != null) screenController.pause(context);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		startTime = System.currentTimeMillis();
		applyFullscreen();
		System.out.printf("SOL: ACTIVITY:onPostResume() - %dms\n", System.currentTimeMillis() - startTime);
	}

    @Override
    public void onRestart() {
        super.onRestart();
		System.out.printf("SOL: ACTIVITY:onRestart()\n");
	}

	/**
	 * Refreshes each controller and panel on resume. Ads resume last.
	 */
	@Override
	public void onResume() {
		super.onResume();
		startTime = System.currentTimeMillis();
		final MainActivity context = this;
		if (coordinator != null) coordinator.onResume(context);
		if (hintController != null) hintController.bindAll(context);
		if (dealController != null) dealController.bindButtons(context);
		if (statisticsController != null) statisticsController.bindButtons(context);
		if (undoController != null) undoController.refresh(context);
		if (moveController != null) moveController.refreshHome(context);
		if (screenController != null) screenController.resume(context);

		System.out.printf("SOL: ACTIVITY:onResume() - %dms\n", System.currentTimeMillis() - startTime);
	}

	@Override
	public void onStart() {
		super.onStart();
		this.setupAnalytics(this, this.firebaseApp);
		startTime = System.currentTimeMillis();

        if (gameState != null) {
            // The Listener factory builds a new PreferencesStore on every get.
            Listener listener = ServiceLocator.get(Listener.class);
            gameState.attachRegistry(listener);
            // The restored hand mode reaches the layouters only through this second apply.
            applySoundSettings();
        }

        boardView.refreshFromGame(gameState);
        rewardController.onStart(this);
		stopTime = System.currentTimeMillis();
		System.out.printf("SOL: ACTIVITY:onStart() - %dms\n", stopTime - startTime);
	}

	@Override
	public void onStop() {
		super.onStop();
		startTime = System.currentTimeMillis();
		// Detaches the preferences listener and reports whether at least one game was played. A
		// count of 0 logs "nogame", and any other count logs "min1".
		if (gameState != null) {
            Listener listener = ServiceLocator.get(Listener.class);
            gameState.detachRegistry(listener);

            int gameCount = gameState.getCounter().getGamesTotal();
            if (gameCount == 0) {
				this.analyticsLogger.logEvent("0user", new Pair2<>("played", "nogame"));
			} else {
				this.analyticsLogger.logEvent("0user", new Pair2<>("played", "min1"));
			}
        }

		stopTime = System.currentTimeMillis();
		System.out.printf("SOL: ACTIVITY:onStop() - %dms\n", stopTime - startTime);
	}
}

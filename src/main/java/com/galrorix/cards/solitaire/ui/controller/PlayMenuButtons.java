/*
 * Drives the play-area buttons and, as a SolitaireGame.GameListener, reacts to game end. To start
 * a game it takes the "play/playNext()" lock and asks the Requester for a GameState. It then moves
 * to PLAY and hands that state to GamePresenter once the transition finishes. At game end, after a
 * delay, a lock is renewed or taken and the finished state is routed to LEVELS, DAILY or
 * SCORE_REGULAR. Replay, next and lower clicks first probe the lock with tryAcquireLock, and may
 * show an interstitial or a review request instead of starting. All flows share the base lockId,
 * so each lock taken replaces it.
 */
package com.galrorix.cards.solitaire.ui.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrorix.cards.solitaire.domain.GameBoard;
import com.galrorix.cards.solitaire.domain.GameState;
import com.galrorix.cards.solitaire.domain.b.Callback;
import com.galrorix.cards.solitaire.domain.b.Requester;
import com.galrorix.cards.solitaire.domain.c.Pair;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.solitaire.SolitaireGame;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.services.EventTracker;
import com.galrorix.cards.solitaire.services.MessageSender;
import com.galrorix.cards.solitaire.services.ServiceLocator;
import com.galrorix.cards.solitaire.navigation.Navigator;
import com.galrorix.cards.solitaire.navigation.TransitionAction;
import com.galrorix.cards.solitaire.ui.layout.HomeLayouter;
import com.galrorix.cards.solitaire.ui.views.MenuButton;

public class PlayMenuButtons extends BaseScreen implements SolitaireGame.GameListener {
   private GameManager gameManager;
   private HomeLayouter homeLayouter;
   private Requester gameStarter;
   private MessageSender messageSender;
   private Navigator navigator;
   private GamePresenter gamePresenter;
   private AdController adController;
   private ActionController actionController;
   private Context context;
   private EventTracker analytics;
   private MenuButton levelsButton;
   private MenuButton lowerButton;
   private MenuButton stopButton;
   private MenuButton undoButton;
   private MenuButton replayButton;
   private MenuButton nextButton;
   /**
    * Holds the callback of the latest request, and each startGame call replaces it.
    */
   private Callback<GameState> gameRequestCallback;

   public PlayMenuButtons(GameManager gameManager, ViewGroup rootView, HomeLayouter lockManager, AdController adController, GamePresenter gamePresenter, Navigator screenRouter, ActionController actionController, EventTracker analytics) {
      super(lockManager, screenRouter);
      this.context = rootView.getContext();
      this.gameManager = gameManager;
      this.homeLayouter = lockManager;
      // Requester and MessageSender come from ServiceLocator, so they must be registered before
      // this constructor runs.
      this.gameStarter = ServiceLocator.get(Requester.class);
      this.messageSender = ServiceLocator.get(MessageSender.class);
      this.navigator = screenRouter;
      this.gamePresenter = gamePresenter;
      this.adController = adController;
      this.actionController = actionController;
      this.analytics = analytics;
      this.levelsButton = (MenuButton)rootView.findViewById(R.id.play_button_levels);
      this.lowerButton = (MenuButton)rootView.findViewById(R.id.play_button_lower);
      this.stopButton = (MenuButton)rootView.findViewById(R.id.play_stop_button);
      this.undoButton = (MenuButton)rootView.findViewById(R.id.play_undo_button);
      this.replayButton = (MenuButton)rootView.findViewById(R.id.play_button_replay);
      this.nextButton = (MenuButton)rootView.findViewById(R.id.play_button_next);
   }

   /**
    * The state is always handed to the presenter after the transition. The unlock flag only
    * decides whether lockId, read at that moment, is released first.
    */
   private TransitionAction.Callback createTransitionCallback(boolean unlock, GameState gameState) {
      return new TransitionAction.Callback() {
         @Override
         public void onDone() {
            if (unlock) {
               homeLayouter.releaseLock(lockId);
               lockId = 0L;
            }

            gamePresenter.startGame(gameState);
         }
      };
   }

   /**
    * The "play/playNext()" lock is held across the asynchronous request. It is released when the
    * PLAY transition finishes, or at once when the request fails. A null source requests a new
    * game, and any other source is passed to the requester.
    */
   private void startGame(MenuButton button, Object source) {
      if ((this.pendingLockId = this.homeLayouter.lock("play/playNext()")) > 0L) {
         this.lockId = this.pendingLockId;
         // makeIdle clears any earlier busy state before the busy display starts.
         button.makeIdle();
         button.startBusy(true);
         // This ends up in the KIND value: a new game logs "PLAY-1", and any other source logs
         // "PLAY-R".
         String kind = source == null ? "1" : "R";
         this.gameRequestCallback = new Callback<GameState>() {
            @Override
            public void onResult(GameState game, boolean success, Exception error) {
               // Runs on success and failure alike, so the button never stays busy after a result.
               button.makeIdle();
               // A failed request starts no game and gives the play lock back.
               if (!success) {
                  createUnlockCallback().onDone();
                  return;
               }
               // TYPE is chosen in order: replay first, then slot, else regular. For example, a
               // state with a slot but no replay logs "TYPE-D".
               analytics.logEvent("gamePlay", new Pair<>("KIND", "PLAY-" + kind), new Pair<>("THEME", "TH-" + gameManager.getSelector().currentTheme().boardIndex), new Pair<>("DEAL", "D-" + game.drawCount), new Pair<>("TYPE", "TYPE-" + (game.hasReplay() ? "L" : (game.hasSlot() ? "D" : "R"))));
               // The play lock is carried through the move and released by
               // createTransitionCallback(true, ...) just before the game starts.
               navigator.goTo("MAIN_SCREEN/PLAY", false, createTransitionCallback(true, game));
            }
         };
         this.gameStarter.request(this.gameManager, source, this.gameRequestCallback);
      }

   }

   private void finishGame(GameState game) {
      // If a lock is held, relock is tried with it under the "end()" tag. A fresh lock is taken
      // only if none is held or relock returns 0 or less.
      if (this.lockId > 0L && this.homeLayouter.relock("end()", this.lockId) > 0L) {
         this.showEndScreen(game);
      } else if ((this.pendingLockId = this.homeLayouter.lock("end()", false)) > 0L) {
         this.lockId = this.pendingLockId;
         this.showEndScreen(game);
      }

   }

   private void showEndScreen(GameState gameState) {
      // Acts only while still on PLAY, and otherwise gives the end lock back. endGame runs before
      // the transition. The destination follows the same order as TYPE, and the finished state is
      // passed as the only argument.
      if (this.navigator.isAt("MAIN_SCREEN/PLAY")) {
         this.gamePresenter.endGame();
         if (gameState.hasReplay()) {
            this.navigator.goToWithArgs("MAIN_SCREEN/LEVELS", false, 200, new Object[]{gameState}, this.createUnlockCallback());
         } else if (gameState.hasSlot()) {
            this.navigator.goToWithArgs("MAIN_SCREEN/DAILY", false, 200, new Object[]{gameState}, this.createUnlockCallback());
         } else {
            this.navigator.goToWithArgs("MAIN_SCREEN/SCORE_REGULAR", false, 200, new Object[]{gameState}, this.createUnlockCallback());
         }
      } else {
         this.createUnlockCallback().onDone();
      }

   }

   public void stopGame() {
      if (this.isGameActive()) {
         // The stop lock is not released here. finishGame later tries relock with this held id
         // before taking a new lock.
         if ((this.pendingLockId = this.homeLayouter.lock("stop()", false)) > 0L) {
            this.lockId = this.pendingLockId;
            this.stopButton.startBusy(false);
            this.gamePresenter.giveUp();
         }
      }

   }

   public void bindButtons(Context context) {
      this.bindLevelsClick(this.levelsButton);
      this.bindStopClick(this.stopButton);
      this.bindUndoClick(this.undoButton);
      this.bindReplayClick(this.replayButton);
      this.bindNextClick(this.nextButton);
      this.bindLowerClick(this.lowerButton);
   }

   /**
    * If an ad may be shown for the current state, the interstitial is tried first, and its false
    * result means not shown. Unless it was shown, the current state is replayed, with the replay
    * button as the busy indicator.
    */
   public void onReplayClick(MenuButton view) {
      // tryAcquireLock only probes the lock, and the real lock is taken in startGame.
      if (this.tryAcquireLock()) {
         GameState gameState = this.gamePresenter.gameState;
         boolean shown = false;
         // With no current state the ad check is skipped and startGame gets a null source, so a
         // new game is requested.
         if (gameState != null && this.gameManager.canShowAd(gameState)) {
            view.startBusy(false);
            shown = this.adController.showInterstitial();
         }

         if (!shown) {
            // This passes replayButton rather than view, and the two are the same when the click
            // comes from bindReplayClick.
            this.startGame(this.replayButton, this.gamePresenter.gameState);
         }

      }
   }

   /**
    * Order matters: the interstitial is tried first, and its false result means not shown. An
    * eligible game then gets the review question, and only otherwise is a game started. A null
    * gameState means a new game.
    */
   public void resumeOrStart(MenuButton view, Object gameState) {
      if (this.tryAcquireLock()) {
         GameState currentGame = this.gamePresenter.gameState;
         boolean resumed = false;
         // The ad check uses the presenter's current state, not the gameState argument, which is
         // only what would be started.
         if (currentGame != null && this.gameManager.canShowAd(currentGame)) {
            view.startBusy(false);
            resumed = this.adController.showInterstitial();
         }

         if (!resumed) {
            if (currentGame != null && this.gameManager.isEligible(currentGame)) {
               view.startBusy(false);
               // The review request takes no lock and starts no game.
               this.actionController.askForReview();
            } else {
               this.startGame(view, gameState);
            }
         }

      }
   }

   public void bindUndoClick(View clickTarget) {
      clickTarget.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Undo works only while the board is interactive. If undoMove returns false, the no-undo
            // info is shown after 100 ms instead.
            if (isGameActive() && tryAcquireLock()) {
               ((MenuButton)v).startBusy(false);
               if (!gamePresenter.undoMove()) {
                  actionController.showNoUndoInfo(100);
               }
            }

         }
      });
   }

   /**
    * Acts only on HOME_LOCKED, and the board is passed as the only argument to LEVELS.
    */
   public void onLevelsLogoClick(View v, GameBoard gameBoard) {
      if (this.navigator.isAt("MAIN_SCREEN/HOME_LOCKED") && (this.pendingLockId = this.homeLayouter.lock("logo_levels")) > 0L) {
         ((MenuButton)v).startBusy(false);
         this.lockId = this.pendingLockId;
         this.navigator.goToWithArgs("MAIN_SCREEN/LEVELS", false, 200, new Object[]{gameBoard}, this.createUnlockCallback());
      }

   }

   /**
    * No action on game start.
    */
   @Override
   public void onGameStart(GameState game) {
   }

   public void onDailyClick(MenuButton view) {
      GameState gameState;
      // A null daily game means the click does nothing.
      if ((gameState = this.gameManager.createDailyGame()) != null) {
         this.resumeOrStart(view, gameState);
      }

   }

   public void bindLevelsClick(View clickTarget) {
      clickTarget.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The theme is read at click time, so a later theme change is picked up.
            GameBoard gameBoard = gameManager.getSelector().currentTheme();
            onLevelsLogoClick(v, gameBoard);
         }
      });
   }

   @Override
   public void onGameEnd(GameState gameState) {
      // Waits 500 ms on the lock manager's root view before finishing, so the end flow runs on the
      // main thread.
      this.homeLayouter.root.postDelayed(new Runnable() {
         @Override
         public void run() {
            // Runs with the state captured when onGameEnd was called.
            finishGame(gameState);
         }
      }, 500L);
   }

   public void restartLevel(MenuButton button) {
      GameState game = this.gameManager.createLevelGame();
      if (game != null) {
         // The level's replay is reset before the game is passed on, and a null game does nothing.
         game.replay.reset();
         this.resumeOrStart(button, game);
      }

   }

   public void bindLowerClick(View clickTarget) {
      clickTarget.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // On any other screen the click is ignored. From HOME, the null source means a new
            // game.
            if (navigator.isAt("MAIN_SCREEN/HOME")) {
               resumeOrStart((MenuButton)v, null);
            } else if (navigator.isAt("MAIN_SCREEN/LEVELS")) {
               restartLevel((MenuButton)v);
            } else if (navigator.isAt("MAIN_SCREEN/DAILY")) {
               onDailyClick((MenuButton)v);
            }

         }
      });
   }

   /**
    * No action on auto-finish.
    */
   @Override
   public void onAutoFinish(GameState game) {
   }

   public void bindReplayClick(View clickTarget) {
      clickTarget.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onReplayClick((MenuButton)v);
         }
      });
   }

   public void bindNextClick(View clickTarget) {
      clickTarget.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // A null source requests a new game, unless an ad or a review request comes first.
            resumeOrStart((MenuButton)v, null);
         }
      });
   }

   public void bindStopClick(View clickTarget) {
      clickTarget.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            stopGame();
         }
      });
   }

   public boolean isGameActive() {
      // A missing presenter counts as inactive.
      return this.gamePresenter != null && this.gamePresenter.isInteractive();
   }
}

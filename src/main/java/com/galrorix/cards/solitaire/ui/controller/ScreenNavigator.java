/*
 * Handles two optional buttons whose action depends on the current screen. The lower-center click
 * is gated by tryAcquireLock. It goes home from RESULTS or SCORE_REGULAR, plays auto or a hint in
 * PLAY, and shows info on HOME_SETTINGS, DAILY or either home screen. The back-to-home click picks
 * HOME or HOME_LOCKED by whether the selected level is standard. It takes a "back-home" lock that
 * the base unlock callback releases after the transition.
 */
package com.galrorix.cards.solitaire.ui.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.services.EventTracker;
import com.galrorix.cards.solitaire.navigation.Navigator;
import com.galrorix.cards.solitaire.ui.layout.HomeLayouter;
import com.galrorix.cards.solitaire.ui.views.MenuButton;

public class ScreenNavigator extends BaseScreen {
   private Navigator navigator;
   private GameManager gameManager;
   private GamePresenter gamePresenter;
   private ActionController actionController;
   private HomeLayouter homeLayouter;
   private EventTracker analytics;
   private MenuButton lowerCenterButton;
   private View backToHomeButton;

   public ScreenNavigator(ViewGroup rootView, HomeLayouter lockManager, GameManager gameManager, Navigator screenRouter, GamePresenter gamePresenter, ActionController actionController, EventTracker analytics) {
      super(lockManager, screenRouter);
      this.gameManager = gameManager;
      this.navigator = screenRouter;
      this.gamePresenter = gamePresenter;
      this.actionController = actionController;
      this.homeLayouter = lockManager;
      this.analytics = analytics;
      this.lowerCenterButton = (MenuButton)rootView.findViewById(R.id.lower_center_button);
      // The field is a View but the lookup is cast to MenuButton. A missing view gives null, which
      // bindButtons skips.
      this.backToHomeButton = (MenuButton)rootView.findViewById(R.id.back_to_home_button);
   }

   /**
    * Either button may be absent from this layout, and only the buttons found are bound.
    */
   public void bindButtons(Context context) {
      if (this.lowerCenterButton != null) {
         this.bindLowerCenterClick(this.lowerCenterButton);
      }

      if (this.backToHomeButton != null) {
         bindHomeClick(this.backToHomeButton);
      }

   }

   public void bindLowerCenterClick(View view) {
      view.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onLowerCenterClick((MenuButton)v);
         }
      });
   }

   /**
    * Works in two steps: the probe runs first, then the real lock is taken under lockTag.
    * goToDelayed passes no screen arguments.
    */
   public void lockAndNavigate(View view, String screen, String lockTag) {
      if (this.tryAcquireLock() && (this.pendingLockId = this.homeLayouter.lock(lockTag, false)) > 0L) {
         this.lockId = this.pendingLockId;
         ((MenuButton)view).startBusy(false);
         this.navigator.goToDelayed(screen, false, 200, this.createUnlockCallback());
      }

   }

   public void onLowerCenterClick(MenuButton button) {
      if (this.tryAcquireLock()) {
         // Both home screens fall to the else branch, and any screen not listed below does
         // nothing.
         if (!this.navigator.isAt("MAIN_SCREEN/HOME") && !this.navigator.isAt("MAIN_SCREEN/HOME_LOCKED")) {
            if (this.navigator.isAt("MAIN_SCREEN/RESULTS")) {
               this.lockAndNavigate(button, "MAIN_SCREEN/HOME", "go-home-lock");
            } else if (this.navigator.isAt("MAIN_SCREEN/PLAY")) {
               // Outside interactive play the click does nothing.
               if (this.gamePresenter.isInteractive()) {
                  button.makeIdle();
                  button.startBusy(false);
                  // Auto-finish, with 600 passed to playAuto, is preferred when possible, and
                  // otherwise one hint is played.
                  if (this.gamePresenter.isAutoFinishable()) {
                     this.gamePresenter.playAuto(600);
                  } else {
                     this.gamePresenter.playHint();
                  }
               }
            } else if (this.navigator.isAt("MAIN_SCREEN/SCORE_REGULAR")) {
               this.lockAndNavigate(button, "MAIN_SCREEN/HOME", "go-home-lock");
            } else if (this.navigator.isAt("MAIN_SCREEN/HOME_SETTINGS")) {
               // These info branches take no lock and do not mark the button busy.
               this.actionController.showSettingsChangeInfo();
            } else if (this.navigator.isAt("MAIN_SCREEN/DAILY")) {
               this.actionController.showDailyChallengeInfo();
            }
         } else {
            // On either home screen the help button is first marked as used. The hint request then depends
            // on whether the current board is unlocked.
            this.gameManager.getRewardAd().markFirstLaunch();
            // Both branches reset the button and mark it busy, and they differ only in the info
            // shown.
            if (this.gameManager.getSelector().currentTheme().isStandard()) {
               button.makeIdle();
               button.startBusy(false);
               this.actionController.showHomeScreenInfo();
            } else {
               button.makeIdle();
               button.startBusy(false);
               this.actionController.showThemeLockedInfo();
            }
         }

      }
   }

   public void bindHomeClick(View clickTarget) {
      clickTarget.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Uses the selected level, not the current theme that the help branch checks.
            if (ScreenNavigator.this.gameManager.getSelectedLevel().isStandard()) {
               ScreenNavigator.this.goHome((MenuButton)v);
            } else {
               ScreenNavigator.this.goHomeLocked((MenuButton)v);
            }

         }
      });
   }

   public void goHome(MenuButton view) {
      // Unlike the lower-center flow, no tryAcquireLock probe runs first.
      if ((this.pendingLockId = this.homeLayouter.lock("back-home")) > 0L) {
         view.startBusy(false);
         this.lockId = this.pendingLockId;
         this.navigator.goToWithArgs("MAIN_SCREEN/HOME", false, 200, new Object[0], this.createUnlockCallback());
      }

   }

   /**
    * Same as goHome except for the destination.
    */
   public void goHomeLocked(MenuButton view) {
      if ((this.pendingLockId = this.homeLayouter.lock("back-home")) > 0L) {
         view.startBusy(false);
         this.lockId = this.pendingLockId;
         this.navigator.goToWithArgs("MAIN_SCREEN/HOME_LOCKED", false, 200, new Object[0], this.createUnlockCallback());
      }

   }
}

/*
 * Wires five home-screen menu buttons to navigation. Each click acts only when the navigator is at
 * MAIN_SCREEN/HOME and a lock with the button's tag can be taken. It then stores the lock id,
 * marks the button busy, logs an analytics event and moves to the button's screen. The base unlock
 * callback releases the lock once that transition finishes.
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

public class HomeMenuButtons extends BaseScreen {
   /**
    * Event names are this prefix, an underscore and the button's suffix, for example
    * "screen_config".
    */
   private static String screenPrefix = "screen";
   private HomeLayouter homeLayouter;
   private Navigator navigator;
   private GameManager gameManager;
   private EventTracker analytics;
   private Context context;
   private MenuButton configButton;
   private MenuButton feedbackButton;
   private MenuButton resultsButton;
   private MenuButton dailyButton;
   private MenuButton shopButton;

   /**
    * homeLayouter and navigator are the same objects as the base lockManager and screenRouter. All
    * five buttons must be in rootView's hierarchy, since bindAll calls setOnClickListener on each
    * without a null check.
    */
   public HomeMenuButtons(GameManager gameManager, ViewGroup rootView, HomeLayouter lockManager, Navigator screenRouter, EventTracker analytics) {
      super(lockManager, screenRouter);
      this.context = rootView.getContext();
      this.gameManager = gameManager;
      this.homeLayouter = lockManager;
      this.navigator = screenRouter;
      this.analytics = analytics;
      this.configButton = (MenuButton)rootView.findViewById(R.id.home_button_config);
      this.feedbackButton = (MenuButton)rootView.findViewById(R.id.home_button_feedback);
      this.resultsButton = (MenuButton)rootView.findViewById(R.id.home_button_results);
      this.dailyButton = (MenuButton)rootView.findViewById(R.id.home_button_daily);
      this.shopButton = (MenuButton)rootView.findViewById(R.id.home_button_shop);
   }

   /**
    * Binding order does not matter, because each handler reads the shared fields only when
    * clicked.
    */
   public void bindAll(Context context) {
      bindConfigClick(this.configButton);
      bindFeedbackClick(this.feedbackButton);
      bindResultsClick(this.resultsButton);
      bindDailyClick(this.dailyButton);
      bindShopClick(this.shopButton);
   }

   public void bindConfigClick(View clickTarget) {
      clickTarget.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Because && stops early, the lock is tried only when at HOME. pendingLockId takes the
            // result, so lockId changes only on success.
            if (navigator.isAt("MAIN_SCREEN/HOME") && (pendingLockId = homeLayouter.lock("logo_config")) > 0L) {
               lockId = pendingLockId;
               ((MenuButton)v).startBusy(false);
               analytics.logEvent(HomeMenuButtons.screenPrefix + "_config");
               // No screen arguments are passed, and the unlock callback releases the lock stored
               // in lockId when the transition ends.
               navigator.goToWithArgs("MAIN_SCREEN/HOME_SETTINGS", false, 200, new Object[0], createUnlockCallback());
            }

         }
      });
   }

   /**
    * Same flow as the config handler.
    */
   public void bindFeedbackClick(View clickTarget) {
      clickTarget.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (navigator.isAt("MAIN_SCREEN/HOME") && (pendingLockId = homeLayouter.lock("feedback")) > 0L) {
               lockId = pendingLockId;
               ((MenuButton)view).startBusy(false);
               analytics.logEvent(HomeMenuButtons.screenPrefix + "_feedback");
               navigator.goToWithArgs("MAIN_SCREEN/FEEDBACK_SCREEN", false, 200, new Object[0], createUnlockCallback());
            }

         }
      });
   }

   /**
    * Same flow as the config handler.
    */
   public void bindShopClick(View clickTarget) {
      clickTarget.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (navigator.isAt("MAIN_SCREEN/HOME") && (pendingLockId = homeLayouter.lock("shop")) > 0L) {
               lockId = pendingLockId;
               ((MenuButton)view).startBusy(false);
               analytics.logEvent(HomeMenuButtons.screenPrefix + "_shop");
               navigator.goToWithArgs("MAIN_SCREEN/SHOP", false, 200, new Object[0], createUnlockCallback());
            }

         }
      });
   }

   /**
    * Same flow as the config handler.
    */
   public void bindResultsClick(View clickTarget) {
      clickTarget.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (navigator.isAt("MAIN_SCREEN/HOME") && (pendingLockId = homeLayouter.lock("results")) > 0L) {
               lockId = pendingLockId;
               ((MenuButton)view).startBusy(false);
               analytics.logEvent(HomeMenuButtons.screenPrefix + "_results");
               navigator.goToWithArgs("MAIN_SCREEN/RESULTS", false, 200, new Object[0], createUnlockCallback());
            }

         }
      });
   }

   /**
    * Same flow as the config handler.
    */
   public void bindDailyClick(View clickTarget) {
      clickTarget.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (navigator.isAt("MAIN_SCREEN/HOME") && (pendingLockId = homeLayouter.lock("logo_daily")) > 0L) {
               lockId = pendingLockId;
               ((MenuButton)view).startBusy(false);
               analytics.logEvent(HomeMenuButtons.screenPrefix + "_daily");
               navigator.goToWithArgs("MAIN_SCREEN/DAILY", false, 200, new Object[0], createUnlockCallback());
            }

         }
      });
   }
}

package com.galrorix.cards.solitaire.ui.controller;

import android.view.View;
import android.view.ViewGroup;

import com.galrorix.cards.solitaire.domain.progress.BoardSession;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.navigation.NavigationListener;
import com.galrorix.cards.solitaire.navigation.Navigator;
import com.galrorix.cards.solitaire.ui.layout.HomeLayouter;

/**
 * Daily challenge buttons. Challenge buttons 1 to 3 select challenges 0 to 2, and the prize
 * button claims the prize or, after a failed fetch, fetches again. DailyView shows the outcome
 * through the BoardSession listener calls. Arrival on DAILY refreshes the boards.
 */
public class DailyMenuPanel extends BaseScreen implements NavigationListener {
   private static final String DAILY = "MAIN_SCREEN/DAILY";
   private GameManager gameManager;

   public DailyMenuPanel(GameManager gameManager, ViewGroup rootView, HomeLayouter lockManager, Navigator screenRouter, ActionController actionController) {
      super(lockManager, screenRouter);
      this.gameManager = gameManager;
      this.bindDailyClick(rootView.findViewById(R.id.daily_button_1), 0);
      this.bindDailyClick(rootView.findViewById(R.id.daily_button_2), 1);
      this.bindDailyClick(rootView.findViewById(R.id.daily_button_3), 2);
      this.bindDailyClick(rootView.findViewById(R.id.daily_button_prize), -1);
   }

   /**
    * Index -1 is the prize button. Acts only on DAILY and while the lock is free, and holds the
    * lock for the call.
    */
   public void bindDailyClick(View clickTarget, final int index) {
      clickTarget.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (screenRouter.isAt(DAILY) && tryAcquireLock() && (pendingLockId = lockManager.lock("daily", false)) > 0L) {
               lockId = pendingLockId;
               try {
                  BoardSession session = gameManager.getSession();
                  if (index >= 0) {
                     session.selectChallenge(index);
                  } else if (session.getProgress().isClaimable()) {
                     session.collectPrize();
                  } else if (session.isFailed()) {
                     session.fetchBoard(true);
                  }
               } finally {
                  createUnlockCallback().onDone();
               }
            }
         }
      });
   }

   @Override
   public void onBeforeNavigation(String screen) {
   }

   @Override
   public void onAfterNavigation(String screen) {
      if (DAILY.equals(screen)) {
         this.gameManager.getSession().fetchBoard(true);
      }
   }
}

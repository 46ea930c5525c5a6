package com.galrorix.cards.solitaire.ui.controller;

import com.galrorix.cards.solitaire.domain.c.Pair;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.solitaire.Move;
import com.galrorix.cards.solitaire.navigation.NavigationListener;
import com.galrorix.cards.solitaire.navigation.Navigator;
import com.galrorix.cards.solitaire.services.BoardListener;
import com.galrorix.cards.solitaire.services.MessageSender;

import java.util.ArrayList;

/**
 * Asks the talk bubble for info bubbles and questions (ids and texts in TalkBubbleController).
 * The bubble refuses a request while another bubble is up. A new screen or a move clears the
 * bubble.
 */
public class ActionController implements NavigationListener, GamePresenter.MoveListener {
   private GameManager gameManager;
   private BoardListener bubble;
   private MessageSender messageSender;

   public ActionController(GamePresenter gamePresenter, GameManager gameManager, Navigator screenRouter, BoardListener bubble, MessageSender messageSender) {
      this.gameManager = gameManager;
      this.bubble = bubble;
      this.messageSender = messageSender;
   }

   // A duration of 0 keeps the bubble until it is tapped or reset.
   private void show(int id, int durationMs, int delayMs, BoardListener.MoveCallback callback) {
      this.bubble.showBubble(id, durationMs, delayMs, callback);
   }

   public void showThemeLockedInfo() {
      this.show(11, 5000, 0, null);
      this.gameManager.getRewardAd().recordThemeLockedShown();
   }

   public void showLevelSkipInfo() {
      this.show(1331, 5000, 0, null);
      this.gameManager.getRewardAd().recordLevelUnlockShown();
   }

   public void showHomeScreenInfo() {
      this.show(13, 5000, 0, null);
   }

   public void showSettingsChangeInfo() {
      this.show(5, 5000, 0, null);
   }

   public void showDailyChallengeInfo() {
      this.show(7, 7000, 0, null);
   }

   // An error replaces any info bubble on screen.
   public void showError(int id, int delayMs) {
      this.bubble.onReset();
      this.show(id, 3000, delayMs, null);
   }

   /**
    * The "no undo" info (undo tapped with nothing to undo). It shows a bubble only: no ad, no
    * reward.
    */
   public void showNoUndoInfo(int delayMs) {
      this.show(32, 2000, delayMs, null);
   }

   /**
    * The review question. The flag that GameManager.isEligible reads is set when asking, so the
    * next tap on next/play starts a game whatever the answer. "Yes" opens the store page.
    */
   public void askForReview() {
      this.gameManager.getRewardAd().markThemeInfoShown();
      this.show(3, 0, 0, new BoardListener.MoveCallback() {
         @Override
         public void onResult(int id, boolean leftTap, String text) {
            if (id == 3 && leftTap) {
               messageSender.sendMessage(4, new ArrayList<Pair<String, Object>>());
            }
         }
      });
   }

   // Hides any bubble at once and cancels its timers; later requests still show.
   public void hideBubble() {
      this.bubble.dismiss(false);
   }

   @Override
   public void onBeforeNavigation(String screen) {
      this.bubble.onReset();
   }

   @Override
   public void onAfterNavigation(String screen) {
   }

   @Override
   public void onMoveMade(Move move) {
      this.bubble.onReset();
   }

   @Override
   public void onMoveApplied(Move move) {
   }
}

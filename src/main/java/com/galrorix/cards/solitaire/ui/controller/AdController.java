package com.galrorix.cards.solitaire.ui.controller;

import android.app.Activity;

import com.galrorix.cards.solitaire.domain.GameState;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.solitaire.SolitaireGame;

/**
 * Ad stand-in: there is no ad network here. It shows no ad (both show calls answer false), marks
 * the reward as not available, never grants a reward and has no path that unlocks anything.
 */
public class AdController implements SolitaireGame.GameListener {

   public AdController(GameManager gameManager) {
      // Keeps theme_unlock_ads disabled (HomeScreen reads isRewardAvailable).
      gameManager.setRewardAvailable(false);
   }

   // False: not shown; callers then go on as without an ad.
   public boolean showInterstitial() {
      return false;
   }

   public boolean showRewardedAd() {
      return false;
   }

   public void pause(Activity activity) {
   }

   public void resume(Activity activity) {
   }

   public void destroy(Activity activity) {
   }

   @Override
   public void onGameStart(GameState state) {
   }

   @Override
   public void onGameEnd(GameState state) {
   }

   @Override
   public void onAutoFinish(GameState state) {
   }
}

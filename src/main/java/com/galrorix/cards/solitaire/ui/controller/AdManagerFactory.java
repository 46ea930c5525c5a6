package com.galrorix.cards.solitaire.ui.controller;

import android.app.Activity;
import android.view.ViewGroup;

import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.services.EventTracker;
import com.galrorix.cards.solitaire.services.RequestExecutor;

/**
 * Makes the ad service. There is no ad network here, so it is always the AdController stand-in.
 */
public class AdManagerFactory {

   public static AdController createAdController(Activity activity, GameManager gameManager, ViewGroup root, RequestExecutor executor, EventTracker analytics) {
      return new AdController(gameManager);
   }
}

package com.galrorix.cards.solitaire.ui.controller;

import android.app.Activity;
import android.util.Log;

import com.galrorix.cards.solitaire.domain.b.Callback;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.progress.PlayerProfile;
import com.galrorix.cards.solitaire.domain.progress.RemoteConfig;
import com.galrorix.cards.solitaire.services.RemoteApi;
import com.galrorix.cards.solitaire.network.DatabaseUrls;
import com.galrorix.cards.solitaire.network.JsonRequests;
import com.galrorix.cards.solitaire.network.ResponseParser;

import java.io.IOException;

/**
 * On start, fetches the remote config for the player's uid and uploads last-seen data when there
 * is a new login date.
 */
public class RemoteConfigLoader {
   private GameManager gameManager;
   private RemoteApi remoteApi;

   public RemoteConfigLoader(GameManager gameManager, RemoteApi remoteApi) {
      this.gameManager = gameManager;
      this.remoteApi = remoteApi;
   }

   /**
    * The login date is reset only after a successful upload. A failed upload leaves it as it was.
    */
   private Callback<String> createProgressCallback(final PlayerProfile player) {
      return new Callback<String>() {
         @Override
         public void onResult(String response, boolean success, Exception e) {
            if (success) {
               player.resetLoginDate();
            }

         }
      };
   }

   private void fetchRemoteConfig() {
      this.remoteApi.fetchData(DatabaseUrls.configUrl(this.gameManager.getPlayer().getUid()), this.createConfigCallback());
   }

   private void syncProgress(GameManager manager) {
      PlayerProfile player = manager.getPlayer();
      if (player.hasNewLoginDate()) {
         this.remoteApi.putData(DatabaseUrls.lastDataTimeUrl(player.getUid(), player.getNickname()), JsonRequests.ofJson(player.getLastSeen()), this.createProgressCallback(player));
      }

   }

   private Callback<String> createConfigCallback() {
      return new Callback<String>() {
         @Override
         public void onResult(String responseData, boolean success, Exception error) {
            // Only a successful response is logged and parsed. A null parse result leaves the
            // current config unchanged. An exception from parsing is printed and dropped.
            try {
               if (success) {
                  if (success) {
                     Log.w("SOL", "remote config retrieved: " + responseData);
                  } else {
                     Log.w("SOL", "remote config not retrieved, ex:" + error.getMessage());
                  }

                  RemoteConfig config = ResponseParser.parseResponse(responseData);
                  if (config != null) {
                     gameManager.applyRemoteConfig(config);
                  }
               }
            } catch (Exception ioe) {
               ioe.printStackTrace();
            }

         }
      };
   }

   /**
    * The config fetch and the progress sync are issued back to back, and neither waits for the
    * other.
    */
   public void onStart(Activity activity) {
      this.fetchRemoteConfig();
      this.syncProgress(this.gameManager);
   }
}

/*
 * Wires the feedback screen's send button to a PUT of the typed text to the player's feedback
 * address. The button has no listener until bindSendClick runs; each tap then goes through
 * sendFeedback. That method checks the screen, the text and the lock inherited from BaseScreen,
 * marks the button busy and sends. The answer goes to FeedbackView, after which the lock is
 * released and an event logged.
 */
package com.galrorix.cards.solitaire.ui.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galrorix.cards.solitaire.domain.b.Callback;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.navigation.Navigator;
import com.galrorix.cards.solitaire.network.DatabaseUrls;
import com.galrorix.cards.solitaire.network.TextRequestBody;
import com.galrorix.cards.solitaire.services.EventTracker;
import com.galrorix.cards.solitaire.services.RemoteApi;
import com.galrorix.cards.solitaire.ui.bubble.FeedbackView;
import com.galrorix.cards.solitaire.ui.layout.HomeLayouter;
import com.galrorix.cards.solitaire.ui.views.MenuButton;

/**
 * Send button of the feedback screen. The typed text goes to the server; an empty text is not
 * sent. FeedbackView shows the thank-you hint or the error toast.
 */
public class FeedbackPanel extends BaseScreen {
   private GameManager gameManager;
   private RemoteApi api;
   private FeedbackView feedbackView;
   private EventTracker analytics;
   private EditText contentField;
   private MenuButton sendButton;

   public FeedbackPanel(GameManager gameManager, ViewGroup rootView, HomeLayouter lockManager, RemoteApi api, FeedbackView feedbackView, Navigator screenRouter, EventTracker analytics) {
      super(lockManager, screenRouter);
      this.gameManager = gameManager;
      this.api = api;
      this.feedbackView = feedbackView;
      this.analytics = analytics;
      this.contentField = (EditText)rootView.findViewById(R.id.feedback_content_value);
      this.sendButton = (MenuButton)rootView.findViewById(R.id.feedback_send_button);
   }

   /**
    * Until this runs, taps on the send button do nothing.
    */
   public void bindSendClick(Context context) {
      this.sendButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            sendFeedback((MenuButton)v);
         }
      });
   }

   /**
    * The lock is held until the server answers, so a second tap cannot send the text twice.
    */
   public void sendFeedback(MenuButton button) {
      // A tap that arrives while the router is on any other screen is dropped before the lock is
      // touched.
      if (!this.screenRouter.isAt("MAIN_SCREEN/FEEDBACK_SCREEN")) {
         return;
      }
      TextRequestBody body = new TextRequestBody(this.contentField.getText().toString());
      // The empty check comes first, so an empty text never takes the lock. lockId is set only
      // when lock returns a positive id; a refused lock leaves the tap without effect.
      if (body.isNotEmpty() && this.tryAcquireLock() && (this.pendingLockId = this.lockManager.lock("feedback", false)) > 0L) {
         this.lockId = this.pendingLockId;
         button.startBusy(false);
         // The address is keyed by the player's uid, for example base + /feedback/abc.json for uid
         // abc.
         this.api.putData(DatabaseUrls.feedbackUrl(this.gameManager.getPlayer().getUid()), body.toRequestBody(), new Callback<String>() {
            @Override
            public void onResult(String result, boolean success, Exception e) {
               // The lock is released after the view is told, on success and failure alike, so a
               // failed send can be retried with another tap.
               feedbackView.onFeedbackSent(success, e);
               createUnlockCallback().onDone();
               analytics.logEvent("feedback_sent");
            }
         });
      }
   }
}

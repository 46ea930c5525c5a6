/*
 * Shared base for the screen button controllers: it holds the lock manager, the navigator and the
 * id of the lock a controller holds. Subclasses take a lock, store its id in lockId and pass
 * createUnlockCallback to a transition so the lock is freed when the transition ends.
 */
package com.galrorix.cards.solitaire.ui.controller;

import com.galrorix.cards.solitaire.navigation.Navigator;
import com.galrorix.cards.solitaire.navigation.TransitionAction;
import com.galrorix.cards.solitaire.ui.layout.HomeLayouter;

public class BaseScreen {
   protected HomeLayouter lockManager;
   protected Navigator screenRouter;
   protected long lockId;
   /**
    * Each lock result lands here first, so a result of 0 or less never overwrites lockId.
    */
   protected long pendingLockId;

   BaseScreen(HomeLayouter lockManager, Navigator screenRouter) {
      this.lockManager = lockManager;
      this.screenRouter = screenRouter;
   }

   // Checks that the lock is free by taking it and releasing it right away.
   protected boolean tryAcquireLock() {
      synchronized (this.lockManager) {
         try {
            if (!this.screenRouter.isInTransit() && 
               (this.pendingLockId = this.lockManager.lock("test-lock", false)) > 0L) {
               this.lockId = this.pendingLockId; this.lockManager.releaseLock(this.lockId); this.lockId = 0L;
               return true;
            }
         } catch (Exception ex) {
            return false;
         }
         return false;
      }
   }

   protected TransitionAction.Callback createUnlockCallback() {
      return new TransitionAction.Callback() {
         @Override
         public void onDone() {
            // lockId is read when onDone runs, not when the callback is made.
            lockManager.releaseLock(lockId);
            lockId = 0L;
         }
      };
   }
}

/*
 * Drives one solitaire game from the board UI by turning drags, taps, undo, hint and auto-play
 * requests into Move objects. Each move is animated through layoutController and applied to
 * SolitaireGame only when the animation reports success. Every action first acquires a lock from
 * layoutController, keeps it in lockId and releases it from a later callback. startGame builds the
 * game and animates the opening deal move by move, and ready turns true only after the last of
 * those moves, which isInteractive requires. Move listeners hear each move twice, before its
 * animation and after it has been applied, while a one-second timer ticks the game during play.
 */
package com.galrorix.cards.solitaire.ui.controller;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.galrorix.cards.solitaire.services.BoardListener;
import com.galrorix.cards.solitaire.services.EventTracker;
import com.galrorix.cards.solitaire.domain.GameState;
import com.galrorix.cards.solitaire.domain.HintEngine;
import com.galrorix.cards.solitaire.domain.c.Pair;
import com.galrorix.cards.solitaire.domain.solitaire.Move;
import com.galrorix.cards.solitaire.domain.solitaire.SolitaireGame;
import com.galrorix.cards.solitaire.ui.DragTouchListener;
import com.galrorix.cards.solitaire.ui.layout.CardSelection;
import com.galrorix.cards.solitaire.ui.layout.LayoutController;
import com.galrorix.cards.solitaire.ui.layout.LayoutListener;
import com.galrorix.cards.solitaire.ui.views.CardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as a drag listener on the DragTouchListener built in startGame; endGame removes it
 * again.
 */
public class GamePresenter implements DragTouchListener.DragListener {

    // ############################################################################################
    // # INTERFACES
    // ############################################################################################
    public interface MoveListener {

        /**
         * Called before the move's animation starts, so the move may still never be applied if the
         * animation fails or applyMove rejects it.
         */
        void onMoveMade(Move move);

        /**
         * Called only after the animation succeeded and game.applyMove returned true.
         */
        void onMoveApplied(Move move);
    }

    // ############################################################################################
    // # CLASS FIELDS
    // ############################################################################################
    private GameState session;
    /**
     * Null before startGame and again after endGame.
     */
    private SolitaireGame game;
    private EventTracker analytics;
    private DragTouchListener overlay;
    private BoardListener bubble;
    private LayoutController layoutController;
    /**
     * Shared by performMove, dealNextCard and redealStock: set before their animation starts and
     * read back in its callback to apply the move.
     */
    private Move pendingMove;
    /**
     * Public copy of the session, set only by endGame after the final moves, undo flag and state
     * have been written into it.
     */
    public GameState gameState;
    /**
     * Cards picked up by onDragStart; non-null only while a drag is open, and cleared by onDragEnd
     * or onTap.
     */
    private CardSelection dragSource;
    private HintEngine hintFinder;
    private Timer watchTimer;
    /**
     * False until moveCardsSequentially reaches the end of the opening deal; endGame and startGame
     * reset it.
     */
    private boolean ready;
    /**
     * The lock currently held on layoutController; every animation call and releaseLock uses it.
     */
    private long lockId;
    /**
     * Result of the latest acquireLock; it is copied into lockId only when positive, so a refused
     * request leaves the current lockId as it was.
     */
    private long tempLockId;

    /**
     * Collected through addGameListener and attached to each new SolitaireGame that startGame
     * creates.
     */
    private List<SolitaireGame.GameListener> gameListeners;
    /**
     * addMoveListener inserts at index 0, so the most recently added listener is notified first.
     */
    private List<MoveListener> moveListeners;

    // ############################################################################################
    // # HELPERS
    // ############################################################################################
    private LayoutListener createUnlockCallback(final boolean releaseLock) {
        // Reads lockId when the callback runs, not when it is created, so it releases whatever
        // lock is current then; with releaseLock false the callback does nothing.
        return new LayoutListener() {
            public void onResult(boolean success) {
                if (releaseLock) {
                    layoutController.releaseLock(lockId);
                }
            }
        };
    }

    /**
     * Animates and applies the queued moves one at a time, each started from the previous one's
     * success callback. For a queue of 3 moves the calls go through index 0, 1 and 2, then index 3
     * falls into the else branch. An animation that reports failure ends the chain at that move.
     */
    private void moveCardsSequentially(final long lockedBy, final List<Move> moveQueue, final int index) {
        if (index >= 0 && index < moveQueue.size()) {
            layoutController.animateMove(lockedBy, moveQueue.get(index), null, new LayoutListener() {
                public void onResult(boolean success) {
                    if (success) {
                        // The model changes only after the animation has finished, keeping the
                        // game and the views in step.
                        game.applyMove(moveQueue.get(index));
                        moveCardsSequentially(lockedBy, moveQueue, index + 1);
                    }
                }
            });
        }
        else {
            // Input stays blocked by isInteractive until here; an empty queue reaches this branch
            // on the first call.
            ready = true;
            createUnlockCallback(true).onResult(true);
        }
    }

    private void notifyMoveMade(Move move) {
        for (MoveListener listener : moveListeners) {
            listener.onMoveMade(move);
        }
    }

    /**
     * Shared path for tap, drag and auto-play moves. The listener gets the animation result even
     * when applyMove rejects the move.
     */
    private void performMove(Move move, CardSelection selection, final LayoutListener listener) {
        pendingMove = move;
        notifyMoveMade(pendingMove);
        layoutController.animateMove(lockId, pendingMove, selection, new LayoutListener() {
            public void onResult(boolean success) {
                // Short-circuit order matters: applyMove runs only after a successful animation,
                // and notifyMoveApplied only when applyMove accepted the move.
                if (success && game.applyMove(pendingMove)) {
                    notifyMoveApplied(pendingMove);
                }
                if (listener != null) {
                    listener.onResult(success);
                }
            }
        });
    }

    /**
     * Hint preview: selects the move's cards and plays animateMoveBack on them without ever
     * calling applyMove. When no cards can be selected the callback gets false right away, so
     * playHint's countdown still reaches zero.
     */
    private void previewMove(Move pending, LayoutListener callback) {
        CardSelection selection = layoutController.selectCards(pending.fromPile, pending.amount, pending.index);
        if (selection != null) {
            layoutController.animateMoveBack(lockId, pending, selection, callback);
        }
        else if (callback != null) {
            callback.onResult(false);
        }

    }

    /**
     * Registers each stored listener on the new game; a listener that also implements
     * SolitaireGame.MoveListener is added to the game's move listeners as well.
     */
    private void attachListeners(SolitaireGame game) {
        for (SolitaireGame.GameListener listener : gameListeners) {
            if (listener instanceof SolitaireGame.GameListener) {
                game.addGameListener(listener);
            }
            if (listener instanceof SolitaireGame.MoveListener) {
                game.addMoveListener(((SolitaireGame.MoveListener) listener));
            }
        }
    }

    /**
     * Tap-to-move. With no legal move for the card, the card animates back in place and shake
     * gets the listener. With a null selection or card view, the listener is never called.
     */
    private void handleTap(CardSelection selection, final LayoutListener listener) {
        if (selection != null && selection.first() != null) {
            Move move = game.createMoveFor(selection.first().getCard());
            if (move != null) {
                performMove(move, selection, listener);
            }
            else {
                selection.first().shake(listener);
            }
        }
    }

    private void dealNextCard(LayoutListener callback) {
        if (game.getStockTop() != null) {
            // Deals no more than the stock holds: with drawCount 3 and 2 cards left, dealCount is
            // 2; with 10 left it is 3.
            final int dealCount = session.drawCount > game.stock.stockSize() ? game.stock.stockSize() : session.drawCount;
            // T_DEALING is the type playMove and playHint treat as a deal from stock.
            pendingMove = new Move(Move.T_DEALING, Move.PF_STOCK, Move.PF_WASTE, dealCount, -1);
            notifyMoveMade(pendingMove);
            // The same dealCount is both the move's amount and the number of cards the animation
            // deals.
            layoutController.animateDealCards(lockId, new LayoutListener() {
                public void onResult(boolean success) {
                    if (success && game.applyMove(pendingMove)) {
                        notifyMoveApplied(pendingMove);
                    }
                    if (callback != null) {
                        callback.onResult(success);
                    }
                }
            }, dealCount);
        }
        else if (callback != null) {
            // Empty stock: nothing is animated, but the callback still runs, so a caller's unlock
            // or play callback is not skipped.
            callback.onResult(false);
        }
    }

    /**
     * Continues auto-play with the remaining count whatever the result, and playMove then asks for
     * fresh hints from the updated game. Example: playAuto(3) runs playMove(3), which plays one
     * move and calls back with 2, then 1, then 0, where the lock is released.
     */
    private LayoutListener createPlayCallback(final int remainingCount) {
        return new LayoutListener() {
            public void onResult(boolean success) {
                playMove(remainingCount, false);
            }
        };
    }

    private void notifyMoveApplied(Move move) {
        for (MoveListener listener : moveListeners) {
            listener.onMoveApplied(move);
        }
    }

    /**
     * Undoes a deal by moving pending.amount cards back to the stock; it needs a non-empty waste,
     * otherwise the callback gets false.
     */
    private void undoDeal(final Move pending, final LayoutListener callback) {
        if (game.waste.peekTop() != null) {
            notifyMoveMade(pending);
            layoutController.animateUndoDeal(lockId, new LayoutListener() {
                public void onResult(boolean success) {
                    if (success && game.applyMove(pending)) {
                        notifyMoveApplied(pending);
                    }
                    if (callback != null) {
                        callback.onResult(success);
                    }
                }
            }, pending.amount);
        }
        else if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * Only runs when the stock is empty and the waste has cards; the reshuffle move carries the
     * waste size, so 24 cards in the waste give Move(T_RESHUFFLE, 24).
     */
    private void redealStock(final LayoutListener callback) {
        if (game.stock.isStockEmpty() && game.waste.size() > 0) {
            pendingMove = new Move(Move.T_RESHUFFLE, game.waste.size());
            notifyMoveMade(pendingMove);
            layoutController.animateStockCollapse(lockId, new LayoutListener() {
                public void onResult(boolean success) {
                    if (success && game.applyMove(pendingMove)) {
                        notifyMoveApplied(pendingMove);
                    }
                    if (callback != null) {
                        callback.onResult(success);
                    }
                }
            });
        }
        else if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * Reverse of redealStock: it needs an empty waste, the state right after a recycle.
     */
    private void undoRecycle(final Move pending, final LayoutListener callback) {
        if (game.waste.size() == 0) {
            notifyMoveMade(pending);
            layoutController.animateRecycleWaste(lockId, new LayoutListener() {
                public void onResult(boolean success) {
                    if (success && game.applyMove(pending)) {
                        notifyMoveApplied(pending);
                    }
                    if (callback != null) {
                        callback.onResult(success);
                    }
                }
            });
        }
        else if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * Hint preview of a deal with the same dealCount limit as dealNextCard; it only animates and
     * leaves the game unchanged.
     */
    private void previewDeal(LayoutListener callback) {
        if (game.getStockTop() != null) {
            int dealCount = session.drawCount > game.stock.stockSize() ? game.stock.stockSize() : session.drawCount;
            layoutController.animateDealPreview(lockId, dealCount, callback);
        }
        else if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * Used by undoMove for ordinary inverse moves. Unlike performMove it passes no selection and
     * does not store the move in pendingMove, since the callback holds pending itself.
     */
    private void moveCardDirect(final Move pending, final LayoutListener callback) {
        notifyMoveMade(pending);
        layoutController.animateMove(lockId, pending, null, new LayoutListener() {
            public void onResult(boolean success) {
                if (success && game.applyMove(pending)) {
                    notifyMoveApplied(pending);
                }
                if (callback != null) {
                    callback.onResult(success);
                }
            }
        });
    }

    /**
     * Hint preview of a stock recycle, with the same precondition as redealStock. It only shakes
     * the deck.
     */
    private void previewRecycle(LayoutListener callback) {
        if (game.stock.isStockEmpty() && game.waste.size() > 0) {
            layoutController.shakeDeck(lockId, callback);
        }
        else if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * Builds the timer only once, so a second call while one exists does nothing. The task runs on
     * the timer's own thread, first after one second and then every second.
     */
    private void startWatchTimer() {
        if (watchTimer == null) {
            watchTimer = new Timer("watch-watcher");
            watchTimer.schedule(new TimerTask() {
                public void run() {
                    if (session != null && game != null) {
                        // if game is still running
                        if (session.isInState(GameState.STATE_PLAYING)) {
                            game.tick();
                        }
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * A cancelled Timer cannot be reused, so the field is set to null and startWatchTimer builds a
     * new one on resume.
     */
    private void stopWatchTimer() {
        if (watchTimer != null) {
            watchTimer.cancel();
            watchTimer.purge();
            watchTimer = null;
        }
    }

    // ############################################################################################
    // # CONTROLLER
    // ############################################################################################
    public GamePresenter(LayoutController layoutController, BoardListener bubble, EventTracker tracker) {
        // No game exists yet, so isInteractive refuses all input until startGame's deal finishes.
        this.layoutController = layoutController;
        ready = false;
        this.bubble = bubble;
        gameListeners = new ArrayList<SolitaireGame.GameListener>();
        moveListeners = new ArrayList<MoveListener>();
        analytics = tracker;
    }

    /**
     * Returns the new game, or null when the lock is refused or setup throws. The lock taken here
     * is held through the whole opening deal and released at the end of moveCardsSequentially.
     */
    public SolitaireGame startGame(GameState state) {
        try {
            tempLockId = layoutController.acquireLock("start()");
            if (tempLockId > 0) {
                lockId = tempLockId;

                session = state;
                ready = false;
                game = new SolitaireGame();
                attachListeners(game);

                // A new drag overlay is built for each game, and endGame removes this presenter
                // from it.
                overlay = new DragTouchListener(layoutController.root, LayoutController.boardMetrics);
                overlay.listeners.add(this);

                // The returned moves are the opening deal, which moveCardsSequentially plays out
                // after the layout has been given the game.
                List<Move> moveQueue = game.startGame(session, false);
                layoutController.setGame(lockId, game);
                moveCardsSequentially(lockId, moveQueue, 0);
                hintFinder = new HintEngine(game, 2);

                startWatchTimer();
                return game;
            }
        }
        catch(Exception ex) {
            Log.d("SOL", "releasing lock on catch start() //// " + ex.getMessage());
            if (layoutController != null) {
                layoutController.releaseLock(lockId);
            }
        }
        return null;
    }

    /**
     * Only stops the clock; the game is kept, and onResume restarts the timer if the session is
     * still playing.
     */
    public void pauseGame() {
        if (session != null && game != null) {
            stopWatchTimer();
        }
    }

    /**
     * Does nothing when acquireLock refuses; otherwise it finishes the session, logs the result
     * and drops the game under its own lock.
     */
    public void endGame() {
        if (layoutController != null) {
            tempLockId = layoutController.acquireLock("end()");
            if (tempLockId > 0) {
                lockId = tempLockId;
                if (overlay != null) {
                    overlay.listeners.remove(this);
                }
                if (game != null) {
                    stopWatchTimer();

                    gameState = session;
                    // Final session figures are copied from the game before it is dropped.
                    session.usedUndo = game.undoing;
                    session.moves = game.moveCount;
                    session.setState(GameState.STATE_FINISHED);

                    // Game type is L for draw-one, else D when the session has a slot, else N; end
                    // type is A when given up, F otherwise, so a draw-one game given up logs
                    // RESULT L-A.
                    String gameType = session.isDrawOne() ? "L" : session.hasSlot() ? "D" : "N";
                    String endType = session.gaveUp ? "A" : "F";
                    Pair<String, String> gameTypeData = new Pair<String, String>("RESULT", gameType + "-" + endType);
                    // Integer division: a score of 250 logs STARS *2.
                    Pair<String, String> scoreData = new Pair<String, String>("STARS", "*" + session.score / 100);
                    analytics.logEvent("gamePlayEnd", gameTypeData, scoreData);

                    // With game null, isInteractive is false for every later input.
                    game = null;
                }
                ready = false;
                layoutController.releaseLock(lockId);
            }
        }
    }

    // ############################################################################################
    // # EVENTS
    // ############################################################################################
    @Override
    public void onRelease(float x, float y) {
        // Hit-tests the release point and starts a tap move, a deal or a recycle by target type,
        // under a new lock. Branches that start no action release the lock themselves.
        try {
            if (isInteractive()) {
                Object target = layoutController.hitTest(x, y);
                if (target != null) {
                    tempLockId = layoutController.acquireLock("onTap()");
                    if (tempLockId > 0) {
                        lockId = tempLockId;
                        if (target instanceof CardSelection) {
                            if (session.tapAllowed) {
                                handleTap((CardSelection) target, createUnlockCallback(true));
                            }
                            else {
                                layoutController.releaseLock(lockId);
                            }
                        }
                        else if (target instanceof CardView) {
                            // a tap on the stock deals cards
                            dealNextCard(createUnlockCallback(true));
                        }
                        else if (target instanceof View && ((View) target).getTag().equals("deck_placeholder")) {
                            // The empty-deck placeholder recycles the waste back into the stock.
                            redealStock(createUnlockCallback(true));
                        }
                        else {
                            layoutController.releaseLock(lockId);
                        }
                    }
                }
                // Runs after every interactive release, with or without a target, to keep
                // session.moves current while the game is not over.
                if (game != null && !game.isGameOver()) {
                    session.moves = game.getMoveCount();
                }
            }
        }
        catch(Exception ex) {
            Log.d("SOL", "releasing lock on catch onTap() //// " + ex.getMessage());
            if (layoutController != null) {
                layoutController.releaseLock(lockId);
            }
        }
    }

    @Override
    public void onDragStart(float x, float y) {
        // Only face-up cards can be dragged; otherwise the lock is released at once. A started
        // drag keeps the lock until onDragEnd or onTap releases it.
        if (isInteractive()) {
            Object target = layoutController.hitTest(x, y);
            if (target != null && target instanceof CardSelection) {
                tempLockId = layoutController.acquireLock("onStartDrag()");
                if (tempLockId > 0) {
                    lockId = tempLockId;
                    dragSource = (CardSelection) target;
                    if (dragSource.first() != null && !dragSource.first().isFaceDown()) {
                        dragSource.beginDrag(x, y);
                    }
                    else {
                        dragSource = null;
                        layoutController.releaseLock(lockId);
                    }
                }
            }
        }
    }

    @Override
    public void onDragMove(float x, float y) {
        // Needs no lock of its own; it only moves the cards picked up by onDragStart.
        if (dragSource != null && dragSource.first() != null) {
            dragSource.dragTo(x, y);
        }
    }

    @Override
    public void onDragEnd(float x, float y) {
        if (dragSource != null && dragSource.first() != null) {
            // A result of -2 counts as no target, and a drop on the source pile also counts as no
            // move.
            int destPile = layoutController.hitTestColumn(lockId, x, y);
            int origPile = dragSource.first().getCard().zone;

            if (destPile != -2 && origPile != destPile) {
                // When Move.create returns null, or canAcceptMove refuses, the cards go back
                // through confirmSelection below.
                Move move = Move.create(origPile, destPile, dragSource.size(), dragSource.first().getCard().suit);
                // Only a tableau source (pile index 0 or more) gets the bonus flag, true when that
                // pile has exactly dragSource.size() face-up cards.
                if (move != null && origPile >= 0) {
                    move.bonus = game.tableau[origPile].hasExactlyFaceUp(dragSource.size());
                }
                if (move != null && game.canAcceptMove(move, dragSource.first().getCard()) ) {
                    performMove(move, dragSource, createUnlockCallback(true));
                    dragSource = null;
                    return;
                }
            }

            // Invalid or rejected drops return the cards through confirmSelection, whose callback
            // releases the lock.
            layoutController.confirmSelection(lockId, dragSource, createUnlockCallback(true));
            dragSource = null;
        }
    }

    @Override
    public void onTap(float x, float y) {
        // If a drag is still open, the cards are settled with finishSelection and the lock is
        // released at once, without waiting for a callback.
        if (dragSource != null) {
            layoutController.finishSelection(lockId, dragSource);
            createUnlockCallback(true).onResult(true);
        }
        dragSource = null;
    }

    public void onResume(Context context) {
        if (session != null && game != null) {
            if (session.isInState(GameState.STATE_PLAYING)) {
                startWatchTimer();
            }
        }
    }

    /**
     * A listener added after startGame reaches only games created by later startGame calls.
     */
    public void addGameListener(SolitaireGame.GameListener listener) {
        gameListeners.add(listener);
    }

    public void addMoveListener(MoveListener listener) {
        moveListeners.add(0, listener);
    }

    // ############################################################################################
    // # ACTIONS
    // ############################################################################################
    public boolean undoMove() {
        // Undoes the last move by animating its inverse from Move.invert. It returns true whenever
        // an inverse existed, even if the lock was then refused or the animation failed, and false
        // when input is blocked.
        Move inverse = null;
        try {
            if (isInteractive()) {
                inverse = Move.invert(game.peekLastMove());
                if (inverse != null) {
                    tempLockId = layoutController.acquireLock("undo()");
                    if (tempLockId > 0) {
                        lockId = tempLockId;
                        // Deals and recycles need their own animations; every other inverse is a
                        // plain card move.
                        if (inverse.type == Move.T_WASTE_TO_STOCK) {
                            undoDeal(inverse, createUnlockCallback(true));
                        }
                        else if (inverse.type == Move.T_UNDO_RESHUFFLE) {
                            undoRecycle(inverse, createUnlockCallback(true));
                        }
                        else {
                            moveCardDirect(inverse, createUnlockCallback(true));
                        }
                    }
                }
            }

        }
        catch(Exception ex) {
            String message = "releasing lock on catch undo() //// " + ex.getMessage();
            Log.d("SOL", message);
            if (layoutController != null) {
                layoutController.releaseLock(lockId);
            }
        }
        return inverse != null;
    }

    public void playHint() {
        // When both session.replaying and session.autoPlay are set, auto-plays session.autoPlayMoves
        // moves instead. Otherwise each hint move starts its own preview, and the lock is released
        // once all of them have ended.
        try {
            if (isInteractive()) {
                if (session.replaying && session.autoPlay) {
                    playAuto(session.autoPlayMoves);
                }
                else {
                    tempLockId = layoutController.acquireLock("playHint()");
                    if (tempLockId > 0) {
                        lockId = tempLockId;
                        List<Move> moveList = hintFinder.getHints();
                        if (moveList != null && moveList.size() > 0) {
                            // Set as soon as at least one hint is shown.
                            session.usedHint = true;
                            // The previews run together on one lock, released when the last ends.
                            final int[] running = {moveList.size()};
                            LayoutListener unlock = new LayoutListener() {
                                public void onResult(boolean success) {
                                    // Each preview's callback counts down, including previews that
                                    // report false at once; with 3 hints the lock is released on
                                    // the third callback, in whatever order they finish.
                                    if (--running[0] == 0) {
                                        layoutController.releaseLock(lockId);
                                    }
                                }
                            };
                            for (Move move : moveList) {
                                if (move.type == Move.T_DEALING) {
                                    previewDeal(unlock);
                                }
                                else if (move.type == Move.T_RESHUFFLE) {
                                    previewRecycle(unlock);
                                }
                                else {
                                    previewMove(move, unlock);
                                }
                            }
                        }
                        else {
                            // No hint found: shows a bubble and releases the lock directly.
                            bubble.showBubble(8, 2000, 500, null);
                            layoutController.releaseLock(lockId);
                        }
                    }
                }
            }
        }
        catch(Exception ex) {
            String message = "releasing lock on catch playHint() //// " + ex.getMessage();
            Log.d("SOL", message);
            if (layoutController != null) {
                layoutController.releaseLock(lockId);
            }
        }
    }

    /**
     * One lock covers the whole run, and playMove releases it when the run stops; a refused lock
     * means nothing is played.
     */
    public void playAuto(int count) {
        tempLockId = layoutController.acquireLock("playAuto()");
        if (tempLockId > 0) {
            lockId = tempLockId;
            playMove(count, false);
        }
    }

    /**
     * Recurses through createPlayCallback, calling getHints again at each step. It stops when
     * count reaches 0, the game is over, or no hints remain, then releases the lock. With stopAtAutoFinish
     * true it stops as soon as the game is auto-finishable.
     */
    public void playMove(int count, boolean stopAtAutoFinish) {
        List<Move> playList = hintFinder.getHints();
        // Checked before the count, so an auto-finishable game ends the run even with moves left.
        if (stopAtAutoFinish && game.isAutoFinishable()) {
            layoutController.releaseLock(lockId);
        }
        else if (count > 0 && !game.isGameOver() && playList != null && playList.size() > 0) {
            // Only the first hint is played per step; the rest are recomputed on the next step.
            Move move = playList.get(0);
            count--;
            if (move.type == Move.T_DEALING) {
                dealNextCard(createPlayCallback(count));
            }
            else if (move.type == Move.T_RESHUFFLE) {
                redealStock(createPlayCallback(count));
            }
            else {
                performMove(move, null, createPlayCallback(count));
            }
        }
        else {
            layoutController.releaseLock(lockId);
        }
    }

    /**
     * Once gaveUp is set, isInteractive stays false for the rest of this session.
     */
    public void giveUp() {
        if (isInteractive()) {
            // Calls the game's endGame, not this presenter's; stopping the timer and logging the
            // result happen only in this class's endGame.
            if (session != null) { session.gaveUp = true; }
            game.endGame();
        }
    }

    // ############################################################################################
    // # GETTERS
    // ############################################################################################
    public boolean isAutoFinishable() {
        // False with no game, for example after endGame.
        return game != null && game.isAutoFinishable();
    }

    /**
     * Every input path checks this: it needs a live game, a finished deal and gaveUp unset.
     */
    public boolean isInteractive() {
        return game != null && ready && session != null && !session.gaveUp;
    }

}

/*
 * Holds one game's state (seven tableau columns, stock, waste and foundation) and changes it
 * through applyMove, which dispatches on a Move's type and undo flag to private helpers. Each
 * helper adds the cards it touches to changedCards. applyMove clears that list first and
 * afterwards uses it to decide whether the move enters moveHistory; it then scores the move,
 * notifies move listeners, and checks for a finished foundation or an auto-finishable layout.
 * createMoveFor builds a Move for a face-up card from its zone, for callers to pass to applyMove.
 * startGame must run first, since applyMove, tick and isAutoFinishable read the gameState it sets.
 */
package com.galrorix.cards.solitaire.domain.solitaire;

import com.galrorix.cards.solitaire.domain.GameState;

import java.util.ArrayList;
import java.util.List;

public class SolitaireGame {

    /**
     * These are the distinct bits 2, 4 and 8, so notifiedFlags can record the start, auto-finish
     * and end notifications independently.
     */
    private static int startedFlag = 0x2;
    private static int autoFinishFlag = startedFlag * 2;
    private static int endedFlag = startedFlag * 4;

    /**
     * Set by applyMove: true on a reshuffle and false on most other moves and every undo. For
     * tableau-to-foundation it is cleared only when the move is complete.
     */
    public boolean animating;
    private boolean stockRecycled;
    /**
     * Filled by isWon on each call from stock.cardAt(11, 0..3).
     */
    private Card king0;
    private Card king1;
    private Card king2;
    private Card king3;
    private GameState gameState;
    public int moveCount = 0;
    /**
     * Takes twenty values: four foundation counts, the waste size, the stock size, then hidden and
     * face-up counts for each of the seven columns.
     */
    private String statusFormat = "game: b[%d %d %d %d] s[%d] d[%d] - c[%d/%d %d/%d %d/%d %d/%d %d/%d %d/%d %d/%d]";
    /**
     * Holds forward moves that changed at least one card; each undo removes the last entry.
     */
    private List<Move> moveHistory = new ArrayList<>();
    private List<MoveListener> moveListeners = new ArrayList<>();
    public final Foundation foundation = new Foundation();
    public final SolitaireList waste = new SolitaireList(Move.Z_WASTE);
    public final TableauColumn[] tableau = new TableauColumn[7];
    public final Deck stock;
    private boolean ended;
    /**
     * Holds the cards touched by the current applyMove; it is cleared at the start of each call
     * and also serves as its lock.
     */
    private List<Card> changedCards;
    public boolean undoing;
    /**
     * Bits of the game notifications already sent. They are only ever set, so each notification
     * fires at most once per instance.
     */
    private int notifiedFlags;
    private List<GameListener> gameListeners;
    private ScoreTracker scorer;

    public interface GameListener {
        void onGameStart(GameState state);
        void onGameEnd(GameState state);
        void onAutoFinish(GameState state);
    }

    public interface MoveListener {
        void onMove(GameState state, Move move);
        void onTick(GameState state);
    }



    /**
     * Column i gets index i, which becomes the zone of its cards, so a card's zone indexes tableau
     * directly.
     */
    public SolitaireGame() {

        for(int i=0;i< 7; i++){
            tableau[i] = new TableauColumn(i);
        }

        stock = new Deck();
        ended = false;
        changedCards = new ArrayList<>();
        moveCount = 0;
        undoing = false;
        notifiedFlags = 0;
        gameListeners = new ArrayList<>();
        scorer = new ScoreTracker();

    }

    /**
     * Moves the column's top card only if the foundation accepts it; takeFaceUpCards turns the
     * next hidden card up when this empties the face-up stack.
     */
    private void moveTopToFoundation(int from, int to) {
        if(from < tableau.length){ if(tableau[from].getTopCard() != null){
            if(foundation.canPlace(tableau[from].getTopCard())){

                Card card = tableau[from].takeFaceUpCards(1).get(0);
                foundation.tryPlace(card);
                changedCards.add(card);

            }
        }}
    }

    /**
     * The run is taken off first. On an undo marked bonus, the receiving column's top face-up card
     * is turned back down before the run is placed. An undo passes ignoreFace, so the stack skips
     * rank and suit checks. If the receiving column rejects the run, the run goes back onto its
     * origin.
     */
    private void moveRun(int amount, int from, int to, boolean undo, boolean bonus) {

        if(from < tableau.length && to < tableau.length){
            if(tableau[from].hasFaceUpAtLeast(amount)){

                List<Card> run = tableau[from].takeFaceUpCards(amount);

                if(undo && bonus){
                    tableau[to].hideTopCard();
                }

                if(tableau[to].acceptStack(run, undo)){
                    changedCards.addAll(run);
                }else {
                    tableau[from].acceptStack(run, undo);
                }
            }
        }

    }

    /**
     * The move's index selects the foundation pile. The bonus hide runs even when pop yields no
     * card, and a card the column rejects is put back with tryPlace.
     */
    private void moveFoundationToTableau(int suit, int to, boolean undo, boolean bonus) {
        if(to < tableau.length){
            Card card = foundation.pop(suit);

            if(undo && bonus){
                tableau[to].hideTopCard();
            }

            if(null != card){
                if(tableau[to].placeCard(card, undo)){
                    changedCards.add(card);
                }else {
                    foundation.tryPlace(card);
                }
            }
        }
    }

    /**
     * One try covers the whole loop, so an exception from a listener skips the remaining listeners
     * for that tick and is not rethrown.
     */
    private void notifyTick(GameState state) {
        try {
            for (MoveListener o : moveListeners) {
                o.onTick(state);
            }
        }
        catch(Exception ex){

        }
    }

    /**
     * Copies moveCount into the state before the listeners see it; exceptions are handled as in
     * notifyTick.
     */
    private void notifyMove(GameState state, Move move) {
        try {
            state.moves = moveCount;
            for (MoveListener o : moveListeners) {
                o.onMove(state, move);
            }
        }
        catch(Exception ex){

        }
    }

    /**
     * Draws up to count cards, stopping short when the stock runs out, and returns the last one
     * drawn or null. For example, count 3 with two cards left draws two and returns the second.
     */
    private Card drawFromStock(int count) {

        Card out = null;

        for(int i=0;i<count;i++){
            if(!stock.isStockEmpty()){

                out = stock.draw();
                waste.addCard(out);
                changedCards.add(out);

            }
        }

        return out;

    }

    /**
     * Only the top waste card moves. from must be below both the waste size and 3, so an empty
     * waste does nothing.
     */
    private void moveWasteToFoundation(int from, int to) {

        if(from < Math.min(waste.size(), 3)){
            Card top = (Card) waste.get(waste.size() - 1);
            if(top != null && foundation.canPlace(top)){

                foundation.tryPlace(top);
                waste.remove(waste.size() - 1);

                changedCards.add(top);
            }
        }

    }

    /**
     * offset is 7 minus amount: column offset gets one face-up card and every later column gets
     * one hidden card. startGame's amounts 7 down to 1 therefore leave column i with i hidden
     * cards under one face-up card, 28 cards in all.
     */
    private void dealTableau(Move m) {
        int offset = tableau.length - m.amount;
        for(int i=offset;i<tableau.length;i++){
            Card card = stock.takeFromStock(true);
            if(i == offset){

                tableau[i].placeCard(card, true);
            }
            else {
                tableau[i].addHidden(card);
            }
        }
    }


    /**
     * Moves up to count top waste cards back to the stock and returns the last one moved; empty
     * removals are skipped.
     */
    private Card returnWasteToStock(int count) {

        Card out = null;
        for(int i=0;i<count;i++){
            out = waste.removeTop();
            if(null != out){
                stock.returnToStock(out);
                changedCards.add(out);
            }
        }

        return out;

    }

    /**
     * A tableau column is preferred. The foundation is tried only when no column accepts the card,
     * and null means neither does.
     */
    private Move createWasteMove(Card card) {
        Move m = null;
        int dropPile = findTableauFor(card);

        if(dropPile >= 0){
            // waste to tableau
            m = new Move(Move.T_WASTE_TO_TABLEAU, Move.PF_WASTE, dropPile, 1, card.suit);
        }
        else if(foundation.canPlace(card)){
            // waste to foundation
            m = new Move(Move.T_WASTE_TO_FOUNDATION, Move.PF_WASTE, Move.PF_FOUNDATION, 1, card.suit);
        }

        return m;

    }

    /**
     * placeCard runs with the normal rules, and the card leaves the waste only after the column
     * takes it.
     */
    private void moveWasteToTableau(int from, int to) {

        if(from < Math.min(waste.size(), 3)){
            Card top = (Card) waste.get(waste.size() - 1);

            if(null != top && tableau[to].placeCard(top, false)){
                changedCards.add(top);
                waste.remove(waste.size() - 1);
            }
        }

    }

    /**
     * Depth 0 is the column's top face-up card, the only one offered to the foundation; a top card
     * the foundation accepts gets no tableau move. Otherwise the card moves with everything above
     * it, so amount is depth+1. bonus marks a move that takes every face-up card while hidden ones
     * remain: with face-up 9, 8, 7 over hidden cards, picking the 9 gives depth 2, amount 3 and
     * bonus true.
     */
    private Move createTableauMove(Card card) {
        int depth = tableau[card.zone].findDepth(card);
        int drop;
        Move move = null;

        if(depth == 0 && foundation.canPlace(card)){
            // tableau to foundation
            move = new Move(Move.T_TABLEAU_TO_FOUNDATION, card.zone, Move.PF_FOUNDATION, 1, card.suit);
            move.bonus = tableau[card.zone].hasExactlyFaceUp(depth+1);
        }
        else {
            drop = findTableauFor(card);
            if(drop >= 0){
                // tableau to tableau
                move = new Move(Move.T_TABLEAU_PLACE, card.zone, drop, depth+1, card.suit);
                move.bonus = tableau[card.zone].hasExactlyFaceUp(depth+1);
            }
        }

        return move;

    }

    private void moveFoundationToWaste(int from, int to) {
        Card card = foundation.pop(from);
        waste.addCard(card);
        changedCards.add(card);
    }

    private Move createFoundationMove(Card card) {
        int drop = findTableauFor(card);
        Move m = null;
        if(drop >= 0){
            // foundation to tableau
            m = new Move(Move.T_FOUNDATION_TO_TABLEAU, Move.PF_FOUNDATION, drop, 1, card.suit);
        }

        return m;
    }

    private void moveTableauToWaste(int from, int to) {

        Card card =  tableau[from].takeFaceUpCards(1).get(0);
        waste.addCard(card);
        changedCards.add(card);

    }

    /**
     * Returns the lowest-indexed column that accepts the card, skipping the column the card
     * already lies in, or -1 if none does.
     */
    private int findTableauFor(Card card) {

        for(int i=0;i<tableau.length;i++){
            if(card.zone != i && tableau[i].canAccept(card)){
                return i;
            }
        }

        return -1;

    }

    /**
     * Each listener has its own try, so one failure is printed and the rest are still notified.
     * notifyAutoFinish and notifyGameEnded follow the same pattern.
     */
    private void notifyGameStarted() {
        if((notifiedFlags & startedFlag) == 0){
            notifiedFlags |= startedFlag;
            for (GameListener listener : gameListeners) {
                try {
                    listener.onGameStart(gameState);
                } catch (Exception ex) {
                    System.out.printf("game start notifying: %s \n %s \n", listener.getClass().getSimpleName(), ex.getMessage());
                }
            }
        }
    }

    private void notifyAutoFinish() {
        if((notifiedFlags & autoFinishFlag) == 0){
            notifiedFlags |= autoFinishFlag;
            for (GameListener listener : gameListeners) {
                try{
                    listener.onAutoFinish(gameState);
                }catch (Exception ex){
                    System.out.printf("game auto-finish failed notifying: %s \n %s \n", listener.getClass().getSimpleName(), ex.getMessage());
                }
            }}
    }

    private void notifyGameEnded() {
        if((notifiedFlags & endedFlag) == 0){
            notifiedFlags |= endedFlag;
            for (GameListener listener : gameListeners) {
                try{
                    listener.onGameEnd(gameState);
                }catch (Exception ex){
                    System.out.printf("game ended failed notifying: %s \n %s \n", listener.getClass().getSimpleName(), ex.getMessage());
                }
            }
        }
    }


    public GameState getState() {
        return gameState;
    }

    public List<Card> peekStockCards(int count){
        return stock.peekMany(count);
    }

    /**
     * Stores the state, marks it playing and loads the stock from its display text before building
     * the deal. The start notification goes out only on the instance's first call, since
     * notifiedFlags is never cleared.
     */
    public List<Move> startGame(GameState state, boolean drawTableau) {

        gameState = state;
        gameState.setState(GameState.STATE_PLAYING);
        stock.load(gameState.getDisplayText());
        notifyGameStarted();
        List<Move> moves = new ArrayList<>();
        // Builds seven type-1 moves, which applyMove routes to dealTableau, with amounts 7 down to
        // 1. With drawTableau false they are only returned, for the caller to apply.
        for(int i=7;i>0;i--){
            // deal from stock (-23) to the tableau
            moves.add(new Move(1, Move.PF_STOCK, 0, i, -1, false));
        }

        if(drawTableau){
            for(Move m : moves)
                applyMove(m);
        }

        return moves;
    }

    /**
     * Stops at the first match, so the list holds at most one column.
     */
    public List<TableauColumn> findAcceptingPiles(Card card, int ignoreZone, boolean ignoreFace) {

        List<TableauColumn> candidatePiles = new ArrayList<>();
        for(int i=0;i< tableau.length;i++){
            if(i != ignoreZone && tableau[i].canAcceptCard(card, ignoreFace)){
                candidatePiles.add(tableau[i]);
                break;
            }
        }

        return candidatePiles;
    }

    public void addGameListener(GameListener l){
        if(null != l){
            gameListeners.add(l);
        }
    }

    public void addMoveListener(MoveListener l){
        if(null != l){
            moveListeners.add(l);
        }
    }

    public boolean canPlace(Card card){
        return foundation.canPlace(card);
    }


    /**
     * All changes happen while holding changedCards, which is cleared first so its contents
     * describe only this move.
     */
    public boolean applyMove(Move m) {
        boolean dirty;

        synchronized(changedCards){
            changedCards.clear();

            // Handles forward moves; an unknown type falls to default and moves no cards.
            if(!m.undo){
                switch (m.type){
                    case Move.T_WASTE_TO_TABLEAU:
                        // waste to tableau
                        animating = false;
                        moveWasteToTableau(m.fromPile, m.toPile);
                        break;
                    case Move.T_WASTE_TO_FOUNDATION:
                        // waste to foundation
                        animating = false;
                        moveWasteToFoundation(m.fromPile, m.toPile);
                        break;
                    case Move.T_DEALING:
                        // draw to waste
                        drawFromStock(m.amount);
                        break;
                    case Move.T_RESHUFFLE:
                        // waste back to stock
                        stockRecycled = true;
                        // stockRecycled is set even when recycleWasteToStock finds the stock
                        // non-empty and does nothing.
                        animating = true;
                        recycleWasteToStock();
                        break;
                    case 1:
                        dealTableau(m);
                        break;
                    case Move.T_FOUNDATION_TO_TABLEAU:
                        // foundation to tableau
                        animating = false;
                        moveFoundationToTableau(m.index, m.toPile, m.undo, m.bonus);
                        break;
                    case Move.T_TABLEAU_TO_FOUNDATION:
                        // tableau to foundation
                        animating = m.complete ? false : animating;
                        moveTopToFoundation(m.fromPile, m.toPile);
                        break;
                    case Move.T_TABLEAU_PLACE:
                        // tableau to tableau
                        animating = false;
                        moveRun(m.amount, m.fromPile, m.toPile, m.undo, m.bonus);
                        break;
                    default:

                        break;
                }
            }
            else {

                // Every undo clears animating and sets undoing, whatever its type.
                animating = false;
                undoing = true;

                switch (m.type){
                    case Move.T_UNDO_RESHUFFLE:
                        refillWasteFromStock();
                        break;
                    case Move.T_WASTE_TO_STOCK:
                        returnWasteToStock(m.amount);
                        break;
                    case Move.T_FOUNDATION_TO_TABLEAU:
                        moveFoundationToTableau(m.index, m.toPile, m.undo, m.bonus);
                        break;
                    case Move.T_FOUNDATION_TO_WASTE:
                        moveFoundationToWaste(m.index, m.toPile);
                        break;
                    case Move.T_TABLEAU_TO_FOUNDATION:
                        moveTopToFoundation(m.fromPile, m.toPile);
                        break;
                    case Move.T_TABLEAU_PLACE:
                        moveRun(m.amount, m.fromPile, m.toPile, m.undo, m.bonus);
                        break;
                    case Move.T_TABLEAU_TO_WASTE:
                        moveTableauToWaste(m.fromPile, m.toPile);
                        break;
                    default:

                        break;
                }
            }

            // An undo drops the last history entry and counts as a move even if nothing changed. A
            // forward move is recorded and counted only when it changed cards. Scoring and move
            // notification run in both cases.
            if(m.undo){
                moveHistory.remove(peekLastMove());
                moveCount++;
            }
            else if(changedCards.size() > 0){
                moveHistory.add(m);
                moveCount++;
            }

            scorer.apply(gameState, m);
            notifyMove(gameState, m);

            // Game end takes priority over auto-finish. Each fires only once, so later calls after
            // either one are silent.
            if(foundation.isComplete()){
                notifyGameEnded();
            }
            else if(isAutoFinishable()){
                notifyAutoFinish();
            }

            dirty = changedCards.size() > 0;
        }

        return dirty;

    }

    /**
     * A non-negative toPile means a tableau column and PF_FOUNDATION means the foundation; any
     * other target yields false.
     */
    public boolean canAcceptMove(Move move, Card card) {

        boolean canPlace = false;

        if(move.toPile >= 0){
            canPlace = tableau[move.toPile].canAccept(card);
        }
        else if(move.toPile == Move.PF_FOUNDATION){
            canPlace = foundation.canPlace(card);
        }

        return canPlace;

    }

    /**
     * Dispatches on the card's zone, where non-negative zones are tableau columns. Returns null
     * for a face-down card or when no destination accepts it.
     */
    public Move createMoveFor(Card card) {
        Move move = null;

        // Only cards with faceDown clear get a move, which is the state tableau face-up cards are
        // kept in.
        if(!card.faceDown){
            if(card.zone >= 0){
                move = createTableauMove(card);
            }
            else if(card.zone == Move.Z_WASTE){
                move = createWasteMove(card);
            }
            else if(card.zone == Move.Z_FOUNDATION){
                move = createFoundationMove(card);
            }
        }

        return move;

    }

    /**
     * Clears the game listeners after the end notification, so none of them receives later game
     * events; move listeners are kept.
     */
    public void endGame(){
        ended = true;
        notifyGameEnded();
        gameListeners.clear();
    }


    public void tick(){
        gameState.tick();
        notifyTick(gameState);
    }

    /**
     * Requires no hidden cards in any column, plus a draw count of 1, or a draw count of 3 with
     * both stock and waste empty. Any other draw count never qualifies.
     */
    public boolean isAutoFinishable(){

        int hiddenCount = 0;
        for(TableauColumn c : tableau)
            hiddenCount += c.getHiddenCount();

        boolean canFinishStock = (gameState.drawCount == 1);
        canFinishStock = canFinishStock || (gameState.drawCount == 3
                                                 && (stock.stockSize() == 0 && waste.size() == 0));

        return (hiddenCount == 0 && canFinishStock);

    }


    /**
     * Each of the four cards from stock.cardAt(11, 0..3) must exist and be either on the
     * foundation or in a column with faceDown clear.
     */
    public boolean isWon(){

        king0 = stock.cardAt(11, 0);
        king1 = stock.cardAt(11, 1);
        king2 = stock.cardAt(11, 2);
        king3 = stock.cardAt(11, 3);

        return  (
                    ((king0 != null) && (king0.zone == Move.Z_FOUNDATION || king0.zone >= 0 && !king0.faceDown))
                    && (king1 != null) && (king1.zone == Move.Z_FOUNDATION || king1.zone >= 0 && !king1.faceDown)
                    && (king2 != null) && (king2.zone == Move.Z_FOUNDATION || king2.zone >= 0 && !king2.faceDown)
                    && (king3 != null) && (king3.zone == Move.Z_FOUNDATION || king3.zone >= 0 && !king3.faceDown)
                );

    }

    public boolean isStockRecycled(){
        return stockRecycled;
    }

    public boolean isGameOver(){
        return ended || foundation.isComplete();
    }

    public int getMoveCount() {
        return moveCount;
    }

    public Card getStockTop() {
        return stock.peekTop();
    }

    public Move peekLastMove() {
        return moveHistory.size() > 0 ? moveHistory.get(moveHistory.size()-1) : null;
    }

    /**
     * Acts only when the stock is empty and the waste is not. The waste cards are recorded as
     * changed before the waste is cleared.
     */
    public void recycleWasteToStock() {

        if(stock.isStockEmpty() && waste.size() > 0){
            stock.returnAllToStock(waste);
            changedCards.addAll(waste);
            waste.clear();
        }

    }


    /**
     * Reverses recycleWasteToStock: only when the waste is empty, it moves the stock's cards into
     * the waste and drains the stock.
     */
    public void refillWasteFromStock() {

        if(waste.size() == 0){
            waste.addAllCards(stock.stock);
            stock.drainStock();
            changedCards.addAll(waste);
        }

    }


    @Override
    public String toString() {

        return String.format(statusFormat,
                foundation.countAt(0), foundation.countAt(1), foundation.countAt(2), foundation.countAt(3),
                waste.size(), stock.stockSize(), tableau[0].getHiddenCount(), tableau[0].getFaceUpCount(),
                tableau[1].getHiddenCount(), tableau[1].getFaceUpCount(), tableau[2].getHiddenCount(),
                tableau[2].getFaceUpCount(), tableau[3].getHiddenCount(), tableau[3].getFaceUpCount(),
                tableau[4].getHiddenCount(), tableau[4].getFaceUpCount(), tableau[5].getHiddenCount(),
                tableau[5].getFaceUpCount(), tableau[6].getHiddenCount(), tableau[6].getFaceUpCount());

    }

}

/*
 * Keeps one tableau column as two 52-slot stacks, hidden cards below and face-up cards above, each
 * with a count marking its top. Positions run bottom to top across both stacks: 0 to hiddenCount-1
 * are hidden and the rest are face-up, which getCardAt and getTopCard rely on. Taking the last
 * face-up card through takeFaceUpCards turns the top hidden card up, and hideTopCard does the
 * reverse. The push helpers set each card's faceDown flag and zone to match.
 */
package com.galrorix.cards.solitaire.domain.solitaire;

import java.util.ArrayList;
import java.util.List;

public class TableauColumn {

    private int[] reserved = new int[2];
    private Card[] hiddenCards;
    private Card[] faceUpCards;
    private int hiddenCount = 0;
    private int faceUpCount = 0;
    public final int index;


    public TableauColumn(int index){
        hiddenCards = new Card[52];
        faceUpCards = new Card[52];
        this.index = index;
    }

    /**
     * Cards in the face-up stack keep faceDown false, because a set flag is flipped off on entry.
     * pushHidden does the reverse.
     */
    private void pushFaceUp(Card card){


        if(card.faceDown){
            card.flip();
        }

        faceUpCards[faceUpCount] = card;
        faceUpCount++;
        card.zone = index;

    }

    private boolean isFaceUpEmpty(){
        return faceUpCount == 0;
    }

    /**
     * There is no bounds check, so callers must first confirm that a face-up card exists, as
     * takeFaceUpCards does with hasFaceUpAtLeast.
     */
    private Card popFaceUp(){
        Card card = faceUpCards[faceUpCount -1];
        faceUpCount--;
        return card;
    }

    private void flipHiddenTop(){

        if(hiddenCount > 0){
            pushFaceUp(hiddenCards[hiddenCount -1]);
            hiddenCount--;
        }

    }


    /**
     * Inserting at the front keeps bottom-to-top order: face-up 9, 8, 7 with count 2 pops 7 then 8
     * and returns [8, 7]. With too few face-up cards it returns an empty list and changes nothing.
     */
    public List<Card> takeFaceUpCards(int count) {

        List<Card> out = new ArrayList<>();
        if(hasFaceUpAtLeast(count)){
            for(int i=0;i<count;i++){
                out.add(0, popFaceUp());
            }

            if(isFaceUpEmpty()){
                flipHiddenTop();
            }
        }
        return out;
    }

    public boolean hasKingAtBase() {
        return getBaseCard() != null && getBaseCard().rank == 11;
    }

    public boolean canAccept(Card o) {
        return canAcceptCard(o, false);
    }

    /**
     * Without ignoreFace, only cards with faceDown clear qualify. Rank 11 goes only on a column with
     * no cards at all, hidden ones included. Any other card needs a face-up top one rank higher
     * with a different suit parity.
     */
    public boolean canAcceptCard(Card card, boolean ignoreFace) {

        boolean accept = false;

        if(ignoreFace || !card.faceDown){
            // empty column that accepts a KING
            if(card.rank == 11){
                accept = (getCardCount() == 0);
            }
            else if (faceUpCount > 0){

                Card top = faceUpCards[faceUpCount -1];

                if((card.suit % 2) != (top.suit % 2)){
                    if(top.rank - card.rank == 1){
                        accept = true;
                    }
                }

            }
        }

        return accept;

    }

    /**
     * All or nothing: if any card is rejected, faceUpCount returns to its value before the call
     * and false is returned.
     */
    public boolean acceptStack(List<Card> stack, boolean ignoreFace) {

        int count = faceUpCount;
        int acceptCount = 0;

        for(Card card : stack){
            if(placeCard(card, ignoreFace)){
                acceptCount++;
            }
        }

        boolean accepted = false;
        if(acceptCount != stack.size()){
            faceUpCount = count;
        }else {
            accepted = true;
        }

        return accepted;

    }

    /**
     * Returns the top of the whole column: a hidden card when no face-up cards remain, and null
     * when the column is empty.
     */
    public Card getTopCard() {
        return getCardAt(faceUpCount + hiddenCount - 1);
    }

    /**
     * True only when hidden cards remain beneath exactly count face-up cards, so taking count
     * cards would reveal one.
     */
    public boolean hasExactlyFaceUp(int count) {
        return getHiddenCount() > 0 && faceUpCount > 0 && faceUpCount == count;
    }

    public boolean addHidden(Card card) {
        pushHidden(card);
        return true;
    }

    private void pushHidden(Card card) {

        if(!card.faceDown){
            card.flip();
        }

        hiddenCards[hiddenCount] = card;
        hiddenCount++;
        card.zone = index;
    }

    /**
     * ignoreFace skips every rule, not just the face check, because it bypasses canAccept
     * entirely.
     */
    public boolean placeCard(Card card, boolean ignoreFace) {
        boolean accept = (ignoreFace || canAccept(card));

        if(accept){
            pushFaceUp(card);
        }

        return accept;
    }

    /**
     * Depth counts down from the top face-up card (0) and is -1 when the card is not face-up here.
     */
    public int findDepth(Card card) {

        for(int i= faceUpCount -1, depth=0;i>=0;i--,depth++){
            if(faceUpCards[i].equals(card))
                return depth;
        }
        return -1;
    }

    public Card getBaseCard() {
        return (faceUpCount > 0 ? faceUpCards[0] : null);
    }

    public boolean hasFaceUpAtLeast(int count) {
        return  (count <= faceUpCount);
    }

    public int getCardCount() {
        return hiddenCount + faceUpCount;
    }

    /**
     * Positions at or above hiddenCount map into the face-up stack: with 2 hidden, position 3 is
     * faceUpCards[1]. Negative positions give null.
     */
    public Card getCardAt(int position) {
        if(position >= 0){
            if(position > hiddenCount -1){
                return faceUpCards[position - hiddenCount];
            }
            else {
                return hiddenCards[position];
            }
        }
        return null;
    }

    public int getHiddenCount() {
        return hiddenCount;
    }

    public int getFaceUpCount() {
        return faceUpCount;
    }

    /**
     * Turns the top face-up card down onto the hidden stack, undoing flipHiddenTop.
     */
    public void hideTopCard() {

        if(faceUpCount > 0){
            pushHidden(faceUpCards[faceUpCount -1]);
            faceUpCount--;
        }

    }

}

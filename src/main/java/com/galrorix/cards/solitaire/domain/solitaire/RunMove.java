/*
 * Models moving a face-up run between two tableau columns and tracks which card would extend it.
 * Only tryCreate builds one, and it returns null when its checks fail. The constructor fixes
 * distance, then sets the target. accepts tests a card against targetRank and expectEvenSuit, and
 * advance steps that target down one rank with the opposite parity.
 */
package com.galrorix.cards.solitaire.domain.solitaire;

public class RunMove extends CardMove {



    public int targetRank;
    public boolean expectEvenSuit;
    public TableauColumn destination;
    public TableauColumn source;
    public final int distance;

    private RunMove(TableauColumn destination, TableauColumn source) {

        this.destination = destination;
        this.source = source;

        distance = computeDistance();
        initTarget();

    }

    /**
     * Returns null for an empty source. An empty destination needs a source base rank of at most
     * 10. Otherwise the source needs hidden cards unless requireFlip is false, and the destination
     * top's distanceTo the source base must be at least 1.
     */
    public static RunMove tryCreate(TableauColumn destination,
                                    TableauColumn source,
                                    boolean requireFlip) {

        RunMove move = null;

        if(source.getCardCount() > 0){
            if(destination.getCardCount() == 0){
                if(11 - source.getBaseCard().rank >= 1){
                    move = new RunMove(destination, source);
                }
            }
            else if(source.getHiddenCount() > 0 || !requireFlip){

                Card top = destination.getTopCard();

                if(top.distanceTo(source.getBaseCard()) >= 1 ){
                    move = new RunMove(destination, source);
                }
            }
        }

        return move;

    }

    /**
     * For an empty destination the target is 11, with parity taken from the source base: a base of
     * rank 9 (odd like 11) gives expectEvenSuit = isRed(), and a rank 8 base gives the opposite.
     * Otherwise the target is one rank below the destination top, with its colour inverted.
     */
    private void initTarget(){
        if(destination.getCardCount() == 0){
            targetRank = 11;
            Card top = source.getCardAt(source.getHiddenCount());

            if(top.rank % 2 == (targetRank % 2))
                expectEvenSuit = top.isRed();
            else
                expectEvenSuit = !top.isRed();

        }
        else {
            targetRank = destination.getTopCard().rank - 1;
            expectEvenSuit = !destination.getTopCard().isRed();
        }
    }

    /**
     * For an empty destination this is 11 minus the base rank, so a base of 8 gives 3. Otherwise
     * it is top rank minus base rank minus 1, so a 10 over a base of 6 gives 3.
     */
    private int computeDistance(){
        return (destination.getCardCount() == 0
                    ? (11 - source.getBaseCard().rank) : (destination.getTopCard().rank - source.getBaseCard().rank -1));
    }

    @Override
    public int getAmount(){
        return distance;
    }

    @Override
    public boolean accepts(Card card){

        return (card.rank == targetRank
                        && ( (expectEvenSuit && card.suit % 2 == 0) || (!expectEvenSuit && card.suit % 2 == 1) ));

    }

    @Override
    public boolean differsFrom(TableauColumn other){
        return destination != other && source != other;
    }

    @Override
    public int getTargetPile() {
        return destination.index;
    }

    /**
     * Only a matching card moves the target: with target 9 expecting an even suit, a rank 9 card
     * of suit 2 leaves target 8 expecting an odd suit.
     */
    @Override
    public void advance(Card card){
        if(accepts(card)){
            targetRank = card.rank - 1;
            expectEvenSuit = !expectEvenSuit;
        }
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public int scoreFor(Card card) {

        int score = Move.T_TABLEAU_PLACE;

        // -21: waste pile, -22: foundation
        if(card.zone == Move.Z_WASTE)
            score = Move.T_WASTE_TO_TABLEAU;
        else if(card.zone == Move.Z_FOUNDATION)
            score = Move.T_FOUNDATION_TO_TABLEAU;

        return score;

    }

    @Override
    public String toString() {
        String target = (destination.getTopCard() == null ? "[]" : destination.getTopCard().toString());
        String start = (source.getTopCard() == null ? "[]" : source.getTopCard().toString());
        return String.format("<%d>=%d=<%d> (%s==%s)", destination.index, distance, source.index, target, start);
    }

}

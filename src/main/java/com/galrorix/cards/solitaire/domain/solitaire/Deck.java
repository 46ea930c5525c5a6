/*
 * Creates the 52 cards of a deal, randomly or from an encoded string, and keeps the stock as a
 * list drawn from its front. A rank-by-suit grid holds each card made for the deal; a parallel
 * placed grid is set on a draw and cleared on a return or drain, and each of these also sets the
 * card's zone. The stock starts empty until deal or load runs, and toString writes the compact
 * form that load reads back.
 */
package com.galrorix.cards.solitaire.domain.solitaire;

import com.galrorix.cards.solitaire.domain.exceptions.DeckEmptyException;

import java.util.ArrayList;
import java.util.List;

public class Deck {

    public static int CARD_COUNT = 52;
    private static int ANY_INDEX = -1;
    private static String SEPARATOR = ";";

    /**
     * Indexed [rank][suit]; a non-null slot means that card already exists in the current deal.
     */
    protected Card[][] grid;
    protected boolean[][] placed;
    public List<Card> allCards;
    protected List<Card> stock;
    public boolean dealt;
    public final int stackOrder;

    public Deck() {
        grid = new Card[13][4];
        placed = new boolean[13][4];
        allCards = new ArrayList();
        stock = new ArrayList();
        stackOrder = 0;
    }

    private void setPlaced(Card card, boolean isPlaced) {
        placed[card.rank][card.suit] = isPlaced;
    }

    /**
     * Scans flat indexes rank * 4 + suit from a random start, wrapping round, for an empty slot
     * matching the target rank and suit (-1 means any); the first three passes only test a new
     * random start, so three random probes come before a full 52-slot scan.
     */
    private Card dealRandomCard(int targetRank, int targetSuit) throws DeckEmptyException {
        int startIndex = randomIndex(CARD_COUNT);
        Card found = null;
        int spins = 0, attempts = 0;
        while (found == null && attempts < CARD_COUNT) {
            int flatIndex = (startIndex + attempts) % CARD_COUNT;
            int rank = flatIndex / grid[0].length;
            int suit = flatIndex % grid[0].length;
            if (grid[rank][suit] == null &&
                    (targetRank == ANY_INDEX || targetRank == rank) &&
                    (targetSuit == ANY_INDEX || targetSuit == suit)) {
                grid[rank][suit] = new Card(suit, rank, stackOrder);
                found = grid[rank][suit];
            }
            if (spins < 3) {
                startIndex = randomIndex(CARD_COUNT);
                spins++;
                continue;
            }
            attempts++;
        }
        if (found != null) {
            found.toString();
        }
        // Only an unrestricted request throws when all slots are full; a restricted one returns
        // null.
        if (attempts >= CARD_COUNT && found == null) {
            if (targetRank == ANY_INDEX && targetSuit == ANY_INDEX) {
                throw new DeckEmptyException();
            }
        }
        return found;
    }

    public Card peekStock(int offset) {
        return stock.size() > offset ? stock.get(offset) : null;
    }

    private List<Card> parseCompact(String encoded) {
        // each card takes 2 chars: suit first, rank second
        List<Card> cards = new ArrayList();
        for (int i = 0; i < CARD_COUNT; ++i) {
            // Needs at least 104 characters; shorter input makes substring throw
            // StringIndexOutOfBoundsException.
            cards.add(Card.parse(encoded.substring(i * 2, i * 2 + 2)));
        }
        return cards;
    }

    /**
     * Uniform in [0, bound).
     */
    private int randomIndex(int bound) {
        return (int) Math.floor(Math.random() * bound);
    }

    public Card takeFromStock(boolean asFaceDown) {
        Card card = null;
        if (stock.size() > 0) {
            card = stock.remove(0);
            setPlaced(card, true);
            // The card is flipped only when its face differs from the one asked for, so its
            // listener fires only on a real change.
            if (asFaceDown != card.faceDown) {
                card.flip();
            }
            card.zone = Move.Z_WASTE;
        }
        return card;
    }

    private List<Card> parseSeparated(String encoded) {
        List<Card> cards = new ArrayList();
        String[] entries = encoded.split(SEPARATOR);
        for (int i = 0; i < CARD_COUNT; ++i) {
            // Entries after the 52nd are ignored; fewer than 52 throw
            // ArrayIndexOutOfBoundsException.
            cards.add(Card.parse(entries[i]));
        }
        return cards;
    }

    // deal all cards
    public void deal() {
        try {
            for (int i = 0; i < 13; ++i) {
                for (int j = 0; j < 4; ++j) {
                    grid[i][j] = null;
                    placed[i][j] = false;
                }
            }
            allCards.clear();
            for (int i = 0; i < CARD_COUNT; ++i) {
                Card card = dealRandomCard(ANY_INDEX, ANY_INDEX);
                allCards.add(card);
            }
            // A separate list, so drawing from the stock leaves allCards in deal order.
            stock = new ArrayList(allCards);
            dealt = true;
        } catch (DeckEmptyException ex) {
            ex.printStackTrace();
            dealt = false;
        }
    }

    public void returnToStock(Card card) {
        card.zone = Move.Z_STOCK;
        // Goes to the front, so the next draw returns it again; returnAllToStock instead appends
        // at the back.
        stock.add(0, card);
        setPlaced(card, false);
    }

    // to allow initialization with a fixed set of cards, instead of random
    public void load(String encoded) {
        if (encoded != null && encoded.length() > 0) {
            try {
                for (int i = 0; i < 13; ++i) {
                    for (int j = 0; j < 4; ++j) {
                        grid[i][j] = null;
                        placed[i][j] = false;
                    }
                }
                // A semicolon after the first character selects the separated form such as
                // "X:2;A:0;...", otherwise the compact form such as "2X0A..."; a duplicate card
                // overwrites its grid slot but appears twice in allCards.
                List<Card> cards = encoded.indexOf(";") > 0 ? parseSeparated(encoded) : parseCompact(encoded);
                allCards.clear();
                for (Card card : cards) {
                    allCards.add(card);
                    grid[card.rank][card.suit] = card;
                }
                stock = new ArrayList(allCards);
                dealt = true;
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                dealt = false;
            }
        } else {
            // Null or empty input falls back to a random deal.
            deal();
        }
    }

    public void returnAllToStock(List<Card> released) {
        for (Card card : released) {
            card.zone = Move.Z_STOCK;
            stock.add(card);
            setPlaced(card, false);
        }
    }

    public Card draw() {
        return takeFromStock(false);
    }

    public List<Card> peekMany(int count) {
        List<Card> copy = new ArrayList();
        for (int i = 0; i < count; ++i) {
            // Positions past the end of the stock add null, so the list has count entries.
            copy.add(peekStock(i));
        }
        return copy;
    }

    public List<Card> drainStock() {
        List<Card> copy = new ArrayList();
        while (stock.size() > 0) {
            Card card = stock.remove(0);
            // Cards leave front to back, clear placed and move to the waste zone without being
            // flipped.
            setPlaced(card, false);
            copy.add(card);
            card.zone = Move.Z_WASTE;
        }
        return copy;
    }

    public Card cardAt(int rank, int suit) {
        // Only upper bounds are checked; a negative rank or suit throws.
        return rank < grid.length && suit < grid[0].length ? grid[rank][suit] : null;
    }

    public Card peekTop() {
        return peekStock(0);
    }

    public List<Card> getStock() {
        // Returns the live list, so changes made by callers alter the stock itself.
        return stock;
    }

    public int stockSize() {
        return stock.size();
    }

    public boolean isStockEmpty() {
        return stock.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(300);
        for (Card card : allCards) {
            text.append(card.suit);
            text.append(Card.rankLabel(card.rank, true));
        }
        return text.toString();
    }

}

package com.galrorix.cards.solitaire.domain.solitaire;

import com.galrorix.cards.solitaire.domain.exceptions.DeckEmptyException;

import java.util.ArrayList;
import java.util.List;

/**
 * grid holds each card by [rank][suit], allCards keeps the deal order, and stock holds cards still
 * to draw, with index 0 drawn next.
 */
public class Deck {

    public static int CARD_COUNT = 52;
    private static int ANY_INDEX = -1;
    private static String SEPARATOR = ";";

    protected Card[][] grid;
    protected boolean[][] placed;
    public List<Card> allCards;
    protected List<Card> stock;
    public boolean dealt;
    public final int zone;

    public Deck() {
        grid = new Card[13][4];
        placed = new boolean[13][4];
        allCards = new ArrayList();
        stock = new ArrayList();
        zone = 0;
    }

    private void setPlaced(Card card, boolean is_placed) {
        placed[card.rank][card.suit] = is_placed;
    }

    /**
     * Fills an empty grid slot, scanning from a random flat index with wrap-around. Flat index =
     * rank*4 + suit, e.g. 29 is rank 7, suit 1.
     */
    private Card dealRandomCard(int target_rank, int target_suit) throws DeckEmptyException {
        int start_index = randomIndex(CARD_COUNT);
        Card card_at_index = null;
        int spins = 0, attempts = 0;
        while (card_at_index == null && attempts < CARD_COUNT) {
            int flat_index = (start_index + attempts) % CARD_COUNT;
            int rank = flat_index / grid[0].length;
            int suit = flat_index % grid[0].length;
            if (grid[rank][suit] == null &&
                    (target_rank == ANY_INDEX || target_rank == rank) &&
                    (target_suit == ANY_INDEX || target_suit == suit)) {
                grid[rank][suit] = new Card(suit, rank, zone);
                card_at_index = grid[rank][suit];
            }
            // The first three passes each pick a fresh random start; after that the scan moves
            // forward, bounded by CARD_COUNT steps.
            if (spins < 3) {
                start_index = randomIndex(CARD_COUNT);
                spins++;
                continue;
            }
            attempts++;
        }
        if (card_at_index != null) {
            card_at_index.toString();
        }
        // Only an unfiltered request throws when every slot is taken; a rank or suit filter
        // returns null instead.
        if (attempts >= CARD_COUNT && card_at_index == null) {
            if (target_rank == ANY_INDEX && target_suit == ANY_INDEX) {
                throw new DeckEmptyException();
            }
        }
        return card_at_index;
    }

    public Card peekStock(int offset) {
        // An offset past the end of the stock returns null.
        return stock.size() > offset ? stock.get(offset) : null;
    }

    /**
     * Reads exactly 52 two-character entries; characters past the 104th are ignored.
     */
    private List<Card> parseCompact(String encoded_cards_string) {
        // each card takes 2 chars: suit first, rank second
        List<Card> cards = new ArrayList();
        for (int i = 0; i < CARD_COUNT; ++i) {
            cards.add(Card.parse(encoded_cards_string.substring(i * 2, i * 2 + 2)));
        }
        return cards;
    }

    /**
     * Uniform in [0, modifier).
     */
    private int randomIndex(int modifier) {
        return (int) Math.floor(Math.random() * modifier);
    }

    /**
     * Taking a card marks it placed and sets its face through flip, so any FlipListener hears the
     * change.
     */
    public Card takeFromStock(boolean asFaceUp) {
        Card card = null;
        if (stock.size() > 0) {
            card = stock.remove(0);
            setPlaced(card, true);
            if (asFaceUp != card.faceUp) {
                card.flip();
            }
            card.zone = Move.Z_STOCK;
        }
        return card;
    }

    private List<Card> parseSeparated(String encoded_cards_string) {
        List<Card> cards = new ArrayList();
        String[] card_entries = encoded_cards_string.split(SEPARATOR);
        // Entries past the 52nd are ignored.
        for (int i = 0; i < CARD_COUNT; ++i) {
            cards.add(Card.parse(card_entries[i]));
        }
        return cards;
    }

    // deal all cards
    public void deal() {
        // The grid must be cleared first: dealRandomCard only fills null slots, so leftover cards
        // would run it dry early.
        try {
            for (int i = 0; i < 13; ++i) {
                for (int j = 0; j < 4; ++j) {
                    grid[i][j] = null;
                    placed[i][j] = false;
                }
            }
            allCards.clear();
            for (int i = 0; i < CARD_COUNT; ++i) {
                Card dealt_card = dealRandomCard(ANY_INDEX, ANY_INDEX);
                allCards.add(dealt_card);
            }
            // Stock is a separate copy, so drawing leaves allCards in deal order.
            stock = new ArrayList(allCards);
            dealt = true;
        } catch (DeckEmptyException ex) {
            ex.printStackTrace();
            dealt = false;
        }
    }

    public void returnToStock(Card card) {
        card.zone = Move.Z_TABLE;
        // Inserting at the front makes this card the next one drawn, unlike returnAllToStock,
        // which appends.
        stock.add(0, card);
        setPlaced(card, false);
    }

    // to allow initialization with a fixed set of cards, instead of random
    public void load(String encoded_cards_string) {
        if (encoded_cards_string != null && encoded_cards_string.length() > 0) {
            try {
                for (int i = 0; i < 13; ++i) {
                    for (int j = 0; j < 4; ++j) {
                        grid[i][j] = null;
                        placed[i][j] = false;
                    }
                }
                // A ';' after the first character selects the separated format, otherwise the
                // compact one.
                List<Card> cards = encoded_cards_string.indexOf(";") > 0 ? parseSeparated(encoded_cards_string) : parseCompact(encoded_cards_string);
                allCards.clear();
                for (Card decoded_card : cards) {
                    allCards.add(decoded_card);
                    // Cards go straight into the grid; a duplicate overwrites one slot while both
                    // copies stay in allCards.
                    grid[decoded_card.rank][decoded_card.suit] = decoded_card;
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
        for (Card next_card : released) {
            next_card.zone = Move.Z_TABLE;
            stock.add(next_card);
            setPlaced(next_card, false);
        }
    }

    public Card draw() {
        return takeFromStock(false);
    }

    /**
     * Positions past the stock add null, so the list always has count entries.
     */
    public List<Card> peekMany(int count) {
        List<Card> copy = new ArrayList();
        for (int i = 0; i < count; ++i) {
            copy.add(peekStock(i));
        }
        return copy;
    }

    /**
     * Empties the stock front to back and clears placed for each card.
     */
    public List<Card> drainStock() {
        List<Card> copy = new ArrayList();
        while (stock.size() > 0) {
            Card next_card = stock.remove(0);
            setPlaced(next_card, false);
            copy.add(next_card);
            next_card.zone = Move.Z_STOCK;
        }
        return copy;
    }

    public Card card_at(int rank, int suit) {
        // Indexes past the grid return null.
        return rank < grid.length && suit < grid[0].length ? grid[rank][suit] : null;
    }

    public Card peekTop() {
        return peekStock(0);
    }

    /**
     * Returns the live list; changes made through it alter the stock.
     */
    public List<Card> getStock() {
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
        // Writes the suit and then the one-character rank label for each card, giving the
        // 104-character compact form that load reads.
        StringBuilder deck_string = new StringBuilder(300);
        for (Card next_card : allCards) {
            deck_string.append(next_card.suit);
            deck_string.append(Card.rankLabel(next_card.rank, true));
        }
        return deck_string.toString();
    }

}

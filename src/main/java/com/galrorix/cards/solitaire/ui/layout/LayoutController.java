/*
 * Positions and animates the card views of a solitaire board from a SolitaireGame model.
 * setLayoutMode must run first: it collects the views, fills cardViews once, and computes the
 * deck, waste, foundation and column rectangles plus three waste slot x-offsets for one of two
 * mirrored layouts. setGame then binds the game and stacks its stock cards at the deck. Most
 * public methods take a token that must equal the one handed out by tryAcquireLock; otherwise they
 * do nothing, report false to the listener, or, for hitTestColumn, return -2. Animations are built
 * as ParallelAnimation groups of ViewAnimations slides, and most report true to the listener once
 * they finish, while hitTest and hitTestColumn map touch coordinates back to piles and card
 * selections.
 */
package com.galrorix.cards.solitaire.ui.layout;

import android.animation.Animator;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galrorix.cards.solitaire.domain.solitaire.Card;
import com.galrorix.cards.solitaire.domain.solitaire.Move;
import com.galrorix.cards.solitaire.domain.solitaire.SolitaireGame;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.BoardMetrics;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.ViewAnimations;
import com.galrorix.cards.solitaire.ui.views.CardView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LayoutController extends BaseLayout implements ParallelAnimation.AnimationEndListener {
   /**
    * Views keyed by a card's string form: findLayouts stores them under Card.encode of each
    * CardView child's order and lookups use Card.toString, so both must yield the same key for a
    * card.
    */
   public final HashMap<String, CardView> cardViews;
   public View baseLayout;
   public View columnsLayout;
   public View deckPlaceholder;
   public View topInfo;
   /**
    * Pile areas rebuilt by layoutLeftSide or layoutRightSide; they stay null until setLayoutMode
    * runs, so hit tests and animations need that call first.
    */
   public RectF foundationRect;
   public RectF deckRect;
   public RectF wasteRect;
   public RectF columnsRect;
   public RectF topRect;
   /**
    * Top edge of the foundation and deck row, also passed to ScoreLayout; the constructor sets it
    * to 1.2 column widths on API 19 and up, else 0.6, e.g. 120 or 60 for a 100-pixel column.
    */
   public float layoutUnit = 0.0F;
   private ScoreLayout scoreLayout;
   private SolitaireGame game;
   /**
    * 0 for the left layout and 1 for the right one; passed to CardView.setCard when cards are
    * rebound.
    */
   private int layoutVariant;
   /**
    * 0 while unlocked; tryAcquireLock stores a random token from 1 to 10,000,000 here, and a
    * matching releaseLock resets it.
    */
   private long lockToken;
   /**
    * Owner named by the last successful lock, reported in logs and in the failed-release analytics
    * event.
    */
   private String lockOwner;
   private int columnCount;
   /**
    * 0 in the left layout and 3 in the right one, where the foundation row sits at the right edge;
    * hitTest subtracts it from the touched column to get the foundation slot.
    */
   private int columnStart;
   private int foundationCount;
   /**
    * X positions of the three fanned waste slots; slot 0 lies next to the deck and each further
    * slot steps away from it by cardOffsetRatio of a card width.
    */
   private int[] slotOffsets;
   /**
    * Fraction of a card width between neighbouring fanned waste cards.
    */
   public final float cardOffsetRatio = 0.28F;
   /**
    * Vertical step per hidden tableau card as a fraction of card height; with stackOffsetRatio, a
    * 200-pixel card gives 30 pixels per hidden card and 60 per face-up card.
    */
   public final float rowOffsetRatio = 0.15F;
   public final float stackOffsetRatio = 0.3F;
   private FirebaseAnalytics analytics;
   /**
    * Static, so the metrics of the most recently built controller are reachable without an
    * instance.
    */
   public static BoardMetrics boardMetrics;
   /**
    * Copies made at each layout, so later changes to deckRect or foundationRect do not alter them.
    */
   public static RectF savedDeckRect;
   public static RectF savedFoundationRect;
   private String layoutDebugFormat = "layout: b[%d %d %d %d] s[%d] d[%d] - c[%d %d %d %d %d %d %d]";
   /**
    * Vertical gap between the top row and the tableau, a third of a column width.
    */
   public float gap;

   public LayoutController(BoardMetrics metrics, ViewGroup group, FirebaseAnalytics firebaseAnalytics) {
      super(metrics, group);
      boardMetrics = metrics;
      float unit;
      if (Build.VERSION.SDK_INT >= 19) {
         unit = metrics.columnWidth * 1.2F;
      } else {
         unit = metrics.columnWidth * 0.6F;
      }
      gap = boardMetrics.columnWidth / 3.0F;
      layoutUnit = unit;
      analytics = firebaseAnalytics;
      cardViews = new HashMap(100);
      // Seven tableau columns and four foundations; hitTest and hitTestColumn cap column indexes
      // at columnCount - 1.
      columnCount = 7;
      foundationCount = 4;
      layoutVariant = 0;
   }

   /**
    * Adapts a LayoutListener to an animation end callback that reports true; a null listener is
    * allowed and simply not called.
    */
   private ParallelAnimation.AnimationEndListener makeCallback(final LayoutListener listener) {
      return new ParallelAnimation.AnimationEndListener() {
         @Override
         public void onAnimationFinished() {
            if (listener != null) {
               listener.onResult(true);
            }

         }
      };
   }

   /**
    * The card may be null, and then only the listener is notified. A card that is not face down
    * is flipped face down before it fades in.
    */
   private ParallelAnimation.AnimationEndListener makeCardCallback(final CardView card, final LayoutListener listener) {
      return new ParallelAnimation.AnimationEndListener() {
         @Override
         public void onAnimationFinished() {
            if (card != null) {
               card.bringToFront();
               if (!card.isFaceDown()) {
                  card.flipCard();
               }

               card.fadeIn();
            }

            if (listener != null) {
               listener.onResult(true);
            }

         }
      };
   }

   /**
    * Slides the selected card to waste slot 0 at the deck's top edge and moves the top two waste
    * cards into slots 1 and 2, skipping any whose translationX already matches. Moved waste cards
    * fill the arrays from index 1 downward, the selection always takes index 2, and first, the
    * lowest filled index, goes to ParallelAnimation; with both waste cards out of place the top
    * one lands in views[1] and the next in views[0], giving first 0.
    */
   private ParallelAnimation animateSelectionBack(CardSelection selection) {
      View[] views = new View[3];
      Animator[] animators = new Animator[3];
      int[] delays = new int[3];
      int slot = 1;
      int first = 2;

      for(int index = game.waste.size() - 1; index >= 0 && slot < 3; --index) {
         CardView view = findCardView((Card)game.waste.get(index));
         if ((float)slotOffsets[slot] != view.getTranslationX()) {
            --first;
            views[first] = view;
            animators[first] = ViewAnimations.slideToColumn(view, slot, slotOffsets, 200);
            delays[first] = 0;
         }

         ++slot;
      }

      views[2] = selection.first();
      animators[2] = ViewAnimations.slideTo(selection.first(), slotOffsets[0], deckRect.top, 1.0F, 200);
      delays[2] = 0;
      selection.first().bringToFront();
      return new ParallelAnimation(animators, views, delays, first);
   }

   /**
    * Slides the selected card to the foundation slot for its suit at x = suit × columnWidth +
    * foundationRect.left, e.g. suit 2, columns 100 wide and left edge 20 give x 220, and raises it
    * above the other views.
    */
   private ParallelAnimation animateToFoundation(CardSelection selection, float alpha) {
      Card card = selection.first().getCard();
      CardView view = selection.first();
      float left = foundationRect.left;
      Animator animator = ViewAnimations.slideTo(view, card.suit * boardMetrics.columnWidth + left, foundationRect.top, alpha, 200);
      ParallelAnimation animation = new ParallelAnimation(animator, selection.first());
      selection.first().bringToFront();
      return animation;
   }

   /**
    * Stacks the cards on column move.toPile: x is columnsRect.left + toPile × columnWidth and y
    * adds rowOffset per hidden card and stackOffset per face-up card below each one. Counts come
    * from the target column as the model holds them now; for an undone bonus move one face-up card
    * is counted as hidden instead. Example: card height 200, 2 hidden and 3 face up, the card at
    * index 1 goes to columnsRect.top + 2×30 + 4×60 = top + 300.
    */
   private ParallelAnimation animateColumnDrop(List<CardView> cards, Move move, float alpha) {
      Animator[] animators = new Animator[cards.size()];
      CardView[] views = new CardView[cards.size()];
      int[] delays = new int[cards.size()];
      int adjust;
      if (move.undo && move.bonus) {
         adjust = 1;
      } else {
         adjust = 0;
      }

      int faceDown = game.tableau[move.toPile].getHiddenCount() + adjust;
      int faceUp = game.tableau[move.toPile].getFaceUpCount() - adjust;
      float rowOffset = rowOffsetRatio * boardMetrics.cardHeight;
      float stackOffset = stackOffsetRatio * boardMetrics.cardHeight;
      int index = 0;

      for(CardView view : cards) {
         animators[index] = ViewAnimations.slideTo(view, (int)(columnsRect.left + move.toPile * boardMetrics.columnWidth), (int)(columnsRect.top + faceDown * rowOffset + (faceUp + index) * stackOffset), alpha, 200);
         views[index] = view;
         delays[index] = 0;
         view.bringToFront();
         ++index;
      }

      return new ParallelAnimation(animators, views, delays);
   }

   /**
    * Returns null for a null card, as it does for a card with no view under its key.
    */
   private CardView findCardView(Card card) {
      CardView view;
      if (card != null) {
         view = cardViews.get(card.toString());
      } else {
         view = null;
      }

      return view;
   }

   /**
    * Rebinds each stock card's view to its card and the current layout variant; every stock card
    * needs a view in cardViews, since the lookup result is used directly.
    */
   private void syncCardViews(SolitaireGame game) {
      if (game != null) {
         for(Card card : game.stock.getStock()) {
            cardViews.get(card.toString()).setCard(card, layoutVariant);
         }

      }
   }

   /**
    * Resets every listed card to face down, full scale, no rotation and the given alpha, parked on
    * the deck rectangle; the first visibleCount are made VISIBLE and the rest get the passed
    * visibility.
    */
   private void setCardsVisible(List<Card> cards, int visibility, float alpha, int visibleCount) {
      int index = 0;

      for(Card card : cards) {
         CardView view = cardViews.get(card.toString());
         if (index < visibleCount) {
            view.setVisibility(View.VISIBLE);
         } else {
            view.setVisibility(visibility);
         }

         view.setAlpha(alpha);
         view.setScaleX(1.0F);
         view.setScaleY(1.0F);
         view.setRotation(0.0F);
         if (!view.isFaceDown()) {
            view.flipCard();
         }

         setBounds(view, deckRect);
         ++index;
      }

   }

   /**
    * Sends the cards to consecutive columns starting at 7 - move.amount, one card each, with y set
    * by that column's current card count times rowOffset; e.g. amount 3 puts them on columns 4, 5
    * and 6.
    */
   private ParallelAnimation animateWasteColumnDrop(List<CardView> cards, Move move, float alpha) {
      Animator[] animators = new Animator[cards.size()];
      CardView[] views = new CardView[cards.size()];
      int[] delays = new int[cards.size()];
      int column = 7 - move.amount;
      float rowOffset = boardMetrics.cardHeight * rowOffsetRatio;
      int index = 0;

      for(CardView view : cards) {
         animators[index] = ViewAnimations.slideTo(view, (int)(columnsRect.left + column * boardMetrics.columnWidth), (int)(columnsRect.top + game.tableau[column].getCardCount() * rowOffset), alpha, 200);
         views[index] = view;
         delays[index] = 0;
         view.bringToFront();
         ++column;
         ++index;
      }

      return new ParallelAnimation(animators, views, delays);
   }

   /**
    * Re-reads the container views and builds a fresh ScoreLayout on every call, but fills
    * cardViews only once: each CardView child of root, in child order, gets the next Card.encode
    * index, while other children are skipped without using an index.
    */
   private void findLayouts() {
      baseLayout = root.findViewById(R.id.base_layout);
      columnsLayout = root.findViewById(R.id.columns_layout);
      deckPlaceholder = root.findViewById(R.id.deck_placeholder_layout);
      topInfo = root.findViewById(R.id.top_info);
      scoreLayout = new ScoreLayout(boardMetrics, root);
      if (cardViews.size() == 0) {
         int childCount = root.getChildCount();
         int cardIndex = 0;

         for(int childIndex = 0; childIndex < childCount; ++childIndex) {
            View child = root.getChildAt(childIndex);
            if (child != null && child instanceof CardView) {
               cardViews.put(Card.encode(cardIndex), (CardView)child);
               child.setSaveEnabled(true);
               ++cardIndex;
            }
         }
      }

   }

   /**
    * Deck at the right margin with its waste fanned to the left and the four-card foundation row
    * at the left margin; the columns start rowGap below that row. Slots step left from one card
    * width left of the deck, e.g. card width 100 and deck left 600 give 500, 472 and 444.
    */
   private void layoutLeftSide(float top, float rowGap) {
      columnStart = 0;
      deckRect = new RectF(width - cardWidth - sizes.marginLeft, top, width - sizes.marginLeft, top + cardHeight);
      savedDeckRect = new RectF(deckRect);
      foundationRect = new RectF(sizes.marginLeft, top, sizes.marginLeft + cardWidth * 4.0F, top + cardHeight);
      savedFoundationRect = new RectF(foundationRect);
      columnsRect = new RectF(sizes.marginLeft, rowGap + top + cardHeight, sizes.marginLeft + cardWidth * 7.0F, rowGap + top + cardHeight * 2.0F);
      wasteRect = new RectF(deckRect.left - cardWidth * 1.56F, deckRect.top, deckRect.left, deckRect.bottom);
      topRect = new RectF(0.0F, 0.0F, width, foundationRect.top);
      slotOffsets = new int[3];
      slotOffsets[0] = (int)(deckRect.left - cardWidth);
      slotOffsets[1] = (int)(deckRect.left - cardWidth - cardWidth * cardOffsetRatio);
      slotOffsets[2] = (int)(deckRect.left - cardWidth - cardWidth * cardOffsetRatio * 2.0F);
   }

   /**
    * After a card leaves the waste, moves the cards under the top one back into the fan: waste
    * index size - 2 goes to slot 0, the next lower to slot 1, and so on for at most three,
    * skipping cards already in place; with a waste of 4, indices 2, 1 and 0 go to slots 0, 1 and
    * 2.
    */
   private ParallelAnimation animateWasteReturn() {
      View[] views = new View[3];
      Animator[] animators = new Animator[3];
      int[] delays = new int[3];
      int first = views.length;
      int slot = 0;

      for(int index = game.waste.size() - 2; index >= 0 && slot < 3; ++slot) {
         CardView view = findCardView((Card)game.waste.get(index));
         if ((float)slotOffsets[slot] != view.getTranslationX()) {
            views[--first] = view;
            animators[first] = ViewAnimations.slideToColumn(view, slot, slotOffsets, 200);
            delays[first] = 0;
         }

         --index;
      }

      return new ParallelAnimation(animators, views, delays, first);
   }

   /**
    * Mirror of layoutLeftSide: deck at the left margin with the waste fanned to its right and the
    * foundation row against the right margin. Slots step right from the deck's right edge, e.g.
    * margin 20 and card width 100 give 120, 148 and 176.
    */
   private void layoutRightSide(float top, float rowGap) {
      columnStart = 3;
      deckRect = new RectF(sizes.marginLeft, top, sizes.marginLeft + cardWidth, top + cardHeight);
      savedDeckRect = new RectF(deckRect);
      foundationRect = new RectF(width - cardWidth * 4.0F - sizes.marginLeft, top, width - sizes.marginLeft, top + cardHeight);
      savedFoundationRect = new RectF(foundationRect);
      columnsRect = new RectF(sizes.marginLeft, rowGap + top + cardHeight, sizes.marginLeft + cardWidth * 7.0F, rowGap + top + cardHeight * 2.0F);
      wasteRect = new RectF(deckRect.right, deckRect.top, deckRect.right + cardWidth * 1.56F, deckRect.bottom);
      topRect = new RectF(0.0F, 0.0F, width, foundationRect.top);
      slotOffsets = new int[3];
      slotOffsets[0] = (int)deckRect.right;
      slotOffsets[1] = (int)(deckRect.right + cardWidth * cardOffsetRatio);
      slotOffsets[2] = (int)(deckRect.right + cardWidth * cardOffsetRatio * 2.0F);
   }

   // Returns -22 for the foundation area, a column index for the tableau, -2 otherwise.
   public int hitTestColumn(long token, float x, float y) {
      int target;
      if (token == lockToken) {
         if (foundationRect.contains(x, y)) {
            target = Move.PF_FOUNDATION;
         } else if (y >= columnsRect.top) {
            // Column is the x distance from the left margin in whole column widths, capped at the
            // last column; e.g. margin 20, width 100 and x 350 give column 3.
            target = Math.min((int)(((int)x - sizes.marginLeft) / boardMetrics.columnWidth), columnCount - 1);
         } else {
            target = -2;
         }
      } else {
         target = -2;
      }

      return target;
   }

   /**
    * A matching token clears the lock and returns 0; any other token leaves the lock held, logs an
    * analytics event naming the current owner and returns -1.
    */
   public long releaseLock(long token) {
      long result;
      if (token == lockToken) {
         lockToken = 0L;
         result = 0L;
      } else {
         Bundle bundle = new Bundle();
         StringBuilder context = new StringBuilder();
         context.append("");
         context.append(lockOwner);
         bundle.putString("context", context.toString());
         analytics.logEvent("game_release_lock_failed", bundle);
         Log.d("SOL", String.format("invalid lock release, attempt to unlock %d with %d", lockToken, token));
         result = -1L;
      }

      return result;
   }

   /**
    * Never overrides an existing lock.
    */
   public long acquireLock(String owner) {
      return tryAcquireLock(owner, false);
   }

   // Hands out a new token unless the layout is already locked; force overrides an existing lock.
   public long tryAcquireLock(String owner, boolean force) {
      long result;
      if (lockToken != 0L && !force) {
         Log.d("SOL", String.format("layout lock failed ! (locked by: %s)", lockOwner));
         result = -1L;
      } else {
         // Math.random stays below 1, so the token ranges from 1 to 10,000,000 and is never 0, the
         // unlocked value.
         lockToken = 1L + (long)(Math.random() * 1.0E7D);
         lockOwner = owner;
         result = lockToken;
      }

      return result;
   }

   // pile: -21 waste, -22 foundation, >= 0 tableau column
   public CardSelection selectCards(int pile, int amount, int index) {
      // Any other negative pile gives an empty selection. -23 draws cards through peekStockCards.
      List<CardView> cards = new ArrayList<>();
      if (pile == Move.PF_WASTE) {
         cards.add(findCardView(game.waste.peekTop()));
      } else if (pile == Move.PF_FOUNDATION) {
         cards.add(findCardView(game.foundation.topAt(index)));
      } else if (pile >= 0) {
         int size = game.tableau[pile].getCardCount();

         // Collects the last amount cards of the column from the deepest up; e.g. size 5 and
         // amount 2 give indices 3 then 4. An amount larger than the column skips the negative
         // indices and returns the whole column.
         for(; amount > 0; --amount) {
            if (size - amount >= 0 && size - amount < size) {
               cards.add(findCardView(game.tableau[pile].getCardAt(size - amount)));
            }
         }
      } else if (pile == Move.PF_STOCK) {
         for(Card card : game.peekStockCards(amount)) {
            cards.add(findCardView(card));
         }
      }

      return new CardSelection(cards);
   }

   /**
    * Maps a touch to what lies under it: the top stock view, or the deck placeholder when the
    * stock is empty; a selection of the top waste card or of a foundation top; a run of tableau
    * cards; or null.
    */
   public Object hitTest(float x, float y) {
      Object target;
      if (deckRect.contains(x, y)) {
         target = game.stock.isStockEmpty() ? deckPlaceholder : findCardView(game.stock.peekTop());
      } else if (wasteRect.contains(x, y) && game.waste.size() > 0) {
         target = new CardSelection(findCardView(game.waste.peekTop()));
      } else {
         int left = (int)columnsRect.left;
         // Column under x, capped at the last one; the same index less columnStart picks the
         // foundation slot.
         int column = Math.min(columnCount - 1, (int)(((int)x - left) / boardMetrics.columnWidth));
         // horizontal position inside the column, in percent of its width
         float position = ((int)x - left) % boardMetrics.columnWidth / boardMetrics.columnWidth * 100.0F;
         if (foundationRect.contains(x, y) && game.foundation.countAt(column - columnStart) > 0) {
            target = new CardSelection(findCardView(game.foundation.topAt(column - columnStart)));
         } else {
            // Only the middle 80 percent of a column's width counts; e.g. columns 100 wide from x
            // 20 put x 255 in column 2 at 35 percent, so it hits.
            if (y > columnsRect.top && position >= 10.0F && position <= 90.0F && game.tableau[column].getCardCount() > 0) {
               List<CardView> cards = new ArrayList<>();

               // Scans from the top card down, prepending each view, so the first card whose
               // vertical span contains y wins and the selection runs from it to the top of the
               // column; a y outside every card's span falls through to null.
               for(int index = game.tableau[column].getCardCount() - 1; index >= 0; --index) {
                  CardView view = findCardView(game.tableau[column].getCardAt(index));
                  cards.add(0, view);
                  int top = (int)view.getTranslationY();
                  int bottom = (int)(top + boardMetrics.cardHeight);
                  if (y >= top && y <= bottom) {
                     return new CardSelection(cards);
                  }
               }
            }

            target = null;
         }
      }

      return target;
   }

   @Override
   public void onAnimationFinished() {
      Log.d("SOL", "animation ended");
   }

   /**
    * Moves the first count stock cards into waste slots count-1 down to 0 face down, then
    * plays the highlighted selection after 500 ms. Count must not exceed 3, and the listener must
    * be non-null on a token mismatch.
    */
   public void animateDealPreview(long token, int count, final LayoutListener listener) {
      if (token == lockToken) {
         ArrayList<CardView> cards = new ArrayList<>();
         // The stock card just past the previewed ones is set face down too, when there is one.
         CardView next = findCardView(game.stock.peekStock(count));
         if (next != null) {
            next.showFaceDown(true);
         }

         View[] views = new View[3];
         Animator[] animators = new Animator[3];
         int[] delays = new int[3];
         int first = 3;
         int slot = count - 1;

         for(int index = 0; index < count; ++index) {
            CardView view = findCardView(game.stock.peekStock(index));
            cards.add(view);
            views[--first] = view;
            animators[first] = ViewAnimations.slideToColumn(view, slot, slotOffsets, 200);
            delays[first] = 0;
            view.showFaceDown(true);
            --slot;
         }

         ParallelAnimation animation = new ParallelAnimation(animators, views, delays, first);
         final CardSelection selection = new CardSelection(cards);
         // Saved before play, so the recorded translations are the positions the views had before
         // sliding.
         selection.saveTranslations();
         animation.play(new ParallelAnimation.AnimationEndListener() {
            @Override
            public void onAnimationFinished() {
               selection.buildAnimation(500).play(makeCallback(listener));
            }
         });
      } else {
         listener.onResult(false);
      }

   }

   public void animateMove(long token, Move move, CardSelection selection, LayoutListener listener) {
      // A null move is refused like a stale token.
      if (token == lockToken && move != null) {
         // Without a caller's selection, the cards are taken from the move's source pile.
         if (selection == null) {
            selection = selectCards(move.fromPile, move.amount, move.index);
         }

         ParallelAnimation animation = null;
         switch(move.type) {
         case 1:
            animation = animateWasteColumnDrop(selection.cards, move, 1.0F);
            break;
         case Move.T_TABLEAU_TO_FOUNDATION:
         case Move.T_WASTE_TO_FOUNDATION:
            animation = animateToFoundation(selection, 1.0F);
            break;
         case Move.T_WASTE_TO_TABLEAU:
         case Move.T_TABLEAU_PLACE:
         case Move.T_FOUNDATION_TO_TABLEAU:
            animation = animateColumnDrop(selection.cards, move, 1.0F);
            break;
         case Move.T_FOUNDATION_TO_WASTE:
         case Move.T_TABLEAU_TO_WASTE:
            animation = animateSelectionBack(selection);
         }

         // Moves out of the waste also queue animateWasteReturn after the main slide, so the
         // remaining waste cards close the fan.
         if (move.fromPile == Move.PF_WASTE) {
            animation.playNext(animateWasteReturn());
         }

         animation.play(makeCallback(listener));
      } else {
         listener.onResult(false);
      }

   }

   public void setGame(long token, SolitaireGame game) {
      // A stale token is ignored without any callback.
      if (token == lockToken) {
         this.game = game;
         syncCardViews(game);
         // The first 29 stock cards are shown, and the rest are hidden at the deck.
         setCardsVisible(game.stock.getStock(), View.GONE, 1.0F, 29);
      }

   }

   public void finishSelection(long token, CardSelection selection) {
      if (token == lockToken) {
         // Applies the translations the selection recorded in saveTranslations.
         selection.restoreTranslations();
      }

   }

   public void confirmSelection(long token, CardSelection selection, LayoutListener listener) {
      if (token == lockToken) {
         // A stale token leaves the listener uncalled.
         selection.buildAnimation(0).play(makeCallback(listener));
      }

   }

   /**
    * Folds the waste back onto the deck: the top four waste views are flipped and slide to the
    * deck with delays 0, 50, 100 and 150, stored from index 3 downward, and every lower card is
    * hidden at the deck face down.
    */
   public void animateStockCollapse(long token, LayoutListener listener) {
      if (token == lockToken) {
         CardView[] views = new CardView[4];
         Animator[] animators = new Animator[4];
         int[] delays = new int[4];
         int first = 4;
         int count = 0;
         CardView lastHidden = null;

         for(int index = game.waste.size() - 1; index >= 0; --index) {
            CardView view = findCardView((Card)game.waste.get(index));
            if (count < views.length) {
               views[--first] = view;
               views[first].flipCard();
               animators[first] = ViewAnimations.slideTo(views[first], deckRect.left, deckRect.top, 1.0F, 200);
               delays[first] = count * 50;
               // lastHidden stays null through the four animated cards and afterwards tracks each
               // hidden one, so it ends as the bottom waste card when there are more than four;
               // e.g. with six cards, indices 5 to 2 animate and index 0 is brought forward and
               // faded in at the end.
               view = lastHidden;
            } else {
               view.setVisibility(View.GONE);
               setBounds(view, deckRect);
               if (!view.isFaceDown()) {
                  view.flipCard();
               }
            }

            ++count;
            lastHidden = view;
         }

         ParallelAnimation animation = new ParallelAnimation(animators, views, delays, first);
         animation.play(makeCardCallback(lastHidden, listener));
      } else {
         listener.onResult(false);
      }

   }

   /**
    * Deals count stock cards into the slots face up, and shifts up to three waste cards to slots
    * count and beyond. The deal animation is appended to the waste shift.
    */
   public void animateDealCards(long token, LayoutListener listener, int count) {
      if (token == lockToken) {
         CardView next = findCardView(game.stock.peekStock(count));
         if (next != null) {
            next.showFaceDown(true);
         }

         View[] views = new View[3];
         Animator[] animators = new Animator[3];
         int[] delays = new int[3];
         int first = 3;
         int slot = count - 1;

         // count must be at most 3, as the three-entry arrays fill from index 2 down. The first
         // card peeked goes deepest: with count 3, stock cards 0, 1 and 2 go to slots 2, 1 and 0.
         for(int index = 0; index < count; ++index) {
            CardView view = findCardView(game.stock.peekStock(index));
            views[--first] = view;
            animators[first] = ViewAnimations.slideToColumn(view, slot, slotOffsets, 200);
            delays[first] = 0;
            view.showFaceUp(true);
            --slot;
         }

         ParallelAnimation dealAnimation = new ParallelAnimation(animators, views, delays, first);
         View[] wasteViews = new View[3];
         Animator[] wasteAnimators = new Animator[3];
         int[] wasteDelays = new int[3];
         int wasteIndex = game.waste.size() - 1;
         int wasteFirst = 3;

         // count now serves as the next free slot, so the top waste card moves to slot count, the
         // one under it to count + 1, and so on for at most three.
         for(int shifted = 0; wasteIndex >= 0 && shifted < 3; ++shifted) {
            CardView view = findCardView((Card)game.waste.get(wasteIndex));
            wasteViews[--wasteFirst] = view;
            wasteAnimators[wasteFirst] = ViewAnimations.slideToColumn(view, count, slotOffsets, 200);
            wasteDelays[wasteFirst] = 0;
            --wasteIndex;
            ++count;
         }

         ParallelAnimation wasteAnimation = new ParallelAnimation(wasteAnimators, wasteViews, wasteDelays, wasteFirst);
         wasteAnimation.append(dealAnimation);
         wasteAnimation.play(makeCallback(listener));
      } else {
         listener.onResult(false);
      }

   }

   /**
    * Builds the whole board geometry and must precede setGame, hit tests and animations; true
    * selects the deck-at-right layout, variant 0.
    */
   public void setLayoutMode(boolean leftSide) {
      findLayouts();
      float unit = layoutUnit;
      float rowGap = gap;
      if (leftSide) {
         layoutVariant = 0;
         layoutLeftSide(unit, rowGap);
      } else {
         layoutVariant = 1;
         layoutRightSide(unit, rowGap);
      }

      setBounds(baseLayout, foundationRect);
      setBounds(columnsLayout, columnsRect);
      setBounds(deckPlaceholder, deckRect);
      setBounds(topInfo, topRect);
      // Score views are sized after the rectangles exist; the row top is passed as the unit.
      scoreLayout.updateScoreViews((int)unit);
   }

   /**
    * Plays the move's slide, then the selection animation built with 600 from the translations
    * saved just before the slide; unlike animateMove, selection must not be null.
    */
   public void animateMoveBack(long token, Move move, final CardSelection selection, final LayoutListener listener) {
      if (token == lockToken && move != null) {
         ParallelAnimation animation = null;
         switch(move.type) {
         case Move.T_TABLEAU_TO_FOUNDATION:
         case Move.T_WASTE_TO_FOUNDATION:
            animation = animateToFoundation(selection, 1.0F);
            break;
         case Move.T_WASTE_TO_TABLEAU:
         case Move.T_TABLEAU_PLACE:
         case Move.T_FOUNDATION_TO_TABLEAU:
            animation = animateColumnDrop(selection.cards, move, 1.0F);
         }

         selection.saveTranslations();
         animation.play(new ParallelAnimation.AnimationEndListener() {
            @Override
            public void onAnimationFinished() {
               selection.buildAnimation(600).play(makeCallback(listener));
            }
         });
      } else {
         listener.onResult(false);
      }

   }

   /**
    * Brings the last four cards of the stock list into the fan: fromTop counts from the end, and
    * each such card becomes visible at alpha 0, is flipped and raised, and slides to slot min(2,
    * fromTop) delayed by 50 × fromTop. Every other stock card is hidden face up at slot 2's x.
    * Example: a stock of 10 animates indices 9, 8, 7 and 6 into slots 0, 1, 2 and 2 with delays 0,
    * 50, 100 and 150.
    */
   public void animateRecycleWaste(long token, LayoutListener listener) {
      if (token == lockToken) {
         CardView[] views = new CardView[4];
         Animator[] animators = new Animator[4];
         int[] delays = new int[4];
         int stockSize = game.stock.stockSize();
         int first = 4;
         int index = 0;

         for(Card card : game.stock.getStock()) {
            int fromTop = stockSize - (index + 1);
            CardView view = findCardView(card);
            if (fromTop >= 0 && fromTop < views.length) {
               views[--first] = view;
               views[first].flipCard();
               view.setAlpha(0.0F);
               view.setVisibility(View.VISIBLE);
               view.bringToFront();
               animators[first] = ViewAnimations.slideToColumnShown(views[first], Math.min(2, fromTop), slotOffsets, 200);
               delays[first] = fromTop * 50;
            } else {
               view.setVisibility(View.GONE);
               view.bringToFront();
               view.setTranslationX((float)slotOffsets[2]);
               if (view.isFaceDown()) {
                  view.flipCard();
               }
            }

            ++index;
         }

         ParallelAnimation animation = new ParallelAnimation(animators, views, delays, first);
         animation.play(makeCallback(listener));
      } else {
         listener.onResult(false);
      }

   }

   /**
    * Undoes a deal: the top count waste cards slide to the deck fading to alpha 0, stored from
    * index 5 down, then up to three cards beneath them reappear in slots 0 to 2, stored below
    * those. The end callback raises views[first], the deepest undone card, and leaves it face
    * down. Example: waste of 7 and count 3 send indices 6, 5 and 4 to the deck and 3, 2 and 1 to
    * slots 0, 1 and 2, and index 4 gets the callback. count must be 1 to 6 for views[first] to lie
    * inside the arrays.
    */
   public void animateUndoDeal(long token, LayoutListener listener, int count) {
      int first = 6;
      if (token == lockToken) {
         CardView[] views = new CardView[6];
         Animator[] animators = new Animator[6];
         int[] delays = new int[6];

         for(int index = 0; index < count; ++index) {
            CardView view = findCardView((Card)game.waste.get(game.waste.size() - index - 1));
            views[--first] = view;
            animators[first] = ViewAnimations.slideTo(views[first], deckRect.left, deckRect.top, 0.0F, 200);
            delays[first] = 0;
         }

         int shownFirst = first;

         for(int slot = 0; shownFirst > 0 && slot < 3; ++slot) {
            if (game.waste.size() - count - slot - 1 >= 0) {
               CardView view = findCardView((Card)game.waste.get(game.waste.size() - count - slot - 1));
               --shownFirst;
               view.setAlpha(1.0F);
               view.setVisibility(View.VISIBLE);
               views[shownFirst] = view;
               animators[shownFirst] = ViewAnimations.slideToColumn(view, Math.min(2, slot), slotOffsets, 200);
               delays[shownFirst] = 0;
            }
         }

         ParallelAnimation animation = new ParallelAnimation(animators, views, delays, shownFirst);
         animation.play(makeCardCallback(views[first], listener));
      } else {
         listener.onResult(false);
      }

   }

   /**
    * Starts the shake and reports true at once, without waiting for it to end.
    */
   public void shakeDeck(long token, LayoutListener listener) {
      if (token == lockToken) {
         ViewAnimations.shake(deckPlaceholder, 200).play();
         listener.onResult(true);
      } else {
         listener.onResult(false);
      }

   }

   @Override
   public String toString() {
      return "";
   }
}

/*
 * Shows leaderboard entries in a list view. Row count and row data come from the entry list passed
 * in, not from the ArrayAdapter's own items. Each row shows a country flag from the assets, the
 * rank, the name, the score and the time as minutes and seconds. The row matching the highlighted
 * key gets a dark rounded background. Rows are recycled, so every field and the background are set
 * on each call.
 */
package com.galrorix.cards.solitaire.ui.leaderboard;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.galrorix.cards.solitaire.domain.progress.Leaderboard;
import com.galrorix.cards.solitaire.domain.progress.LeaderboardStore;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.layout.BaseLayout;
import com.galrorix.cards.solitaire.ui.views.ScaledTextView;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

public class LeaderboardAdapter extends ArrayAdapter<LeaderboardStore> {

    private List<Leaderboard.Entry> entries;
    private Locale locale;
    private int layoutId;
    private String highlightedId;

    public LeaderboardAdapter(Context context, List<Leaderboard.Entry> entries, int layoutId, String highlightId) {
        super(context, layoutId);
        this.entries = entries;
        // A fixed US locale keeps the time digits in Western Arabic form whatever the device
        // language.
        this.locale = new Locale("en", "US");
        this.layoutId = layoutId;
        this.highlightedId = highlightId;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {
            // The adapter's Context must be an Activity for this cast to work.
            LayoutInflater vi = ((Activity) getContext()).getLayoutInflater();
            v = vi.inflate(layoutId, parent, false);
            // New rows are sized to one eleventh of the list's current height.
            BaseLayout.setSize(v, Integer.MIN_VALUE, parent.getHeight() / 11);
        }
        ImageView flag = (ImageView) v.findViewById(R.id.lb_ww_flag);
        ScaledTextView name = (ScaledTextView) v.findViewById(R.id.lb_ww_name);
        ScaledTextView pos = (ScaledTextView) v.findViewById(R.id.lb_ww_pos);
        ScaledTextView score = (ScaledTextView) v.findViewById(R.id.lb_ww_score);
        ScaledTextView time = (ScaledTextView) v.findViewById(R.id.lb_ww_time);

        Leaderboard.Entry entry = entries.get(position);
        // The flag is looked up in the assets by the entry country.
        String flagurl = "file:///android_asset/flags/" + entry.country + ".png";
        Context context = v.getContext();

        // Picasso loads the flag in the background and shows the worldwide flag as a placeholder
        // until then.
        Picasso.with(context).load(Uri.parse(flagurl)).placeholder(R.raw.flag_ww).into(flag);
        pos.setText(entry.rank + "");
        name.setText(" " + entry.playerName);
        score.setText(entry.score + "");
        // Seconds become mm:ss, for example 125 gives 02:05. Minutes above 99 just widen the
        // field, so 6000 gives 100:00.
        time.setText(String.format(locale, "%02d:%02d", entry.time / 60, entry.time % 60));
        // A recycled row loses the highlight of the entry it showed before.
        if (entry.getKey().equals(highlightedId)) {
            v.setBackgroundResource(R.drawable.black_round_rect);
        } else {
            v.setBackgroundResource(0);
        }
        return v;
    }
}

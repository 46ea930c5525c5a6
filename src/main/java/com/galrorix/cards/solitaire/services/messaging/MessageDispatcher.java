/*
 * Turns a numeric message type into an Android activity launch: a store listing, an SMS draft, a
 * share chooser or a fixed web page. sendMessage picks the handler and catches every failure from
 * it, logging the error and showing a short error toast instead of propagating. Handlers that use
 * extra read fixed positions from it.
 */
package com.galrorix.cards.solitaire.services.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.galrorix.cards.solitaire.services.MessageSender;
import com.galrorix.cards.solitaire.domain.c.Pair;
import com.galrorix.cards.solitaire.nature.R;

import java.util.List;

public class MessageDispatcher implements MessageSender {

    private Context context;
    private Resources resources;

    public MessageDispatcher(final Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    @Override
    public void sendMessage(final int type, final List<Pair<String, Object>> extra) {
        // message types: 2 store page without "free", 4 store page, 8 SMS, 16 share, 32 photo page
        try {
            // Values are matched exactly; any other type, including a sum of two listed ones,
            // launches nothing.
            if (type == 2) {
                openMarketForApp(extra);
            } else if (type == 4) {
                openMarketListing(extra);
            } else if (type == 8) {
                sendSms(extra);
            } else if (type == 16) {
                shareText(extra);
            } else if (type == 32) {
                openFacebookPhoto(extra);
            }
        } catch (Exception e) {
            // Failures such as no activity able to handle the intent, or an extra list that is too
            // short, end here.
            Log.d("SOL", "sending message type: " + type + " failed.");
            Log.d("SOL", e.getMessage());
            e.printStackTrace();
            Toast.makeText(context, R.string.toast_app_unexpected_error_occurred, Toast.LENGTH_SHORT).show();
        }
    }

    //region Privates

    private void openMarketForApp(final List<Pair<String, Object>> extra) {
        // Removes every occurrence of "free" from the package name, so a.gamefree becomes a.game
        // before the store link is built.
        String id = context.getPackageName().replace("free", "");
        Uri uri = Uri.parse("market://details?id=" + id);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    private void openMarketListing(final List<Pair<String, Object>> extra) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    private void sendSms(final List<Pair<String, Object>> extra) {
        // An smsto: address with no number leaves choosing the recipient to the messaging app.
        Uri uri = Uri.parse("smsto:");
        Intent reply = new Intent(Intent.ACTION_SENDTO, uri);
        // Needs at least four extras; values 0 to 3 are joined with blank lines into one body.
        reply.putExtra("sms_body", extra.get(0).value.toString() + "\n\n" +
                extra.get(1).value.toString() + "\n\n" +
                extra.get(2).value.toString() + "\n\n" +
                extra.get(3).value.toString());
        context.startActivity(reply);
    }

    private void openFacebookPhoto(final List<Pair<String, Object>> extra) {
        String fbPhotoUrl = "https://www.facebook.com/ExampleStudio/photos/pcb.1000000000000001/1000000000000002/?type=3";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbPhotoUrl));
        context.startActivity(browserIntent);
    }

    private void shareText(final List<Pair<String, Object>> extra) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        // Item 0 is both the subject and the chooser title; items 1 to 3 form the body.
        intent.putExtra(Intent.EXTRA_SUBJECT, extra.get(0).value.toString());
        // The one-argument fromHtml is used before API 24; from 24 on, flag 0 is the legacy mode.
        // Joining with strings turns each result into plain text, dropping the styling spans.
        if (android.os.Build.VERSION.SDK_INT < 24)
            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    Html.fromHtml(extra.get(1).value.toString())
                            + "\n\n" + Html.fromHtml(extra.get(2).value.toString())
                            + "\n\n" + Html.fromHtml(extra.get(3).value.toString())
            );
        else
            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    Html.fromHtml(extra.get(1).value.toString(), 0)
                            + "\n\n" + Html.fromHtml(extra.get(2).value.toString(), 0)
                            + "\n\n" + Html.fromHtml(extra.get(3).value.toString(), 0)
            );
        this.context.startActivity(Intent.createChooser(intent, extra.get(0).value.toString()));
    }
    //endregion
}

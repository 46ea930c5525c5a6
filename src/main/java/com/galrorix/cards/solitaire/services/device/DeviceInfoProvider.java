/*
 * Answers game-side questions about the device: its country, whether a network is up, and the
 * date. Country and network state are read from Android system services on each call, with
 * failures falling back to a default; the date comes from a Calendar taken once.
 */
package com.galrorix.cards.solitaire.services.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galrorix.cards.solitaire.domain.b.GameInfo;
import com.galrorix.cards.solitaire.domain.c.SimpleDate;

import java.util.Calendar;
import java.util.Locale;

public class DeviceInfoProvider implements GameInfo {
    //region Privates

    private final Context context;
    /**
     * Captured once in the constructor; the same instance is handed to every SimpleDate that
     * getDate builds.
     */
    private Calendar calendar;
    //endregion

    public DeviceInfoProvider(Context context) {
        this.context = context;
        this.calendar = Calendar.getInstance();
    }

    @Override
    public String getCountryCode() {
        // The locale's country is the fallback; the SIM country replaces it when readable, and any
        // failure, such as a missing telephony service, keeps the locale value.
        String defaultCode = Locale.getDefault().getCountry().toLowerCase();
        String countryCode = defaultCode;
        try {
            String sim = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toLowerCase();
            countryCode = sim;
        } catch (Exception e) {
            Log.e("SOL", "getCountryCode()", e);
        }
        return countryCode;
    }

    @Override
    public boolean isConnected(boolean acceptConnecting) {
        boolean connected = false;
        try {
            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cManager.getActiveNetworkInfo();
            // With acceptConnecting, a connection still being set up counts; without it, only an
            // established one does. Any failure reads as not connected.
            connected = (acceptConnecting) ?
                    network != null && network.isConnectedOrConnecting() :
                    network != null && network.isConnected();
        } catch (Exception e) { }
        return connected;
    }

    @Override
    public SimpleDate getDate() {
        return new SimpleDate(this.calendar);
    }
}

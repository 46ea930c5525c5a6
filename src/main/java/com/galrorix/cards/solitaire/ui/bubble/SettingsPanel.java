/*
 * Binds a Settings object to a fixed set of widgets in a settings layout and reads the user's
 * choices back from them. The constructor looks up each widget by id once and keeps the GameInfo.
 * bindSettings writes the current values into the widgets. The getters then return what the
 * widgets hold, mostly as option indexes from OptionScaledTextView. The layout must contain every
 * id looked up. bindSettings should run before the getters, or they report each widget's first
 * option instead of the stored values.
 */
package com.galrorix.cards.solitaire.ui.bubble;

import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrorix.cards.solitaire.domain.b.GameInfo;
import com.galrorix.cards.solitaire.domain.progress.Settings;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.views.OptionScaledTextView;
import com.galrorix.cards.solitaire.ui.views.ScaledEditView;
import com.squareup.picasso.Picasso;

public class SettingsPanel {

  private ImageView countryFlag;
  private OptionScaledTextView scoringValue;
  private OptionScaledTextView winningValue;
  private ScaledEditView playerNameValue;
  private OptionScaledTextView dealCountValue;
  private OptionScaledTextView tapEnabledValue;
  private OptionScaledTextView handValue;
  private OptionScaledTextView animationsValue;
  private OptionScaledTextView soundsValue;
  private OptionScaledTextView debugTestOnValue;
  private ScaledEditView debugPlayToValue;
  private OptionScaledTextView debugExecHintValue;
  private OptionScaledTextView debugSavedDeckValue;
  /**
   * Read only in bindSettings, to decide whether the name field can be edited.
   */
  private GameInfo profile;

  public SettingsPanel(final ViewGroup rootLayout, GameInfo profile) {

    countryFlag = (ImageView) rootLayout.findViewById(R.id.setting_player_country_flag);
    winningValue = (OptionScaledTextView) rootLayout.findViewById(R.id.setting_winning_value);
    scoringValue = (OptionScaledTextView) rootLayout.findViewById(R.id.setting_scoring_value);
    playerNameValue = (ScaledEditView) rootLayout.findViewById(R.id.setting_player_name_value);
    dealCountValue = (OptionScaledTextView) rootLayout.findViewById(R.id.setting_deal_count_value);
    tapEnabledValue = (OptionScaledTextView) rootLayout.findViewById(R.id.setting_tap_enabled_value);
    handValue = (OptionScaledTextView) rootLayout.findViewById(R.id.setting_hand_value);
    animationsValue = (OptionScaledTextView) rootLayout.findViewById(R.id.setting_animations_value);
    soundsValue = (OptionScaledTextView) rootLayout.findViewById(R.id.setting_sounds_value);
    debugTestOnValue =
        (OptionScaledTextView) rootLayout.findViewById(R.id.setting_debug_test_on_value);
    debugPlayToValue = (ScaledEditView) rootLayout.findViewById(R.id.setting_debug_play_to_value);
    debugExecHintValue =
        (OptionScaledTextView) rootLayout.findViewById(R.id.setting_debug_exec_hint_value);
    debugSavedDeckValue =
        (OptionScaledTextView) rootLayout.findViewById(R.id.setting_debug_saved_deck_value);

    this.profile = profile;
  }

  public void bindSettings(Settings settings) {
    // Numeric settings pass straight through as option indexes, and setOptionValue wraps them
    // modulo the option count, so a stored 4 with three options shows index 1.
    winningValue.setOptionValue(settings.getWinning());
    playerNameValue.setText(settings.getProfile().getNickname());
    scoringValue.setOptionValue(settings.getScoring());
    dealCountValue.setOptionValue(settings.getDeal());
    // These four booleans map true to index 0 and false to index 1, so code reading getTapEnabled,
    // getHandValue, getAnimationsValue or getSoundsValue must treat 0 as on.
    tapEnabledValue.setOptionValue(settings.isTapAllowed() ? 0 : 1);
    handValue.setOptionValue(settings.isDefaultHandMode() ? 0 : 1);
    animationsValue.setOptionValue(settings.isAnimationsOn() ? 0 : 1);
    soundsValue.setOptionValue(settings.isSoundOn() ? 0 : 1);
    // Test mode maps the other way, true to 1, while a disabled hint maps to 0; the getters return
    // these indexes unchanged.
    debugTestOnValue.setOptionValue(settings.isTestOn() ? 1 : 0);
    // Concatenating with an empty string turns the number into decimal text, which getPlayToValue
    // parses back.
    debugPlayToValue.setText("" + settings.getTestPlayTo());
    debugExecHintValue.setOptionValue(settings.isTestHintDisabled() ? 0 : 1);
    debugSavedDeckValue.setOptionValue(settings.getTestDeck());

    // The player name can be edited only when the profile's isConnected(false) returns true. Otherwise
    // the field is disabled and shown in gray.
    boolean nameEnabled = profile.isConnected(false);
    playerNameValue.setEnabled(nameEnabled);
    playerNameValue.setTextColor(nameEnabled ? Color.GREEN : Color.GRAY);
  }

  public String getPlayerName() {
    // Returns the text exactly as typed, without trimming.
    return playerNameValue.getText().toString();
  }

  public int getWinningValue() {
    return winningValue.getOptionValue();
  }

  public int getDealCount() {
    return dealCountValue.getOptionValue();
  }

  public int getTapEnabled() {
    return tapEnabledValue.getOptionValue();
  }

  public int getScoringValue() {
    return scoringValue.getOptionValue();
  }

  public int getHandValue() {
    return handValue.getOptionValue();
  }

  public int getAnimationsValue() {
    return animationsValue.getOptionValue();
  }

  public int getSoundsValue() {
    return soundsValue.getOptionValue();
  }

  public int getDebugTestOn() {
    return debugTestOnValue.getOptionValue();
  }

  public int getPlayToValue() {
    // Integer.parseInt throws NumberFormatException when the field is empty or holds anything but
    // an optional sign and digits, such as "12a".
    return Integer.parseInt(debugPlayToValue.getText().toString());
  }

  public int getDebugExecHint() {
    return debugExecHintValue.getOptionValue();
  }

  public int getDebugSavedDeck() {
    return debugSavedDeckValue.getOptionValue();
  }

  public void loadCountryFlag(Settings settings) {
    // The profile's country code becomes the file name, so a country "fr" loads flags/fr.png from
    // the app's assets.
    String flagAsset = "file:///android_asset/flags/" + settings.getProfile().getCountry() + ".png";
    // Picasso shows the flag_ww raw resource as a placeholder until the asset has loaded.
    Picasso.with(countryFlag.getContext()).load(Uri.parse(flagAsset))
        .placeholder(R.raw.flag_ww).into(countryFlag);
  }
}

/*
 * Runs the game's settings screen on top of the default SharedPreferences. It loads the preference
 * tree from XML, attaches validators and handlers that link related options, keeps every summary
 * line in step with the stored values, and opens dialogs for reset, the saved game log and the win
 * statistics. Below Honeycomb the activity hosts the tree itself and registers for changes in
 * onResume and onPause. From Honeycomb on, MyPreferenceFragment hosts the tree and calls back into
 * setEventListener, setSummary and setPreferenceClickEvent, while getPreference hides which host
 * is in use. The result Intent built in setIntent carries the replay and restart flags back to the
 * caller.
 */
package com.game.good.hearts;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.viptpt.card.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the change listener so that, on the pre-Honeycomb path, every stored change re-runs
 * setSummary and the summaries and enabled states match the new values.
 */
public class Preferences extends PreferenceActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The order of steps matters. The locale is applied before any preference XML is inflated, so
     * titles load in the chosen language. log and stats are created before anything that reads
     * them, since setSummary calls stats.load() and getLogTextString(). On the fragment path the
     * transaction commit is scheduled rather than immediate, so wiring and summaries run later
     * from the fragment's onActivityCreated, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locale
        setLanguage(this);

        // GameLog
        log = new GameLog(this);

        // GameStats
        stats = new GameStats(this);

        // Clearing the cached log lists makes the first showDialogLog call rebuild them from the
        // log store instead of reusing stale entries.
        logItems = null;
        logValues = null;
        logFileName = null;

        // Before Honeycomb the activity owns the preference screen, so it inflates the XML and
        // wires handlers and summaries at once, in that order, because both need the inflated
        // preferences.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            addPreferencesFromResource(R.xml.preferences);
            setEventListener();
            setSummary();
        } else {
            // The fragment gets a back-reference to this activity so its lifecycle callbacks can
            // reach the shared handlers. That reference must be set before the commit, because
            // onActivityCreated uses it.
            MyPreferenceFragment f = new MyPreferenceFragment();
            f.setPreferences(this);
            // The fragment replaces the whole content view, and getPreference later finds it again
            // by android.R.id.content.
            getFragmentManager().beginTransaction().replace(android.R.id.content, f).commit();
        }

        // IN-OUT Intent
        setIntent();
    }

    /**
     * Only the pre-Honeycomb path registers here. On the fragment path the fragment registers
     * itself in its own onResume, and registering twice would run setSummary twice per change.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Unregistering mirrors onResume, so a paused screen does not refresh summaries on changes
     * made elsewhere.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Wires one handler per editable preference. The handler's boolean return decides whether the
     * new value is stored: false keeps the old one. Each key used here must exist in the inflated
     * XML, or the cast and the call on the result fail. This runs only after the tree is inflated,
     * either from onCreate or from the fragment's onActivityCreated.
     */
    @SuppressWarnings("deprecation")
    void setEventListener() {
        ListPreference lp;
        EditTextPreference ep;

        lp = (ListPreference) getPreference("difficulty");
        lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // This handler runs before the new difficulty is stored, so setDifficulty still
                // sees the previous value as the widget's current value and can tell a real change
                // from a repeat.
                return setDifficulty(String.valueOf(newValue));
            }});

        lp = (ListPreference) getPreference("ai_level_w");
        lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Positions 2, 3 and 4 stand for the _w, _n and _e fields. changeAILevel uses the
                // same numbers to pick the custom storage key.
                return changeAILevel(2, String.valueOf(newValue));
            }});

        lp = (ListPreference) getPreference("ai_level_n");
        lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return changeAILevel(3, String.valueOf(newValue));
            }});

        lp = (ListPreference) getPreference("ai_level_e");
        lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return changeAILevel(4, String.valueOf(newValue));
            }});

        lp = (ListPreference) getPreference("net_ai_level");
        lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The network AI level has the same master-plus-three-fields structure as
                // difficulty, handled by the net variants of the same methods.
                return setNetAILevel(String.valueOf(newValue));
            }});

        lp = (ListPreference) getPreference("net_ai_level_w");
        lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return changeNetAILevel(2, String.valueOf(newValue));
            }});

        lp = (ListPreference) getPreference("net_ai_level_n");
        lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return changeNetAILevel(3, String.valueOf(newValue));
            }});

        lp = (ListPreference) getPreference("net_ai_level_e");
        lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return changeNetAILevel(4, String.valueOf(newValue));
            }});

        lp = (ListPreference) getPreference("end_game");
        lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return setEndGame(String.valueOf(newValue));
            }});

        ep = (EditTextPreference) getPreference("end_game_points");
        ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Numeric and nonzero: for example "0" and "012" are refused, while "100" is
                // stored.
                return changeValue(preference, newValue, true, false);
            }});

        ep = (EditTextPreference) getPreference("end_game_deals");
        ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return changeValue(preference, newValue, true, false);
            }});

        ep = (EditTextPreference) getPreference("player_name");
        ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Names take any non-blank text, because number is false and only the blank check
                // applies.
                return changeValue(preference, newValue, false, false);
            }});

        ep = (EditTextPreference) getPreference("ai_name_w");
        ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return changeValue(preference, newValue, false, false);
            }});

        ep = (EditTextPreference) getPreference("ai_name_n");
        ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return changeValue(preference, newValue, false, false);
            }});

        ep = (EditTextPreference) getPreference("ai_name_e");
        ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return changeValue(preference, newValue, false, false);
            }});

        ep = (EditTextPreference) getPreference("player_name_size");
        ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return changeValue(preference, newValue, true, false);
            }});

        lp = (ListPreference) getPreference("animation");
        lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return setAnimation(String.valueOf(newValue));
            }});

        ep = (EditTextPreference) getPreference("animation_rate");
        ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Bounds come from string resources and are checked inclusively by
                // changeValueRange.
                return changeValueRange(preference, newValue,
                                        R.string.pd_animation_rate_min,
                                        R.string.pd_animation_rate_max);
            }});

        ep = (EditTextPreference) getPreference("animation_trick");
        ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Zero is allowed here (allow_zero is true), so "0" is accepted while negatives
                // and leading zeros are still refused.
                return changeValue(preference, newValue, true, true);
            }});

        ep = (EditTextPreference) getPreference("frame_rate");
        ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return changeValue(preference, newValue, true, false);
            }});

        lp = (ListPreference) getPreference("bg_color");
        lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return setBackgroundColor(String.valueOf(newValue));
            }});

        ep = (EditTextPreference) getPreference("bg_color_red");
        ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return changeValueRange(preference, newValue,
                                        R.string.pd_bg_color_red_min,
                                        R.string.pd_bg_color_red_max);
            }});

        ep = (EditTextPreference) getPreference("bg_color_green");
        ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return changeValueRange(preference, newValue,
                                        R.string.pd_bg_color_green_min,
                                        R.string.pd_bg_color_green_max);
            }});

        ep = (EditTextPreference) getPreference("bg_color_blue");
        ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return changeValueRange(preference, newValue,
                                        R.string.pd_bg_color_blue_min,
                                        R.string.pd_bg_color_blue_max);
            }});

        ep = (EditTextPreference) getPreference("sound_volume");
        ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return changeValueRange(preference, newValue,
                                        R.string.pd_sound_volume_min,
                                        R.string.pd_sound_volume_max);
            }});

        ep = (EditTextPreference) getPreference("zoom_width");
        ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return changeValueRange(preference, newValue,
                                        R.string.pd_zoom_min,
                                        R.string.pd_zoom_max);
            }});

        ep = (EditTextPreference) getPreference("zoom_height");
        ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return changeValueRange(preference, newValue,
                                        R.string.pd_zoom_min,
                                        R.string.pd_zoom_max);
            }});

        ep = (EditTextPreference) getPreference("port");
        ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The port accepts zero as well, since allow_zero is true, but not text with a
                // leading zero such as "080".
                return changeValue(preference, newValue, true, true);
            }});

        ep = (EditTextPreference) getPreference("log_size");
        ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return changeValue(preference, newValue, true, true);
            }});

        lp = (ListPreference) getPreference("language");
        lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A language change sets the restart flag on the shared result intent and closes
                // the screen. Returning true still stores the new value, because finish() only
                // schedules the close, and setLanguage reads that stored value on the next
                // onCreate.
                intent.putExtra(GeneralActivity.INTENT_KEY_RESTART, true);
                finish();
                return true;
            }});
    }

    /**
     * Static so any Activity can apply the stored language before building its views. The stored
     * value is an integer code as a string, so a non-numeric value makes parseInt throw. The code
     * is turned into a Locale. A null locale, from an unknown code, leaves everything unchanged.
     * The configuration is also left alone when the default language already matches.
     */
    static void setLanguage(Activity activity) {
        String def_language = activity.getResources().getString(R.string.pd_language);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        String language = sp.getString("language", def_language);

        // The system Resources give the device locale rather than this app's possibly overridden
        // one, so the auto setting follows the device.
        Locale locale = Resources.getSystem().getConfiguration().locale;
        switch (Integer.parseInt(language)) {
        case GameSettings.LANGUAGE_AUTO:
            // otherwise the system locale is kept
            if (locale.getLanguage().equals(Locale.JAPANESE.getLanguage()))
                locale = Locale.JAPANESE;
            break;

        case GameSettings.LANGUAGE_DEFAULT:
            locale = Locale.ENGLISH;
            break;

        case GameSettings.LANGUAGE_JAPANESE:
            locale = Locale.JAPANESE;
            break;

        default:
            // An unknown code yields null, which the check below treats as "do not touch the
            // configuration".
            locale = null;
            break;
        }
        if (locale == null)
            return;

        // Only the language part is compared. For example, a default of en_US and a target of
        // ENGLISH both give "en", so no reconfiguration happens.
        if (Locale.getDefault().getLanguage().equals(locale.getLanguage()))
            return;

        // Both the process-wide default and this activity's resource configuration are updated, so
        // later lookups in this activity and Locale-dependent formatting agree.
        Locale.setDefault(locale);
        Configuration conf = activity.getResources().getConfiguration();
        conf.locale = locale;
        activity.getResources().updateConfiguration(conf, null);
    }

    /**
     * Builds the outgoing result with replay off by default, then handles an incoming replay
     * request. If the caller asked for one, the request is cleared on the incoming Intent so
     * reading it again does not reopen the entry. The header list is loaded first so that closing
     * the data dialog can fall back to the log list. The named entry is then shown.
     */
    @SuppressWarnings("deprecation")
    void setIntent() {
        // OUT
        intent = new Intent();
        intent.putExtra(GeneralActivity.INTENT_KEY_REPLAY, false);

        // IN
        Intent i = getIntent();
        // A caller can open this screen directly on a saved game by passing the replay flag and a
        // file name.
        if (i.getBooleanExtra(GeneralActivity.INTENT_KEY_REPLAY, false)) {
            i.putExtra(GeneralActivity.INTENT_KEY_REPLAY, false);
            loadLogHeaderList();
            showDialogLogData(i.getStringExtra(GeneralActivity.INTENT_KEY_REPLAY_FILENAME));
        }
        // The same intent object is registered as the result now. The later putExtra calls for
        // replay or restart change this object, and finish() returns it to the caller.
        setResult(RESULT_OK, intent);
    }

    /**
     * On the fragment path the fragment's own listener does this work, so the activity reacts only
     * on the old path.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences p, String key) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setSummary();
        }
    }

    /**
     * On the fragment path clicks reach the fragment's onPreferenceTreeClick instead, so the
     * activity just reports the click as handled.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen ps, Preference p) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return setPreferenceClickEvent(p);
        } else {
            return true;
        }
    }

    /**
     * Dispatches clicks on the four action entries by key. Every other key falls through and is
     * still reported as handled, because the method returns true in every case. getKey() is
     * compared directly, so each clickable preference needs a key.
     */
    public boolean setPreferenceClickEvent(Preference p) {
        if (p.getKey().equals("reset")) {
            showDialogReset();
        } else
        if (p.getKey().equals("log")) {
            showDialogLog();
        } else
        if (p.getKey().equals("games_played")) {
            showDialogGamesPlayed();
        } else
        if (p.getKey().equals("games_won")) {
            showDialogGamesWon();
        }
        return true;
    }

    // Reset
    void showDialogReset() {
        // Not cancelable, so the user must answer. Only the Yes button resets, and No does
        // nothing.
        new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.p_reset)
            .setMessage(R.string.msg_reset)
            .setCancelable(false)
            .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    resetSettings();
                }
            })
            .setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            })
            .show();
    }

    // Log
    String[] logItems;
    /**
     * File names matching logItems index for index, so a tapped row position maps straight to the
     * entry to load.
     */
    String[] logValues;
    /**
     * Reads saved game headers and full game records. It is created in onCreate before any dialog
     * or summary uses it.
     */
    GameLog log;
    /**
     * Remembers which entry the open data dialog shows, so the Replay button can pass it back to
     * the caller.
     */
    String logFileName;
    /**
     * Result returned to the caller. It is created in setIntent and shared by the replay and
     * language handlers.
     */
    Intent intent;
    /**
     * Win and placement counts by game type. It is reloaded at the top of every setSummary.
     */
    GameStats stats;

    /**
     * Shows the saved games as a list. The header list is built only on first use and then reused,
     * so entries stay as they were when loaded. Tapping a row opens its details, whose Close
     * button returns here. With no saved games the dialog shows only the Close button.
     */
    void showDialogLog() {
        if (logItems == null)
            loadLogHeaderList();

        new AlertDialog.Builder(this)
            .setTitle(R.string.p_log)
            .setCancelable(false)
            .setItems(logItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes logValues, which loadLogHeaderList fills in the same reversed
                    // order as logItems.
                    showDialogLogData(logValues[which]);
                }
            })
            .setPositiveButton(R.string.str_close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            })
            .show();
    }

    /**
     * Shows one saved game's four players with name, total score and winner mark. If the entry
     * cannot be read it returns without showing anything, and logFileName keeps its previous
     * value. Close returns to the list. Replay hands the entry back to the caller through the
     * result intent and closes the screen.
     */
    void showDialogLogData(String fileName) {
        GameLogData data = log.getGameLogData(fileName);
        if (data == null)
            return;

        logFileName = fileName;

        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.score2,
                                       (ViewGroup)findViewById(R.id.layout_root));
        TextView tv;

        // Player index 1 fills the _s row, and indexes 2, 3 and 4 fill the _w, _n and _e rows.
        tv = (TextView)layout.findViewById(R.id.score2_name_s);
        tv.setText(data.getName(1));
        tv = (TextView)layout.findViewById(R.id.score2_total_s);
        tv.setText(String.valueOf(data.getScore(1)));
        tv = (TextView)layout.findViewById(R.id.score2_winner_s);
        tv.setText(getWinnerString(data.getWinner(1)));

        tv = (TextView)layout.findViewById(R.id.score2_name_w);
        tv.setText(data.getName(2));
        tv = (TextView)layout.findViewById(R.id.score2_total_w);
        tv.setText(String.valueOf(data.getScore(2)));
        tv = (TextView)layout.findViewById(R.id.score2_winner_w);
        tv.setText(getWinnerString(data.getWinner(2)));

        tv = (TextView)layout.findViewById(R.id.score2_name_n);
        tv.setText(data.getName(3));
        tv = (TextView)layout.findViewById(R.id.score2_total_n);
        tv.setText(String.valueOf(data.getScore(3)));
        tv = (TextView)layout.findViewById(R.id.score2_winner_n);
        tv.setText(getWinnerString(data.getWinner(3)));

        tv = (TextView)layout.findViewById(R.id.score2_name_e);
        tv.setText(data.getName(4));
        tv = (TextView)layout.findViewById(R.id.score2_total_e);
        tv.setText(String.valueOf(data.getScore(4)));
        tv = (TextView)layout.findViewById(R.id.score2_winner_e);
        tv.setText(getWinnerString(data.getWinner(4)));

        // The dialog title is the game's date, the same text that starts its row in the log list.
        new AlertDialog.Builder(this)
            .setView(layout)
            .setTitle(data.getDate())
            .setCancelable(false)
            .setPositiveButton(R.string.str_close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Returning to the list does not reload it, because logItems is already set.
                    showDialogLog();
                }
            })
            .setNegativeButton(R.string.str_replay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The caller finds the replay flag and the file name on the result intent
                    // after finish().
                    intent.putExtra(GeneralActivity.INTENT_KEY_REPLAY, true);
                    intent.putExtra(GeneralActivity.INTENT_KEY_REPLAY_FILENAME, logFileName);
                    finish();
                }
            })
            .show();
    }

    /**
     * Builds the two parallel arrays for the log list in reverse order of the store's list. For
     * three headers [a, b, c], i = 0 writes index 2, so the rows read c, b, a. Each label is the
     * date followed by either the winner text or the finishing place.
     */
    void loadLogHeaderList() {
        ArrayList<GameLogHeader> list = log.getGameLogHeaderList();
        logItems = new String[list.size()];
        logValues = new String[logItems.length];

        for (int i = 0; i < logItems.length; i++) {
            GameLogHeader data = list.get(i);
            // A winner shows the winner text. Otherwise the rank becomes first to fourth, and any
            // other rank gives an empty string, so the label ends with the space.
            String rest = (data.getWinner() ?
                           getWinnerString(true) : getRankString(data.getRank()));
            int index = logItems.length - i - 1;
            logItems[index] = data.getDate() + " " + rest;
            logValues[index] = data.getFileName();
        }
    }

    /**
     * The log entry's summary is the date of the last stored game, or empty text when there is
     * none.
     */
    String getLogTextString() {
        GameLogHeader data = log.getGameLogHeaderLastData();
        if (data == null)
            return "";
        return data.getDate();
    }

    /**
     * Shows how often the player finished in each of the four places, plus the total, for the
     * current opponent and difficulty. rank must hold at least four entries, indexed 0 to 3 for
     * first to fourth.
     */
    void showDialogGamesPlayed() {
        int type = getGameTypeIDForStats();
        long[] rank = stats.getRank(type);
        long total = stats.getTotal(type);

        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.stats_games1,
                                       (ViewGroup)findViewById(R.id.layout_root));
        TextView tv;

        tv = (TextView)layout.findViewById(R.id.game_first);
        tv.setText(String.valueOf(rank[0]));

        tv = (TextView)layout.findViewById(R.id.game_second);
        tv.setText(String.valueOf(rank[1]));

        tv = (TextView)layout.findViewById(R.id.game_third);
        tv.setText(String.valueOf(rank[2]));

        tv = (TextView)layout.findViewById(R.id.game_fourth);
        tv.setText(String.valueOf(rank[3]));

        tv = (TextView)layout.findViewById(R.id.game_total);
        tv.setText(String.valueOf(total));

        new AlertDialog.Builder(this)
            .setView(layout)
            .setTitle("")
            .setCancelable(false)
            .setPositiveButton(R.string.str_close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            })
            .show();
    }

    /**
     * Shows "won/total (rate%)" for eight game types: network play, five difficulty levels, random
     * and custom. A final line aggregates all eight through the array overloads of the stats
     * methods. The types array gathers each ID as it is computed, for those aggregate calls.
     */
    void showDialogGamesWon() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.stats_games2,
                                       (ViewGroup)findViewById(R.id.layout_root));
        TextView tv;
        int[] types = new int[8];

        // Network games are looked up with difficulty 0, so all network games share one statistics
        // bucket.
        int type_net = stats.getGameTypeID(GameSettings.OPPONENT_TCPIP, 0);
        long won_net = stats.getWins(type_net);
        long total_net = stats.getTotal(type_net);
        int rate_net = stats.getWinsRate(type_net);
        tv = (TextView)layout.findViewById(R.id.game_difficulty_network);
        tv.setText(won_net + "/" + total_net + " (" + rate_net + "%)");
        types[0] = type_net;

        int type_1 = stats.getGameTypeID(GameSettings.OPPONENT_AI, GameSettings.DIFFICULTY_LEVEL1);
        long won_1 = stats.getWins(type_1);
        long total_1 = stats.getTotal(type_1);
        int rate_1 = stats.getWinsRate(type_1);
        tv = (TextView)layout.findViewById(R.id.game_difficulty_1);
        tv.setText(won_1 + "/" + total_1 + " (" + rate_1 + "%)");
        types[1] = type_1;

        int type_2 = stats.getGameTypeID(GameSettings.OPPONENT_AI, GameSettings.DIFFICULTY_LEVEL2);
        long won_2 = stats.getWins(type_2);
        long total_2 = stats.getTotal(type_2);
        int rate_2 = stats.getWinsRate(type_2);
        tv = (TextView)layout.findViewById(R.id.game_difficulty_2);
        tv.setText(won_2 + "/" + total_2 + " (" + rate_2 + "%)");
        types[2] = type_2;

        int type_3 = stats.getGameTypeID(GameSettings.OPPONENT_AI, GameSettings.DIFFICULTY_LEVEL3);
        long won_3 = stats.getWins(type_3);
        long total_3 = stats.getTotal(type_3);
        int rate_3 = stats.getWinsRate(type_3);
        tv = (TextView)layout.findViewById(R.id.game_difficulty_3);
        tv.setText(won_3 + "/" + total_3 + " (" + rate_3 + "%)");
        types[3] = type_3;

        int type_4 = stats.getGameTypeID(GameSettings.OPPONENT_AI, GameSettings.DIFFICULTY_LEVEL4);
        long won_4 = stats.getWins(type_4);
        long total_4 = stats.getTotal(type_4);
        int rate_4 = stats.getWinsRate(type_4);
        tv = (TextView)layout.findViewById(R.id.game_difficulty_4);
        tv.setText(won_4 + "/" + total_4 + " (" + rate_4 + "%)");
        types[4] = type_4;

        int type_5 = stats.getGameTypeID(GameSettings.OPPONENT_AI, GameSettings.DIFFICULTY_LEVEL5);
        long won_5 = stats.getWins(type_5);
        long total_5 = stats.getTotal(type_5);
        int rate_5 = stats.getWinsRate(type_5);
        tv = (TextView)layout.findViewById(R.id.game_difficulty_5);
        tv.setText(won_5 + "/" + total_5 + " (" + rate_5 + "%)");
        types[5] = type_5;

        int type_random = stats.getGameTypeID(GameSettings.OPPONENT_AI, GameSettings.DIFFICULTY_RANDOM);
        long won_random = stats.getWins(type_random);
        long total_random = stats.getTotal(type_random);
        int rate_random = stats.getWinsRate(type_random);
        tv = (TextView)layout.findViewById(R.id.game_difficulty_random);
        tv.setText(won_random + "/" + total_random + " (" + rate_random + "%)");
        types[6] = type_random;

        int type_custom = stats.getGameTypeID(GameSettings.OPPONENT_AI, GameSettings.DIFFICULTY_CUSTOM);
        long won_custom = stats.getWins(type_custom);
        long total_custom = stats.getTotal(type_custom);
        int rate_custom = stats.getWinsRate(type_custom);
        tv = (TextView)layout.findViewById(R.id.game_difficulty_custom);
        tv.setText(won_custom + "/" + total_custom + " (" + rate_custom + "%)");
        types[7] = type_custom;

        // The totals come from the stats store's array overloads, not from adding the displayed
        // numbers here, so the total rate is computed by the store.
        long won_total = stats.getWins(types);
        long total_total = stats.getTotal(types);
        int rate_total = stats.getWinsRate(types);
        tv = (TextView)layout.findViewById(R.id.game_total);
        tv.setText(won_total + "/" + total_total + " (" + rate_total + "%)");

        new AlertDialog.Builder(this)
            .setView(layout)
            .setTitle("")
            .setCancelable(false)
            .setPositiveButton(R.string.str_close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            })
            .show();
    }

    /**
     * Rank codes 1 to 4 map to their place labels. Anything else gives empty text, which leaves
     * the log label with only the date.
     */
    String getRankString(int rank) {
        switch (rank) {
        case 1:
            return getDefaultStringValue(R.string.str_game_first);
        case 2:
            return getDefaultStringValue(R.string.str_game_second);
        case 3:
            return getDefaultStringValue(R.string.str_game_third);
        case 4:
            return getDefaultStringValue(R.string.str_game_fourth);
        default:
            return "";
        }
    }

    /**
     * A non-winner gets empty text, so result lines for the other players stay blank.
     */
    String getWinnerString(boolean winner) {
        if (winner)
            return getDefaultStringValue(R.string.str_winner);
        else
            return "";
    }

    // setSummary
    void setSummary() {
        // Refreshes every summary, header-screen summary and dependent enabled state from the
        // current values. It runs after every stored change, so it must not change values itself.
        // The set* calls below pass the value already stored, so their new-versus-old checks see
        // no change and only toggle enablement. Statistics are reloaded first so the played and
        // won counts include games finished since the screen opened.
        stats.load();

        // Game Preference
        ListPreference lp;
        EditTextPreference ep;
        CheckBoxPreference cp;
        PreferenceScreen ps;

        lp = (ListPreference) getPreference("opponent");
        lp.setSummary(lp.getEntry());

        ListPreference lp_difficulty = (ListPreference) getPreference("difficulty");
        lp_difficulty.setSummary(lp_difficulty.getEntry());

        lp = (ListPreference) getPreference("ai_level_w");
        lp.setSummary(lp.getEntry());

        lp = (ListPreference) getPreference("ai_level_n");
        lp.setSummary(lp.getEntry());

        lp = (ListPreference) getPreference("ai_level_e");
        lp.setSummary(lp.getEntry());

        // Header screens show a digest of their subscreen. Notifying the root adapter makes the
        // list that holds the header redraw with the new text.
        ps = (PreferenceScreen) getPreference("pre_difficulty"); // Preference Header
        ps.setSummary(lp_difficulty.getEntry());
        BaseAdapter ad = (BaseAdapter)ps.getRootAdapter();
        ad.notifyDataSetChanged();

        // Called with the value already stored, so the difficulty logic only re-applies the
        // enabled state of the three AI fields and writes no levels.
        setDifficulty(lp_difficulty.getValue());

        EditTextPreference ep_player_name = (EditTextPreference) getPreference("player_name");
        ep_player_name.setSummary(ep_player_name.getText());

        ep = (EditTextPreference) getPreference("ai_name_w");
        ep.setSummary(ep.getText());

        ep = (EditTextPreference) getPreference("ai_name_n");
        ep.setSummary(ep.getText());

        ep = (EditTextPreference) getPreference("ai_name_e");
        ep.setSummary(ep.getText());

        // Check boxes show one of two fixed texts for on and off instead of their value.
        cp = (CheckBoxPreference) getPreference("showing_names");
        if (cp.isChecked())
            cp.setSummary(getResources().getString(R.string.p_showing_names_show));
        else
            cp.setSummary(getResources().getString(R.string.p_showing_names_hide));

        ep = (EditTextPreference) getPreference("player_name_size");
        ep.setSummary(ep.getText());

        ps = (PreferenceScreen) getPreference("pre_player_name"); // Preference Header
        ps.setSummary(ep_player_name.getText());
        ad = (BaseAdapter)ps.getRootAdapter();
        ad.notifyDataSetChanged();

        lp = (ListPreference) getPreference("first_dealer");
        lp.setSummary(lp.getEntry());

        lp = (ListPreference) getPreference("end_game");
        lp.setSummary(lp.getEntry());

        ep = (EditTextPreference) getPreference("end_game_points");
        ep.setSummary(ep.getText());

        ep = (EditTextPreference) getPreference("end_game_deals");
        ep.setSummary(ep.getText());

        ps = (PreferenceScreen) getPreference("pre_end_game"); // Preference Header
        // The end-of-game header joins the rule label with the relevant count, built by
        // getSummaryEndGame.
        ps.setSummary(getSummaryEndGame(lp, (EditTextPreference) getPreference("end_game_points"),
                                        (EditTextPreference) getPreference("end_game_deals")));
        ad = (BaseAdapter)ps.getRootAdapter();
        ad.notifyDataSetChanged();

        // lp still holds the end_game list here, so its current value re-applies which count
        // fields are enabled.
        setEndGame(lp.getValue());

        lp = (ListPreference) getPreference("first_trick");
        lp.setSummary(lp.getEntry());

        lp = (ListPreference) getPreference("exchange");
        lp.setSummary(lp.getEntry());

        cp = (CheckBoxPreference) getPreference("breaking_hearts");
        if (cp.isChecked())
            cp.setSummary(getResources().getString(R.string.p_breaking_hearts_enable));
        else
            cp.setSummary(getResources().getString(R.string.p_breaking_hearts_disable));

        cp = (CheckBoxPreference) getPreference("omnibus");
        if (cp.isChecked())
            cp.setSummary(getResources().getString(R.string.p_omnibus_enable));
        else
            cp.setSummary(getResources().getString(R.string.p_omnibus_disable));

        lp = (ListPreference) getPreference("penalty_card");
        lp.setSummary(lp.getEntry());

        lp = (ListPreference) getPreference("shooting_moon");
        lp.setSummary(lp.getEntry());

        cp = (CheckBoxPreference) getPreference("shooting_sun");
        if (cp.isChecked())
            cp.setSummary(getResources().getString(R.string.p_shooting_sun_enable));
        else
            cp.setSummary(getResources().getString(R.string.p_shooting_sun_disable));

        lp = (ListPreference) getPreference("revoke");
        lp.setSummary(lp.getEntry());

        cp = (CheckBoxPreference) getPreference("face_down");
        if (cp.isChecked())
            cp.setSummary(getResources().getString(R.string.p_face_down_enable));
        else
            cp.setSummary(getResources().getString(R.string.p_face_down_disable));

        lp = (ListPreference) getPreference("sort");
        lp.setSummary(lp.getEntry());

        lp = (ListPreference) getPreference("animation");
        lp.setSummary(lp.getEntry());

        ep = (EditTextPreference) getPreference("animation_rate");
        // The rate is a percentage of normal speed, so its summary gets a "%" suffix.
        ep.setSummary(ep.getText() + "%");

        ep = (EditTextPreference) getPreference("animation_trick");
        ep.setSummary(ep.getText() + getResources().getString(R.string.str_summary_msec));

        ep = (EditTextPreference) getPreference("frame_rate");
        ep.setSummary(ep.getText() + getResources().getString(R.string.str_summary_fps));

        // lp is still the animation list, and its stored value re-applies enablement without
        // overwriting the custom rate and trick fields.
        setAnimation(lp.getValue());

        ps = (PreferenceScreen) getPreference("pre_animation"); // Preference Header
        ps.setSummary(lp.getEntry());
        ad = (BaseAdapter)ps.getRootAdapter();
        ad.notifyDataSetChanged();

        lp = (ListPreference) getPreference("bg_color");
        lp.setSummary(lp.getEntry());

        ep = (EditTextPreference) getPreference("bg_color_red");
        ep.setSummary(ep.getText());

        ep = (EditTextPreference) getPreference("bg_color_green");
        ep.setSummary(ep.getText());

        ep = (EditTextPreference) getPreference("bg_color_blue");
        ep.setSummary(ep.getText());

        ps = (PreferenceScreen) getPreference("pre_bg"); // Preference Header
        ps.setSummary(lp.getEntry());
        ad = (BaseAdapter)ps.getRootAdapter();
        ad.notifyDataSetChanged();

        setBackgroundColor(lp.getValue());

        // The graphics header reuses the background choice's label, because lp still refers to
        // bg_color at this point.
        ps = (PreferenceScreen) getPreference("pre_graphics"); // Preference Header
        ps.setSummary(lp.getEntry());
        ad = (BaseAdapter)ps.getRootAdapter();
        ad.notifyDataSetChanged();

        lp = (ListPreference) getPreference("button_position");
        lp.setSummary(lp.getEntry());

        ListPreference lp_button_size = (ListPreference) getPreference("button_size");
        lp_button_size.setSummary(lp_button_size.getEntry());

        ListPreference lp_button_image = (ListPreference) getPreference("button_image");
        lp_button_image.setSummary(lp_button_image.getEntry());

        // lp is button_position here, and it decides whether the size and image lists are
        // editable.
        setButton(lp.getValue());

        ps = (PreferenceScreen) getPreference("pre_button"); // Preference Header
        // When buttons are disabled the header shows only the position label, otherwise position
        // and size joined by the resource delimiter.
        ps.setSummary(getSummaryButton(lp, lp_button_size));
        ad = (BaseAdapter)ps.getRootAdapter();
        ad.notifyDataSetChanged();

        cp = (CheckBoxPreference) getPreference("confirm");
        if (cp.isChecked())
            cp.setSummary(getResources().getString(R.string.p_confirm_enable));
        else
            cp.setSummary(getResources().getString(R.string.p_confirm_disable));

        lp = (ListPreference) getPreference("control");
        lp.setSummary(lp.getEntry());

        lp = (ListPreference) getPreference("card_back");
        lp.setSummary(lp.getEntry());

        lp = (ListPreference) getPreference("card_face");
        lp.setSummary(lp.getEntry());

        lp = (ListPreference) getPreference("score_image");
        lp.setSummary(lp.getEntry());

        lp = (ListPreference) getPreference("graphics_quality");
        lp.setSummary(lp.getEntry());

        cp = (CheckBoxPreference) getPreference("save");
        if (cp.isChecked())
            cp.setSummary(getResources().getString(R.string.p_save_enable));
        else
            cp.setSummary(getResources().getString(R.string.p_save_disable));

        lp = (ListPreference) getPreference("screen_orientation");
        lp.setSummary(lp.getEntry());

        lp = (ListPreference) getPreference("screen_size");
        lp.setSummary(lp.getEntry());

        cp = (CheckBoxPreference) getPreference("sound");
        if (cp.isChecked())
            cp.setSummary(getResources().getString(R.string.p_sound_enable));
        else
            cp.setSummary(getResources().getString(R.string.p_sound_disable));

        ep = (EditTextPreference) getPreference("sound_volume");
        ep.setSummary(ep.getText() + "%");

        ps = (PreferenceScreen) getPreference("pre_sound"); // Preference Header
        // The sound header repeats the sound check box's on or off text, because cp still refers
        // to "sound".
        if (cp.isChecked())
            ps.setSummary(getResources().getString(R.string.p_sound_enable));
        else
            ps.setSummary(getResources().getString(R.string.p_sound_disable));
        ad = (BaseAdapter)ps.getRootAdapter();
        ad.notifyDataSetChanged();

        // Volume is editable only while sound is on.
        setSound(cp.isChecked());

        cp = (CheckBoxPreference) getPreference("title_bar");
        if (cp.isChecked())
            cp.setSummary(getResources().getString(R.string.p_title_bar_enable));
        else
            cp.setSummary(getResources().getString(R.string.p_title_bar_disable));

        lp = (ListPreference) getPreference("theme");
        lp.setSummary(lp.getEntry());

        ps = (PreferenceScreen) getPreference("pre_display"); // Preference Header
        ps.setSummary(lp.getEntry());
        ad = (BaseAdapter)ps.getRootAdapter();
        ad.notifyDataSetChanged();

        cp = (CheckBoxPreference) getPreference("full_screen");
        if (cp.isChecked())
            cp.setSummary(getResources().getString(R.string.p_full_screen_enable));
        else
            cp.setSummary(getResources().getString(R.string.p_full_screen_disable));

        lp = (ListPreference) getPreference("zoom");
        lp.setSummary(lp.getEntry());

        ep = (EditTextPreference) getPreference("zoom_width");
        ep.setSummary(ep.getText() + "%");

        ep = (EditTextPreference) getPreference("zoom_height");
        ep.setSummary(ep.getText() + "%");

        cp = (CheckBoxPreference) getPreference("zoom_stretch");
        if (cp.isChecked())
            cp.setSummary(getResources().getString(R.string.p_zoom_stretch_enable));
        else
            cp.setSummary(getResources().getString(R.string.p_zoom_stretch_disable));

        ps = (PreferenceScreen) getPreference("pre_zoom"); // Preference Header
        ps.setSummary(lp.getEntry());
        ad = (BaseAdapter)ps.getRootAdapter();
        ad.notifyDataSetChanged();

        // lp is the zoom list. Only the custom zoom and the three fixed modes change the enabled
        // state of the width, height and stretch fields.
        setZoom(lp.getValue());

        ListPreference lp_net_ai_level = (ListPreference) getPreference("net_ai_level");
        lp_net_ai_level.setSummary(lp_net_ai_level.getEntry());

        lp = (ListPreference) getPreference("net_ai_level_w");
        lp.setSummary(lp.getEntry());

        lp = (ListPreference) getPreference("net_ai_level_n");
        lp.setSummary(lp.getEntry());

        lp = (ListPreference) getPreference("net_ai_level_e");
        lp.setSummary(lp.getEntry());

        ps = (PreferenceScreen) getPreference("pre_net_ai_level"); // Preference Header
        ps.setSummary(lp_net_ai_level.getEntry());
        ad = (BaseAdapter)ps.getRootAdapter();
        ad.notifyDataSetChanged();

        // Like the difficulty call above, this passes the stored network level, so only the
        // enabled states of its three fields are refreshed.
        setNetAILevel(lp_net_ai_level.getValue());

        cp = (CheckBoxPreference) getPreference("turning_on");
        if (cp.isChecked())
            cp.setSummary(getResources().getString(R.string.p_turning_on_enable));
        else
            cp.setSummary(getResources().getString(R.string.p_turning_on_disable));

        lp = (ListPreference) getPreference("discoverable");
        lp.setSummary(lp.getEntry());

        ep = (EditTextPreference) getPreference("port");
        ep.setSummary(ep.getText());

        ep = (EditTextPreference) getPreference("online_name");
        ep.setSummary(ep.getText());

        lp = (ListPreference) getPreference("language");
        lp.setSummary(lp.getEntry());

        // GameLog
        String value = getLogTextString();
        PreferenceScreen value_ps;
        // The log entry's summary is the date of the most recent game, or empty text when nothing
        // is logged.
        value_ps = (PreferenceScreen) getPreference("log");
        value_ps.setSummary(value);

        ep = (EditTextPreference) getPreference("log_size");
        ep.setSummary(ep.getText());

        // Statistics shown here follow the stored opponent and difficulty, so changing either
        // changes which counts appear.
        int type = getGameTypeIDForStats();
        long played = stats.getTotal(type);
        long won = stats.getWins(type);

        value_ps = (PreferenceScreen) getPreference("games_played");
        value_ps.setSummary(String.valueOf(played));

        value_ps = (PreferenceScreen) getPreference("games_won");
        // Formatted as wins followed by the win rate, for example "3 (30%)" if the store reports 3
        // wins and a 30 rate.
        value_ps.setSummary(won + " (" + stats.getWinsRate(type) + "%)");

        // Forces the visible rows to rebind so the summaries changed above appear without
        // scrolling.
        getListView().invalidateViews();
    }

    /**
     * Builds the end-of-game header text from the rule label and the count that applies. For
     * example, the points rule with points text "100" gives the label, a space and "100". The
     * points-and-deals rule gives just the label, and an unknown rule code gives empty text.
     */
    String getSummaryEndGame(ListPreference lp, EditTextPreference ep1, EditTextPreference ep2) {
        int end = Integer.parseInt(lp.getValue());
        String s = lp.getEntry().toString();

        if (end == GameSettings.END_GAME_POINTS) {
            return s + " " + ep1.getText();
        } else
        if (end == GameSettings.END_GAME_DEALS) {
            return s + " " + ep2.getText();
        } else
        if (end == GameSettings.END_GAME_POINTS_DEALS) {
            return s;
        } else {
            return "";
        }
    }

    /**
     * A disabled button position shows only its own label. Otherwise position and size labels are
     * joined by the delimiter resource, for example position, delimiter, then size.
     */
    String getSummaryButton(ListPreference lp1, ListPreference lp2) {
        if (Integer.parseInt(lp1.getValue()) == GameSettings.BUTTON_POSITION_DISABLE) {
            return (String) lp1.getEntry();
        } else {
            String delimiter = getResources().getString(R.string.str_summary_delimiter);
            return (String) lp1.getEntry() + delimiter + (String) lp2.getEntry();
        }
    }

    /**
     * Reads opponent and difficulty from storage, falling back to resource defaults, and asks the
     * stats store for the matching type ID. The same ID drives the played and won summaries and
     * the games-played dialog.
     */
    int getGameTypeIDForStats() {
        String key = "opponent";
        int opponent = getIntegerPreference(key, R.string.pd_opponent);

        key = "difficulty";
        int difficulty = getIntegerPreference(key, R.string.pd_difficulty);

        return stats.getGameTypeID(opponent, difficulty);
    }

    /**
     * List preferences store their choices as strings, so the stored text is parsed here, and a
     * non-numeric stored value makes parseInt throw. The resource default is used only when the
     * key has never been stored.
     */
    int getIntegerPreference(String key, int default_res) {
        String def = getResources().getString(default_res);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return Integer.parseInt(sp.getString(key, def));
    }

    // Set Event
    boolean setEndGame(String value) {
        // Enables only the count field the chosen rule uses: points alone, deals alone, or both
        // for any other value, including the combined rule. It always returns true, so the choice
        // is always stored.
        EditTextPreference ep1 = (EditTextPreference) getPreference("end_game_points");
        EditTextPreference ep2 = (EditTextPreference) getPreference("end_game_deals");
        if (value.equals(String.valueOf(GameSettings.END_GAME_POINTS))) {
            ep1.setEnabled(true);
            ep2.setEnabled(false);
        } else
        if (value.equals(String.valueOf(GameSettings.END_GAME_DEALS))) {
            ep1.setEnabled(false);
            ep2.setEnabled(true);
        } else {
            ep1.setEnabled(true);
            ep2.setEnabled(true);
        }
        return true;
    }

    /**
     * Links the difficulty to the three AI level fields. A fixed difficulty writes one matching AI
     * level into all three fields and locks them. Custom restores the levels last saved for custom
     * and unlocks them. Values are written only on a real change. When called from setSummary the
     * value equals the stored one, so only the enabled states are refreshed.
     */
    boolean setDifficulty(String value) {
        int value_n = Integer.parseInt(value);
        // During the change handler the widget still holds the previous difficulty, which is what
        // makes this comparison meaningful.
        int old = Integer.parseInt(((ListPreference)getPreference("difficulty")).getValue());

        ListPreference lp_w = (ListPreference) getPreference("ai_level_w");
        ListPreference lp_n = (ListPreference) getPreference("ai_level_n");
        ListPreference lp_e = (ListPreference) getPreference("ai_level_e");

        if (value.equals(String.valueOf(GameSettings.DIFFICULTY_CUSTOM))) {
            if (value_n != old) {
                String w, n, e;
                // Custom levels live in a separate store reached through GameSettings, so they
                // survive while a fixed difficulty overwrites the three visible fields. Resource
                // defaults apply when nothing has been saved yet.
                w = GameSettings.getSysprefString(this, "custom_ai_level_w",
                                                  getDefaultStringValue(R.string.pd_ai_level_w));
                n = GameSettings.getSysprefString(this, "custom_ai_level_n",
                                                  getDefaultStringValue(R.string.pd_ai_level_n));
                e = GameSettings.getSysprefString(this, "custom_ai_level_e",
                                                  getDefaultStringValue(R.string.pd_ai_level_e));
                // Each setValue persists at once and fires the change listener, which runs
                // setSummary in a nested pass. That pass calls this method with the still-stored
                // old difficulty, so value equals old there and nothing further is written.
                lp_w.setValue(w);
                lp_n.setValue(n);
                lp_e.setValue(e);
            }
            lp_w.setEnabled(true);
            lp_n.setEnabled(true);
            lp_e.setEnabled(true);
        } else {
            if (value_n != old) {
                int value_ai;
                if (value.equals(String.valueOf(GameSettings.DIFFICULTY_LEVEL1))) {
                    value_ai = GameSettings.AI_LEVEL1;
                } else
                if (value.equals(String.valueOf(GameSettings.DIFFICULTY_LEVEL2))) {
                    value_ai = GameSettings.AI_LEVEL2;
                } else
                if (value.equals(String.valueOf(GameSettings.DIFFICULTY_LEVEL3))) {
                    value_ai = GameSettings.AI_LEVEL3;
                } else
                if (value.equals(String.valueOf(GameSettings.DIFFICULTY_LEVEL4))) {
                    value_ai = GameSettings.AI_LEVEL4;
                } else
                if (value.equals(String.valueOf(GameSettings.DIFFICULTY_LEVEL5))) {
                    value_ai = GameSettings.AI_LEVEL5;
                } else
                if (value.equals(String.valueOf(GameSettings.DIFFICULTY_RANDOM))) {
                    value_ai = GameSettings.AI_LEVELX;
                } else {
                    // A difficulty code outside the known list writes 0 into all three fields.
                    value_ai = 0;
                }
                lp_w.setValue(String.valueOf(value_ai));
                lp_n.setValue(String.valueOf(value_ai));
                lp_e.setValue(String.valueOf(value_ai));
            }
            // The fields are locked for every non-custom difficulty, so the only way to set
            // individual levels is the custom choice.
            lp_w.setEnabled(false);
            lp_n.setEnabled(false);
            lp_e.setEnabled(false);
        }
        return true;
    }

    /**
     * Saves a hand-set level under the matching custom key, but only while difficulty is custom,
     * so a later switch back to custom restores it. Outside custom nothing is saved, and the
     * fields are disabled then anyway. It always returns true.
     */
    boolean changeAILevel(int position, String value) {
        String difficulty = ((ListPreference)getPreference("difficulty")).getValue();
        if (difficulty.equals(String.valueOf(GameSettings.DIFFICULTY_CUSTOM))) {
            if (position == 2) {
                GameSettings.putSysprefString(this, "custom_ai_level_w", value);
            } else
            if (position == 3) {
                GameSettings.putSysprefString(this, "custom_ai_level_n", value);
            } else
            if (position == 4) {
                GameSettings.putSysprefString(this, "custom_ai_level_e", value);
            }
        }
        return true;
    }

    /**
     * Puts the saved custom levels back to the resource defaults, so after a reset, choosing
     * custom starts from the default levels.
     */
    void resetCustomAILevel() {
        GameSettings.putSysprefString(this, "custom_ai_level_w",
                                      getDefaultStringValue(R.string.pd_ai_level_w));
        GameSettings.putSysprefString(this, "custom_ai_level_n",
                                      getDefaultStringValue(R.string.pd_ai_level_n));
        GameSettings.putSysprefString(this, "custom_ai_level_e",
                                      getDefaultStringValue(R.string.pd_ai_level_e));
    }

    /**
     * Same linkage as setDifficulty for the network AI level. It uses the custom_net_* keys and
     * the NET_AI_* codes but maps them onto the same AI_LEVEL values. Its defaults reuse the
     * ai_level_w, _n and _e resources.
     */
    boolean setNetAILevel(String value) {
        int value_n = Integer.parseInt(value);
        int old = Integer.parseInt(((ListPreference)getPreference("net_ai_level")).getValue());

        ListPreference lp_w = (ListPreference) getPreference("net_ai_level_w");
        ListPreference lp_n = (ListPreference) getPreference("net_ai_level_n");
        ListPreference lp_e = (ListPreference) getPreference("net_ai_level_e");

        if (value.equals(String.valueOf(GameSettings.NET_AI_CUSTOM))) {
            if (value_n != old) {
                String w, n, e;
                w = GameSettings.getSysprefString(this, "custom_net_ai_level_w",
                                                  getDefaultStringValue(R.string.pd_ai_level_w));
                n = GameSettings.getSysprefString(this, "custom_net_ai_level_n",
                                                  getDefaultStringValue(R.string.pd_ai_level_n));
                e = GameSettings.getSysprefString(this, "custom_net_ai_level_e",
                                                  getDefaultStringValue(R.string.pd_ai_level_e));
                lp_w.setValue(w);
                lp_n.setValue(n);
                lp_e.setValue(e);
            }
            lp_w.setEnabled(true);
            lp_n.setEnabled(true);
            lp_e.setEnabled(true);
        } else {
            if (value_n != old) {
                int value_ai;
                if (value.equals(String.valueOf(GameSettings.NET_AI_LEVEL1))) {
                    value_ai = GameSettings.AI_LEVEL1;
                } else
                if (value.equals(String.valueOf(GameSettings.NET_AI_LEVEL2))) {
                    value_ai = GameSettings.AI_LEVEL2;
                } else
                if (value.equals(String.valueOf(GameSettings.NET_AI_LEVEL3))) {
                    value_ai = GameSettings.AI_LEVEL3;
                } else
                if (value.equals(String.valueOf(GameSettings.NET_AI_LEVEL4))) {
                    value_ai = GameSettings.AI_LEVEL4;
                } else
                if (value.equals(String.valueOf(GameSettings.NET_AI_LEVEL5))) {
                    value_ai = GameSettings.AI_LEVEL5;
                } else
                if (value.equals(String.valueOf(GameSettings.NET_AI_RANDOM))) {
                    value_ai = GameSettings.AI_LEVELX;
                } else {
                    value_ai = 0;
                }
                lp_w.setValue(String.valueOf(value_ai));
                lp_n.setValue(String.valueOf(value_ai));
                lp_e.setValue(String.valueOf(value_ai));
            }
            lp_w.setEnabled(false);
            lp_n.setEnabled(false);
            lp_e.setEnabled(false);
        }
        return true;
    }

    /**
     * Mirror of changeAILevel for the network fields. It saves only while the network level is
     * custom, and it always accepts the value.
     */
    boolean changeNetAILevel(int position, String value) {
        String net_ai_level = ((ListPreference)getPreference("net_ai_level")).getValue();
        if (net_ai_level.equals(String.valueOf(GameSettings.NET_AI_CUSTOM))) {
            if (position == 2) {
                GameSettings.putSysprefString(this, "custom_net_ai_level_w", value);
            } else
            if (position == 3) {
                GameSettings.putSysprefString(this, "custom_net_ai_level_n", value);
            } else
            if (position == 4) {
                GameSettings.putSysprefString(this, "custom_net_ai_level_e", value);
            }
        }
        return true;
    }

    /**
     * Resets the saved custom network levels to the same resource defaults that the local custom
     * levels use.
     */
    void resetCustomNetAILevel() {
        GameSettings.putSysprefString(this, "custom_net_ai_level_w",
                                      getDefaultStringValue(R.string.pd_ai_level_w));
        GameSettings.putSysprefString(this, "custom_net_ai_level_n",
                                      getDefaultStringValue(R.string.pd_ai_level_n));
        GameSettings.putSysprefString(this, "custom_net_ai_level_e",
                                      getDefaultStringValue(R.string.pd_ai_level_e));
    }

    /**
     * Turns an animation preset into a speed percentage and a trick time, written only when the
     * choice really changes. For example, switching to fast writes 50 and 1000, and disabling
     * writes 0 and 1000. The custom choice keeps whatever is in the fields. Only custom leaves
     * both fields editable.
     */
    boolean setAnimation(String value) {
        int value_n = Integer.parseInt(value);

        EditTextPreference ep1 = (EditTextPreference) getPreference("animation_rate");
        EditTextPreference ep2 = (EditTextPreference) getPreference("animation_trick");

        int old = Integer.parseInt(((ListPreference)getPreference("animation")).getValue());
        if (value_n != old) {
            if (value.equals(String.valueOf(GameSettings.ANIMATION_VERY_SLOW))) {
                ep1.setText(String.valueOf(150));
                ep2.setText(String.valueOf(1000));
            } else
            if (value.equals(String.valueOf(GameSettings.ANIMATION_SLOW))) {
                ep1.setText(String.valueOf(125));
                ep2.setText(String.valueOf(1000));
            } else
            if (value.equals(String.valueOf(GameSettings.ANIMATION_MEDIUM))) {
                ep1.setText(String.valueOf(100));
                ep2.setText(String.valueOf(1000));
            } else
            if (value.equals(String.valueOf(GameSettings.ANIMATION_FAST))) {
                ep1.setText(String.valueOf(50));
                ep2.setText(String.valueOf(1000));
            } else
            if (value.equals(String.valueOf(GameSettings.ANIMATION_VERY_FAST))) {
                ep1.setText(String.valueOf(25));
                ep2.setText(String.valueOf(1000));
            } else
            if (value.equals(String.valueOf(GameSettings.ANIMATION_DISABLE))) {
                ep1.setText(String.valueOf(0));
                ep2.setText(String.valueOf(1000));
            } else
            if (value.equals(String.valueOf(GameSettings.ANIMATION_CUSTOM))) {
            }
        }

        // This enabled-state step runs even when the value did not change, which is what
        // setSummary relies on.
        if (value.equals(String.valueOf(GameSettings.ANIMATION_CUSTOM))) {
            ep1.setEnabled(true);
            ep2.setEnabled(true);
        } else {
            ep1.setEnabled(false);
            ep2.setEnabled(false);
        }
        return true;
    }

    /**
     * Links the background choice to the red, green and blue fields. Codes from BACKGROUND_IMAGE1
     * upward are treated as images, so the color fields are locked. Custom unlocks them. Any other
     * code is a preset whose components are written into the fields on a real change and then
     * locked.
     */
    boolean setBackgroundColor(String value) {
        int value_n = Integer.parseInt(value);

        EditTextPreference ep1 = (EditTextPreference) getPreference("bg_color_red");
        EditTextPreference ep2 = (EditTextPreference) getPreference("bg_color_green");
        EditTextPreference ep3 = (EditTextPreference) getPreference("bg_color_blue");

        if (value_n >= GameSettings.BACKGROUND_IMAGE1) {
            ep1.setEnabled(false);
            ep2.setEnabled(false);
            ep3.setEnabled(false);
        } else {
            if (value_n == GameSettings.BACKGROUND_CUSTOM) {
                ep1.setEnabled(true);
                ep2.setEnabled(true);
                ep3.setEnabled(true);
            } else {
                int old = Integer.parseInt(((ListPreference)getPreference("bg_color")).getValue());
                if (value_n != old) {
                    int r, g, b;
                    // Components come from BackgroundColor for the preset code, so the fields show
                    // the color actually used.
                    r = BackgroundColor.getRed(value_n);
                    g = BackgroundColor.getGreen(value_n);
                    b = BackgroundColor.getBlue(value_n);
                    ep1.setText(String.valueOf(r));
                    ep2.setText(String.valueOf(g));
                    ep3.setText(String.valueOf(b));
                }
                ep1.setEnabled(false);
                ep2.setEnabled(false);
                ep3.setEnabled(false);
            }
        }
        return true;
    }

    /**
     * Button size and image matter only while buttons are shown, so both lock when the position is
     * disabled.
     */
    boolean setButton(String value) {
        ListPreference lp1 = (ListPreference) getPreference("button_size");
        ListPreference lp2 = (ListPreference) getPreference("button_image");
        if (value.equals(String.valueOf(GameSettings.BUTTON_POSITION_DISABLE))) {
            lp1.setEnabled(false);
            lp2.setEnabled(false);
        } else {
            lp1.setEnabled(true);
            lp2.setEnabled(true);
        }
        return true;
    }

    /**
     * Volume is editable only while sound is on. The result is always true, in the style of the
     * other linkage methods.
     */
    boolean setSound(boolean enable) {
        EditTextPreference ep = (EditTextPreference) getPreference("sound_volume");
        if (enable)
            ep.setEnabled(true);
        else
            ep.setEnabled(false);
        return true;
    }

    /**
     * The disabled and both stretch modes lock the width, height and stretch fields, and custom
     * unlocks them. Any other zoom value leaves their enabled state as it was.
     */
    boolean setZoom(String value) {
        EditTextPreference ep1 = (EditTextPreference) getPreference("zoom_width");
        EditTextPreference ep2 = (EditTextPreference) getPreference("zoom_height");
        CheckBoxPreference cp = (CheckBoxPreference) getPreference("zoom_stretch");
        if (value.equals(String.valueOf(GameSettings.ZOOM_DISABLE)) ||
            value.equals(String.valueOf(GameSettings.ZOOM_STRETCH1)) ||
            value.equals(String.valueOf(GameSettings.ZOOM_STRETCH2))) {
            ep1.setEnabled(false);
            ep2.setEnabled(false);
            cp.setEnabled(false);
        } else
        if (value.equals(String.valueOf(GameSettings.ZOOM_CUSTOM))) {
            ep1.setEnabled(true);
            ep2.setEnabled(true);
            cp.setEnabled(true);
        }
        return true;
    }

    /**
     * Validates text fields and returns false to keep the old value. Blank or all-space text is
     * refused. With number set it also refuses a leading zero on two or more characters ("007",
     * "00"), negatives ("-5"), zero unless allow_zero, and anything parseInt rejects, such as
     * "12a", " 5" or values above the int range. A lone "0" passes the leading-zero test because
     * its length is 1, and then allow_zero decides.
     */
    boolean changeValue(Preference preference, Object newValue,
                        boolean number, boolean allow_zero)
    {
        String s = newValue.toString();
        if (s == null || s.trim().equals("")) {
            return false;
        }

        if (number) {
            try {
                // Leading zeros are refused before parsing, because parseInt would accept "012" as
                // 12 and the stored text would differ from the number it means.
                if (2 <= s.length() && s.startsWith("0"))
                    return false;

                int n = Integer.parseInt(s);
                if (n < 0) {
                    return false;
                } else
                if (!allow_zero) {
                    if (n == 0)
                        return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Accepts only a plain integer within the inclusive bounds read from the two string resources.
     * With bounds 0 and 100, "100" passes, while "101", "050" and "-1" fail. The bound resources
     * themselves must parse as integers.
     */
    boolean changeValueRange(Preference preference, Object newValue,
                             int min_resource, int max_resource)
    {
        String s = newValue.toString();
        if (s == null || s.trim().equals("")) {
            return false;
        }

        if (2 <= s.length() && s.startsWith("0")) {
            return false;
        }

        // Text that is not a number or overflows an int is out of any range, and refused.
        int n;
        try {
            n = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return false;
        }
        // Both bounds are inclusive: a value equal to min or max passes.
        if (Integer.parseInt(getResources().getString(min_resource)) > n) {
            return false;
        }

        if (Integer.parseInt(getResources().getString(max_resource)) < n) {
            return false;
        }

        return true;
    }

    // Default
    void resetSettings() {
        ((ListPreference)getPreference("opponent")).setValue(getDefaultStringValue(R.string.pd_opponent));
        ((ListPreference)getPreference("difficulty")).setValue(getDefaultStringValue(R.string.pd_difficulty));
        ((ListPreference)getPreference("ai_level_w")).setValue(getDefaultStringValue(R.string.pd_ai_level_w));
        ((ListPreference)getPreference("ai_level_n")).setValue(getDefaultStringValue(R.string.pd_ai_level_n));
        ((ListPreference)getPreference("ai_level_e")).setValue(getDefaultStringValue(R.string.pd_ai_level_e));
        ((EditTextPreference)getPreference("player_name")).setText(getDefaultStringValue(R.string.pd_player_name));
        ((EditTextPreference)getPreference("ai_name_w")).setText(getDefaultStringValue(R.string.pd_ai_name_w));
        ((EditTextPreference)getPreference("ai_name_n")).setText(getDefaultStringValue(R.string.pd_ai_name_n));
        ((EditTextPreference)getPreference("ai_name_e")).setText(getDefaultStringValue(R.string.pd_ai_name_e));
        ((CheckBoxPreference)getPreference("showing_names")).setChecked(getDefaultBooleanValue(R.string.pd_showing_names));
        ((EditTextPreference)getPreference("player_name_size")).setText(getDefaultStringValue(R.string.pd_player_name_size));
        ((ListPreference)getPreference("first_dealer")).setValue(getDefaultStringValue(R.string.pd_first_dealer));
        ((ListPreference)getPreference("end_game")).setValue(getDefaultStringValue(R.string.pd_end_game));
        ((EditTextPreference)getPreference("end_game_points")).setText(getDefaultStringValue(R.string.pd_end_game_points));
        ((EditTextPreference)getPreference("end_game_deals")).setText(getDefaultStringValue(R.string.pd_end_game_deals));
        ((ListPreference)getPreference("first_trick")).setValue(getDefaultStringValue(R.string.pd_first_trick));
        ((ListPreference)getPreference("exchange")).setValue(getDefaultStringValue(R.string.pd_exchange));
        ((CheckBoxPreference)getPreference("breaking_hearts")).setChecked(getDefaultBooleanValue(R.string.pd_breaking_hearts));
        ((CheckBoxPreference)getPreference("omnibus")).setChecked(getDefaultBooleanValue(R.string.pd_omnibus));
        ((ListPreference)getPreference("penalty_card")).setValue(getDefaultStringValue(R.string.pd_penalty_card));
        ((ListPreference)getPreference("shooting_moon")).setValue(getDefaultStringValue(R.string.pd_shooting_moon));
        ((CheckBoxPreference)getPreference("shooting_sun")).setChecked(getDefaultBooleanValue(R.string.pd_shooting_sun));
        ((ListPreference)getPreference("revoke")).setValue(getDefaultStringValue(R.string.pd_revoke));
        ((CheckBoxPreference)getPreference("face_down")).setChecked(getDefaultBooleanValue(R.string.pd_face_down));
        ((ListPreference)getPreference("sort")).setValue(getDefaultStringValue(R.string.pd_sort));
        ((ListPreference)getPreference("animation")).setValue(getDefaultStringValue(R.string.pd_animation));
        ((EditTextPreference)getPreference("animation_rate")).setText(getDefaultStringValue(R.string.pd_animation_rate));
        ((EditTextPreference)getPreference("animation_trick")).setText(getDefaultStringValue(R.string.pd_animation_trick));
        ((EditTextPreference)getPreference("frame_rate")).setText(getDefaultStringValue(R.string.pd_frame_rate));
        ((ListPreference)getPreference("bg_color")).setValue(getDefaultStringValue(R.string.pd_bg_color));
        ((EditTextPreference)getPreference("bg_color_red")).setText(getDefaultStringValue(R.string.pd_bg_color_red));
        ((EditTextPreference)getPreference("bg_color_green")).setText(getDefaultStringValue(R.string.pd_bg_color_green));
        ((EditTextPreference)getPreference("bg_color_blue")).setText(getDefaultStringValue(R.string.pd_bg_color_blue));
        ((ListPreference)getPreference("button_position")).setValue(getDefaultStringValue(R.string.pd_button_position));
        ((ListPreference)getPreference("button_size")).setValue(getDefaultStringValue(R.string.pd_button_size));
        ((ListPreference)getPreference("button_image")).setValue(getDefaultStringValue(R.string.pd_button_image));
        ((CheckBoxPreference)getPreference("confirm")).setChecked(getDefaultBooleanValue(R.string.pd_confirm));
        ((ListPreference)getPreference("control")).setValue(getDefaultStringValue(R.string.pd_control));
        ((ListPreference)getPreference("card_back")).setValue(getDefaultStringValue(R.string.pd_card_back));
        ((ListPreference)getPreference("card_face")).setValue(getDefaultStringValue(R.string.pd_card_face));
        ((ListPreference)getPreference("score_image")).setValue(getDefaultStringValue(R.string.pd_score_image));
        ((ListPreference)getPreference("graphics_quality")).setValue(getDefaultStringValue(R.string.pd_graphics_quality));
        ((CheckBoxPreference)getPreference("save")).setChecked(getDefaultBooleanValue(R.string.pd_save));
        ((ListPreference)getPreference("screen_orientation")).setValue(getDefaultStringValue(R.string.pd_screen_orientation));
        ((ListPreference)getPreference("screen_size")).setValue(getDefaultStringValue(R.string.pd_screen_size));
        ((CheckBoxPreference)getPreference("sound")).setChecked(getDefaultBooleanValue(R.string.pd_sound));
        ((EditTextPreference)getPreference("sound_volume")).setText(getDefaultStringValue(R.string.pd_sound_volume));
        ((CheckBoxPreference)getPreference("title_bar")).setChecked(getDefaultBooleanValue(R.string.pd_title_bar));
        ((ListPreference)getPreference("theme")).setValue(getDefaultStringValue(R.string.pd_theme));
        ((CheckBoxPreference)getPreference("full_screen")).setChecked(getDefaultBooleanValue(R.string.pd_full_screen));
        ((ListPreference)getPreference("zoom")).setValue(getDefaultStringValue(R.string.pd_zoom));
        ((EditTextPreference)getPreference("zoom_width")).setText(getDefaultStringValue(R.string.pd_zoom_width));
        ((EditTextPreference)getPreference("zoom_height")).setText(getDefaultStringValue(R.string.pd_zoom_height));
        ((CheckBoxPreference)getPreference("zoom_stretch")).setChecked(getDefaultBooleanValue(R.string.pd_zoom_stretch));
        ((ListPreference)getPreference("net_ai_level")).setValue(getDefaultStringValue(R.string.pd_net_ai_level));
        ((ListPreference)getPreference("net_ai_level_w")).setValue(getDefaultStringValue(R.string.pd_ai_level_w));
        ((ListPreference)getPreference("net_ai_level_n")).setValue(getDefaultStringValue(R.string.pd_ai_level_n));
        ((ListPreference)getPreference("net_ai_level_e")).setValue(getDefaultStringValue(R.string.pd_ai_level_e));
        ((CheckBoxPreference)getPreference("turning_on")).setChecked(getDefaultBooleanValue(R.string.pd_turning_on));
        ((ListPreference)getPreference("discoverable")).setValue(getDefaultStringValue(R.string.pd_discoverable));
        ((EditTextPreference)getPreference("port")).setText(getDefaultStringValue(R.string.pd_port));
        ((EditTextPreference)getPreference("online_name")).setText(getDefaultStringValue(R.string.pd_online_name));
        ((EditTextPreference)getPreference("log_size")).setText(getDefaultStringValue(R.string.pd_log_size));

        // Each setValue, setText and setChecked above persists at once and triggers setSummary
        // through the change listener, so the screen updates as defaults land. The change handlers
        // are not run for these writes. The saved custom levels are reset last, so a later switch
        // to custom starts from defaults too.
        resetCustomAILevel();
        resetCustomNetAILevel();
    }

    /**
     * Finds a preference in whichever host owns the tree: the fragment in the content view from
     * Honeycomb on, or the activity's own screen before. On the fragment path this works only
     * after the fragment has inflated its XML, which is why wiring waits for onActivityCreated.
     */
    Preference getPreference(String key) {
        Preference p;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            MyPreferenceFragment f =
                (MyPreferenceFragment)getFragmentManager().findFragmentById(android.R.id.content);
            p = f.findPreference(key);
        } else {
            p = getPreferenceScreen().findPreference(key);
        }
        return p;
    }

    /**
     * Defaults are kept as string resources so the same values serve both the XML and the reset
     * code.
     */
    String getDefaultStringValue(int string_res) {
        return getResources().getString(string_res);
    }

    /**
     * Boolean.parseBoolean gives true only for "true", ignoring case, so any other resource text
     * resets the check box to off.
     */
    boolean getDefaultBooleanValue(int string_res) {
        return Boolean.parseBoolean(getResources().getString(string_res));
    }


    // class MyPreferenceFragment (API 11 or later)
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class MyPreferenceFragment
        extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Back-reference to the hosting activity, where all the handlers live. It is set by
         * setPreferences before the fragment is committed.
         */
        Preferences pref;

        /**
         * Fragments need a public no-argument constructor so the framework can re-create them.
         */
        public MyPreferenceFragment() {
            super();
        }

        /**
         * Must be called before the fragment is attached, because onActivityCreated and later
         * callbacks use the reference.
         */
        public void setPreferences(Preferences pref) {
            this.pref = pref;
        }

        /**
         * Inflates the same XML the old path uses, so every key the activity expects exists in
         * either host. setRetainInstance asks the framework to keep this instance across
         * configuration changes.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setRetainInstance(true);
            addPreferencesFromResource(R.xml.preferences);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            if (pref == null)
                return;
            pref.setEventListener();
            pref.setSummary();
        }

        /**
         * Every stored change re-runs the activity's full summary pass, so summaries and enabled
         * states follow values written by handlers and by reset.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences p, String key) {
            pref.setSummary();
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen ps, Preference p) {
            // Passes clicks to the activity's key dispatcher, which reports every click as
            // handled.
            return pref.setPreferenceClickEvent(p);
        }

        /**
         * Listens only while visible. It also refreshes the summaries on each resume, so values
         * stored while the screen was away show up.
         */
        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            pref.setSummary();
        }

        /**
         * Stops listening while paused, in pair with the registration in onResume.
         */
        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        /**
         * Delegates entirely to the base class. No state of its own is saved, because the values
         * live in SharedPreferences.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }
    }

}

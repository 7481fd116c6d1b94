/*
 * Screen for editing one watering window of an irrigation program, or for setting up and sending a
 * manual run to a device, chosen by the "forManualCommand" extra. onCreate picks the live window
 * object and edits a copy of it. The pickers opened from the list rows report back through
 * mButtonHandler, which adjusts the copy or the manual fields and then re-renders. In window mode
 * the option text checks the copy for overlap and copies it back into the live window. In manual
 * mode the send and stop buttons build a command, either as a direct device request or as JSON
 * passed to Networking, and product events refresh the screen afterwards.
 */
package fr.welmevio.solemwf.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.com.events.ProductEvent;
import fr.welmevio.solemwf.com.web.Networking;
import fr.welmevio.solemwf.custom_views.NonScrollableListView;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.SoundPlayer;
import fr.welmevio.solemwf.data_model.models.BLAGMistingStartEnd;
import fr.welmevio.solemwf.dialogs.MistingIntervalDialog;
import fr.welmevio.solemwf.dialogs.MistingSpanDialog;
import fr.welmevio.solemwf.dialogs.MistingStartEndDialog;
import fr.welmevio.solemwf.dialogs.MistingTimeDialog;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device, mThisActivity, isResumed and mWarningTold fields used throughout come from
 * WFBLActivity.
 */
public class AgricoleFenetreActivity extends WFBLActivity {

    /**
     * Section 1 holds the editable settings rows. Section 2 holds the single delete row.
     */
    protected NonScrollableListView mSection1List;
    protected NonScrollableListView mSection2List;
    protected Section1Adapter mSection1Adapter;
    protected Section2Adapter mSection2Adapter;
    protected FloatingActionButton mSendButton;
    protected FloatingActionButton mStopButton;
    /**
     * Visible only in manual mode, as set by showValues.
     */
    protected LinearLayout mButtonsLayout;
    /**
     * Receives results from the duration, start/end, spray and rest pickers. Each case updates
     * either the manual fields or mStartEndCpy. Every message, including one with an unlisted
     * code, ends with showValues and updateSendAndStopButton so the rows and buttons match the new
     * values.
     */
    protected Handler	mButtonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what selects which result key is read from the message bundle.
            switch(msg.what) {
                case 5066575:
                    // Manual duration change
                    Bundle data = msg.getData();
                    // The old duration is kept so that spray and rest reset to defaults only on a
                    // real change. Example: 10 min changed to 20 min, not continuous, more than
                    // two outputs: spray becomes 10 s and rest 30 s. A new duration of 0 keeps the
                    // current values.
                    int previousTime = timeForManual;
                    timeForManual = data.getInt("misting_time_result");
                    if ( (previousTime != timeForManual) && (timeForManual != 0) && !arrosageContinu) {
                        // The output count is tested first, so a device with more than two outputs
                        // gets 10 s whatever its type. The interval is set to 30 even when no
                        // spray branch matches.
                        if (device.manufacturerData.getNbOut() > 2)
                            mistingForManual = 10;
                        else if (device.isAgricultural())
                            mistingForManual = 5;
                        else if (device.isMasterValve())
                            mistingForManual = 10;
                        intervalForManual = 30;
                    }
                    break;
                case 1397051211:
                    // Start and end change
                    data = msg.getData();
                    // The old bounds are kept to detect a change. A result key that is missing
                    // gives -1.
                    int from = mStartEndCpy.getFromTime();
                    int upto = mStartEndCpy.getUptoTime();
                    mStartEndCpy.setFromTime(data.getInt("misting_start_result", -1));
                    mStartEndCpy.setUptoTime(data.getInt("misting_end_result", -1));
                    // Same default rule as the manual duration case, applied to the copy of the
                    // window.
                    if (((from != mStartEndCpy.getFromTime()) || (upto != mStartEndCpy.getUptoTime())) && !arrosageContinu) {
                        if (device.manufacturerData.getNbOut() > 2)
                            mStartEndCpy.setMistingTime(10);
                        else if (device.isAgricultural())
                            mStartEndCpy.setMistingTime(5);
                        else if (device.isMasterValve())
                            mStartEndCpy.setMistingTime(10);
                        mStartEndCpy.setIntervalTime(30);
                    }
                    break;
                case 5066571:
                    // Misting time change
                    data = msg.getData();
                    // The spray and rest times are in seconds and must fit together within the
                    // duration, which is scaled by 60. Example: 2 min is 120 s; with rest 30 and a
                    // chosen spray of 100, the sum 130 exceeds 120, so rest is cut to 20.
                    if (forManualCommand) {
                        mistingForManual = data.getInt("misting_span_result");
                        if ((mistingForManual + intervalForManual) > (timeForManual * 60))
                            intervalForManual = timeForManual * 60 - mistingForManual;
                    }
                    else {
                        mStartEndCpy.setMistingTime(data.getInt("misting_span_result"));
                        // Same fit rule on the window copy, using its getDuration() scaled by 60.
                        if ((mStartEndCpy.getMistingTime() + mStartEndCpy.getIntervalTime()) > (mStartEndCpy.getDuration() * 60))
                            mStartEndCpy.setIntervalTime(mStartEndCpy.getDuration() * 60 - mStartEndCpy.getMistingTime());
                    }
                    break;
                case 4804427:
                    // Interval time change
                    data = msg.getData();
                    if (forManualCommand) {
                        // Mirror of the spray case: the chosen rest is kept and spray is trimmed
                        // instead. Example: 120 s, spray 10, rest 115 gives spray 5.
                        intervalForManual = data.getInt("misting_interval_result");
                        if ((mistingForManual + intervalForManual) > (timeForManual * 60))
                            mistingForManual = timeForManual * 60 - intervalForManual;
                    }
                    else {
                        mStartEndCpy.setIntervalTime(data.getInt("misting_interval_result"));
                        if ((mStartEndCpy.getMistingTime() + mStartEndCpy.getIntervalTime()) > (mStartEndCpy.getDuration() * 60))
                            mStartEndCpy.setMistingTime(mStartEndCpy.getDuration() * 60 - mStartEndCpy.getIntervalTime());
                    }
                    break;
            }
            showValues();
            updateSendAndStopButton();
        }
    };
    /**
     * Rest time in seconds between sprays for a manual run. A value of 0 means continuous
     * watering.
     */
    protected int intervalForManual;
    /**
     * Manual run duration in minutes. The display splits it into hours and minutes, and the JSON
     * sends it as HH:MM.
     */
    protected int timeForManual;
    /**
     * Spray time in seconds for a manual run.
     */
    protected int mistingForManual;
    protected TextView mOptionTextView;
    /**
     * Index into mPrograms, read from the "indice" extra.
     */
    protected int mProgramSelection;
    /**
     * Index into the program's mStartEnds, read from the "nbFenetre" extra. It is shown 1-based in
     * the header.
     */
    protected int mFenetreSelection;
    protected TextView mEnteteTextView;
    /**
     * True when the screen configures a manual run instead of a stored window.
     */
    protected boolean forManualCommand;
    /**
     * The live window object. In window mode it changes only through copyFieldsToStartEnd on
     * validation or doReset on delete.
     */
    protected BLAGMistingStartEnd mStartEndCurrent;
    /**
     * Working copy edited by the pickers. Leaving without validating discards it.
     */
    protected BLAGMistingStartEnd mStartEndCpy;
    /**
     * Continuous watering flag. It is set whenever the interval is found to be 0, and it cuts
     * section 1 down to two rows.
     */
    protected boolean arrosageContinu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.agricole_fenetre_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
        	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        	getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mEnteteTextView = findViewById(R.id.enteteTextView);

        mOptionTextView = findViewById(R.id.optionTextView);
        mOptionTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        mOptionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCrossingWindow compares the edited copy with the other windows of the same
                // program in the cached device data. A result of -1 means no overlap. Any other
                // value is the index of the window that clashes.
                int overlapTransition = DataManager.getInstance().getDeviceCache(device).agriculturalData.mPrograms[mProgramSelection].getCrossingWindow(mFenetreSelection, mStartEndCpy);
                if (overlapTransition == -1) {
                    // Copies from the working copy into the live window, which commits the edit.
                    mStartEndCpy.copyFieldsToStartEnd(mStartEndCurrent);

                    onBackPressed();
                }
                else {
                    String startEndString = DataManager.getInstance().getDeviceCache(device).agriculturalData.mPrograms[mProgramSelection].mStartEnds[overlapTransition].getStringRepresentation(mThisActivity);
                    // The clashing index is shown 1-based, like the window number in the header.
                    showCrossingWindowPopup(String.format(getString(R.string.crossingWindows), overlapTransition + 1, startEndString));
                }
            }
        });

        if (getIntent() != null && getIntent().getExtras() != null) {
            mProgramSelection = getIntent().getExtras().getInt("indice");
            mFenetreSelection = getIntent().getExtras().getInt("nbFenetre");
            forManualCommand = getIntent().getExtras().getBoolean("forManualCommand");
        }
        else
            finish();

        // A manual run on an agricultural device starts from the device's own program data. Any
        // other device type starts from a blank window. Window editing reads the DataManager
        // cache, which is also what the overlap check uses.
        if (forManualCommand) {
            if (device.isAgricultural())
                mStartEndCurrent = device.agriculturalData.mPrograms[mProgramSelection].mStartEnds[mFenetreSelection];
            else
                mStartEndCurrent = new BLAGMistingStartEnd();
        }
        else
            mStartEndCurrent = DataManager.getInstance().getDeviceCache(device).agriculturalData.mPrograms[mProgramSelection].mStartEnds[mFenetreSelection];

        // The copy isolates the edits, so backing out leaves mStartEndCurrent untouched.
        mStartEndCpy = new BLAGMistingStartEnd();
        mStartEndCurrent.copyFieldsToStartEnd(mStartEndCpy);

        mSection1List = findViewById(R.id.section1);
        mSection1Adapter = new Section1Adapter(this, R.layout.custom_listitem);
        mSection1List.setAdapter(mSection1Adapter);
        // Position 1 is the continuous switch row and opens no picker.
        mSection1List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                handleSection1ListClick(position);
            }
        });

        mSection2List = findViewById(R.id.section2);
        mSection2Adapter = new Section2Adapter(this, R.layout.custom_listitem);
        mSection2List.setAdapter(mSection2Adapter);
        mSection2List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                handleSection2ListClick();
            }
        });

        mSendButton = findViewById(R.id.sendButton);

        mStopButton = findViewById(R.id.stopButton);

        mButtonsLayout = findViewById(R.id.buttons);

        // These run after every view is found, because initValues touches mOptionTextView and
        // mSection2List, and showValues touches mButtonsLayout and the adapter.
        initValues();

        showValues();
    }

    /**
     * The OK button has no listener, so it only dismisses the dialog. Its text is tinted after
     * show(), once the button exists.
     */
    private void showCrossingWindowPopup(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mThisActivity);
        alertDialog.setTitle(getString(R.string.error));
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.ok, null);
        final AlertDialog alert = alertDialog.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mThisActivity, R.color.welmevio_green));
    }

    /**
     * Builds rows from the activity's fields rather than from adapter items; the row count comes
     * from getCount. Rows use two different layouts depending on position, and a fresh view is
     * inflated on each call instead of reusing convertView.
     */
    private class Section1Adapter extends ArrayAdapter<String> {
        class Holder
        {
            ImageView ivProduct;
            ImageView ivAlert;
            TextView tvTitle;
            TextView tvInfo;
            Switch continuousSwitch;
        }
        private Context mContext;

        private Section1Adapter(Context context, int resource) {
            super(context, resource);

            mContext = context;
        }

        @Override
        public int getCount() {
            // Continuous watering hides the spray and rest rows (positions 2 and 3), leaving the
            // duration and switch rows.
            return arrosageContinu ? 2 : 4;
        }

        @Override
        public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            // The holder is only a local grouping here and is never stored as a view tag.
            Holder h = new Holder();

            switch (position) {
                case 0:
                    // Durée
                    convertView = inflater.inflate(R.layout.custom_listitem, parent, false);
                    h.ivProduct = convertView.findViewById(R.id.productImageView);
                    h.ivAlert = convertView.findViewById(R.id.alertImageView);
                    h.tvTitle = convertView.findViewById(R.id.titleTextView);
                    h.tvInfo = convertView.findViewById(R.id.infoTextView);
                    h.ivAlert.setVisibility(View.GONE);
                    if (forManualCommand) {
                        h.ivProduct.setImageResource(R.drawable.clock);
                        // mutate() gives this view its own drawable state, so the tint does not
                        // spread to other users of the same resource.
                        h.ivProduct.getDrawable().mutate();
                        h.ivProduct.getDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.welmevio_green), PorterDuff.Mode.SRC_ATOP);
                        h.tvTitle.setText(mContext.getString(R.string.duree));
                        // Minutes are split into hours and minutes. Example: 135 min gives
                        // showDuration(tv, 2, 15).
                        int hours = timeForManual / 60;
                        int min = timeForManual - (hours * 60);
                        showDuration(h.tvInfo, hours, min);
                    } else {
                        h.ivProduct.setImageResource(R.drawable.play);
                        h.ivProduct.getDrawable().mutate();
                        h.ivProduct.getDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.welmevio_green), PorterDuff.Mode.SRC_ATOP);
                        h.tvTitle.setText(String.format("%s / %s", mContext.getString(R.string.debut), mContext.getString(R.string.fin)));
                        h.tvInfo.setText(mStartEndCpy.getStringRepresentation(mThisActivity));
                    }
                    break;
                case 1:
                    // Arrosage continu
                    convertView = inflater.inflate(R.layout.internet_listitem, parent, false);
                    h.ivProduct = convertView.findViewById(R.id.productImageView);
                    h.tvTitle = convertView.findViewById(R.id.titleTextView);
                    h.continuousSwitch = convertView.findViewById(R.id.internetSwitch);
                    // Stacks a grey base drop and a green overlay into one LayerDrawable icon.
                    Drawable drawable0 = ContextCompat.getDrawable(mThisActivity, R.drawable.drop_alonecontinue);
                    drawable0.mutate();
                    drawable0.setColorFilter(ContextCompat.getColor(mThisActivity, R.color.item_grey), PorterDuff.Mode.SRC_ATOP);
                    Drawable drawable1 = ContextCompat.getDrawable(mThisActivity, R.drawable.continu);
                    drawable1.mutate();
                    drawable1.setColorFilter(ContextCompat.getColor(mThisActivity, R.color.welmevio_green), PorterDuff.Mode.SRC_ATOP);
                    Drawable[] layers = new Drawable[2];
                    layers[0] = drawable0;
                    layers[1] = drawable1;

                    LayerDrawable drawable = new LayerDrawable(layers);

                    h.ivProduct.setImageDrawable(drawable);
                    h.tvTitle.setText(R.string.arrosageContinu);
                    // The checked state is set before the listener is attached, so drawing the row
                    // does not fire it.
                    h.continuousSwitch.setChecked(arrosageContinu);
                    h.continuousSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
                            // Switching on zeroes the interval, and the following showValues
                            // forces spray to the whole duration. Switching off restores the
                            // defaults: 10 or 5 s spray on agricultural devices depending on
                            // output count, 10 s on a master valve, and 30 s rest in both cases.
                            arrosageContinu = bChecked;
                            if (arrosageContinu) {
                                if (forManualCommand) {
                                    intervalForManual = 0;
                                }
                                else {
                                    mStartEndCpy.setIntervalTime(0);
                                }
                            }
                            else {
                                if (device.isAgricultural()) {
                                    if (forManualCommand) {
                                        if (device.manufacturerData.getNbOut() > 2)
                                            mistingForManual = 10;
                                        else
                                            mistingForManual = 5;
                                        intervalForManual = 30;
                                    }
                                    else {
                                        if (device.manufacturerData.getNbOut() > 2)
                                            mStartEndCpy.setMistingTime(10);
                                        else
                                            mStartEndCpy.setMistingTime(5);
                                        mStartEndCpy.setIntervalTime(30);
                                    }
                                }
                                else if (device.isMasterValve()) {
                                    if (forManualCommand) {
                                        mistingForManual = 10;
                                        intervalForManual = 30;
                                    }
                                    else {
                                        mStartEndCpy.setMistingTime(10);
                                        mStartEndCpy.setIntervalTime(30);
                                    }
                                }
                            }
                            showValues();
                        }
                    });
                    break;
                case 2:
                    // Arrosage
                    convertView = inflater.inflate(R.layout.custom_listitem, parent, false);
                    h.ivProduct = convertView.findViewById(R.id.productImageView);
                    h.ivAlert = convertView.findViewById(R.id.alertImageView);
                    h.tvTitle = convertView.findViewById(R.id.titleTextView);
                    h.tvInfo = convertView.findViewById(R.id.infoTextView);
                    h.ivAlert.setVisibility(View.GONE);
                    h.ivProduct.setImageResource(R.drawable.drop_new_reverse);
                    h.ivProduct.getDrawable().mutate();
                    h.ivProduct.getDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.welmevio_green), PorterDuff.Mode.SRC_ATOP);
                    h.tvTitle.setText(mContext.getString(R.string.arrosage));
                    // Seconds are split into h/min/s. Example: 3725 s gives 1 h, (3725 − 3600) /
                    // 60 = 2 min, and 3725 − 3600 − 120 = 5 s.
                    int duration = forManualCommand ? mistingForManual : mStartEndCpy.getMistingTime();
                    int hours = duration / 60 / 60;
                    int min = (duration - (hours * 60  * 60)) / 60;
                    int sec = duration - (hours * 60 * 60) - (min * 60);
                    showDuration(h.tvInfo, hours, min, sec);
                    break;
                case 3:
                    // Ressuyage
                    convertView = inflater.inflate(R.layout.custom_listitem, parent, false);
                    h.ivProduct = convertView.findViewById(R.id.productImageView);
                    h.ivAlert = convertView.findViewById(R.id.alertImageView);
                    h.tvTitle = convertView.findViewById(R.id.titleTextView);
                    h.tvInfo = convertView.findViewById(R.id.infoTextView);
                    h.ivAlert.setVisibility(View.GONE);
                    Drawable drawable00 = ContextCompat.getDrawable(mThisActivity, R.drawable.drop_alonesoak);
                    drawable00.mutate();
                    drawable00.setColorFilter(ContextCompat.getColor(mThisActivity, R.color.item_grey), PorterDuff.Mode.SRC_ATOP);
                    Drawable drawable11 = ContextCompat.getDrawable(mThisActivity, R.drawable.soak);
                    drawable11.mutate();
                    drawable11.setColorFilter(ContextCompat.getColor(mThisActivity, R.color.welmevio_green), PorterDuff.Mode.SRC_ATOP);
                    Drawable[] layers0 = new Drawable[2];
                    layers0[0] = drawable00;
                    layers0[1] = drawable11;

                    LayerDrawable layerDrawable0 = new LayerDrawable(layers0);

                    h.ivProduct.setImageDrawable(layerDrawable0);
                    h.tvTitle.setText(mContext.getString(R.string.ressuyage));
                    // Same h/min/s split as above, applied to the rest interval.
                    duration = forManualCommand ? intervalForManual : mStartEndCpy.getIntervalTime();
                    hours = duration / 60 / 60;
                    min = (duration - (hours * 60  * 60)) / 60;
                    sec = duration - (hours * 60 * 60) - (min * 60);
                    showDuration(h.tvInfo, hours, min, sec);
                    break;
                default:
                    break;
            }

            return convertView;
        }
    }

    /**
     * Spray and rest pickers get a ceiling of the duration in seconds minus 30, leaving at least
     * 30 s for the other phase. Example: 10 min gives a ceiling of 570 s. Results come back to
     * mButtonHandler.
     */
    public void handleSection1ListClick(int position) {
        switch (position) {
        case 0:
            // Manual mode picks a duration in minutes. Window mode picks start and end from the
            // copy's current bounds.
            if (forManualCommand)
                new MistingTimeDialog(this, mButtonHandler, timeForManual).show();
            else
                new MistingStartEndDialog(this, mButtonHandler, 0, mStartEndCpy.getFromTime(), mStartEndCpy.getUptoTime(), false).show();
            break;
        case 2:
            if (forManualCommand)
                new MistingSpanDialog(this, device, mButtonHandler, mistingForManual, (timeForManual * 60) - 30).show();
            else
                new MistingSpanDialog(this, device, mButtonHandler, mStartEndCpy.getMistingTime(), (mStartEndCpy.getDuration() * 60) - 30).show();
            break;
        case 3:
            if (forManualCommand)
                new MistingIntervalDialog(mThisActivity, mButtonHandler, intervalForManual, (timeForManual * 60) - 30).show();
            else
                new MistingIntervalDialog(mThisActivity, mButtonHandler, mStartEndCpy.getIntervalTime(), (mStartEndCpy.getDuration() * 60) - 30).show();
            break;
        default:
            break;
        }
    }

    /**
     * Fixed single row, so a view is inflated once and then reused through the holder stored in
     * its tag.
     */
    private class Section2Adapter extends ArrayAdapter<String> {
        class Holder
        {
            ImageView ivProduct;
            ImageView ivAlert;
            TextView tvTitle;
            TextView tvInfo;
        }
        private Context mContext;

        private Section2Adapter(Context context, int resource) {
            super(context, resource);

            mContext = context;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
            Section2Adapter.Holder h;
            if (convertView == null) {
                LayoutInflater inflater;
                inflater = ((Activity) mContext).getLayoutInflater();
                h = new Section2Adapter.Holder();
                convertView = inflater.inflate(R.layout.half_centered_custom_listitem, parent, false);
                h.ivAlert = convertView.findViewById(R.id.alertImageView);
                h.tvTitle = convertView.findViewById(R.id.titleTextView);
                h.ivProduct = convertView.findViewById(R.id.productImageView);
                h.tvInfo = convertView.findViewById(R.id.infoTextView);
                h.ivAlert.setVisibility(View.GONE);
                h.tvInfo.setVisibility(View.GONE);
                h.ivProduct.setVisibility(View.GONE);
                convertView.setTag(h);
            }
            else
                h = (Section2Adapter.Holder) convertView.getTag();

            // Only position 0 exists, since getCount returns 1.
            if (position == 0) {
                h.tvTitle.setText(getString(R.string.deleteWindow));
                h.tvTitle.setTextColor(ContextCompat.getColor(mThisActivity, R.color.redcolor));
            }

            return convertView;
        }

    }

    /**
     * Resets the live window directly, skipping the copy and the overlap check, so the delete
     * takes effect on leaving.
     */
    public void handleSection2ListClick() {
        mStartEndCurrent.doReset();
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes on return to the screen. If a push was received meanwhile, handleDeviceUpdate
        // processes it.
        showValues();

        if (App.getInstance().pushHasBeenReceived)
            handleDeviceUpdate();
    }

    /**
     * Re-renders from the current fields. In manual mode it re-applies the continuous rule. In
     * window mode it re-runs initValues on the copy, so the spray minimums and the continuous
     * forcing hold after every edit. The adapter is notified last so its rows read the final
     * values.
     */
    private void showValues() {
        if (forManualCommand) {
            if (intervalForManual == 0) {
                arrosageContinu = true;
                // In continuous mode spray fills the whole run. Example: 15 min gives 900 s.
                mistingForManual = timeForManual * 60; //Valeur forcée
            }
            mButtonsLayout.setVisibility(View.VISIBLE);
            updateSendAndStopButton();
            mEnteteTextView.setText(getString(R.string.commandemanuelle));
        }
        else {
            initValues();
            mButtonsLayout.setVisibility(View.GONE);
            mEnteteTextView.setText(getString(R.string.fenetre) + " " + String.valueOf(mFenetreSelection + 1));
        }
        mSection1Adapter.notifyDataSetChanged();
    }

    /**
     * Send needs the device online and a duration above 0. Stop needs only the device online.
     */
    public void updateSendAndStopButton() {
        if (device.communicationData.isOnline()) {
            if (timeForManual > 0)
                enableView(mSendButton, true);
            else
                enableView(mSendButton, false);
            enableView(mStopButton, true);
        }
        else {
            enableView(mSendButton, false);
            enableView(mStopButton, false);
        }
    }

    @Override
    public void enableView(View v, boolean bState) {
        v.setEnabled(bState);
    }

    private void initValues() {
        // The manual duration is held to at least 1 minute.
        if (forManualCommand) {
            if (mStartEndCurrent.getDuration() < 1)
                timeForManual = 1;
            else
                timeForManual = mStartEndCurrent.getDuration();

            // The interval comes from the stored window, before a raised misting minimum below may
            // trim it by 30 s. A stored 0 switches on continuous watering.
            intervalForManual = mStartEndCurrent.getIntervalTime();

            // Raises spray to the device minimum: on agricultural devices 10 s with more than two
            // outputs and 5 s otherwise, and 10 s on a master valve. If the stored rest filled the
            // whole duration, 30 s is cut from it. Example: 2 min, rest 120, spray 0 on a
            // two-output agricultural device gives spray 5 and rest 90.
            if (device.isAgricultural()) {
                if (mStartEndCurrent.getMistingTime() < 5) {
                    if (device.manufacturerData.getNbOut() > 2)
                        mistingForManual = 10;
                    else
                        mistingForManual = 5;
                    if (intervalForManual == (timeForManual * 60))
                        intervalForManual = intervalForManual - 30;
                }
                else
                    mistingForManual = mStartEndCurrent.getMistingTime();
            }
            else if (device.isMasterValve()) {
                if (mStartEndCurrent.getMistingTime() < 10) {
                    mistingForManual = 10;
                    if (intervalForManual == (timeForManual * 60))
                        intervalForManual = intervalForManual - 30;
                }
                else
                    mistingForManual = mStartEndCurrent.getMistingTime();
            }
            // Checked last so that continuous mode overrides any spray minimum set above.
            if (intervalForManual == 0) {
                arrosageContinu = true;
                mistingForManual = timeForManual * 60; //Valeur forcée
            }
        }
        else {
            // An existing window gets the "valider" label and the delete row. A reset window gets
            // the "add" label. The delete row is switched to visible only here.
            mOptionTextView.setVisibility(View.VISIBLE);
            if (!mStartEndCurrent.isReset()) {
                mSection2List.setVisibility(View.VISIBLE);
                mOptionTextView.setText(R.string.valider);
            }
            else
                mOptionTextView.setText(R.string.add);

            // A negative start time is replaced through setTime(0, 0).
            if (mStartEndCpy.getFromTime() < 0) {
                mStartEndCpy.setTime(0, 0);
            }

            // Same minimum rules as in manual mode, applied to the copy only.
            if (device.isAgricultural()) {
                if (mStartEndCpy.getMistingTime() < 5) {
                    if (device.manufacturerData.getNbOut() > 2)
                        mStartEndCpy.setMistingTime(10);
                    else
                        mStartEndCpy.setMistingTime(5);
                    if (mStartEndCpy.getIntervalTime() == (mStartEndCpy.getDuration() * 60))
                        mStartEndCpy.setIntervalTime(mStartEndCpy.getIntervalTime() - 30);
                }
            }
            else if (device.isMasterValve()) {
                if (mStartEndCpy.getMistingTime() < 10) {
                    mStartEndCpy.setMistingTime(10);
                    if (mStartEndCpy.getIntervalTime() == (mStartEndCpy.getDuration() * 60))
                        mStartEndCpy.setIntervalTime(mStartEndCpy.getIntervalTime() - 30);
                }
            }
            
            // Checked last so that continuous mode overrides any spray minimum set above.
            if (mStartEndCpy.getIntervalTime() == 0) {
                arrosageContinu = true;
                mStartEndCpy.setMistingTime(mStartEndCpy.getDuration() * 60); //Valeur forcée
            }
        }
    }

    /**
     * Leading zero units are dropped: with hours all three parts are shown, with minutes minutes
     * and seconds, otherwise seconds only. Each number is zero-padded to two digits. Example: (0,
     * 2, 5) formats "02" and "05" with the minute and second suffixes.
     */
    private void showDuration(TextView tv, int hours, int min, int sec) {
        String sDur;
        if (hours > 0)
            sDur = String.format(Locale.FRANCE, "%02d%s %02d%s %02d%s", hours, getString(R.string.compactHour), min, getString(R.string.compactMinute), sec, getString(R.string.compactSecond));
        else if (min > 0)
            sDur = String.format(Locale.FRANCE, "%02d%s %02d%s", min, getString(R.string.compactMinute), sec, getString(R.string.compactSecond));
        else
            sDur = String.format(Locale.FRANCE, "%02d%s", sec, getString(R.string.compactSecond));
        tv.setText(sDur);
    }

    /**
     * Minute-precision variant used for the manual duration. Example: (0, 45) shows only "45" with
     * the minute suffix.
     */
    private void showDuration(TextView tv, int hours, int min) {
        String sDur;
        if (hours > 0)
            sDur = String.format(Locale.FRANCE, "%02d%s %02d%s", hours, getString(R.string.compactHour), min, getString(R.string.compactMinute));
        else
            sDur = String.format(Locale.FRANCE, "%02d%s", min, getString(R.string.compactMinute));
        tv.setText(sDur);
    }

    @Override
    public void updateUI()
    {
        // After the base refresh, re-renders the rows and buttons from the current values.
        super.updateUI();

        showValues();
    }

    @Override
    public void onClickTransmit(View view) {
        // In demo mode, 2000 is passed to emulateCommunication. The callback plays the success
        // sound and marks the program with origin 1 and a remaining time of the duration in
        // seconds.
        if (device.isDemo()) {
            emulateCommunication(2000, new Runnable() {
                @Override
                public void run() {
                    SoundPlayer.getInstance().playSound(true);

                    device.agriculturalStatusData.setOrigin(mProgramSelection, 1);
                    device.agriculturalStatusData.setDureeRestante(mProgramSelection, timeForManual * 60);
                }
            });
        }
        else {
            showBusy(true);
            // A device that is not accessed asynchronously gets a direct request. Otherwise a JSON
            // command is queued through Networking.
            if (!device.isAsynchronouslyAccessed())
                manualRunValveRequest(mProgramSelection, timeForManual, mistingForManual, intervalForManual);
            else {
                JSONObject jsonCmd = new JSONObject();
                JSONObject jsonCmdContent = new JSONObject();
                try {
                    if (device.isAgricultural()) {
                        jsonCmdContent.put("index", mProgramSelection);
                        jsonCmdContent.put("action", 2);
                        jsonCmdContent.put("on", mistingForManual);
                        jsonCmdContent.put("off", intervalForManual);
                        // The duration in minutes is sent as HH:MM. Example: 135 min gives
                        // "02:15".
                        jsonCmdContent.put("time", String.format(Locale.FRANCE, "%02d:%02d", timeForManual / 60, timeForManual % 60));
                        jsonCmd.put("ag", jsonCmdContent);
                    }
                    else if (device.isMasterValve()) {
                        jsonCmdContent.put("index", mProgramSelection);
                        jsonCmdContent.put("action", 0);
                        jsonCmdContent.put("on", mistingForManual);
                        jsonCmdContent.put("off", intervalForManual);
                        jsonCmdContent.put("time", String.format(Locale.FRANCE, "%02d:%02d", timeForManual / 60, timeForManual % 60));
                        jsonCmd.put("pump", jsonCmdContent);
                    }
                } catch (JSONException ignore) { }
                // The first runnable plays the success sound and the second plays the failure
                // sound. Both clear the busy state and re-evaluate the buttons.
                Networking.setManualCommandToSend(device, jsonCmd, new Runnable() {
                    @Override
                    public void run() {
                        SoundPlayer.getInstance().playSound(true);
                        showBusy(false);
                        updateSendAndStopButton();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        SoundPlayer.getInstance().playSound(false);
                        showBusy(false);
                        updateSendAndStopButton();
                    }
                });
            }
        }
    }

    /**
     * Stops the current program's manual run, following the same demo, direct and JSON paths as
     * transmit.
     */
    public void onClickStop(View view) {
        if (device.isDemo()) {
            emulateCommunication(2000, new Runnable() {
                @Override
                public void run() {
                    SoundPlayer.getInstance().playSound(true);

                    // The demo stop clears the origin and the remaining time of the program.
                    device.agriculturalStatusData.setOrigin(mProgramSelection, 0);
                    device.agriculturalStatusData.setDureeRestante(mProgramSelection, 0);
                }
            });
        }
        else {
            showBusy(true);
            if (!device.isAsynchronouslyAccessed()) 
                manualStopRequest();
            else {
                JSONObject jsonCmd = new JSONObject();
                JSONObject jsonCmdContent = new JSONObject();
                try {
                    // Uses the agricultural ("ag") and master-valve ("pump") keys with their own
                    // action codes, as in transmit but without timing fields.
                    if (device.isAgricultural()) {
                        jsonCmdContent.put("index", mProgramSelection);
                        jsonCmdContent.put("action", 0); //stop
                        jsonCmd.put("ag", jsonCmdContent);
                    }
                    else if (device.isMasterValve()) {
                        jsonCmdContent.put("index", mProgramSelection);
                        jsonCmdContent.put("action", 1); //stop
                        jsonCmd.put("pump", jsonCmdContent);
                    }
                } catch (JSONException ignore) { }
                Networking.setManualCommandToSend(device, jsonCmd, new Runnable() {
                    @Override
                    public void run() {
                        SoundPlayer.getInstance().playSound(true);
                        showBusy(false);
                        updateSendAndStopButton();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        SoundPlayer.getInstance().playSound(false);
                        showBusy(false);
                        updateSendAndStopButton();
                    }
                });
            }
        }
    }

    /**
     * Agricultural requests use a 1-based program number (mProgramSelection + 1). Master-valve
     * requests use the 0-based index.
     */
    protected void manualStopRequest() {
        showBusy(true);
        if (device.isAgricultural())
            device.agriManualStopRequest(mProgramSelection + 1);
        else if (device.isMasterValve())
            device.masterValveManualStopRequest(mProgramSelection);
    }

    /**
     * Same numbering split as manualStopRequest. The duration is in minutes, and on and off are in
     * seconds.
     */
    protected void manualRunValveRequest(int programIndex, int duration, int on, int off) {
        showBusy(true);
        if (device.isAgricultural())
            device.agriManualRunValveRequest(programIndex + 1, duration, on, off);
        else if (device.isMasterValve())
            device.masterValveManualRunValveRequest(programIndex, duration, on, off);
    }

    /**
     * While busy, both buttons are disabled. When done, the buttons are re-checked against the
     * online state and duration instead of simply being enabled again.
     */
    @Override
    protected void showBusy(boolean bBusy) {
        if (bBusy) {
            App.getInstance().getInfoManager().showProgress(this);

            enableView(mSendButton, false);
            enableView(mStopButton, false);
        }
        else {
            App.getInstance().getInfoManager().hide();

            updateSendAndStopButton();
        }
    }

    /**
     * Reacts only while the screen is resumed and only to events for this device. Type 1 plays the
     * failure sound, clears the busy state, shows the R.string.connectperdue message the first
     * time only (guarded by mWarningTold), handles any pending push and refreshes. Type 4 plays
     * the success sound, refreshes and clears the busy state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onProductEvent(ProductEvent event) {
        super.onProductEvent(event);

        if (isResumed && event.product.equals(device)) {
            switch (event.type) {
                case 1:
                    SoundPlayer.getInstance().playSound(false);

                    showBusy(false);
                    if (!mWarningTold) {
                        App.getInstance().getInfoManager().showMessage(mThisActivity, R.string.connectperdue);
                        mWarningTold = true;
                    }

                    if (App.getInstance().pushHasBeenReceived) {
                        handleDeviceUpdate();
                    }
                    updateUI();
                    break;
                case 4:
                    SoundPlayer.getInstance().playSound(true);
                    updateUI();
                    showBusy(false);
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Edits one relay time slot of a device's lighting line: its start time, end time and the weekdays
 * it applies to. onCreate picks the slot from the device cache by the wire and slot indexes passed
 * in the intent, fills an empty day set from earlier slots, and shows the days as checkboxes and
 * the times on two pickers. Day clicks edit a working bitmask. onBackPressed, also reached from
 * the toolbar arrow, writes the picker times and that bitmask back into the cached slot. updateUI
 * reloads everything from the cache, so it replaces any edits not yet saved.
 */
package fr.welmevio.solemwf.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.models.RelaySlot;

import java.util.Calendar;

public class SlotActivity extends WFBLActivity
{
    /**
     * Indexes into mLines and into that line's mSlots, taken from the intent extras; both must be
     * in range for the cache arrays.
     */
    private int mNumSlot;
    private int mNumWire;

    /**
     * Start and end as minutes since midnight, and the day bitmask, as read from the slot when it
     * was loaded.
     */
    private int mDebut;
    private int mFin;
    private int mDays;

    /**
     * Working copies edited on screen; only these are written back to the cache, on back
     * navigation.
     */
    private int mDebutNew;
    private int mFinNew;
    private int mDaysNew;

    private RelaySlot mSlot;

    /**
     * Only one of the two pickers is meant to be visible at a time, switched by the start and end
     * radio buttons.
     */
    private TimePicker mDebutTimePicker;
    private TimePicker mFinTimePicker;



    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slot_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                onBackPressed();
            }
        });

        TextView header = (TextView) findViewById(R.id.enteteTextView);
        header.setText(R.string.Horaire);

        // Both extras are read with getInt, so a missing key yields 0 and selects the first wire
        // or slot.
        final Bundle extra = getIntent().getExtras();
        mNumSlot = extra.getInt("fr.welmevio.solemwf.numSlot");
        mNumWire = extra.getInt("fr.welmevio.solemwf.numWire");

        mSlot = DataManager.getInstance().getDeviceCache(device).lightingData.mLines[mNumWire].mSlots[mNumSlot];

        int days = mSlot.getDays();

        // A slot without days takes the days of the last configured slot before it
        if(days == 0 && mNumSlot != 0)
        {
            // Walks from slot 0 and keeps the days of each slot that has some, stopping at the
            // first empty one. Example: slots 0 to 2 hold 0x1F, 0x1F and 0x60 and empty slot 3 is
            // opened; the loop reads the three values, breaks at slot 3, and days ends as 0x60. If
            // slot 0 is empty, days stays 0.
            for(int index = 0; index < 8; index++)
            {
                if(DataManager.getInstance().getDeviceCache(device).lightingData.mLines[mNumWire].mSlots[index].getDays() != 0)
                {
                    days = DataManager.getInstance().getDeviceCache(device).lightingData.mLines[mNumWire].mSlots[index].getDays();
                }
                else
                {
                    break;
                }
            }
        }

        // mSlot is the array element itself, so this writes the inherited days into
        // the device cache. setDayCheckBox reads them back from mSlot, so it must run after
        // this line.
        mSlot.setDays(days);

        setDayCheckBox(0, R.id.CheckBox1, R.id.TextView1);
        setDayCheckBox(1, R.id.CheckBox2, R.id.TextView2);
        setDayCheckBox(2, R.id.CheckBox3, R.id.TextView3);
        setDayCheckBox(3, R.id.CheckBox4, R.id.TextView4);
        setDayCheckBox(4, R.id.CheckBox5, R.id.TextView5);
        setDayCheckBox(5, R.id.CheckBox6, R.id.TextView6);
        setDayCheckBox(6, R.id.CheckBox7, R.id.TextView7);
        // One-element arrays act as out-parameters for getTime.
        int debutVal[] = new int[1];
        int finVal[] = new int[1];
        mSlot.getTime(debutVal, finVal);
        mDebut = debutVal[0];
        mFin = finVal[0];

        mDebutNew = mDebut;
        mFinNew = mFin;
        // Read after setDays, so the working mask starts from the inherited days.
        mDaysNew = mDays = mSlot.getDays();

        mDebutTimePicker = (TimePicker) findViewById(R.id.debutTimePicker);
        mFinTimePicker = (TimePicker) findViewById(R.id.finTimePicker);
        RadioButton startButton = (RadioButton) findViewById(R.id.debutButton);
        RadioButton endButton = (RadioButton) findViewById(R.id.finButton);

        startButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                onClickStart();
            }
        });
        endButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                onClickEnd();
            }
        });

        // The pickers follow the device's 12 or 24 hour setting.
        mDebutTimePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        mFinTimePicker.setIs24HourView(DateFormat.is24HourFormat(this));

        // Minutes are split into hour and minute, so 450 gives 7:30; anything outside 0 to 1439 is
        // shown as midnight.
        if ((mDebut >= 0) && (mDebut < 1440))
        {
            mDebutTimePicker.setCurrentHour(mDebut / 60);
            mDebutTimePicker.setCurrentMinute(mDebut % 60);
        }
        else
        {
            mDebutTimePicker.setCurrentHour(0);
            mDebutTimePicker.setCurrentMinute(0);
        }
        if ((mFin >= 0) && (mFin < 1440))
        {
            mFinTimePicker.setCurrentHour(mFin / 60);
            mFinTimePicker.setCurrentMinute(mFin % 60);
        }
        else
        {
            mFinTimePicker.setCurrentHour(0);
            mFinTimePicker.setCurrentMinute(0);
        }
    }

    @Override protected void onResume()
    {
        super.onResume();

        // Refreshes only when a push has arrived, through the inherited handleDeviceUpdate.
        if (App.getInstance().pushHasBeenReceived)
        {
            handleDeviceUpdate();
        }
    }



    /**
     * Maps the clicked checkbox to its display position 0 to 6; an id that matches no case leaves
     * position 0 and the first label. The change goes only to mDaysNew, not to the cache.
     */
    public void onClickDay(View view)
    {
        int day = 0;
        int dayValue = 0;

        int dayTxId = R.id.TextView1;

        switch (view.getId())
        {
            case R.id.CheckBox1:
                dayTxId = R.id.TextView1;
                day = 0;
                break;
            case R.id.CheckBox2:
                dayTxId = R.id.TextView2;
                day = 1;
                break;
            case R.id.CheckBox3:
                dayTxId = R.id.TextView3;
                day = 2;
                break;
            case R.id.CheckBox4:
                dayTxId = R.id.TextView4;
                day = 3;
                break;
            case R.id.CheckBox5:
                dayTxId = R.id.TextView5;
                day = 4;
                break;
            case R.id.CheckBox6:
                dayTxId = R.id.TextView6;
                day = 5;
                break;
            case R.id.CheckBox7:
                dayTxId = R.id.TextView7;
                day = 6;
                break;
        }

        CheckBox checkBox = (CheckBox) view;

        // Shift the displayed day by the locale's first day of the week
        int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        // The mapping puts Monday at bit 0. With a Sunday-first locale, firstDay is SUNDAY (1), so
        // display position 0 gives 0 + 1 - 2 = -1, wrapped to bit 6, and position 1 gives bit 0.
        // With a Saturday-first locale, position 2 gives 2 + 7 - 2 = 7, wrapped to bit 0.
        // This must match the mapping in setDayCheckBox.
        int relayDay = day + firstDay - Calendar.MONDAY;
        if (relayDay < 0)
            relayDay += 7;
        relayDay %= 7;

        // One bit per weekday; checking sets it in the working mask and unchecking clears it,
        // leaving the other days as they were.
        dayValue = (1 << relayDay);

        int textColor;

        if (checkBox.isChecked())
        {
            mDaysNew |= dayValue;

            textColor = Color.argb(255, 0, 204, 77);
        }
        else
        {
            mDaysNew &= ~dayValue;

            textColor = Color.LTGRAY;
        }

        TextView tx = (TextView) findViewById(dayTxId);
        tx.setTextColor(textColor);
    }



    /**
     * Shows one weekday checkbox for display position day, using the same locale shift as
     * onClickDay so that a box reads and writes the same bit. With a Monday-first locale firstDay
     * is MONDAY, so position 3 maps to bit 3. The label comes from the display position and the
     * checked state from the slot's bitmask.
     */
    private void setDayCheckBox(int day, int checkboxId, int textviewId)
    {
        int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        int relayDay = day + firstDay - Calendar.MONDAY;
        if (relayDay < 0)
            relayDay += 7;
        relayDay %= 7;

        int dayValue = (1 << relayDay) & mSlot.getDays();

        CheckBox mCheckBox = (CheckBox) findViewById(checkboxId);
        TextView tx = (TextView) findViewById(textviewId);
        tx.setText(RelaySlot.getWeekdayName(day));

        // The green and light gray colours match those set by onClickDay, so a box looks the same
        // whether it was loaded or toggled.
        if (dayValue != 0)
        {
            tx.setTextColor(Color.argb(255, 0, 204, 77));
            mCheckBox.setChecked(true);
        }
        else
        {
            tx.setTextColor(Color.LTGRAY);
            mCheckBox.setChecked(false);
        }
    }



    /**
     * Reads the pickers as minutes, so 18:45 gives 1125, and stores the time and then the days in
     * the cached slot before the activity closes. Every back press saves; this screen has no path
     * that discards the edits.
     */
    @Override public void onBackPressed()
    {
        mDebutNew = mDebutTimePicker.getCurrentHour() * 60 + mDebutTimePicker.getCurrentMinute();
        mFinNew = mFinTimePicker.getCurrentHour() * 60 + mFinTimePicker.getCurrentMinute();

        DataManager.getInstance().getDeviceCache(device).lightingData.mLines[mNumWire].mSlots[mNumSlot].setTime(mDebutNew, mFinNew);
        DataManager.getInstance().getDeviceCache(device).lightingData.mLines[mNumWire].mSlots[mNumSlot].setDays(mDaysNew);

        super.onBackPressed();
    }



    /**
     * Shows the start picker and hides the end one; INVISIBLE keeps the hidden picker's layout
     * space.
     */
    public void onClickStart()
    {
        mDebutTimePicker.setVisibility(View.VISIBLE);
        mFinTimePicker.setVisibility(View.INVISIBLE);
    }



    public void onClickEnd()
    {
        mFinTimePicker.setVisibility(View.VISIBLE);
        mDebutTimePicker.setVisibility(View.INVISIBLE);
    }



    /**
     * Repeats onCreate's loading steps against the current cache and fetches mSlot again in case
     * the cache entry changed, so a change to one copy of these steps belongs in the other. The
     * working values are reset from the cache, which drops unsaved day and time edits.
     */
    @Override public void updateUI()
    {
        super.updateUI();

        mSlot = DataManager.getInstance().getDeviceCache(device).lightingData.mLines[mNumWire].mSlots[mNumSlot];

        int days = mSlot.getDays();
        if(days == 0 && mNumSlot != 0)
        {
            for(int index = 0; index < 8; index++)
            {
                if(DataManager.getInstance().getDeviceCache(device).lightingData.mLines[mNumWire].mSlots[index].getDays() != 0)
                {
                    days = DataManager.getInstance().getDeviceCache(device).lightingData.mLines[mNumWire].mSlots[index].getDays();
                }
                else
                {
                    break;
                }
            }
        }

        // As in onCreate, this writes the inherited days into the cached slot before the
        // checkboxes read them.
        mSlot.setDays(days);

        setDayCheckBox(0, R.id.CheckBox1, R.id.TextView1);
        setDayCheckBox(1, R.id.CheckBox2, R.id.TextView2);
        setDayCheckBox(2, R.id.CheckBox3, R.id.TextView3);
        setDayCheckBox(3, R.id.CheckBox4, R.id.TextView4);
        setDayCheckBox(4, R.id.CheckBox5, R.id.TextView5);
        setDayCheckBox(5, R.id.CheckBox6, R.id.TextView6);
        setDayCheckBox(6, R.id.CheckBox7, R.id.TextView7);
        int debutVal[] = new int[1];
        int finVal[] = new int[1];
        mSlot.getTime(debutVal, finVal);
        mDebut = debutVal[0];
        mFin = finVal[0];

        mDebutNew = mDebut;
        mFinNew = mFin;
        mDaysNew = mDays = mSlot.getDays();

        if ((mDebut >= 0) && (mDebut < 1440))
        {
            mDebutTimePicker.setCurrentHour(mDebut / 60);
            mDebutTimePicker.setCurrentMinute(mDebut % 60);
        }
        else
        {
            mDebutTimePicker.setCurrentHour(0);
            mDebutTimePicker.setCurrentMinute(0);
        }
        if ((mFin >= 0) && (mFin < 1440))
        {
            mFinTimePicker.setCurrentHour(mFin / 60);
            mFinTimePicker.setCurrentMinute(mFin % 60);
        }
        else
        {
            mFinTimePicker.setCurrentHour(0);
            mFinTimePicker.setCurrentMinute(0);
        }
    }
}

/*
 * Shows the history of one device input as a chart, with five period tabs: hours, days, weeks,
 * months and years. onCreate reads the input index from the intent and builds the chart, the
 * one-row settings list and the tab strip. onResume may first push edited thresholds to the
 * server, then calls onClickTab. onClickTab sets the time window for the tab and calls
 * retrieveData, which fills currentInput's data collection from demo data, an empty list or a web
 * request. Each of those paths ends in updateData, which groups measures into one chart entry per
 * period and draws threshold lines. selectedTab, oldestTimestamp and nextTimeStamp are shared by
 * onClickTab, retrieveData, updateData and the X axis formatter.
 */
package fr.welmevio.solemwf.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.com.web.Networking;
import fr.welmevio.solemwf.com.web.WebConstants;
import fr.welmevio.solemwf.com.web.WebRequest;
import fr.welmevio.solemwf.custom_views.CustomPagerAdapter;
import fr.welmevio.solemwf.custom_views.NonScrollableListView;
import fr.welmevio.solemwf.custom_views.SlidingTabLayout;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.Utilitaires;
import fr.welmevio.solemwf.data_model.models.Input;
import fr.welmevio.solemwf.data_model.models.InputMeasure;
import fr.welmevio.solemwf.data_model.models.WFBLUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * device, mThisActivity, mEnteteTextView, showBusy and updateUI are not declared here, so they are
 * inherited from WFBLActivity.
 */
public class SensorInputDataCollectionActivity extends WFBLActivity
{
	public static final int SENSOR_INPUT_DATA_COLLECTION_ACTIVITY = 4323;
	
	// Views
	protected CombinedChart mChart;
	/**
	 * List with exactly one row, the settings entry, because Section1Adapter.getCount always
	 * returns 1.
	 */
	protected NonScrollableListView mSection1List;
	protected Section1Adapter mSection1Adapter;
	/**
	 * Built in code rather than taken from the layout. Its adapter returns no page views, so it
	 * only gives mSlidingTabs a current item and a set of titles.
	 */
	private ViewPager mViewPager;
	private SlidingTabLayout mSlidingTabs;
	private PagerAdapter mPagerAdapter;
	
	/**
	 * Holds the same object as the device cache's input array entry, so every setDataCollection
	 * call on it also changes the cached input.
	 */
	private Input currentInput;
	
	/**
	 * Zero-based position in the device's input array. The server reply names the same input with
	 * index inputIndex + 1.
	 */
	private int inputIndex;
	
	/**
	 * Tab number from 0 (hours) to 4 (years). It survives onResume, which reloads this same tab,
	 * so returning from settings keeps the user's choice.
	 */
	private int selectedTab=0;
	
	/**
	 * Start of the displayed window as a string from WFBLUtils.getTimeRepresentation. Every reader
	 * turns it back into milliseconds with WFBLUtils.getDateMillis.
	 */
	private String oldestTimestamp;
	/**
	 * Inclusive end of the window, one millisecond (or one second for the hours tab) before the
	 * next period starts.
	 */
	private String nextTimeStamp;
	
	/**
	 * Set by the popup methods so that each popup appears at most once per activity instance, even
	 * though retrieveData runs on every tab change.
	 */
	protected boolean accountPopupHasBeenShown = false;
	protected boolean internetAccessPopupHasBeenShown = false;
	 
	/**
	 * Sets up the views only; no data is loaded here, because onResume calls onClickTab
	 * afterwards.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sensors_input_data_collection_activity);
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar); // Use the toolbar as the action bar
		
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		
		mEnteteTextView = (TextView) findViewById(R.id.enteteTextView);
		mSlidingTabs = (SlidingTabLayout) findViewById(R.id.main_sliding_tabs);

        if (getIntent() != null && getIntent().getExtras() != null)
        {
			// Falls back to input 0 when the extra is missing. currentInput is then taken from the
			// device cache, not from device itself.
			inputIndex = getIntent().getIntExtra("fr.welmevio.solemwf.input", 0);
			currentInput = DataManager.getInstance().getDeviceCache(device).inputsData.mInputs[inputIndex];
        }
        else
			finish();
		
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
		mSection1List = (NonScrollableListView) findViewById(R.id.section1);
		
		mSection1Adapter = new Section1Adapter(this, R.layout.custom_listitem);
		
		mSection1List.setAdapter(mSection1Adapter);
		
		// Row clicks are delegated so the row position decides which screen opens.
		mSection1List.setOnItemClickListener((new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View clickedView, final int localPosition, final long id)
			{
				handleSection1ListClick(localPosition);
			}
		}));
		
		// Disable the settings entry when not logged in, for these module types
		if (App.getInstance().getUserToken().isEmpty() && (device.manufacturerData.getType() == 117 || device.manufacturerData.getType() == 126))
		{
			// Disabling the list blocks clicks, and setGrayed only changes the row's text colour
			// to show it.
			mSection1List.setEnabled(false);
			mSection1Adapter.setGrayed();
		}
		
		// Kept invisible until updateData has set data and starts its Y animation.
		mChart = findViewById(R.id.chart);
		mChart.setVisibility(View.INVISIBLE);
		
		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		
		mChart.setHighlightPerTapEnabled(false);
		mChart.setHighlightPerDragEnabled(false);
		
		mChart.getDescription().setEnabled(false);
		// This text appears whenever updateData ends with setData(null), which happens when no
		// entries were built.
		mChart.setNoDataText(getString(R.string.failedToLoadData));
		mChart.setNoDataTextColor(ContextCompat.getColor(mThisActivity, R.color.welmevio_green_dark));
		mChart.setNoDataTextTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
		
		mChart.setDrawGridBackground(false);
		
		// X values are bucket indices counted from oldestTimestamp, not times. The formatter turns
		// each index back into a date label for the selected tab.
		xAxis.setValueFormatter(new MyCustomXAxisValueFormatter());
		
		// A granularity of 1 stops the axis from labelling fractional indices between two buckets.
		xAxis.setGranularity(1f);
		xAxis.setDrawGridLines(false);
		
		mPagerAdapter = new PagerAdapter();
		
		mViewPager = new ViewPager(this);
		mViewPager.setAdapter(mPagerAdapter);
		
		mSlidingTabs.setCustomTabView(R.layout.custom_tab_textview);
		
		mSlidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
		{

			/**
			 * @param position - Current item
			 */
			@Override
			public int getIndicatorColor(int position)
			{
				return ContextCompat.getColor(mThisActivity, R.color.toolbar_items_color);
			}
		});

		mSlidingTabs.setDistributeEvenly(true);

		// The tab views are read from the strip's first child, so the loop below comes after
		// setViewPager.
		mSlidingTabs.setViewPager(mViewPager);


		// Every tab view gets its own listener, so tapping a tab both reloads the data and
		// restyles the tabs through onClickTab.
		for (int i=0;i<((LinearLayout) mSlidingTabs.getChildAt(0)).getChildCount();i++)
		{
			final int tabIndex = i;
			((LinearLayout) mSlidingTabs.getChildAt(0)).getChildAt(i).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onClickTab(tabIndex);
				}
			});
		}
		
		mChart.getLegend().setForm(Legend.LegendForm.LINE);
	}
	
	/**
	 * Refreshes the header, then decides whether thresholds must be sent to the server before the
	 * chart is reloaded for selectedTab.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		updateUI();
		
		String customInputName = currentInput.getName();
		
		// A blank custom name falls back to the input type's string form.
		mEnteteTextView.setText(customInputName.isEmpty() ? currentInput.getType().toString() : customInputName);
		
		if (!device.isDemo())
		{
			boolean needToUpdateThresholds;
			
			// Cached thresholds are compared with the last device snapshot when one exists,
			// otherwise with the thresholds held by device. Any difference in the high or low
			// value starts an update.
			if (DataManager.getInstance().getLastDevice(device) != null)
				needToUpdateThresholds =
					(DataManager.getInstance().getDeviceCache(device).inputsData.mInputs[inputIndex].getHighThreshold() != DataManager.getInstance().getLastDevice(device).inputsData.mInputs[inputIndex].getHighThreshold() ||
					DataManager.getInstance().getDeviceCache(device).inputsData.mInputs[inputIndex].getLowThreshold() != DataManager.getInstance().getLastDevice(device).inputsData.mInputs[inputIndex].getLowThreshold());
			else
				needToUpdateThresholds = (DataManager.getInstance().getDeviceCache(device).inputsData.mInputs[inputIndex].getHighThreshold() != device.inputsData.mInputs[inputIndex].getHighThreshold() || DataManager.getInstance().getDeviceCache(device).inputsData.mInputs[inputIndex].getLowThreshold() != device.inputsData.mInputs[inputIndex].getLowThreshold());
			
			if (needToUpdateThresholds)
			{
				showBusy(true);
				
				// Both runnables reload the current tab, so the chart is refreshed whichever
				// callback the update ends with.
				Networking.updateIJCInputThresholds(DataManager.getInstance().getDeviceCache(device), inputIndex,
					new Runnable()
					{
						@Override
						public void run()
						{
							onClickTab(selectedTab);
						}
					},

					new Runnable()
					{
						@Override
						public void run()
						{
							onClickTab(selectedTab);
						}
					});
			}
			else
				onClickTab(selectedTab);
		}
		else
			onClickTab(selectedTab);
	}
	
	/**
	 * Only the info item is handled here. Every other id goes to the superclass, and its result is
	 * returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		
		switch(item.getItemId())
		{
			case R.id.info:
				onClickShare(null);
				break;
			
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Row 0 opens SensorInputSettingsActivity with the same input index extra this activity
	 * received, so the settings screen edits the same cached input.
	 */
	public void handleSection1ListClick(int position)
	{
		Intent intent = new Intent();
		
		if (position == 0)
			intent = new Intent(mThisActivity, SensorInputSettingsActivity.class);
		
		intent.putExtra("fr.welmevio.solemwf.input", inputIndex);
		
		startActivity(intent);
		// Applies the slide animations to the activity transition that was just started.
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	
	/**
	 * Builds a window of start and inclusive end from the current local time. Example for tab 0 at
	 * 14:37: the start is 14:00 minus 23 hours, which is 15:00 yesterday, and the end is 14:59:59
	 * today, giving 24 hourly buckets.
	 */
	private void onClickTab(int page)
	{
		GregorianCalendar calendar = new GregorianCalendar();
		GregorianCalendar calendarNext = new GregorianCalendar();
		
		switch (page)
		{
			case 0:
				//Calendar
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),0,0);
				calendar.set(Calendar.MILLISECOND, 0);
				
				//Oldest
				calendar.add(Calendar.HOUR, -23);
				
				//End of the current hour
				calendarNext.set(calendarNext.get(Calendar.YEAR), calendarNext.get(Calendar.MONTH), calendarNext.get(Calendar.DAY_OF_MONTH), calendarNext.get(Calendar.HOUR_OF_DAY),59,59);
				calendarNext.set(Calendar.MILLISECOND, 0);
				break;
			case 1:
				//Oldest
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),0,0,0);
				calendar.set(Calendar.MILLISECOND, 0);
				
				//Rotating adding 12 days
				calendar.add(Calendar.DAY_OF_YEAR, -11);
				
				//Next Day
				calendarNext.set(calendarNext.get(Calendar.YEAR), calendarNext.get(Calendar.MONTH), calendarNext.get(Calendar.DAY_OF_MONTH),0,0,0);
				calendarNext.set(Calendar.MILLISECOND, 0);
				calendarNext.add(Calendar.DAY_OF_YEAR, 1);
				calendarNext.add(Calendar.MILLISECOND, -1);
				break;
			case 2:
				//Oldest
				calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
				//Calendar
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),0,0,0);
				calendar.set(Calendar.MILLISECOND, 0);
				
				//Rotating adding 4 weeks
				calendar.add(Calendar.WEEK_OF_YEAR, -3);
				
				//Next Week
				calendarNext.set(Calendar.DAY_OF_WEEK, calendarNext.getFirstDayOfWeek());

				//Calendar
				calendarNext.set(calendarNext.get(Calendar.YEAR), calendarNext.get(Calendar.MONTH), calendarNext.get(Calendar.DAY_OF_MONTH),0,0,0);
				calendarNext.set(Calendar.MILLISECOND, 0);
				// The start of next week minus 1 ms ends the window at the last instant of the
				// current week.
				calendarNext.add(Calendar.WEEK_OF_YEAR, 1);
				calendarNext.add(Calendar.MILLISECOND, -1);
				break;
			case 3:
				//Calendar
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1,0,0,0);
				calendar.set(Calendar.MILLISECOND, 0);
				
				//Rotating adding 12 months
				calendar.add(Calendar.MONTH, -11);
				
				//Next Month
				calendarNext.set(calendarNext.get(Calendar.YEAR), calendarNext.get(Calendar.MONTH),1,0,0,0);
				calendarNext.set(Calendar.MILLISECOND, 0);
				calendarNext.add(Calendar.MONTH, 1);
				calendarNext.add(Calendar.MILLISECOND, -1);
				
				break;
			case 4:
				//Calendar
				calendar.set(calendar.get(Calendar.YEAR), 0, 1,0,0,0);
				calendar.set(Calendar.MILLISECOND, 0);
				
				//We need to place the first day first of january 2 years ago
				calendar.add(Calendar.YEAR, -2);
				
				//Next Year
				calendarNext.set(calendarNext.get(Calendar.YEAR), 0, 1,0,0,0);
				calendarNext.set(Calendar.MILLISECOND, 0);
				calendarNext.add(Calendar.YEAR, 1);
				calendarNext.add(Calendar.MILLISECOND, -1);
				break;
		}
		
		// Stored as strings. retrieveData, updateData and the axis formatter all parse them back,
		// so they must be set before those run.
		oldestTimestamp = WFBLUtils.getTimeRepresentation(calendar.getTimeInMillis());
		nextTimeStamp = WFBLUtils.getTimeRepresentation(calendarNext.getTimeInMillis());
		
		// selectedTab is updated before retrieveData, because the demo generator, the reply
		// parsing and updateData all read it.
		selectedTab = page;
		updateSlidingTabs(page);
		
		retrieveData();
	}
	
	/**
	 * Picks one data source. Demo devices get random data, no user token gives an empty list, a
	 * device that cannot reach the server only gets a popup, and any other device gets a web
	 * request.
	 */
	private void retrieveData()
	{
		if(device.isDemo())
		{
			showBusy(true);

			// Generates data synchronously for the current window and tab, so the busy indicator
			// is shown and hidden around the call with no callback.
			currentInput.setupRandomDataCollection(WFBLUtils.getDateMillis(oldestTimestamp), WFBLUtils.getDateMillis(nextTimeStamp), selectedTab);

			showBusy(false);

			updateData();
		}
		else if (App.getInstance().getUserToken().isEmpty())
		{
			// An empty collection makes updateData build no entries, so the chart shows its
			// no-data text behind the login popup.
			currentInput.setDataCollection(new ArrayList<InputMeasure>());
			
			updateData();
			
			if (!accountPopupHasBeenShown)
				showAccountConnexionRequiredPopup();
		}
		else if (!device.isRadioProduct() && !device.isLoRaWANProduct() && device.generalData.getWebSrv() != 1)
		{
			if (!internetAccessPopupHasBeenShown)
				showInternetAccessRequiredPopup();
		}
		else
		{
			showBusy(true);
			
			// The listener runs once the reply arrives. The request itself is only sent when it is
			// queued at the end of this branch.
			WebRequest request = WebConstants.createWebRequest(33, new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject object)
				{
					// Any reply that carries an "err" key is handled like a network error: empty
					// data and a redraw.
					if (object.opt("err") != null)
					{
						showBusy(false);
						currentInput.setDataCollection(new ArrayList<InputMeasure>());
						updateData();
					}
					else
					{
						// The reply values carry no time of their own, so each one is given a
						// timestamp by stepping date one period at a time from oldestTimestamp.
						GregorianCalendar date = new GregorianCalendar();
						date.setTimeInMillis(WFBLUtils.getDateMillis(oldestTimestamp));
						
						// The expected bucket count for this tab, the same number sent as
						// numberOfBar. A values array of any other length is ignored, which leaves
						// series empty.
						int numberOfBars = Input.getBarNumberForTab(selectedTab, WFBLUtils.getDateMillis(nextTimeStamp));
						
						ArrayList<InputMeasure> series = new ArrayList<>();
						Input input = new Input();
						
						JSONArray inputJson = object.optJSONArray("values");
						
						if (inputJson != null)
						{
							for (int i = 0; i < inputJson.length(); i++)
							{
								JSONObject json = inputJson.optJSONObject(i);
								
								//Take care about the case it's a null object
								if (json != null && json.optInt("index", -1) == (inputIndex + 1))
								{
									// Decoding goes into a throwaway Input. Only its data
									// collection is copied into currentInput, so the cached
									// settings are not replaced.
									input.jsonIJCDecode(json);
									
									JSONArray datas = json.optJSONArray("computedSensorData");
									if (datas != null && datas.length() == numberOfBars)
									{
										for (int j = 0; j < numberOfBars; j++)
										{
											InputMeasure item = new InputMeasure();
											item.setIndex(j);
											
											item.setTimestamp(WFBLUtils.getTimeRepresentation(date.getTimeInMillis()));
											
											// When an entry has no numeric value, it is dropped
											// but date still advances below. Later items therefore
											// keep the right period, while their index j leaves a
											// gap.
											try
											{
												// Applies the same unit conversion that updateData
												// uses for the threshold lines, so values and limits
												// share one scale.
												item.setValue((float) currentInput.getUnitType().applyUnitSystemConversionIfNeeded(((JSONObject) datas.get(j)).getDouble("value")));
												series.add(item);
											}
											catch (Exception e)
											{
											}
											
											// The step must match the tab's bucket size used in
											// onClickTab and updateData, or timestamps would drift
											// out of the window.
											switch (selectedTab)
											{
												case 0:
													date.add(Calendar.HOUR, 1);
													break;
												case 1:
													date.add(Calendar.DAY_OF_YEAR, 1);
													break;
												case 2:
													date.add(Calendar.WEEK_OF_YEAR, 1);
													break;
												case 3:
													date.add(Calendar.MONTH, 1);
													break;
												case 4:
													date.add(Calendar.YEAR, 1);
													break;
											}
										}
									}
									
									// Replaces currentInput's data with the rebuilt series. When
									// the length did not match, this sets an empty list.
									input.setDataCollection(series);
									currentInput.setDataCollection(input.getDataCollection());
								}
							}
						}
						
						showBusy(false);
						
						updateData();
					}
				}
			}, new Response.ErrorListener()
			{
				// A network failure clears the data, so the chart shows its no-data text instead
				// of the previous tab's values.
				@Override
				public void onErrorResponse(VolleyError error)
				{
					showBusy(false);
					currentInput.setDataCollection(new ArrayList<InputMeasure>());
					updateData();
				}
			});
			
			JSONObject params = new JSONObject();
			
			try
			{
				params.put("moduleId", device.manufacturerData.getIdIJC());
				// The dates are sent after a round trip through milliseconds, in the same string
				// form used for the fields.
				params.put("startDate", WFBLUtils.getTimeRepresentation(WFBLUtils.getDateMillis(oldestTimestamp)));
				params.put("endDate", WFBLUtils.getTimeRepresentation(WFBLUtils.getDateMillis(nextTimeStamp)));
				params.put("numberOfBar", Input.getBarNumberForTab(selectedTab, WFBLUtils.getDateMillis(nextTimeStamp)));
				params.put("locale", "fr");
			}
			catch (JSONException e)
			{
			}
			
			request.addParams(params);
			HashMap<String, String> headers = new HashMap<>();
			// The user token is sent as the Authorization value exactly as stored.
			headers.put("Authorization", App.getInstance().getUserToken());
			
			request.addHeaders(headers);
			// Queuing sends the request. The busy indicator stays on until one of the two
			// listeners above turns it off.
			App.getInstance().addToRequestQueue(request);
		}
	}

	/**
	 * The base message ends with a space so that one extra sentence can follow. Radio products get
	 * the relay hint, devices whose getWebSrv() is not 1 get the device hint, and all others get
	 * the base message only.
	 */
	@Override
	public void showAccountConnexionRequiredPopup()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mThisActivity);
		
		builder.setTitle(getString(R.string.loginRequired));
		
		String messageToDisplay = getString(R.string.accountRequiredToLoadData) + " ";
		
		if(device.isRadioProduct())
			messageToDisplay+= getString(R.string.makeSureTheInternetAccessOfYourDevicesRelayIsEnabled);
		else if (device.generalData.getWebSrv() != 1)
			messageToDisplay+= getString(R.string.makeSureYourDeviceInternetAccessIsEnabled);
		
		builder.setMessage(messageToDisplay);
		
		// The button does nothing beyond the dialog's own dismiss on click.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		
		// Must be called before calling getButton
		AlertDialog dialog = builder.show();
		
		// Colours the positive button. getButton only returns it once show has created the dialog.
		Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		
		b.setTextColor(ContextCompat.getColor(mThisActivity, R.color.welmevio_green));
		
		// Stops retrieveData from showing this popup again on later tab changes.
		accountPopupHasBeenShown = true;
	}

	/**
	 * Shown by retrieveData in place of loading when the device cannot reach the server. Only the
	 * flag below limits how often it appears.
	 */
	private void showInternetAccessRequiredPopup()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mThisActivity);
		
		builder.setTitle(getString(R.string.accesinternet));
		builder.setMessage(getString(R.string.internetAccessRequiredToUseThisFeature));
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		
		// Must be called before calling getButton
		AlertDialog dialog = builder.show();
		
		Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		
		b.setTextColor(ContextCompat.getColor(mThisActivity, R.color.welmevio_green));
		
		internetAccessPopupHasBeenShown = true;
	}
	
	/**
	 * Update the data to show on the graph
	 */
	private void updateData() {
		// Walks the measures in time order. cal marks the period being filled, and collect holds
		// its values. When a measure falls in a later period, each period passed gets one entry at
		// X = count. Bars use the sum, lines the mean, and tor a 1 only when the sum is exactly 1.
		// Example on the days tab: values 2 and 3 on day 1 and 4 on day 3 give bars (0,5), (1,0),
		// (2,4), or line points (0,2.5), (1,2.5), (2,4).
		ArrayList<BarEntry> barValues = new ArrayList<>();
		ArrayList<Entry> lineValues = new ArrayList<>();
		
		GregorianCalendar cal = new GregorianCalendar();
		// Both calendars use GMT, so the period fields compared below are read in the same zone.
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		GregorianCalendar calRef = new GregorianCalendar();
		calRef.setTimeZone(TimeZone.getTimeZone("GMT"));

		// Values of the current period that are not yet emitted. It is cleared each time an entry
		// is emitted from it.
		List<Double> collect = new ArrayList<>();

		long oldestLong = WFBLUtils.getDateMillis(oldestTimestamp);
		long nextLong = WFBLUtils.getDateMillis(nextTimeStamp);
		
		cal.setTimeInMillis(oldestLong);
		
		// X index of the next entry. It matches the bucket index that MyCustomXAxisValueFormatter
		// turns into a label.
		int count = 0;
		
		// Group the measures by period of the selected tab
		for (int i = 0; i < currentInput.getDataCollection().size(); i++)
		{
			// Measures must be in ascending time order. The while loops below only move cal
			// forward, so an earlier measure would never match it again.
			long time = WFBLUtils.getDateMillis(currentInput.getDataCollection().get(i).getTimestamp());
			
			// Only group data inside the scope; the last index is processed anyway
			if (time >= oldestLong && time <= nextLong)
			{
				calRef.setTimeInMillis(time);
				
				switch (selectedTab)
				{
					case 0:
						// On the hours tab, a measure is in the current period only when year, day
						// of year and hour of day all match cal.
						if (calRef.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
							&& calRef.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)
							&& calRef.get(Calendar.HOUR_OF_DAY) == cal.get(Calendar.HOUR_OF_DAY))
							collect.add(currentInput.getDataCollection().get(i).getValue());
						else
						{
							// Not in the same period:
							// process the collected data, then step through each period
							while (calRef.get(Calendar.YEAR) != cal.get(Calendar.YEAR)
								|| calRef.get(Calendar.DAY_OF_YEAR) != cal.get(Calendar.DAY_OF_YEAR)
								|| calRef.get(Calendar.HOUR_OF_DAY) != cal.get(Calendar.HOUR_OF_DAY))
							{
								
								if (currentInput.getType().getChartType() == Input.ChartType.barChart)
								{
									// A bar is the sum of the period's values, or 0 when the
									// period had none.
									if (collect.size() > 0)
									{
										float totalData = 0;
										
										for (int c = 0; c < collect.size(); c++)
											totalData += collect.get(c);
										
										barValues.add(new BarEntry(count, totalData));
										
										count++;
										collect.clear();
									}
									else
									{
										barValues.add(new BarEntry(count, 0));
										count++;
									}
								}
								else if (currentInput.getType().getChartType() == Input.ChartType.lineChart)
								{
									if (collect.size() > 0)
									{
										float totalData = 0;
										
										for (int c = 0; c < collect.size(); c++)
											totalData += collect.get(c);
										
										// A line point is the mean of the period's values. For
										// example, 4 and 6 give 5.
										totalData /= (float) collect.size();
										
										lineValues.add(new Entry(count, totalData));
										count++;
										collect.clear();
									}
									else
									{
										// An empty period repeats the Y of the line point emitted
										// just before, so the curve stays flat across gaps. This
										// reads the last entry already in lineValues, or 0 when
										// there is none yet.
										lineValues.add(new Entry(count, lineValues.isEmpty() ? 0 : lineValues.get(lineValues.size() - 1).getY()));
										count++;
									}
								}
								else if (currentInput.getType().getChartType() == Input.ChartType.torChart)
								{
									if (collect.size() > 0)
									{
										float totalData = 0;
										
										for (int c = 0; c < collect.size(); c++)
											totalData += collect.get(c);
										
										// A tor value is 1 only when the values sum to exactly 1.
										// Two readings of 1 sum to 2 and give 0, as does no
										// reading of 1.
										lineValues.add(new Entry(count, totalData == 1 ? 1 : 0));
										count++;
										collect.clear();
									}
									else
									{
										// An empty tor period takes the raw value of the measure
										// just before the current one, or 0 when the current
										// measure is the first.
										lineValues.add(new Entry(count, i > 0 ? (float) currentInput.getDataCollection().get(i - 1).getValue() : 0));
										count++;
									}
								}
								
								cal.add(Calendar.HOUR_OF_DAY, 1);
							}
							
							// We are now in the same period
							// We can add the data to the array and process them later
							collect.add(currentInput.getDataCollection().get(i).getValue());
						}
						
						break;
					
					case 1:
						// On the days tab, periods are compared by year and day of year, and cal
						// moves by one day per pass.
						if (calRef.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
							&& calRef.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR))
							collect.add(currentInput.getDataCollection().get(i).getValue());
						else
						{
							// Not in the same period:
							// process the collected data, then step through each period
							while (calRef.get(Calendar.YEAR) != cal.get(Calendar.YEAR)
								|| calRef.get(Calendar.DAY_OF_YEAR) != cal.get(Calendar.DAY_OF_YEAR))
							{
								
								if (currentInput.getType().getChartType() == Input.ChartType.barChart)
								{
									if (collect.size() > 0)
									{
										float totalData = 0;
										
										for (int c = 0; c < collect.size(); c++)
											totalData += collect.get(c);
										
										barValues.add(new BarEntry(count, totalData));
										
										count++;
										collect.clear();
									}
									else
									{
										barValues.add(new BarEntry(count, 0));
										count++;
									}
								}
								else if (currentInput.getType().getChartType() == Input.ChartType.lineChart)
								{
									if (collect.size() > 0)
									{
										float totalData = 0;
										
										for (int c = 0; c < collect.size(); c++)
											totalData += collect.get(c);
										
										totalData /= (float) collect.size();
										
										lineValues.add(new Entry(count, totalData));
										count++;
										collect.clear();
									}
									else
									{
										lineValues.add(new Entry(count, lineValues.isEmpty() ? 0 : lineValues.get(lineValues.size() - 1).getY()));
										count++;
									}
								}
								else if (currentInput.getType().getChartType() == Input.ChartType.torChart)
								{
									if (collect.size() > 0)
									{
										float totalData = 0;
										
										for (int c = 0; c < collect.size(); c++)
											totalData += collect.get(c);
										
										lineValues.add(new Entry(count, totalData == 1 ? 1 : 0));
										count++;
										collect.clear();
									}
									else
									{
										lineValues.add(new Entry(count, i > 0 ? (float) currentInput.getDataCollection().get(i - 1).getValue() : 0));
										count++;
									}
								}
								
								// Advances to the next day. Leap years are handled because
								// DAY_OF_YEAR is compared together with YEAR.
								cal.add(Calendar.DAY_OF_YEAR, 1);
							}
							
							// We are now in the same period
							// We can add the data to the array and process them later
							collect.add(currentInput.getDataCollection().get(i).getValue());
						}
						
						break;
					
					case 2:
						// On the weeks tab, periods are compared by year and week of year, and cal
						// moves by one week per pass.
						if (calRef.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
							&& calRef.get(Calendar.WEEK_OF_YEAR) == cal.get(Calendar.WEEK_OF_YEAR))
							collect.add(currentInput.getDataCollection().get(i).getValue());
						else
						{
							// Not in the same period:
							// process the collected data, then step through each period
							while (calRef.get(Calendar.YEAR) != cal.get(Calendar.YEAR)
								|| calRef.get(Calendar.WEEK_OF_YEAR) != cal.get(Calendar.WEEK_OF_YEAR))
							{
								if (currentInput.getType().getChartType() == Input.ChartType.barChart)
								{
									if (collect.size() > 0)
									{
										float totalData = 0;
										
										for (int c = 0; c < collect.size(); c++)
											totalData += collect.get(c);
										
										barValues.add(new BarEntry(count, totalData));
										
										count++;
										collect.clear();
									}
									else
									{
										barValues.add(new BarEntry(count, 0));
										count++;
									}
								}
								else if (currentInput.getType().getChartType() == Input.ChartType.lineChart)
								{
									if (collect.size() > 0)
									{
										float totalData = 0;
										
										for (int c = 0; c < collect.size(); c++)
											totalData += collect.get(c);
										
										totalData /= (float) collect.size();
										
										lineValues.add(new Entry(count, totalData));
										count++;
										collect.clear();
									}
									else
									{
										lineValues.add(new Entry(count, lineValues.isEmpty() ? 0 : lineValues.get(lineValues.size() - 1).getY()));
										count++;
									}
								}
								else if (currentInput.getType().getChartType() == Input.ChartType.torChart)
								{
									if (collect.size() > 0)
									{
										float totalData = 0;
										
										for (int c = 0; c < collect.size(); c++)
											totalData += collect.get(c);
										
										lineValues.add(new Entry(count, totalData == 1 ? 1 : 0));
										count++;
										collect.clear();
									}
									else
									{
										lineValues.add(new Entry(count, i > 0 ? (float) currentInput.getDataCollection().get(i - 1).getValue() : 0));
										count++;
									}
								}
								
								cal.add(Calendar.WEEK_OF_YEAR, 1);
							}
							
							// We are now in the same period
							// We can add the data to the array and process them later
							collect.add(currentInput.getDataCollection().get(i).getValue());
						}
						
						break;
					
					case 3:
						// On the months tab, periods are compared by year and month, and cal moves
						// by one month per pass.
						if (calRef.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
							&& calRef.get(Calendar.MONTH) == cal.get(Calendar.MONTH))
							collect.add(currentInput.getDataCollection().get(i).getValue());
						else
						{
							// Not in the same period:
							// process the collected data, then step through each period
							while (calRef.get(Calendar.YEAR) != cal.get(Calendar.YEAR) || calRef.get(Calendar.MONTH) != cal.get(Calendar.MONTH))
							{
								if (currentInput.getType().getChartType() == Input.ChartType.barChart)
								{
									if (collect.size() > 0)
									{
										float totalData = 0;
										
										for (int c = 0; c < collect.size(); c++)
											totalData += collect.get(c);
										
										barValues.add(new BarEntry(count, totalData));
										
										count++;
										collect.clear();
									}
									else
									{
										barValues.add(new BarEntry(count, 0));
										count++;
									}
								}
								else if (currentInput.getType().getChartType() == Input.ChartType.lineChart)
								{
									if (collect.size() > 0)
									{
										float totalData = 0;
										
										for (int c = 0; c < collect.size(); c++)
											totalData += collect.get(c);
										
										totalData /= (float) collect.size();
										
										lineValues.add(new Entry(count, totalData));
										count++;
										collect.clear();
									}
									else
									{
										lineValues.add(new Entry(count, lineValues.isEmpty() ? 0 : lineValues.get(lineValues.size() - 1).getY()));
										count++;
									}
								}
								else if (currentInput.getType().getChartType() == Input.ChartType.torChart)
								{
									if (collect.size() > 0)
									{
										float totalData = 0;
										
										for (int c = 0; c < collect.size(); c++)
											totalData += collect.get(c);
										
										lineValues.add(new Entry(count, totalData == 1 ? 1 : 0));
										count++;
										collect.clear();
									}
									else
									{
										lineValues.add(new Entry(count, i > 0 ? (float) currentInput.getDataCollection().get(i - 1).getValue() : 0));
										count++;
									}
								}
								
								cal.add(Calendar.MONTH, 1);
							}
							
							// We are now in the same period
							// We can add the data to the array and process them later
							collect.add(currentInput.getDataCollection().get(i).getValue());
						}
						
						break;
					
					case 4:
						// On the years tab, only the year is compared, and cal moves by one year
						// per pass.
						if (calRef.get(Calendar.YEAR) == cal.get(Calendar.YEAR))
							collect.add(currentInput.getDataCollection().get(i).getValue());
						else
						{
							// Not in the same period:
							// process the collected data, then step through each period
							while (calRef.get(Calendar.YEAR) != cal.get(Calendar.YEAR))
							{
								
								if (currentInput.getType().getChartType() == Input.ChartType.barChart)
								{
									if (collect.size() > 0)
									{
										float totalData = 0;
										
										for (int c = 0; c < collect.size(); c++)
											totalData += collect.get(c);
										
										barValues.add(new BarEntry(count, totalData));
										
										count++;
										collect.clear();
									}
									else
									{
										barValues.add(new BarEntry(count, 0));
										count++;
									}
								}
								else if (currentInput.getType().getChartType() == Input.ChartType.lineChart)
								{
									if (collect.size() > 0)
									{
										float totalData = 0;
										
										for (int c = 0; c < collect.size(); c++)
											totalData += collect.get(c);
										
										totalData /= (float) collect.size();
										
										lineValues.add(new Entry(count, totalData));
										count++;
										collect.clear();
									}
									else
									{
										lineValues.add(new Entry(count, lineValues.isEmpty() ? 0 : lineValues.get(lineValues.size() - 1).getY()));
										count++;
									}
								}
								else if (currentInput.getType().getChartType() == Input.ChartType.torChart)
								{
									if (collect.size() > 0)
									{
										float totalData = 0;
										
										for (int c = 0; c < collect.size(); c++)
											totalData += collect.get(c);
										
										lineValues.add(new Entry(count, totalData == 1 ? 1 : 0));
										count++;
										collect.clear();
									}
									else
									{
										lineValues.add(new Entry(count, i > 0 ? (float) currentInput.getDataCollection().get(i - 1).getValue() : 0));
										count++;
									}
								}
								
								cal.add(Calendar.YEAR, 1);
							}
							
							// We are now in the same period
							// We can add the data to the array and process them later
							collect.add(currentInput.getDataCollection().get(i).getValue());
						}
						
						break;
				}
			}
			
			// Take care to the last index of array
			if (i == currentInput.getDataCollection().size() - 1)
			{
				// After the final measure, its open period is flushed into one last entry. This
				// runs even when that measure was outside the window. With nothing collected, it
				// adds a 0 bar, repeats the last line value, or uses the previous tor measure.
				if (currentInput.getType().getChartType() == Input.ChartType.barChart)
				{
					if (collect.size() > 0)
					{
						float totalData = 0;
						
						for (int c = 0; c < collect.size(); c++)
							totalData += collect.get(c);
						
						barValues.add(new BarEntry(count, totalData));
						
						count++;
						collect.clear();
					}
					else
					{
						barValues.add(new BarEntry(count, 0));
					}
				}
				else if (currentInput.getType().getChartType() == Input.ChartType.lineChart)
				{
					if (collect.size() > 0)
					{
						float totalData = 0;
						
						for (int c = 0; c < collect.size(); c++)
							totalData += collect.get(c);
						
						totalData /= (float) collect.size();
						
						lineValues.add(new Entry(count, totalData));
						count++;
						collect.clear();
					}
					else
					{
						lineValues.add(new Entry(count, lineValues.isEmpty() ? 0 : lineValues.get(lineValues.size() - 1).getY()));
					}
				}
				else if (currentInput.getType().getChartType() == Input.ChartType.torChart)
				{
					if (collect.size() > 0)
					{
						float totalData = 0;
						
						for (int c = 0; c < collect.size(); c++)
							totalData += collect.get(c);
						
						lineValues.add(new Entry(count, totalData == 1 ? 1 : 0));
						count++;
						collect.clear();
					}
					else
					{
						lineValues.add(new Entry(count, i > 0 ? (float) currentInput.getDataCollection().get(i - 1).getValue() : 0));
					}
				}

				count++;
			}
		}
		
		if(currentInput.getType().getChartType() == Input.ChartType.torChart)
		{
			// Example: Y values 0,1,1,0,1 get an icon only at index 1. Index 0 and index 3 are
			// zero, index 2 is unchanged, and index 4 is the last entry.
			for(int i = 0; i < lineValues.size(); i++)
			{
				Entry e = lineValues.get(i);
				
				// Icon on the first entry and on each value change, except on the last entry
				boolean createIconNeeded = i == 0 || (lineValues.get(i - 1).getY() != e.getY() && i < lineValues.size() - 1);
				
				// The input type's picto is decoded to a 20 dp square for each entry that gets an
				// icon.
				if(createIconNeeded && e.getY() != 0) // don't show icon when the value is 0
					e.setIcon(new BitmapDrawable(getResources(), Utilitaires.decodeSampledBitmapFromResource(getResources(), currentInput.getType().getTypePicto(), (int) Utils.convertDpToPixel(20), (int) Utils.convertDpToPixel(20))));
			}
		}
		
		// Clears the previous tab's data first, so a chart type that builds no entries ends with
		// the no-data text.
		mChart.setData(null);
		
		// The unit's chart label names the data set. An empty label also hides the legend further
		// down.
		String chartLabel = currentInput.getUnitType().getChartLabel();
		
		if (currentInput.getType().getChartType() == Input.ChartType.barChart)
		{
			BarDataSet set1;
			
			set1 = new BarDataSet(barValues, chartLabel);
			// Bar values are printed with the unit's decimal count, trimmed by MyValueFormatter.
			set1.setValueFormatter(new MyValueFormatter(mChart));
			
			
			set1.setValueTextSize(12);
			
			set1.setDrawIcons(false);
			set1.setColor(ContextCompat.getColor(mThisActivity, R.color.item_blue));
			
			// With no entries, data is set to null so the chart shows the no-data text from
			// onCreate instead of empty axes.
			if (set1.getValues().size() != 0)
			{
				ArrayList<IBarDataSet> dataSets = new ArrayList<>();
				dataSets.add(set1); // add the datasets
				
				// create a data object with the datasets
				BarData data = new BarData(dataSets);
				
				CombinedData cData = new CombinedData(); // Necessary to draw Bars, Lines, Scatter etc.
				cData.setData(data);
				mChart.setData(cData);
			}
			else
				mChart.setData(null);
		}
		
		if (currentInput.getType().getChartType() == Input.ChartType.lineChart)
		{
			LineDataSet set1;
			
			set1 = new LineDataSet(lineValues, chartLabel);
			set1.setValueFormatter(new MyValueFormatter(mChart));
			
			// Linear, filled line of period means. Empty periods already repeat the previous
			// point.
			set1.setMode(LineDataSet.Mode.LINEAR);
			
			set1.setValueTextSize(12f);
			
			set1.setDrawIcons(false);
			set1.setDrawFilled(true);
			set1.setColor(ContextCompat.getColor(mThisActivity, R.color.item_blue));
			
			if (set1.getValues().size() != 0)
			{
				ArrayList<ILineDataSet> dataSets = new ArrayList<>();
				dataSets.add(set1); // add the datasets
				
				// create a data object with the datasets
				LineData data = new LineData(dataSets);
				
				CombinedData cData = new CombinedData(); // Necessary to draw Bars, Lines, Scatter etc.
				cData.setData(data);
				mChart.setData(cData);
			}
			else
				mChart.setData(null);

		}
		
		
		if (currentInput.getType().getChartType() == Input.ChartType.torChart)
		{
			LineDataSet set1;
			
			set1 = new LineDataSet(lineValues, chartLabel);
			set1.setValueFormatter(new MyValueFormatter(mChart));
			
			// The stepped mode draws the 0/1 values as flat on/off segments. Values and circles
			// are hidden, and only the type icons mark where the state changes.
			set1.setMode(LineDataSet.Mode.STEPPED);
			
			set1.setValueTextSize(12f);
			
			set1.setDrawIcons(true);

			// Moves each icon 20 px right and up from its point, so it does not overlap the step
			// corner.
			set1.setIconsOffset(new MPPointF(20, -20));

			set1.setDrawCircles(false);
			
			set1.setDrawFilled(true);
			
			set1.setDrawValues(false);
			set1.setColor(ContextCompat.getColor(mThisActivity, R.color.item_blue));
			if (set1.getValues().size() != 0)
			{
				ArrayList<ILineDataSet> dataSets = new ArrayList<>();
				dataSets.add(set1); // add the datasets
				
				// create a data object with the datasets
				LineData data = new LineData(dataSets);
				
				CombinedData cData = new CombinedData(); // Necessary to draw Bars, Lines, Scatter etc.
				cData.setData(data);
				mChart.setData(cData);
			}
			else
				mChart.setData(null);

		}
		
		// Without a label, the legend is hidden, and extra bottom space is added under the X axis.
		if (chartLabel.isEmpty())
		{
			mChart.getLegend().setEnabled(false);
			mChart.setExtraBottomOffset(8f);
		}
		else
		{
			mChart.getLegend().setEnabled(true);
			mChart.setExtraBottomOffset(0f);
		}
		
		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setDrawGridLines(false);
		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setDrawGridLines(false);
		
		// Limit lines and fixed axis bounds from the previous tab are cleared before new ones are
		// computed.
		leftAxis.removeAllLimitLines();
		
		leftAxis.resetAxisMinimum();
		rightAxis.resetAxisMinimum();
		leftAxis.resetAxisMaximum();
		rightAxis.resetAxisMaximum();
		
		// Recomputes the axis range from the new data before getAxisMaximum and getAxisMinimum are
		// compared with the thresholds below.
		mChart.notifyDataSetChanged();
		
		
		// Threshold lines are hidden for daily checked inputs, except on the days tab
		if (selectedTab != 1
			&& Input.isDailyChecked(DataManager.getInstance().getDeviceCache(device).inputsData.mInputs[inputIndex].getType()))
		{
			// Even without threshold lines, bar and tor charts start their Y axes at 0.
			if (currentInput.getType().getChartType() == Input.ChartType.barChart || currentInput.getType().getChartType() == Input.ChartType.torChart)
			{
				leftAxis.setAxisMinimum(0f);
				rightAxis.setAxisMinimum(0f);
			}
		}
		else
		{
			if (currentInput.getHighThreshold() != Integer.MAX_VALUE) // Init would be set at this value
			{
				// Example: with data peaking at 18 and a high threshold converting to 25, the axis
				// maximum is raised to 25 so the dashed line stays on screen.
				float highThresholdConverted = (float) currentInput.getUnitType().applyUnitSystemConversionIfNeeded(currentInput.getHighThreshold());
				LimitLine ll1 = new LimitLine(highThresholdConverted, getString(R.string.highThreshold));
				ll1.setLineWidth(2f);
				ll1.enableDashedLine(10f, 10f, 0f);
				ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
				ll1.setTextSize(10f);
				leftAxis.addLimitLine(ll1);

				if (leftAxis.getAxisMaximum() <= ll1.getLimit())
				{
					leftAxis.setAxisMaximum(ll1.getLimit());
					rightAxis.setAxisMaximum(ll1.getLimit());
				}
			}
			
			if (currentInput.getLowThreshold() != Integer.MAX_VALUE) // Init would be set at this value
			{
				// Example: with data bottoming at 5 and a low threshold of 2, both axes start at 2
				// so the line is visible.
				float lowThresholdConverted = (float) currentInput.getUnitType().applyUnitSystemConversionIfNeeded(currentInput.getLowThreshold());
				
				LimitLine ll2 = new LimitLine(lowThresholdConverted, getString(R.string.lowThreshold));
				ll2.setLineWidth(2f);
				ll2.enableDashedLine(10f, 10f, 0f);
				ll2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
				ll2.setTextSize(10f);
				leftAxis.addLimitLine(ll2);
				
				if (leftAxis.getAxisMinimum() >= ll2.getLimit())
				{
					leftAxis.setAxisMinimum(ll2.getLimit());
					rightAxis.setAxisMinimum(ll2.getLimit());
				}
			}
			
			// Runs after the low threshold, so bar and tor charts always start at 0. A low
			// threshold of -5 would then fall below the visible range.
			if (currentInput.getType().getChartType() == Input.ChartType.barChart || currentInput.getType().getChartType() == Input.ChartType.torChart)
			{
				leftAxis.setAxisMinimum(0f);
				rightAxis.setAxisMinimum(0f);
			}
		}
		
		// Tor entries are only 0 or 1, so both Y axes hide their labels for that chart type.
		leftAxis.setDrawLabels(currentInput.getType().getChartType() != Input.ChartType.torChart);
		
		rightAxis.setDrawLabels(currentInput.getType().getChartType() != Input.ChartType.torChart);
		
		// Resets any zoom or drag from the previous tab, then refreshes, shows and animates the
		// chart over 1000 ms.
		mChart.fitScreen();
		mChart.notifyDataSetChanged();
		mChart.setVisibility(View.VISIBLE);
		mChart.animateY(1000);
	}
	
	/**
	 * Marks a tab as current by alpha only: the selected tab is fully opaque and the others are
	 * drawn at 50 percent. All tabs keep the same colour.
	 */
	private void updateSlidingTabs(int position)
	{
		mViewPager.setCurrentItem(position);

		for (int i=0;i < mPagerAdapter.getCount();i++) {

			TextView textView = (TextView) ((LinearLayout) mSlidingTabs.getChildAt(0)).getChildAt(i).findViewById(R.id.tabTextView);
			textView.setTextColor(ContextCompat.getColor(this, R.color.toolbar_items_color));
			textView.setAlpha((i == position) ? 1.0F : 0.5F);
		}
	}
	
	/**
	 * Private class used to format the value on the graph
	 */
	private class MyValueFormatter implements IValueFormatter {
		CombinedChart mChart;
		
		public MyValueFormatter(CombinedChart chart) {
			this.mChart = chart;
		}
		
		@Override
		public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
			// Rounds to the unit's decimal count in the default locale. Example with one decimal:
			// 4.0 becomes "4.0" and is cut to "4", while 3.5 stays "3.5". The ",0" check covers
			// locales that use a comma.
			String rt= String.format("%."+currentInput.getUnitType().getNumberOfDecimals()+"f",value);
			
			//Avoid the cases when the value end with ".0"
			return (rt.endsWith(".0") || rt.endsWith(",0"))? rt.substring(0,rt.length()-2) : rt;
		}
	}
	
	/**
	 * List adapter of the settings section
	 */
	protected class Section1Adapter extends ArrayAdapter<String>
	{
		private Context mContext;
		/**
		 * Title text colour: black by default and light gray after setGrayed. It is applied to
		 * every row in getView.
		 */
		private int mColor;
		
		public Section1Adapter(Context context, int resource)
		{
			super(context, resource);
			mContext = context;
			mColor = Color.BLACK;
		}
		
		public void setGrayed()
		{
			mColor = Color.LTGRAY;
			// Redraws the rows so the new colour is applied at once.
			notifyDataSetChanged();
		}
		
		/**
		 * Uses the holder pattern. The alert icon and info text are hidden only once, when a row
		 * is first inflated, and recycled rows keep that state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Holder holder;
			
			if (convertView == null)
			{
				LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
				holder = new Holder();
				convertView = inflater.inflate(R.layout.custom_listitem, parent, false);
				holder.ivProduct = (ImageView) convertView.findViewById(R.id.productImageView);
				holder.ivAlert = (ImageView) convertView.findViewById(R.id.alertImageView);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.titleTextView);
				holder.ivAlert.setVisibility(View.GONE);
				convertView.findViewById(R.id.infoTextView).setVisibility(View.GONE);
				convertView.setTag(holder);
			}
			else
				holder = (Holder) convertView.getTag();
			
			if (position == 0)
			{
				holder.ivProduct.setImageResource(R.drawable.gearing);
				// mutate gives this row its own drawable state, so the green tint is not shared
				// with other users of the same resource.
				holder.ivProduct.getDrawable().mutate();
				holder.ivProduct.getDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.welmevio_green), PorterDuff.Mode.SRC_ATOP);
				holder.tvTitle.setText(getString(R.string.reglages));
			}
			
			holder.tvTitle.setTextColor(mColor);
			
			return convertView;
		}
		
		@Override
		public int getCount()
		{
			// Fixed at one row. The adapter was created with no items, so its own item list is
			// never used.
			return 1;
		}
		
		/**
		 * Caches the row's views so recycled rows skip findViewById.
		 */
		private class Holder
		{
			ImageView ivAlert;
			ImageView ivProduct;
			TextView tvTitle;
		}
	}
	
	/**
	 * Private class used to display the label that depends to the selected tab
	 */
	private class MyCustomXAxisValueFormatter implements IAxisValueFormatter {
		
		/**
		 * Turns a bucket index into a date by adding that many periods to oldestTimestamp in the
		 * default zone. Example on tab 0 with a 15:00 start: index 3 shows "18" plus the compact
		 * hour suffix. Tab 1 adds days, tab 2 shows the week number, tab 3 a short month name and
		 * tab 4 a four-digit year.
		 */
		@Override
		public String getFormattedValue(float value, AxisBase axis) {
			int intValue = (int) value;
			
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTimeInMillis(WFBLUtils.getDateMillis(oldestTimestamp));
			String date = "";
			switch (selectedTab)
			{
				case 0:
					cal.add(Calendar.HOUR, intValue);
					SimpleDateFormat dfHours = new SimpleDateFormat("H", Locale.getDefault());
					date = dfHours.format(cal.getTime())+getString(R.string.compactHour);
					break;
				case 1:
					// Adding to DAY_OF_WEEK moves the date by whole days, as DAY_OF_MONTH would.
					cal.add(Calendar.DAY_OF_WEEK, intValue);
					SimpleDateFormat dfDays = new SimpleDateFormat("d MMM", Locale.getDefault());
					date = dfDays.format(cal.getTime());
					break;
				case 2:
					cal.add(Calendar.WEEK_OF_YEAR, intValue);
					SimpleDateFormat df = new SimpleDateFormat("w", Locale.getDefault());
					date = df.format(cal.getTime());
					break;
				case 3:
					cal.add(Calendar.MONTH, intValue);
					SimpleDateFormat dfMonths = new SimpleDateFormat("MMM", Locale.getDefault());
					date = dfMonths.format(cal.getTime());
					break;
				case 4:
					cal.add(Calendar.YEAR, intValue);
					SimpleDateFormat dfYears = new SimpleDateFormat("yyyy", Locale.getDefault());
					date = dfYears.format(cal.getTime());
					break;
				default:
					break;
			}
			return date;
		}
	}
	
	public class PagerAdapter extends CustomPagerAdapter
	{
		/**
		 * Five tabs, matching cases 0 to 4 in onClickTab, updateData and the axis formatter.
		 */
		private int mSize = 5;
		
		PagerAdapter()
		{
			super(null, null);
		}
		
		/**
		 * Return the number of views available.
		 */
		@Override
		public int getCount()
		{
			return mSize;
		}
		
		@Override
		public Fragment getItem(int position)
		{
			return null;
		}
		
		/**
		 * Return a View for the page at the specified position.
		 */
		@Override
		public Object instantiateItem(ViewGroup collection, int position)
		{
			return null;
		}
		
		/**
		 * Recreate the pages when the data changes
		 */
		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager treat every page as changed whenever
			// notifyDataSetChanged is called on this adapter.
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
		}
		
		@Override
		public CharSequence getPageTitle(int position)
		{
			// The titles shown in the sliding tabs follow the same 0 to 4 order as selectedTab.
			String pageTitle = "";
			switch (position)
			{
				case 0:
					pageTitle = getString(R.string.live);
					break;
				case 1:
					pageTitle = getString(R.string.Jours);
					break;
				case 2:
					pageTitle = getString(R.string.weeks);
					break;
				case 3:
					pageTitle = getString(R.string.months);
					break;
				case 4:
					pageTitle = getString(R.string.years);
					break;
				default:
					break;
			}
			return pageTitle;
		}
		
		@Override
		public Drawable getPageIcon(int position)
		{
			// No tab icons; the tabs show only the titles above.
			return null;
		}
	}
	
	// Share
	private void onClickShare(Object object)
	{
	}
}

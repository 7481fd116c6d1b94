/*
 * Stand-in for the chart library com.github.mikephil.charting (see components.ComponentBase): a
 * chart of bars and lines over the same x, drawn plainly: its axes' range from the data unless set,
 * limit lines, values, icons, axis labels and legend, or its no-data text when it has no data.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CombinedChart extends View {
    private CombinedData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mNoDataText = "No chart data available.";
    private int mNoDataTextColor = Color.BLACK;
    private Typeface mNoDataTypeface = Typeface.DEFAULT;
    private boolean mDragEnabled;
    private boolean mScaleEnabled;
    private boolean mHighlightPerTap = true;
    private boolean mHighlightPerDrag = true;
    private boolean mDrawGridBackground = true;
    private float mExtraBottomOffset;
    private float mXMin;
    private float mXMax;
    private float mPhaseY = 1f;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public Legend getLegend() { return mLegend; }

    public Description getDescription() { return mDescription; }

    public CombinedData getData() { return mData; }

    /**
     * The drag, scale and highlight flags are only stored: this stub handles no touch, while the
     * library's chart pans, zooms and highlights entries by touch when these are on.
     */
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }

    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }

    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTap = enabled; }

    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDrag = enabled; }

    /**
     * The grid flag is only stored, and no grid background or grid lines are ever drawn here,
     * whereas the library draws them when enabled.
     */
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    public void setNoDataText(String text) { mNoDataText = text; }

    public String getNoDataText() { return mNoDataText; }

    public void setNoDataTextColor(int color) { mNoDataTextColor = color; }

    public void setNoDataTextTypeface(Typeface typeface) { mNoDataTypeface = typeface; }

    public void setExtraBottomOffset(float offset) { mExtraBottomOffset = offset; }

    public void setData(CombinedData data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Takes the data's ranges again for the axes.
     */
    public void notifyDataSetChanged() {
        float yMin = 0, yMax = 0;
        mXMin = 0;
        mXMax = 0;
        boolean first = true;
        if (mData != null) {
            for (DataSet<? extends Entry> set : mData.getDataSets()) {
                for (Entry entry : set.getValues()) {
                    yMin = first ? entry.getY() : Math.min(yMin, entry.getY());
                    yMax = first ? entry.getY() : Math.max(yMax, entry.getY());
                    mXMin = first ? entry.getX() : Math.min(mXMin, entry.getX());
                    mXMax = first ? entry.getX() : Math.max(mXMax, entry.getX());
                    first = false;
                }
            }
        }
        // Both axes get one range taken from every data set, unlike the library, which sizes each
        // y axis only from the sets that depend on it.
        mAxisLeft.calculate(yMin, yMax);
        mAxisRight.calculate(yMin, yMax);
        invalidate();
    }

    /**
     * Shows the whole data: this chart neither zooms nor pans.
     */
    public void fitScreen() {
        invalidate();
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float x(RectF area, float value) {
        return area.left + (value - mXMin + 0.5f) / (mXMax - mXMin + 1f) * area.width();
    }

    private float y(RectF area, float value) {
        float min = mAxisLeft.getAxisMinimum(), max = mAxisLeft.getAxisMaximum();
        return area.bottom - (value - min) / (max - min) * area.height() * mPhaseY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(11 * density);
        if ((mData == null) || mData.getDataSets().isEmpty()) {
            mTextPaint.setColor(mNoDataTextColor);
            mTextPaint.setTypeface(mNoDataTypeface);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        float legendHeight = mLegend.isEnabled() ? 16 * density : 0;
        RectF area = new RectF(36 * density, 12 * density, getWidth() - 36 * density,
                getHeight() - 20 * density - legendHeight - mExtraBottomOffset * density);
        mViewPortHandler.contentRect.set(area);
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setColor(Color.DKGRAY);

        float slot = area.width() / (mXMax - mXMin + 1f);
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setPathEffect(null);
            if (set instanceof BarDataSet) {
                for (Entry entry : set.getValues()) {
                    float center = x(area, entry.getX());
                    canvas.drawRect(center - slot * 0.4f, Math.min(y(area, entry.getY()), y(area, 0)), center + slot * 0.4f,
                            Math.max(y(area, entry.getY()), y(area, 0)), mPaint);
                }
            } else {
                LineDataSet line = (LineDataSet) set;
                Path path = new Path();
                for (int i = 0; i < line.getValues().size(); i++) {
                    Entry entry = line.getValues().get(i);
                    float px = x(area, entry.getX()), py = y(area, entry.getY());
                    if (i == 0) path.moveTo(px, py);
                    else if (line.getMode() == LineDataSet.Mode.STEPPED) {
                        path.lineTo(px, y(area, line.getValues().get(i - 1).getY()));
                        path.lineTo(px, py);
                    } else path.lineTo(px, py);
                    if (line.isDrawCirclesEnabled()) canvas.drawCircle(px, py, 3 * density, mPaint);
                }
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(2 * density);
                canvas.drawPath(path, mPaint);
                if (line.isDrawFilledEnabled() && !line.getValues().isEmpty()) {
                    path.lineTo(x(area, line.getValues().get(line.getValues().size() - 1).getX()), area.bottom);
                    path.lineTo(x(area, line.getValues().get(0).getX()), area.bottom);
                    path.close();
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setAlpha(70);
                    canvas.drawPath(path, mPaint);
                }
            }
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(set.getValueTextSize() * density);
            for (Entry entry : set.getValues()) {
                float px = x(area, entry.getX()), py = y(area, entry.getY());
                if (set.isDrawValuesEnabled() && (set.getValueFormatter() != null)) {
                    // The data set index passed to the formatter is always 0 in this stub, whereas
                    // the library passes each set's own index.
                    canvas.drawText(set.getValueFormatter().getFormattedValue(entry.getY(), entry, 0, mViewPortHandler), px, py - 4 * density, mTextPaint);
                }
                Drawable icon = entry.getIcon();
                if (set.isDrawIconsEnabled() && (icon != null)) {
                    int left = (int) (px + set.getIconsOffset().x), top = (int) (py + set.getIconsOffset().y);
                    icon.setBounds(left, top, left + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
                    icon.draw(canvas);
                }
            }
        }

        mTextPaint.setTextSize(10 * density);
        for (LimitLine limit : mAxisLeft.getLimitLines()) {
            float py = y(area, limit.getLimit());
            // Every limit line is drawn red in this stub, while the library draws it in the limit
            // line's own color.
            mPaint.setColor(Color.RED);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(limit.getLineWidth() * density);
            mPaint.setPathEffect((limit.getDash() != null) ? new DashPathEffect(limit.getDash(), 0) : null);
            canvas.drawLine(area.left, py, area.right, py, mPaint);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(limit.getLabel(), area.right, py + ((limit.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_BOTTOM) ? 12 : -4) * density, mTextPaint);
        }
        mPaint.setPathEffect(null);

        mTextPaint.setTextAlign(Paint.Align.CENTER);
        if (mXAxis.isDrawLabelsEnabled() && (mXAxis.getValueFormatter() != null)) {
            for (float value = mXMin; value <= mXMax; value += Math.max(1f, mXAxis.getGranularity())) {
                canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(value, mXAxis), x(area, value), area.bottom + 14 * density, mTextPaint);
            }
        }
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        if (mAxisLeft.isDrawLabelsEnabled()) {
            // Only the minimum and maximum are labelled, as plain numbers with no formatter,
            // whereas the library draws a formatted series of labels between them.
            canvas.drawText(String.valueOf(mAxisLeft.getAxisMaximum()), area.left - 4 * density, area.top + 8 * density, mTextPaint);
            canvas.drawText(String.valueOf(mAxisLeft.getAxisMinimum()), area.left - 4 * density, area.bottom, mTextPaint);
        }
        if (mLegend.isEnabled()) {
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            float left = area.left;
            for (DataSet<? extends Entry> set : mData.getDataSets()) {
                mPaint.setColor(set.getColor());
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(left, getHeight() - 12 * density, left + 12 * density, getHeight() - 4 * density, mPaint);
                canvas.drawText(set.getLabel(), left + 16 * density, getHeight() - 4 * density, mTextPaint);
                left += (24 + set.getLabel().length() * 8) * density;
            }
        }
    }
}

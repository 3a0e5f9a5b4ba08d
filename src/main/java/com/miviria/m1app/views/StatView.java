/*
 * Draws a bar chart of per-lap speeds as a custom View. setLaps turns lap distances and times into
 * speeds and keeps at most the last 25. notifyUpdate then passes the bar count and the largest
 * speed to DrawPosition. DpHelper turns the view size into an inset bound rect, which
 * onSizeChanged copies into DrawPosition. onDraw asks DrawPosition for one rectangle per lap, laid
 * out from the rect's left edge and grown up from its bottom.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;

import java.util.ArrayList;
import java.util.List;

public class StatView extends View {

	/**
	 * Bar widths are always computed for at least this many slots, so a few laps give narrow bars
	 * rather than wide ones.
	 */
	public final int MIN_SIGNAL_NUM = 10;

	/**
	 * Upper bound on bars: setLaps keeps only this many laps and setSignalNo never sizes for more
	 * slots.
	 */
	public final int MAX_SIGNAL_NUM = 25;

	private final int SIGNAL_MARGIN_DP = 2;

	private final int SIGNAL_SIZE_DP = 6;

	private List<Double> _laps_speed = new ArrayList<Double>();

	int _workout_type = WorkoutTypeMgr.TRAINING_RUNNING_ID;

	Path _path;

	int _unit_type = 1;

	int _signal_color;

	private DpHelper _dp_values;
	private DrawPosition _draw_helper;

	private int _w;
	private int _h;

	public StatView(Context context, int unit_type, int workout_type, List<Long> laps_times,
			List<Double> laps_dist) {
		super(context);
		_path = new Path();
		_dp_values = new DpHelper(context.getResources().getDisplayMetrics().density);
		_draw_helper = new DrawPosition(context.getResources().getDisplayMetrics().density);

		_signal_color = Color.parseColor("#eaffb8");

		_unit_type = unit_type;

		setWorkoutType(workout_type);
		setLaps(laps_times, laps_dist);
	}

	public DpHelper getDpHelper() {
		return _dp_values;
	}

	public void setLaps(List<Long> laps_times, List<Double> laps_dist) {
		_laps_speed.clear();
		// Index trim example: 30 laps gives end 29, so start becomes 29 - 25 + 1 = 5 and laps 5 to
		// 29 are kept, 25 in all.
		if (laps_times != null && laps_times.size() > 0) {
			int start = 0;
			int end = laps_times.size() - 1;
			// keep only the most recent laps that fit on screen
			if (end > MAX_SIGNAL_NUM - 1) {
				start = end - MAX_SIGNAL_NUM;
				start++;
			}
			for (int i = start; i <= end; i++)
				_laps_speed.add((laps_dist.get(i) * 3600) / laps_times.get(i));
		}
		notifyUpdate();
	}

	public void notifyUpdate() {
		// The count fixes every bar's width and left edge, so it is set before invalidate triggers
		// a draw.
		_draw_helper.setSignalNo(_laps_speed.size());
		double max = 0;
		if (_laps_speed.size() > 0) {
			// The maximum keeps its fractional part, so the fastest lap fills the bound exactly.
			for (int i = 0; i < _laps_speed.size(); i++) {
				if (_laps_speed.get(i) > max)
					max = _laps_speed.get(i);
			}
		}
		_draw_helper.setMaxValue(max);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The bound rect exists only after the first size change, so the bar width is computed
		// again here.
		_dp_values.setWH(w, h);
		_draw_helper.setRect(getDpHelper().getBoundRect());
		notifyUpdate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		p.setAntiAlias(true);

		if (_laps_speed != null && _laps_speed.size() > 0) {
			int signals = _laps_speed.size();
			for (int i = 0; i < signals; i++) {
				canvas.save();
				p.setColor(_signal_color);
				p.setStyle(Paint.Style.FILL);
				double value = _laps_speed.get(i);
				Rect sign = _draw_helper.getSignalRect(i, value);
				canvas.drawRect(sign, p);
				canvas.restore();
			}
		}

		super.onDraw(canvas);
	}

	public void setWorkoutType(int workout_type) {

	}

	public class DpHelper {

		public DpHelper(float density) {
			setDensity(density);
		}

		public final int BOUND_MARGIN = 10;

		private float _density = 1;

		private Rect _bound_rect;
		private int _bound_margin_size;

		private int _w = 0;
		private int _h = 0;

		public void setDensity(float density_value) {
			_density = 0.5f + density_value;
			_bound_margin_size = (int) (BOUND_MARGIN * density_value);

			if (_w > 0 && _h > 0)
				calcBound();
		}

		public void setWH(int w, int h) {
			_w = w;
			_h = h;
			calcBound();
		}

		public int getBoundMarginSize() {
			return _bound_margin_size;
		}

		public Rect getBoundRect() {
			return _bound_rect;
		}

		/**
		 * Insets the view by the margin on every side; e.g. density 2 gives a margin of 20, so a
		 * 400 by 300 view yields the rect 20, 20, 380, 280.
		 */
		private void calcBound() {
			if (_bound_rect == null)
				_bound_rect = new Rect();

			_bound_rect.left = _bound_margin_size;
			_bound_rect.top = _bound_margin_size;
			_bound_rect.right = _w - _bound_margin_size;
			_bound_rect.bottom = _h - _bound_margin_size;
		}

	}

	class DrawPosition {

		public DrawPosition(float density) {
			_density = density;
			_signal_margin = (int) (density * SIGNAL_MARGIN_DP);
			_signal_size = (int) (density * SIGNAL_SIZE_DP);
		}

		private float _density;

		public Rect _bound = new Rect();

		public int _signal_num = MIN_SIGNAL_NUM;

		public int _signal_margin;
		public int _signal_size;

		public double _signal_max_value;

		void setMaxValue(double max_value) {
			_signal_max_value = max_value;
		}

		void setRect(Rect bound_rect) {
			// Copies the coordinates, so later changes to DpHelper's rect reach here only through
			// another setRect call.
			_bound.set(bound_rect);
		}

		Rect getBoundRect() {
			return _bound;
		}

		void setSignalNo(int signal_no) {
			if (signal_no < MIN_SIGNAL_NUM)
				_signal_num = MIN_SIGNAL_NUM;
			else if (signal_no > MAX_SIGNAL_NUM)
				_signal_num = MAX_SIGNAL_NUM;
			else
				_signal_num = signal_no;

			int total_show_width = (_bound.right - _bound.left);

			// Splits the bound width into _signal_num equal slots, each with one leading gap; e.g.
			// width 300, gap 4 and 10 slots give (300 - 40) / 10 = 26.
			_signal_size = (total_show_width - (_signal_margin * _signal_num)) / _signal_num;
		}

		Rect getSignalRect(int index, double value) {
			Rect bound = getBoundRect();
			Rect signal = new Rect();

			// Each bar is preceded by index + 1 gaps and index bar widths; with left 20, gap 4 and
			// width 26, index 2 starts at 20 + 12 + 52 = 84.
			signal.left = bound.left + _signal_margin * (index + 1) + _signal_size * index;
			signal.right = signal.left + _signal_size;

			signal.bottom = bound.bottom;

			int show_height = (bound.bottom - bound.top + 1);
			double value_ratio = value / _signal_max_value;

			// Height is proportional to value over the largest speed; e.g. show_height 200 and a
			// lap at half the maximum puts the top 100 pixels above the bottom.
			signal.top = bound.bottom - (int) (show_height * value_ratio);

			return signal;
		}

	}

}

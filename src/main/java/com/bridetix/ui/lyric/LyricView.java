/*
 * Parses LRC text into a static, time-sorted map shared by every instance and draws it as a
 * centred column of lines. Callers give new text to read(), pass the playback time to
 * SelectIndex() to set the highlighted line, and move offsetY, with SpeedLrc() giving the step per
 * 100 ms; onDraw only paints the state they leave. Text size follows the scaled density when init
 * runs.
 */
package com.bridetix.ui.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bridetix.unit.FontController;
import com.bridetix.unit.uyghurJoin;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scrolling lyric. read() parses LRC text ("[mm:ss.xx]line") into lrc_map, line index to
 * LyricObject, sorted by time. Line i is drawn at offsetY + i * line height; the current line
 * (lrcIndex) is highlighted, and y220 is where the current line stands.
 */
public class LyricView extends View {
	/**
	 * Static, so every LyricView shows the last text read; read() swaps in a whole new map at once
	 * instead of filling this one.
	 */
	public static HashMap<Integer, LyricObject> lrc_map = new HashMap<Integer, LyricObject>();

	/**
	 * Matches [mm:ss], [mm:ss.xx] or [mm:ss:xx]; the fraction part is optional.
	 */
	private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

	public float y220 = 0;
	public int lrcIndex = -1;
	public final int INTERVAL = 12;

	private float offsetY = 0;
	private int SIZEWORD = 0;
	private Paint paint, paintHL;

	public LyricView(Context context) {
		super(context);
		init();
	}

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public static void read(String text) {
		HashMap<Integer, LyricObject> map = new HashMap<Integer, LyricObject>();
		ArrayList<LyricObject> lines = new ArrayList<LyricObject>();
		if (text != null) {
			try {
				BufferedReader reader = new BufferedReader(new StringReader(text));
				String line;
				while ((line = reader.readLine()) != null) {
					Matcher m = TIME.matcher(line);
					ArrayList<Integer> times = new ArrayList<Integer>();
					int end = 0;
					// Only tags that follow each other from the start of the line count.
					// "[00:12.00][01:30.00]text" gives two times, while a tag later in the line
					// stays part of the text.
					while (m.find() && m.start() == end) {
						// The fraction is read as hundredths: "5" pads to "50" and "123" is cut to
						// "12". For example, [01:02.5] gives 60000 + 2000 + 500 = 62500 ms.
						String frac = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 2);
						times.add(Integer.parseInt(m.group(1)) * 60000 + Integer.parseInt(m.group(2)) * 1000
								+ Integer.parseInt(frac) * 10);
						end = m.end();
					}
					// A line with several tags gives one entry per time, all with the same text; a
					// line without tags gives none.
					for (int t : times) {
						LyricObject lo = new LyricObject();
						lo.begintime = t;
						lo.lrc = line.substring(end).trim();
						lo.tlrc = lo.lrc;
						lines.add(lo);
					}
				}
			} catch (Exception ex) {
				// Any failure while parsing drops every line and leaves an empty lyric.
				lines.clear();
			}
		}
		Collections.sort(lines, new Comparator<LyricObject>() {
			public int compare(LyricObject a, LyricObject b) {
				return a.begintime - b.begintime;
			}
		});
		for (int i = 0; i < lines.size(); i++) {
			LyricObject lo = lines.get(i);
			// Each line ends where the next begins, and the last gets 5000 ms. Two lines with the
			// same time give the first a timeline of 0.
			lo.endtime = i + 1 < lines.size() ? lines.get(i + 1).begintime : lo.begintime + 5000;
			lo.timeline = lo.endtime - lo.begintime;
			map.put(i, lo);
		}
		lrc_map = map;
	}

	public void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(FontController.getTypeface());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.LTGRAY);
		paintHL = new Paint(paint);
		paintHL.setColor(Color.YELLOW);
		lrcIndex = -1;
		SetTextSize();
	}

	public void SetTextSize() {
		// 18 sp in pixels; at scaledDensity 2 the words are 36 px.
		SIZEWORD = (int) (18 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextSize(SIZEWORD);
		paintHL.setTextSize(SIZEWORD);
	}

	public int getSIZEWORD() {
		return SIZEWORD;
	}

	/**
	 * One line step: with 36 px words it is 36 + 12 - 1 = 47 px.
	 */
	private float lineHeight() {
		return SIZEWORD + INTERVAL - 1;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	public float getOffsetY() {
		return offsetY;
	}

	/**
	 * Sets lrcIndex to the last line that has begun at ms (0 before the first), -1 with no lyric.
	 */
	public int SelectIndex(int ms) {
		int index = lrc_map.isEmpty() ? -1 : 0;
		for (int i = 0; i < lrc_map.size(); i++) {
			// Keys run 0..size-1 in time order and the loop never stops early, so the last match
			// is the latest line begun. With times 0, 5000 and 9000, ms 6000 gives 1.
			if (lrc_map.get(i).begintime <= ms) {
				index = i;
			}
		}
		lrcIndex = index;
		return index;
	}

	/**
	 * Pixels to scroll per 100 ms tick: one line height over the current line's timeline.
	 */
	public float SpeedLrc() {
		LyricObject lo = lrc_map.get(lrcIndex);
		// With lrcIndex -1, or a line with no length, nothing scrolls.
		if (lo == null || lo.timeline <= 0) {
			return 0;
		}
		// For example, a 47 px line over 2350 ms moves 47 * 100 / 2350 = 2 px per tick.
		return lineHeight() * 100 / lo.timeline;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The middle of the view's height is where the current line stands.
		y220 = h / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < lrc_map.size(); i++) {
			float y = offsetY + i * lineHeight();
			// Skips lines above the top or more than one word height below the bottom.
			if (y < 0 || y > getHeight() + SIZEWORD) {
				continue;
			}
			// Each line is shaped by AylanK and drawn centred at half the width, with the
			// highlight paint only on lrcIndex.
			canvas.drawText(uyghurJoin.AylanK(lrc_map.get(i).lrc), getWidth() / 2, y,
					i == lrcIndex ? paintHL : paint);
		}
	}
}

/*
 * Plain data holder for one lyric line: its text, three integer timing values and tlrc.
 */
package com.bridetix.ui.lyric;

public class LyricObject {
	public String lrc;
	public int begintime;
	public int timeline;
	public int endtime;
	public String tlrc;
}

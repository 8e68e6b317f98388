/*
 * Int codes for download and playback messages. The two groups reuse values; for example,
 * DM_PROGRESS and WM_PP are both 3, so a code only has meaning alongside its group.
 */
package com.bridetix.unit.consts;

public class messages {
	// 下载消息常量
	public static final int DM_START		= 0;
	public static final int DM_COMPLATE	= 1;
	public static final int DM_ERR 		= 2;
	public static final int DM_PROGRESS 	= 3;

	// 播放相关消息常量
	public final static int WM_COMPLATE						= 4;
	public final static int WM_PLAYLIST_CHANCHE				= 5;
	public final static int WM_PP							= 3;
	public final static int WM_PLAYPOS_CHANCHE             = 6;
	public final static int WM_SETINFO						= 1;

	public final static int WM_SETSEEK						= 2;

	public final static int WM_PLAY_TYPE_CHANGE		    = 7;

}

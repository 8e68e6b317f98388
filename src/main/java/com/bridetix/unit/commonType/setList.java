/*
 * Holds user options as public booleans with their defaults, so a new instance starts with
 * showimage, next_to_action, notification and lock screen on and the rest off.
 */
package com.bridetix.unit.commonType;

/*   General Class   ****************************************************************************
	All Set Info
	  */
public class setList {
    ////////////////////////////////////////////////////////////全局设置属性////////////////////////////////////////////////////////////
    public boolean set_showimage = true;
    public boolean set_down_only_wifi = false;
    public boolean set_next_to_action = true;
    public boolean set_play_show_notification = true;
    public boolean set_downcomplate_auto_play = false;
    public boolean set_use_basic_charachter = false;   // 是否使用基本字符显示（不转换为连写形式）
    /**
     * When true, AylanK transliterates to Latin and never reads set_use_basic_charachter.
     */
    public boolean set_use_ULY = false;
    public boolean set_use_lock_screen = true;          // 是否显示锁屏信息
}

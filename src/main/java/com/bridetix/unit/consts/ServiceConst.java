package com.bridetix.unit.consts;

/*   General Class  ****************************************************************************
	定义全局的静态属性声明
  ******************************************************************************************************/
public class ServiceConst {


    /*	Common consts   **************************************************************************************************/
    public final static int SC_NULL = 0;                    // 空值常量

    // 播放模式
    public final static int PLAY_TYPE_CIRCLE = 1;                    // 播放模式 -> 列表循环
    /**
     * Play modes are 1 to 4 but declared out of order; CIRCLE_UNIT is 2. SC_NULL, 0, is not a
     * mode.
     */
    public final static int PLAY_TYPE_ORDER_NORMAL = 3;                    // 播放模式 -> 顺序播放
    public final static int PLAY_TYPE_ORDER_RANDOM = 4;                    // 播放模式 -> 随机播放
    public final static int PLAY_TYPE_CIRCLE_UNIT = 2;                    // 播放模式 -> 单曲循环



    // 播放类型
    public final static int MUSICTYPE_NET = 0;                    // 播放类型 -> 在线
    /**
     * MUSICTYPE_NET above is 0, equal to SC_NULL, so a zero int reads as online.
     */
    public final static int MUSICTYPE_DOWN = 1;                    // 播放类型 -> 已下载
    public final static int MUSICTYPE_LOCAL = 2;                    // 播放类型 -> 本地


}

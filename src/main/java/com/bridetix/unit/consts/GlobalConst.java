/*
 * Integer and string constants with no behaviour: carrier codes, a base URL, request-type codes
 * and action codes. Each group numbers its members in sequence. The GSL codes (0 to 22) and the
 * ACTION codes (101 to 105) do not overlap, so a single int can hold a code from either group and
 * still be told apart.
 */
package com.bridetix.unit.consts;

/*   General Class  ****************************************************************************
	定义全局的静态属性声明
  ******************************************************************************************************/
public class GlobalConst {
    /*	sys  services  **************************************************************************************************/
    public final static int MOBILE_TYPE_NONE = 0;                    // NONE
    /**
     * Carrier codes run 0 to 3, with 0 reserved for MOBILE_TYPE_NONE, so an int field left at its
     * default reads as none.
     */
    public final static int MOBILE_TYPE_MOBILE = 1;                    // 移动
    public final static int MOBILE_TYPE_UNICOM = 2;                    // 联通
    public final static int MOBILE_TYPE_TELECOM = 3;                    // 电信

    /*	Json Interface list   ********************************************************************************************/

    public static final String HOST_URL = "http://m.music-host.example/";

    /**
     * Request codes run 0 to 22 with no gaps. Each list code is followed directly by its MORE
     * variant, so MORE equals base plus one for every pair. For example, GSL_NEWSONG is 13 and
     * GSL_NEWSONG_MORE is 14. The codes 4 and 7 to 10 have no MORE variant.
     */
    public static final int GSL_SEARCH = 0;                    //搜索
    public static final int GSL_SEARCH_MORE = 1;                    //搜索更多
    public static final int GSL_ALBOM = 2;                    //专辑
    public static final int GSL_ALBOM_MORE = 3;                    //专辑[更多]
    public static final int GSL_ALBUM_SONG = 4;                    //专辑歌曲
    public static final int GSL_SINGER = 5;                    //歌手
    public static final int GSL_SINGER_MORE = 6;                    //歌手[更多]
    public static final int GSL_SINGER_ALBUM = 7;                    //歌手专辑
    public static final int GSL_RING_INFO = 8;                    //铃声信息
    public static final int GSL_SERVER_CHECK = 9;                    //服务检测
    public static final int GSL_QUERY_VERSION = 10;                    //版本查询
    public static final int GSL_RING = 11;                    //当月铃声
    public static final int GSL_RING_MORE = 12;                    //当月铃声[更多]

    /**
     * The sequence continues from 13 to 22, so a new request code must take 23 or higher to stay
     * unique.
     */
    public static final int GSL_NEWSONG = 13;                    //最新单曲
    public static final int GSL_NEWSONG_MORE = 14;                    //最新单曲[更多]
    public static final int GSL_RANKSONG = 15;                    //排行榜单曲
    public static final int GSL_RANKSONG_MORE = 16;                    //排行榜单曲[更多]
    public static final int GSL_GOODALBOM = 17;                    //最新推荐专辑
    public static final int GSL_GOODALBOM_MORE = 18;                    //最新推荐专辑[更多]
    public static final int GSL_SINGER_FROM_INDEX = 19;                    //首页歌手
    public static final int GSL_SINGER_FROM_INDEX_MORE = 20;                    //首页歌手[更多]
    public static final int GSL_ULINIX = 21;                    // 维语专区
    public static final int GSL_ULINIX_MORE = 22;                    // 维语专区[更多]


    /* action service   ********************************************************************************************/


    public final static int ACTION_SETIMAGE = 101;            //普通图片
    /**
     * Action codes start at 101 and rise by one each, which keeps them apart from every GSL code.
     */
    public final static int ACTION_SETPLAYER_URL = 102;            // 播放音乐
    public final static int ACTION_DOWN_SONG = 103;            // 下载音乐
    public final static int ACTION_DELETE_LIST = 104;            // 删除列表中的音乐
    public final static int ACTION_CLEAN_CACHE = 105;            // 清除缓存


}

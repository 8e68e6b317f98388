/*
 * Process-wide static slots shared by any class that imports them: the activity, the service, a
 * download helper, the settings object and a flag. All start as null or false, so a reader must
 * handle the unset case until other code assigns them.
 */
package com.bridetix.unit.consts;

import com.bridetix.helper.DownloadHelper;
import com.bridetix.nahxa.MainActivity;
import com.bridetix.nahxa.service.NahxaService;
import com.bridetix.unit.commonType.setList;

public class global {
	/*	sys  services  **************************************************************************************************/	
	public static MainActivity 		mMain 			= null;
	public static NahxaService 	    mService 		= null;
	public static boolean           ___isbesil      = false;
	
	/*	Common Services  ************************************************************************************************/	
	public static DownloadHelper    downHelper   	= null;
	public static setList 			set_list		= null;

}

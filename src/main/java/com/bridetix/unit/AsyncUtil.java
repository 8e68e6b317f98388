/*
 * Runs one network or storage operation off the UI thread and then applies its result to the UI;
 * an integer code given at construction picks the operation. The constructor stores the inputs
 * and, for first-page loads and the delete and cache actions, shows a loading dialog at once.
 * doInBackground maps the code to a page fetch, bitmap, lyric, download, delete or cache clean.
 * onPostExecute casts target and extra by the same code to fill a list, append a page to an
 * adapter or message a Handler, then closes the dialog.
 */
package com.bridetix.unit;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.bridetix.helper.CacheHelper;
import com.bridetix.helper.NetHelper;
import com.bridetix.nahxa.R;
import com.bridetix.nahxa.service.PlayList;
import com.bridetix.ui.ULoadDialog;
import com.bridetix.ui.adapter.AlbumAdapter;
import com.bridetix.ui.adapter.AlbumSongAdapter;
import com.bridetix.ui.adapter.RingAdapter;
import com.bridetix.ui.adapter.SearchResultAdapter;
import com.bridetix.ui.adapter.SingerAdapter;
import com.bridetix.ui.adapter.SingerAlbumAdapter;
import com.bridetix.unit.commonType.plyList;
import com.bridetix.unit.consts.GlobalConst;
import com.bridetix.unit.consts.global;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AsyncUtil extends AsyncTask<Object, Object, Object>
{
	final public static String tag="AsyncUtil";
	private Context context;
	/**
	 * Operation code from GlobalConst; it selects the branch in the constructor, doInBackground
	 * and onPostExecute alike.
	 */
	private int type;
	ULoadDialog dlg;
	/**
	 * Its type depends on the code: a ListView for first pages, an adapter for further pages, a
	 * Handler for image, lyric, check and delete results, a plyList for downloads, and a query
	 * value for ring info.
	 */
	private Object target;
	/**
	 * Holds the page number for some further-page queries, the fallback View for search and ring
	 * lists, or the plyList list to delete from.
	 */
	private Object extra;
	/**
	 * Holds the search text, an id or a page number for most queries; for downloads the
	 * constructor replaces it.
	 */
	private String url;

	public AsyncUtil(Context ctx, int op, Object tg, Object ex ,String uri)
	{
		context = ctx;
		type = op;
		target = tg;
		extra = ex;
		url = uri;
		// The dialog is created and shown here, on the caller's thread, before the task starts,
		// and onPostExecute dismisses it. Further-page, image, lyric, download and server-check
		// codes get no dialog.
		switch(op)
		{
		case GlobalConst.GSL_SEARCH:
		case GlobalConst.GSL_ALBOM:
		case GlobalConst.GSL_ALBUM_SONG:
		case GlobalConst.GSL_SINGER:
		case GlobalConst.GSL_SINGER_ALBUM:
		case GlobalConst.GSL_RING_INFO:
		case GlobalConst.GSL_QUERY_VERSION:
		case GlobalConst.GSL_RING:
		case GlobalConst.GSL_NEWSONG:
		case GlobalConst.GSL_RANKSONG:
		case GlobalConst.GSL_GOODALBOM:
		case GlobalConst.GSL_SINGER_FROM_INDEX:
		case GlobalConst.GSL_ULINIX:
		case GlobalConst.ACTION_DELETE_LIST:
		case GlobalConst.ACTION_CLEAN_CACHE:
			dlg = new ULoadDialog(ctx);
			dlg.show();
			break;
		}
		// For downloads the URL comes from the plyList target, and the service is told which file
		// is current before the background step runs.
		if(op == GlobalConst.ACTION_DOWN_SONG)
		{
			url = ((plyList)target).url;
        	global.mService.SetCurrentDownloadFile((plyList)target);
		}
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		Object rs = null;
		switch(type)
		{
			// Further new-song pages wait one second before their fetch; an interrupt is swallowed
			// and the fetch still runs.
			case GlobalConst.GSL_NEWSONG_MORE:
				try
				{
					Thread.sleep(1000);
				}
				catch(Exception ex)
				{}
				break;
		}
		// Each code builds its query from url and sometimes extra. For example, search-more with
		// url "rock" and extra 2 asks for the search page with q set to the encoded text and
		// page=2. Only the search text is URL-encoded; ids and page numbers are appended as given.
		// onPostExecute treats a null result as a failed request.
		if(type == GlobalConst.GSL_SEARCH)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/search.aspx?q="+NetHelper.urlEncode(url));
		}
		else if(type == GlobalConst.GSL_SEARCH_MORE)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/search.aspx?q="+NetHelper.urlEncode(url)+"&page="+extra.toString());
		}
		else if(type == GlobalConst.GSL_ALBOM)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/album.aspx");
		}
		else if(type == GlobalConst.GSL_GOODALBOM)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/goodalbum.aspx");
		}
		else if(type == GlobalConst.ACTION_SETIMAGE)
		{
			// This branch yields a bitmap rather than a Document.
			rs = NetHelper.getBitmapFromUrl(url);
		}
		else if(type == GlobalConst.GSL_ALBOM_MORE)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/album.aspx?page="+url);
		}
		else if(type == GlobalConst.GSL_GOODALBOM_MORE)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/goodalbum.aspx?page="+url);
		}
		else if(type == GlobalConst.GSL_ALBUM_SONG)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/albumsong.aspx?id="+url);
		}
		else if(type == GlobalConst.GSL_SINGER)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/singer.aspx");
		}
		else if(type == GlobalConst.GSL_SINGER_MORE)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/singer.aspx?page="+url);
		}
		else if(type == GlobalConst.GSL_RING)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/good_ring.aspx?id="+url);
		}
		else if(type == GlobalConst.GSL_RING_MORE)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/good_ring.aspx?id="+url+"&page="+extra.toString());
		}
		else if(type == GlobalConst.GSL_SINGER_ALBUM)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/singeralbum.aspx?id="+url);
		}
		else if(type == GlobalConst.ACTION_SETPLAYER_URL)
		{
			// Lyric text is fetched here and later posted to the caller's Handler.
			rs = NetHelper.GetLRC(url);
		}
		else if(type ==GlobalConst.GSL_RING_INFO)
		{
			// The string form of target is sent as the type parameter, so for this code target is
			// a value, not a view.
			rs = NetHelper.GetDom("http://m.songhost.example/ringinfo.aspx?type="+target+"&id="+url);
		}
		else if(type == GlobalConst.GSL_SERVER_CHECK || type==GlobalConst.GSL_QUERY_VERSION)
		{
			// Server check and version query fetch the same page; they differ only in how
			// onPostExecute reads it.
			rs = NetHelper.GetDom("http://m.songhost.example/check.aspx");
		}
		else if(type == GlobalConst.GSL_NEWSONG)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/newsong.aspx");
		}
		else if(type == GlobalConst.GSL_ULINIX)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/ulinixsong.aspx"); 
		}
		else if(type == GlobalConst.GSL_NEWSONG_MORE)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/newsong.aspx?page="+url);
		}
		else if(type == GlobalConst.GSL_ULINIX_MORE)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/ulinixsong.aspx?page="+url); 
		}
		else if(type == GlobalConst.GSL_RANKSONG)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/ranksong.aspx");
		}
		else if(type == GlobalConst.GSL_RANKSONG_MORE)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/ranksong.aspx?page="+url);
		}
		else if(type == GlobalConst.GSL_SINGER_FROM_INDEX)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/singerfromindex.aspx?id="+url);
		}
		else if(type == GlobalConst.GSL_SINGER_FROM_INDEX_MORE)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/singerfromindex.aspx?id="+url+"&page="+extra);
		}
		else if(type == GlobalConst.ACTION_DOWN_SONG)
		{
			// The file is named by the MD5 of the URL plus .mp3, so one URL always maps to one
			// file name; rs becomes true once downloadFile returns.
			global.downHelper.downloadFile(url, CacheHelper.getMD5Str(url) + ".mp3");
			rs = true;
		}
		else if(type == GlobalConst.ACTION_DELETE_LIST)
		{
			// Two passes. The first deletes every entry whose lrc equals "1" from the stored play
			// list by _id, and the second drops those entries from the caller's list in place. For
			// example, items marked "1", "0", "1" cause two deletes and leave only the middle
			// item.
			ArrayList<plyList> delitems = (ArrayList<plyList>)extra;
			int i = 0;
			for(i = 0;i < delitems.size(); i++)
			{
				if(delitems.get(i).lrc.equals("1"))
				{
					PlayList.delPlayList("_id=?", new String[]{delitems.get(i)._id+""});
				}
			}
			int ct = delitems.size();
			// walk backwards so removals don't shift the remaining indices
			for(i = 0;i < ct; i++)
			{
				if(delitems.get(ct-i-1).lrc.equals("1"))
				{
					delitems.remove(ct-i-1);
				}
			}
			rs = true;
		}
		else if(type == GlobalConst.ACTION_CLEAN_CACHE)
		{
			// rs stays null here; onPostExecute reports success without checking it.
			CacheHelper.CleanCache();
		}
		return rs;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Collects the item nodes of a fetched page for the list adapters; only first-page
		// branches fill it.
		ArrayList<Node> arrNode = new ArrayList<Node>();
		// First-page branches wrap every item node in a new adapter set on target. Further-page
		// branches append to the adapter passed as target and call More(false) when the page has
		// no items or the fetch failed.
		if(type == GlobalConst.GSL_SEARCH)
		{
			// On success the list is shown and the extra view hidden; on failure the reverse, plus
			// an error toast.
			if(result != null)
			{
				((View) target).setVisibility(View.VISIBLE);
				((View) extra).setVisibility(View.GONE);
				Document dom1 = (Document)result;
				for(int i = 0;i < dom1.getElementsByTagName("item").getLength();i++){
					arrNode.add(dom1.getElementsByTagName("item").item(i));
				}
				((ListView)target).setAdapter(new SearchResultAdapter(context, arrNode));
			}
			else
			{
				FontController.showToast(R.string.err_http404);
				((View) target).setVisibility(View.GONE);
				((View) extra).setVisibility(View.VISIBLE);
			}
		}
		else if(type == GlobalConst.GSL_SEARCH_MORE)
		{
			SearchResultAdapter adap = (SearchResultAdapter)target;
			if(result != null)
			{
				Document dom1 = (Document)result;
				if(dom1.getElementsByTagName("item").getLength() > 0)
					adap.UpdateItems(dom1.getElementsByTagName("item"));
				else 
					adap.More(false);
			}
			else
			{
				FontController.showToast(R.string.err_http404);
				adap.More(false);
			}
		}
		else if(type == GlobalConst.GSL_RING)
		{
			// Same show and hide handling as search, but with a RingAdapter.
			if(result != null)
			{
				((View) target).setVisibility(View.VISIBLE);
				((View) extra).setVisibility(View.GONE);
				Document dom1 = (Document)result;
				for(int i = 0;i < dom1.getElementsByTagName("item").getLength();i++){
					arrNode.add(dom1.getElementsByTagName("item").item(i));
				}
				((ListView)target).setAdapter(new RingAdapter(context, arrNode));
			}
			else
			{
				FontController.showToast(R.string.err_http404);
				((View) target).setVisibility(View.GONE);
				((View) extra).setVisibility(View.VISIBLE);
			}
		}
		else if(type == GlobalConst.GSL_RING_MORE)
		{
			RingAdapter adap = (RingAdapter)target;
			if(result != null)
			{
				Document dom1 = (Document)result;
				if(dom1.getElementsByTagName("item").getLength() > 0)
					adap.UpdateItems(dom1.getElementsByTagName("item"));
				else 
					adap.More(false);
			}
			else
			{
				FontController.showToast(R.string.err_http404);
				adap.More(false);
			}
		}
		else if(type == GlobalConst.GSL_ALBOM || type == GlobalConst.GSL_GOODALBOM)
		{
			if(result != null)
			{
				Document dom1 = (Document)result;
				for(int i = 0;i < dom1.getElementsByTagName("item").getLength();i++){
					arrNode.add(dom1.getElementsByTagName("item").item(i));
				}
				// Album lists keep their previous adapter when the page has no items, whereas
				// singer and new-song lists are replaced even when empty.
				if(arrNode.size() > 0)
					((ListView)target).setAdapter(new AlbumAdapter(context, arrNode));
			}
			else
			{
				FontController.showToast(R.string.err_http404);
			}
		}
		else if(type == GlobalConst.ACTION_SETIMAGE)
		{
			if(result != null)
			{
				// The bitmap goes to the Handler as obj with what 0; a null result sends nothing
				// and shows no toast.
				Handler hwnd = (Handler)target;
				Message msg = hwnd.obtainMessage(0, result);
				hwnd.sendMessage(msg);
			}
		}
		else if(type == GlobalConst.ACTION_SETPLAYER_URL)
		{
			if(result != null)
			{
				Handler hwnd = (Handler)target;
				Message msg = hwnd.obtainMessage(0, result);
				hwnd.sendMessage(msg);
			}
		}
		else if(type == GlobalConst.GSL_ALBOM_MORE || type == GlobalConst.GSL_GOODALBOM_MORE)
		{
			// Album and good-album further pages both append to an AlbumAdapter.
			AlbumAdapter adap = (AlbumAdapter)target;
			if(result != null)
			{
				Document dom1 = (Document)result;
				if(dom1.getElementsByTagName("item").getLength() > 0)
					adap.UpdateItems(dom1.getElementsByTagName("item"));
				else 
					adap.More(false);
			}
			else
			{
				FontController.showToast(R.string.err_http404);
				adap.More(false);
			}
		}
		else if(type == GlobalConst.GSL_ALBUM_SONG)
		{
			if(result != null)
			{
				Document dom1 = (Document)result;
				for(int i = 0;i < dom1.getElementsByTagName("item").getLength();i++){
					arrNode.add(dom1.getElementsByTagName("item").item(i));
				}
				if(arrNode.size() > 0)
					((ListView)target).setAdapter(new AlbumSongAdapter(context, arrNode));
			}
			else
			{
				FontController.showToast(R.string.err_http404);
			}
		}
		
		// Singer-from-index results share the singer adapter and its paging.
		if(type == GlobalConst.GSL_SINGER || type ==GlobalConst.GSL_SINGER_FROM_INDEX)
		{
			if(result != null)
			{
				Document dom1 = (Document)result;
				for(int i = 0;i < dom1.getElementsByTagName("item").getLength();i++){
					arrNode.add(dom1.getElementsByTagName("item").item(i));
				}
				((ListView)target).setAdapter(new SingerAdapter(context, arrNode));
			}
			else
			{
				FontController.showToast(R.string.err_http404);
			}
		}
		else if(type == GlobalConst.GSL_SINGER_MORE || type == GlobalConst.GSL_SINGER_FROM_INDEX_MORE)
		{
			SingerAdapter adap = (SingerAdapter)target;
			if(result != null)
			{
				Document dom1 = (Document)result;
				if(dom1.getElementsByTagName("item").getLength() > 0)
					adap.UpdateItems(dom1.getElementsByTagName("item"));
				else 
					adap.More(false);
			}
			else
			{
				FontController.showToast(R.string.err_http404);
				adap.More(false);
			}
		}
		
		// New, ranked and ulinix song lists all reuse SearchResultAdapter.
		if(type == GlobalConst.GSL_NEWSONG || type==GlobalConst.GSL_RANKSONG || type==GlobalConst.GSL_ULINIX)
		{
			if(result != null)
			{
				Document dom1 = (Document)result;
				for(int i = 0;i < dom1.getElementsByTagName("item").getLength();i++){
					arrNode.add(dom1.getElementsByTagName("item").item(i));
				}
				((ListView)target).setAdapter(new SearchResultAdapter(context, arrNode));
			}
			else
			{
				FontController.showToast(R.string.err_http404);
			}
		}
		else if(type == GlobalConst.GSL_NEWSONG_MORE || type==GlobalConst.GSL_RANKSONG_MORE || type==GlobalConst.GSL_ULINIX_MORE)
		{
			SearchResultAdapter adap = (SearchResultAdapter)target;
			if(result != null)
			{
				Document dom1 = (Document)result;
				if(dom1.getElementsByTagName("item").getLength() > 0)
					adap.UpdateItems(dom1.getElementsByTagName("item"));
				else 
					adap.More(false);
			}
			else
			{
				FontController.showToast(R.string.err_http404);
				adap.More(false);
			}
		}
		else if(type == GlobalConst.GSL_SINGER_ALBUM)
		{
			if(result != null)
			{
				Document dom1 = (Document)result;
				for(int i = 0;i < dom1.getElementsByTagName("item").getLength();i++){
					arrNode.add(dom1.getElementsByTagName("item").item(i));
				}
				if(arrNode.size() > 0)
					((ListView)target).setAdapter(new SingerAlbumAdapter(context, arrNode));
			}
			else
			{
				FontController.showToast(R.string.err_http404);
			}
		}
		else if(type == GlobalConst.GSL_RING_INFO)
		{
			if(result != null)
			{
				NodeList items = ((Document)result).getElementsByTagName("item");
				Log.e("nodelist",items.getLength()+"");
				// Exactly one item is needed to set a ring; zero or several items show the error
				// toast.
				if(items.getLength() == 1)
				{
					MobileControl.SetRing(context, items.item(0));
				}
				else
				{
					FontController.showToast(R.string.err_http404);
				}
			}
			else
			{
				FontController.showToast(R.string.err_http404);
			}
		}
		else if(type == GlobalConst.GSL_SERVER_CHECK)
		{
			if(result != null)
			{
				NodeList items = ((Document)result).getElementsByTagName("item");
				Handler hwnd = (Handler)target;
				// Check results go to the Handler as what 1 with the item NodeList as obj; a null
				// result sends nothing.
				Message msg = hwnd.obtainMessage(1);
				msg.obj = items;
				hwnd.sendMessage(msg);
			}
		}
		else if(type == GlobalConst.ACTION_CLEAN_CACHE)
		{
			// Shown unconditionally, since the cache clean returns no result.
			FontController.showToast(R.string.clean_buff_suc);
		}
		else if(type == GlobalConst.GSL_QUERY_VERSION)
		{
			if(result != null)
			{
				try
				{
					Document dom1 = (Document)result;
					// Reads the version and url attributes and the text of the eleventh item. Any
					// exception, including a missing item or attribute, ends in the error toast.
					// The up-to-date toast appears only when checkUpdate returns false.
					Node update_info = dom1.getElementsByTagName("item").item(10);
					boolean isNew = ServerCheckUnit.checkUpdate(context, 
							update_info.getAttributes().getNamedItem("version").getNodeValue(), 
							update_info.getFirstChild().getNodeValue(),
							update_info.getAttributes().getNamedItem("url").getNodeValue());
					if(!isNew)
					{
						FontController.showToast(R.string.version_is_now);
					}
				}
				catch(Exception ex)
				{
					FontController.showToast(R.string.err_http404);
				}
			}
			else
			{
				FontController.showToast(R.string.err_http404);
			}
		}
		else if(type == GlobalConst.ACTION_DELETE_LIST)
		{
			((Handler)target).sendEmptyMessage(1);
		}
		// Runs after whichever branch completed, closing the dialog the constructor opened; codes
		// without a dialog skip it.
		if(dlg != null && dlg.isShowing())
		{
			dlg.dismiss();
			dlg=null;
		}
	}
	
}

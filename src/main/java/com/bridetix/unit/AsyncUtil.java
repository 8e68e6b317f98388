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
import com.bridetix.unit.consts.global;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AsyncUtil extends AsyncTask<Object, Object, Object>
{
	final public static String tag="AsyncUtil";
	private Context context;
	private int type;
	ULoadDialog dlg;
	private Object target;
	private Object extra;
	private String url;

	public AsyncUtil(Context ctx, int op, Object tg, Object ex ,String uri)
	{
		context = ctx;
		type = op;
		target = tg;
		extra = ex;
		url = uri;
		switch(op)
		{
		case 0:
		case 2:
		case 4:
		case 5:
		case 7:
		case 8:
		case 10:
		case 11:
		case 13:
		case 15:
		case 17:
		case 19:
		case 21:
		case 104:
		case 105:
			dlg = new ULoadDialog(ctx);
			dlg.show();
			break;
		}
		if(op == 103)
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
			case 14:
				try
				{
					Thread.sleep(1000);
				}
				catch(Exception ex)
				{}
				break;
		}
		if(type == 0)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/search.aspx?q="+NetHelper.urlEncode(url));
		}
		else if(type == 1)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/search.aspx?q="+NetHelper.urlEncode(url)+"&page="+extra.toString());
		}
		else if(type == 2)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/album.aspx");
		}
		else if(type == 17)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/goodalbum.aspx");
		}
		else if(type == 101)
		{
			rs = NetHelper.getBitmapFromUrl(url);
		}
		else if(type == 3)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/album.aspx?page="+url);
		}
		else if(type == 18)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/goodalbum.aspx?page="+url);
		}
		else if(type == 4)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/albumsong.aspx?id="+url);
		}
		else if(type == 5)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/singer.aspx");
		}
		else if(type == 6)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/singer.aspx?page="+url);
		}
		else if(type == 11)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/good_ring.aspx?id="+url);
		}
		else if(type == 12)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/good_ring.aspx?id="+url+"&page="+extra.toString());
		}
		else if(type == 7)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/singeralbum.aspx?id="+url);
		}
		else if(type == 102)
		{
			rs = NetHelper.GetLRC(url);
		}
		else if(type ==8)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/ringinfo.aspx?type="+target+"&id="+url);
		}
		else if(type == 9 || type==10)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/check.aspx");
		}
		else if(type == 13)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/newsong.aspx");
		}
		else if(type == 21)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/ulinixsong.aspx"); 
		}
		else if(type == 14)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/newsong.aspx?page="+url);
		}
		else if(type == 22)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/ulinixsong.aspx?page="+url); 
		}
		else if(type == 15)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/ranksong.aspx");
		}
		else if(type == 16)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/ranksong.aspx?page="+url);
		}
		else if(type == 19)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/singerfromindex.aspx?id="+url);
		}
		else if(type == 20)
		{
			rs = NetHelper.GetDom("http://m.songhost.example/singerfromindex.aspx?id="+url+"&page="+extra);
		}
		else if(type == 103)
		{
			global.downHelper.downloadFile(url, CacheHelper.getMD5Str(url) + ".mp3");
			rs = true;
		}
		else if(type == 104)
		{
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
		else if(type == 105)
		{
			CacheHelper.CleanCache();
		}
		return rs;
	}

	@Override
	protected void onPostExecute(Object result) {
		ArrayList<Node> arrNode = new ArrayList<Node>();
		if(type == 0)
		{
			if(result != null)
			{
				((View) target).setVisibility(View.VISIBLE);
				((View) extra).setVisibility(View.GONE);
				Document dom1 = (Document)result;
				for(int i = 0;i < dom1.getElementsByTagName("item").getLength();i++){
					arrNode.add(((Node)dom1.getElementsByTagName("item").item(i)));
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
		else if(type == 1)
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
		else if(type == 11)
		{
			if(result != null)
			{
				((View) target).setVisibility(View.VISIBLE);
				((View) extra).setVisibility(View.GONE);
				Document dom1 = (Document)result;
				for(int i = 0;i < dom1.getElementsByTagName("item").getLength();i++){
					arrNode.add(((Node)dom1.getElementsByTagName("item").item(i)));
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
		else if(type == 12)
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
		else if(type == 2 || type == 17)
		{
			if(result != null)
			{
				Document dom1 = (Document)result;
				for(int i = 0;i < dom1.getElementsByTagName("item").getLength();i++){
					arrNode.add(((Node)dom1.getElementsByTagName("item").item(i)));
				}
				if(arrNode.size() > 0)
					((ListView)target).setAdapter(new AlbumAdapter(context, arrNode));
			}
			else
			{
				FontController.showToast(R.string.err_http404);
			}
		}
		else if(type == 101)
		{
			if(result != null)
			{
				Handler hwnd = (Handler)target;
				Message msg = hwnd.obtainMessage(0, result);
				hwnd.sendMessage(msg);
			}
		}
		else if(type == 102)
		{
			if(result != null)
			{
				Handler hwnd = (Handler)target;
				Message msg = hwnd.obtainMessage(0, result);
				hwnd.sendMessage(msg);
			}
		}
		else if(type == 3 || type == 18)
		{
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
		else if(type == 4)
		{
			if(result != null)
			{
				Document dom1 = (Document)result;
				for(int i = 0;i < dom1.getElementsByTagName("item").getLength();i++){
					arrNode.add(((Node)dom1.getElementsByTagName("item").item(i)));
				}
				if(arrNode.size() > 0)
					((ListView)target).setAdapter(new AlbumSongAdapter(context, arrNode));
			}
			else
			{
				FontController.showToast(R.string.err_http404);
			}
		}
		
		if(type == 5 || type ==19)
		{
			if(result != null)
			{
				Document dom1 = (Document)result;
				for(int i = 0;i < dom1.getElementsByTagName("item").getLength();i++){
					arrNode.add(((Node)dom1.getElementsByTagName("item").item(i)));
				}
				((ListView)target).setAdapter(new SingerAdapter(context, arrNode));
			}
			else
			{
				FontController.showToast(R.string.err_http404);
			}
		}
		else if(type == 6 || type == 20)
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
		
		if(type == 13 || type==15 || type==21)
		{
			if(result != null)
			{
				Document dom1 = (Document)result;
				for(int i = 0;i < dom1.getElementsByTagName("item").getLength();i++){
					arrNode.add(((Node)dom1.getElementsByTagName("item").item(i)));
				}
				((ListView)target).setAdapter(new SearchResultAdapter(context, arrNode));
			}
			else
			{
				FontController.showToast(R.string.err_http404);
			}
		}
		else if(type == 14 || type==16 || type==22)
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
		else if(type == 7)
		{
			if(result != null)
			{
				Document dom1 = (Document)result;
				for(int i = 0;i < dom1.getElementsByTagName("item").getLength();i++){
					arrNode.add(((Node)dom1.getElementsByTagName("item").item(i)));
				}
				if(arrNode.size() > 0)
					((ListView)target).setAdapter(new SingerAlbumAdapter(context, arrNode));
			}
			else
			{
				FontController.showToast(R.string.err_http404);
			}
		}
		else if(type == 8)
		{
			if(result != null)
			{
				NodeList items = ((Document)result).getElementsByTagName("item");
				Log.e("nodelist",items.getLength()+"");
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
		else if(type == 9)
		{
			if(result != null)
			{
				NodeList items = ((Document)result).getElementsByTagName("item");
				Handler hwnd = (Handler)target;
				Message msg = hwnd.obtainMessage(1);
				msg.obj = items;
				hwnd.sendMessage(msg);
			}
		}
		else if(type == 105)
		{
			FontController.showToast(R.string.clean_buff_suc);
		}
		else if(type == 10)
		{
			if(result != null)
			{
				try
				{
					Document dom1 = (Document)result;
					Node update_info = (Node)dom1.getElementsByTagName("item").item(10);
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
		else if(type == 104)
		{
			((Handler)target).sendEmptyMessage(1);
		}
		if(dlg != null && dlg.isShowing())
		{
			dlg.dismiss();
			dlg=null;
		}
	}
	
}

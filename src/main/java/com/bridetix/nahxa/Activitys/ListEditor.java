/*
 * Lets the user pick entries of the list held by global.mMain's opener ListView and delete them.
 * Each entry's lrc string works as a selection flag, "1" for selected and "0" otherwise. The flags
 * are read and written on the ArrayList<plyList> from that list's LocalListAdapter, and the edit
 * adapter is built over that same list object. Row clicks, select-all and reselect change the
 * flags, refresh the edit list and then call UpdateButton to recount. delete() hands the list to
 * an AsyncUtil task whose handler refreshes the playback service, the source list and this editor.
 */
package com.bridetix.nahxa.Activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.bridetix.nahxa.R;
import com.bridetix.ui.UTextView;
import com.bridetix.ui.adapter.LocalListAdapter;
import com.bridetix.ui.adapter.LocalListEditAdapter;
import com.bridetix.unit.AsyncUtil;
import com.bridetix.unit.MobileControl;
import com.bridetix.unit.commonType.plyList;
import com.bridetix.unit.consts.GlobalConst;
import com.bridetix.unit.consts.global;

import java.util.ArrayList;

public class ListEditor extends Activity{
    /**
     * Source list taken from global.mMain in init; it stays null when global.mMain is null, and
     * showList then shows the empty view.
     */
    private  ListView list;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_layout_local_edit);
        init();
    }
    /**
     * 初始化
     */
    public void init(){
     if(global.mMain!=null)
     list=global.mMain.getOpenerList();
     
     findViewById(R.id.title_bar_left).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onBackPressed(  );
		}
	});
     
     ((UTextView) findViewById(R.id.title_bar_title)).setText(R.string.edit_list);
     
     showList();
     
     ListView mylist=(ListView) findViewById(R.id.local_edit_list);
  
     
     // Asks the edit adapter to mark row pos, then recounts the selection over the source list.
     mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> listAdapter, View view, int pos,
				long id) {
		    ((LocalListEditAdapter) listAdapter.getAdapter()).setChecked(pos);
			UpdateButton();
		}
	});
     
     
     //全选
     findViewById(R.id.layout_local_edit_header_id).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			CheckedTextView ch=(CheckedTextView) findViewById(R.id.checkbox_select_all);
			boolean ischeck=ch.isChecked();
			
			// The new state is the opposite of the checkbox: an unchecked box flags every entry
			// "1", and a checked box clears them all to "0".
			ischeck=!ischeck;//选择
			int val=ischeck?1:0;
			
			//set
			ArrayList<plyList>_list=((LocalListAdapter)list.getAdapter()).getList();
			for(int i=0;i<_list.size();i++)
			 _list.get(i).lrc=val+"";
			
			ch.setChecked(val==1);
			
			ListView mylist=(ListView) findViewById(R.id.local_edit_list);
			((LocalListEditAdapter)mylist.getAdapter()).notifyDataSetChanged();//更新界面
			UpdateButton();
		}
    	 
     });
     
     //重选(将其他非选择项设为删除)
      findViewById(R.id.local_edit_add_to_playlist).setOnClickListener(new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			//set
			ArrayList<plyList>_list=((LocalListAdapter)list.getAdapter()).getList();
			// Inverts every flag: entries flagged 1,0,0 become 0,1,1, so UpdateButton then shows a
			// count of 2.
			for(int i=0;i<_list.size();i++)
			 _list.get(i).lrc=_list.get(i).lrc.equals("1")?"0":"1";
			
			ListView mylist=(ListView) findViewById(R.id.local_edit_list);
			((LocalListEditAdapter)mylist.getAdapter()).notifyDataSetChanged();//更新界面
			
			
			UpdateButton();
		}
    	  
     });
      
      findViewById(R.id.local_edit_delete).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			delete();
		}
	});
     
    }
    /**
     * 删除列表
     */
    private void delete(){
     ArrayList<plyList>_list=((LocalListAdapter)list.getAdapter()).getList();
     
     boolean isselected=false;
     // Stops at the first entry flagged "1", because this check only needs to know whether any
     // entry is selected.
     for(int i=0;i<_list.size();i++){
    	 if(_list.get(i).lrc.equals("1")){
    		 isselected=true;
    		 break;
    	 }
     }
     
     
     //没有选中项
	if (!isselected) {
		MobileControl.msgBox(this, R.string.err_not_select);
		return;
	}
	
	//开始删除
	AsyncUtil util=new AsyncUtil(this,GlobalConst.ACTION_DELETE_LIST,new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The playlist is reloaded and the source list refreshed only when the service's
			// current type equals the launching intent's "mt" extra, which defaults to -1 when
			// absent.
			if (global.mService!=null&&global.mService.GetCurrentType()==getIntent().getIntExtra("mt", -1)) {
				global.mService.updatePlayList();//更新播放列表
				if (list!=null) {
				 ((LocalListAdapter)list.getAdapter()).notifyDataSetChanged();//更新Controller
				}
			}
		  
		  // Rebuilds the edit adapter, which also resets every flag to "0".
		  showList();//更新编辑器
		}
	},_list,null);
	
	util.execute();
	
    }
    /***
     * 更新按钮
     */
    private void UpdateButton(){
    	// Counts the entries flagged "1". With three selected, the labels read the delete and
    	// reselect strings followed by "(3)"; at zero they show the plain strings.
    	int count=0;
    	ArrayList<plyList>_list=((LocalListAdapter)list.getAdapter()).getList();
    	for(int i=0;i<_list.size();i++)
          if(_list.get(i).lrc.equals("1"))count+=1;
    	
    	UTextView del=(UTextView) findViewById(R.id.text_delete); 
    	UTextView resele=(UTextView) findViewById(R.id.text_add_to_playlist); 
    	
    	if(count>0){
    		del.setText(getString(R.string.delete)+"("+count+")");
    		resele.setText(getString(R.string.reselect)+"("+count+")");
    	}else
    	{
    	  del.setText(R.string.delete);
    	  resele.setText(R.string.reselect);
    	}
    	
    	CheckedTextView ch=(CheckedTextView) findViewById(R.id.checkbox_select_all);
    	// Select-all is checked only when every entry is selected. An empty list gives count 0
    	// equal to size 0, so the box shows as checked.
    	if(count==_list.size())ch.setChecked(true);
    	else 
    		ch.setChecked(false);
    }
    /***
     * 显示列表
     */
	public void showList(){
    	boolean isshow=false;
    	
      // Needs a source list with at least one item; otherwise the empty wrapper is shown instead
      // of the edit container.
      if(list!=null&&list.getAdapter().getCount()>0){
    	ArrayList<plyList>_list=((LocalListAdapter)list.getAdapter()).getList();
        // Clears every flag before a new LocalListEditAdapter is attached, so each call starts
        // with nothing selected.
        for(int i=0;i<list.getAdapter().getCount();i++)_list.get(i).lrc="0";//默认不选中
        
        ListView mylist=(ListView) findViewById(R.id.local_edit_list);
        LocalListEditAdapter adap=new LocalListEditAdapter(this, _list);
        mylist.setAdapter(adap);
        adap.notifyDataSetChanged();
        
        isshow=true;
        
      }
     
      if(isshow){
    	  findViewById(R.id.edit_container).setVisibility(View.VISIBLE);
    	  findViewById(R.id.local_edit_empty_wrapper).setVisibility(View.GONE);
      }
      else
      {
    	  findViewById(R.id.local_edit_empty_wrapper).setVisibility(View.VISIBLE);
    	  findViewById(R.id.edit_container).setVisibility(View.GONE);
      }
      
      // UpdateButton reads list's adapter, so it is called only when list is set.
      if (list!=null)
      UpdateButton();
    }
}

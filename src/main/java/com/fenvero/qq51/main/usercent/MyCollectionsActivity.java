/*
 * Shows the signed-in member's favourites in a pull-to-refresh list and lets the user select
 * entries and delete them. onCreate asks for page 0, pull-down resets pageIndex to 0 and pull-up
 * raises it, and all three go through httpPost, whose reply returns to MyCollectionsTask with a
 * flag naming the case. A reply with state "0" reaches setDataToView, which clears or appends to
 * mCollsList, builds or notifies the adapter and turns pull-up on only while pages remain. Editing
 * mode is toggled from the title button and mirrored into the adapter; a confirmed delete posts
 * the selected ids with flag 2 and, on success, leaves editing mode and reloads from page 0.
 */
package com.fenvero.qq51.main.usercent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.adapter.MyCollectionAdapter;
import com.fenvero.qq51.base.BaseData;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.common.pullableview.PullToRefreshLayout;
import com.fenvero.qq51.common.pullableview.PullableListView;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.utils.BasicTool;
import com.fenvero.qq51.utils.ConnectUtil;
import com.fenvero.qq51.utils.T;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 用户中心，我的收藏
 * @filename MyCollectionsActivity.java
 */
public class MyCollectionsActivity extends Activity implements
		PullToRefreshLayout.OnRefreshListener, View.OnClickListener{
	private PullableListView lvMyCollsListView;
	private int pageSize = BaseData.PAGE_SIZE;//当前页的条数
	/**
	 * Zero-based, and shared between building a request and handling its reply, so it must not
	 * change while a list request is pending except by the load-more rollback.
	 */
	private int pageIndex = 0;//当前页索引
	private List<Map<String,Object>> mCollsList;
	private MyCollectionAdapter adapter;
	private TextView editBtn;
	private TextView tvDelete;
	private PullToRefreshLayout refreshLayout;
	/**
	 * Kept in step with the adapter through setIsEditing each time it flips.
	 */
	private boolean isEditing=false;
	/**
	 * Held as a field so the dialog's own button listeners can dismiss it.
	 */
	private AlertDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_my_collections);
		initView();
		httpPost(1);//加载我的收藏
	}
	
	/**
	 * @des 初始化视图
	 */
	private void initView(){
		initHeadView();
		tvDelete = (TextView)findViewById(R.id.tvDelete);
		refreshLayout = (PullToRefreshLayout)findViewById(R.id.MyCollectionList);
		lvMyCollsListView = (PullableListView)findViewById(R.id.my_collections);
		// Pull-up stays off until showPage finds a further page.
		lvMyCollsListView.setPullDown(true);
		lvMyCollsListView.setPullUp(false);
		refreshLayout.setOnRefreshListener(this,true);
		
		//删除
		tvDelete.setOnClickListener(this);
	}
	
	/**
	 * @des 初始化头布局
	 */
	private void initHeadView(){
		ImageView backBtn =(ImageView)findViewById(R.id.title_left_back); 
		TextView contentTV = (TextView)findViewById(R.id.title_content_text);
		editBtn = (TextView)findViewById(R.id.title_right_text_add);
		backBtn.setVisibility(View.VISIBLE);
		contentTV.setVisibility(View.VISIBLE);
		// Stays hidden until setDataToView sees at least one row on page 0.
		editBtn.setVisibility(View.GONE);
		
		contentTV.setText(R.string.user_collection);
		editBtn.setText(R.string.user_my_collection_edit);
		editBtn.setTextSize(18.0f);
		backBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);
	}
	
	/**
	 * @des 网络请求
	 * @param flag 入口判断标记 1加载默认数据页面;3刷新;4加载更多
	 */
	private void httpPost(int flag){
		RequestParams params =new RequestParams();
		JSONObject object =new JSONObject();
		String relativeUrl ="";
		try {
			// First load, refresh and load-more send the same request and differ only in pageIndex
			// and in how MyCollectionsTask treats the reply; deletes are posted by deleteColls
			// instead.
			if(flag==1 || flag==3 || flag==4){
				object.put("mid", BaseMainApp.getInstance().mid);
				object.put("pageSize", pageSize);
				object.put("pageIndex", pageIndex);
				object.put("channelId", "27");
				params.put("param", object);
				relativeUrl="member/1234/comment/showMemberFavory";
			}
			// The flag travels with the callback so the reply knows which gesture to finish and
			// whether to roll pageIndex back.
			ConnectUtil.postRequest(this, relativeUrl, params, new MyCollectionsTask(this, flag));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setDataToView(JSONObject object) throws JSONException{
		// When total is below 1 and nothing has loaded yet, the screen is left as it is, so a
		// first load with no favourites keeps the edit button hidden.
		int total = object.getInt("total");	//返回的数据总量
		if(total<1 && mCollsList==null){	//1.为空但已经第一次下拉刷新过,2.也可以是分页得到页面没有数据了
			// 啥都不说,保持原样,不要刷新棍棍子
		} else {
			// The rows are read before the list is cleared, so a reply without them leaves it whole.
			JSONArray mCollectionsArray = object.getJSONArray("favoryList");
			// && binds tighter than ||, so the old rows are cleared when a list exists and either
			// total is below 1 or this is page 0; with total 30 and pageIndex 2 the rows are
			// appended instead.
			if(total<1 && mCollsList!=null || (mCollsList!=null && pageIndex<1)){
				//1.下拉刷新、网络故障、没有其他分页数据则清空原数据 2.分页的数据可以员刷的数据
				mCollsList.clear();
			}
			// Only an empty first page hides the edit button; an empty later page keeps it
			// visible.
			if((pageIndex==0) && mCollectionsArray.length() == 0){
				editBtn.setVisibility(View.GONE);//隐藏编辑按钮
			} else {
				editBtn.setVisibility(View.VISIBLE);
			}
			initViewData(mCollectionsArray);
			showPage(total);
		}
	}
	
	/**
	 * Each load converts the rows to maps and appends them, or creates the list on the first load,
	 * then resets isCheck to 0 on every row, including older ones. After the adapter exists, later
	 * loads change the same list and only notify it, so mCollsList must be cleared and added to
	 * rather than reassigned.
	 */
	private void initViewData(JSONArray array) {
		if (mCollsList == null) {
			mCollsList = BasicTool.jsonArrToList(array.toString());
		} else {
			mCollsList.addAll(BasicTool.jsonArrToList(array.toString()));
		}
		for (int i =0 ; i<mCollsList.size(); i++){
			mCollsList.get(i).put("isCheck", 0);
		}
		if(adapter==null){
			adapter=new MyCollectionAdapter(this, mCollsList,isEditing);
			lvMyCollsListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	public class MyCollectionsTask extends AsyncCallBack{
		private int flag;
		public MyCollectionsTask( Context context,int flag) {
			super(context);
			this.flag=flag;
		}

		@Override
		public String getLoadingMsg() {
			// Loading the list (first load, refresh, load-more) shows the loading text; delete shows
			// the delete text.
			return flag==2?getString(R.string.delete_tip):getString(R.string.loading_tip);
		}
		
		@Override
		protected void resultCallBack(JSONObject result) {
			// Flags 1, 3 and 4 are list loads; flag 2 is a delete and is handled below.
			if(flag==1 || flag==3 || flag==4){
				// The pull gesture is finished whatever the reply, before it is read, so a refused or
				// broken reply still ends it.
				if(flag==3){
					refreshLayout.refreshFinish(0);
				} else if(flag==4){
					refreshLayout.loadmoreFinish(0);
				}
				try {
					// The reply is expected to carry a data object with a state string, where "0"
					// means success, and a msg shown otherwise.
					JSONObject object =result.getJSONObject("data");
					String state = object.getString("state");
					if ("0".equals(state)) {
						setDataToView(object);
					} else {
						T.showShort(MyCollectionsActivity.this, object.getString("msg"));
						// A page that did not load is asked for again by the next pull-up.
						if(flag==4){
							pageIndex--;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(flag==4){
						pageIndex--;
					}
				}
			}
			
			if(flag==2){//删除
				try {
					JSONObject object =result.getJSONObject("data");
					String state = object.getString("state");
					if ("0".equals(state)) {
						T.showShort(MyCollectionsActivity.this, object.getString("msg"));
						// A successful delete leaves editing mode in the same steps as the title
						// button does.
						isEditing = false;
						editBtn.setText(getString(R.string.user_my_collection_edit));
						tvDelete.setVisibility(View.GONE);
						adapter.setIsEditing(isEditing);
						// Resetting to 0 makes setDataToView clear the old rows, so the reloaded
						// list replaces them.
						pageIndex=0;
						httpPost(1);//重新加载列表
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * @des 判断显示页数
	 * @param total
	 */
	private void showPage(int total) {
		// totalPage is the last zero-based page index: with a page size of 10 and total 25,
		// ceil(2.5) is 3 and minus 1 gives 2, so pull-up stays on while pageIndex is 0 or 1; a
		// total of 0 gives -1 and turns it off.
		int totalPage = (int) Math.ceil((total / (double) pageSize)) - 1;
		if (totalPage > pageIndex) {
			lvMyCollsListView.setPullUp(true);
		} else {
			lvMyCollsListView.setPullUp(false);
		}
	}

	/**
	 * 把数组array变成字符串，并以“，”隔开（类似：1，2，4）
	 * @param list
	 * @return String
	 */
	private String arrayToString(List<String> list){
		// Joins the ids with commas and drops the trailing one, so ["1","2","4"] becomes "1,2,4";
		// a null list gives null.
		if(list!=null){
			String str ="";
			for(int i=0;i<list.size();i++){
				str+=list.get(i)+",";
			}
			return str.substring(0, str.length()-1);
		}
		return null;
	}

	/*删除选中内容*/
	private void showDeleteDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(MyCollectionsActivity.this);
		View mView =View.inflate(MyCollectionsActivity.this, R.layout.dialog_my_collections_delete, null);
		TextView cancelBtn = (TextView)mView.findViewById(R.id.myCollsDelete_cancel);
		TextView ensureBtn = (TextView)mView.findViewById(R.id.myCollsDelete_ensure);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ensureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request is sent, and the selected ids are read from
				// the adapter at that moment.
				dialog.dismiss();
				String ids = arrayToString(adapter.selectIds);
				deleteColls(ids, 2);
			}
		});
		builder.setView(mView);
		dialog = builder.show();
	}
	
	/**
	 * 删除选中内容
	 * @param favoryIds 收藏商品ID集，（类似：1，2，4）
	 */
	private void deleteColls(String favoryIds,int flag){
		RequestParams params =new RequestParams();
		JSONObject object =new JSONObject();
		String relativeUrl ="";
		try {
				relativeUrl = "member/1234/comment/removeMemberFavory";
				object.put("mid", BaseMainApp.getInstance().mid);
				object.put("favoryId", favoryIds);
				object.put("channelId", "27");
				params.put("param", object);
			ConnectUtil.postRequest(this, relativeUrl, params, new MyCollectionsTask(this, flag));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Page 0 makes the reply replace the list rather than append to it.
		pageIndex=0;
		httpPost(3);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// pageIndex is raised before the request, and setDataToView reads it when the response
		// arrives; a refused or broken reply lowers it again.
		pageIndex ++;
		httpPost(4);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_back:
				finish();
				break;
			case R.id.title_right_text_add://编辑
				// The toggle does nothing until at least one row is loaded and the adapter exists.
				if(mCollsList==null || mCollsList.size()<=0){
					return;
				}
				if(adapter==null){
					return;
				}
				if(isEditing){
					isEditing = false;
					editBtn.setText(getString(R.string.user_my_collection_edit));
					tvDelete.setVisibility(View.GONE);
				} else {
					editBtn.setText(getString(R.string.user_my_collection_complete));
					isEditing = true;
					tvDelete.setVisibility(View.VISIBLE);
				}
				adapter.setIsEditing(isEditing);
				break;
			case R.id.tvDelete://删除
				// The hint appears only when the adapter has a selection list and it is empty;
				// otherwise the confirm dialog opens.
				if(adapter!=null && adapter.selectIds!=null && adapter.selectIds.size()<1){
					T.showShort(this, getString(R.string.user_my_collection_delete_hint));
				} else {
					showDeleteDialog();
				}
				break;
		}
		
	}
}

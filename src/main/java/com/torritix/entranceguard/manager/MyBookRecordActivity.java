/*
 * Shows two booking lists, inside ("1") and outside ("2"), as the two pages of a ViewPager. Each
 * list is fetched through DataGetter.ordergetOrderInfoN when its page is selected, and onCreate
 * also fetches the inside list. Each fetch installs a DataBackListener that parses the JSON reply
 * into a working list and posts numbered messages to that page's Handler. Only the Handler copies
 * the working list into the adapter's list, toggles the empty-state text and shows or dismisses
 * the page's loading dialog. The tab labels and the sliding underline follow the selected page,
 * and the intent extra "flag" makes the first finished inside load move on to the outside page.
 */
package com.torritix.entranceguard.manager;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.adapter.MyBookRecordAdapter;
import com.torritix.entranceguard.adapter.OutsideBookAdapter;
import com.torritix.entranceguard.defaultactivity.BaseFragmentActivity;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBookRecordActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

    public ViewPager bookRecord_viewpager;
    LinearLayout ly_tab = null;
    TextView tv_left ;
    TextView tv_right ;

    private View contentViewInside;
    private ProgressDialog loadingDialogInside;
    private TextView tvMsgInside;

    TextView tv_infoInside;
    ListView listviewInsede;
    MyBookRecordAdapter adapterInside;
    List<HashMap<String,String>> insideList;
    List<HashMap<String,String>> insideList1;//适配器显示用

    List<HashMap<String,String>> listOutside;
    /**
     * Adapter-side copy of listOutside, refreshed the same way in outsideHandler message 4.
     */
    List<HashMap<String,String>> listOutside1;
    TextView tv_info_outside;
    ListView listviewOutside;
    OutsideBookAdapter adapterOutside;
    View inLayout;
    TextView blue_line;//界面切换时候下面蓝色的线
    /**内外切换时内外访预约的标签值*/
    public static int whichPage = 0;
    ArrayList<View> viewList;
    View outLayout;
    private View contentViewOutside;
    private ProgressDialog loadingDialogOutside;
    private TextView tvMsgOutside;
    /**
     * Read from the "flag" intent extra, false if absent. While true, the first dismissal of the
     * inside loading dialog schedules a switch to the outside page; it is then set to false, so
     * this happens once.
     */
    private Boolean flag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybookrecord);
        setTitle("我的预约");
        setRightIsImageVisible(View.INVISIBLE);
        // The outside dialog is built here, before any getOutsideData call; the inside one is
        // built later by intiInsideRecordView.
        initLoadingDialogOutside();
        ly_tab = (LinearLayout) findViewById(R.id.ly_tab);
        whichPage = 0;
        // Both display lists must exist before intiViewPager, because intiOutsideRecord (called
        // from it) and intiInsideRecordView hand them to their adapters.
        insideList1 = new ArrayList<>();
        listOutside1 = new ArrayList<>();
        intiViewPager();
        setOnClickBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Needs inLayout, which intiViewPager inflates. It must run before getInsideData, which
        // reads insideList and shows the inside dialog.
        intiInsideRecordView();
        getInsideData();
        flag = getIntent().getBooleanExtra("flag", false);
    }

    /**
     * 初始化ViewPager   内外访预约ViewPagr
     */
    public void intiViewPager(){
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
        blue_line = (TextView) findViewById(R.id.blue_line);
        bookRecord_viewpager = (ViewPager) findViewById(R.id.mybookrecord_viewpager);
        bookRecord_viewpager.setOnPageChangeListener(this);
        viewList = new ArrayList<>();
        // Both pages inflate the same mybookrecordinside layout but as two separate view trees, so
        // tv_info and listview looked up in inLayout and outLayout are distinct widgets. Index 0
        // is the inside page and 1 the outside page, matching tv_left, tv_right and the cases in
        // onPageSelected.
        inLayout = getLayoutInflater().inflate(R.layout.mybookrecordinside,null);
        outLayout = getLayoutInflater().inflate(R.layout.mybookrecordinside,null);
        viewList.add(inLayout);
        viewList.add(outLayout);
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        bookRecord_viewpager.setAdapter(new BookRecordViewPager());
        // Wires the outside page's widgets, so it must follow the inflation of outLayout above.
        intiOutsideRecord();
    }

    @Override
    public void onClick(View v) {
        // Switches with a smooth scroll; when the item actually changes, ViewPager calls
        // onPageSelected, which recolours the tabs and refetches that page's list.
        switch (v.getId()){
            case R.id.tv_left:
                bookRecord_viewpager.setCurrentItem(0,true);
                break;
            case R.id.tv_right:
                bookRecord_viewpager.setCurrentItem(1,true);
                break;
        }
    }

    /**
     * Slides blue_line between the tabs over 400 ms: direction 1 animates translationX from
     * tv_right's x to tv_left's x, and direction 2 does the reverse. Any other value does nothing.
     * The start value is always the other tab's x, so the line is placed there first wherever it
     * was.
     */
    public void animactionBlue(int direction){
        Point outSize = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(outSize);
        ObjectAnimator oa;
        switch (direction){
            case 1://向左移动

                oa = ObjectAnimator.ofFloat(this.blue_line, "translationX", this.tv_right.getX(), this.tv_left.getX());
                oa.setDuration(400).start();
                break;
            case 2://向右移动

                oa = ObjectAnimator.ofFloat(this.blue_line, "translationX", this.tv_left.getX(), this.tv_right.getX());
                oa.setDuration(400).start();
                break;
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every selection refetches the chosen list, so returning to a tab reloads it; the loading
        // dialog appears only if that page's working list is empty.
        switch (position){
            case 0:
                whichPage = 0;
                tv_left.setTextColor(getResources().getColor(R.color.blue_color));
                tv_right.setTextColor(getResources().getColor(R.color.font_left));
                animactionBlue(1);
                getInsideData();
                break;
            case 1:
                whichPage = 1;
                tv_left.setTextColor(getResources().getColor(R.color.font_left));
                tv_right.setTextColor(getResources().getColor(R.color.blue_color));
                animactionBlue(2);
                getOutsideData();
                break;
        }

    }

    /*
    *
    * 内访预约联网获取到的数据
    * */
    private Handler insideHandler = new Handler(){
        // Runs on the main thread, because the Handler is created with the activity and bound to
        // that thread's Looper. Codes: 0 shows the dialog with msg.obj as its text, 1 dismisses
        // it, 2 is a failure result code, 3 means no bookings, 4 means new rows are ready, 5 means
        // an exception while parsing, and 6 switches to the outside page.
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    String text = msg.obj.toString();
                    tvMsgInside.setText(text);
                    if (!loadingDialogInside.isShowing()){
                        loadingDialogInside.show();
                    }
                    // Set after show because ProgressDialog builds its own layout when it is first
                    // shown, which would replace a content view set earlier.
                    loadingDialogInside.setContentView(contentViewInside);
                    break;
                case 1:
                    if (loadingDialogInside.isShowing()){
                        loadingDialogInside.dismiss();
                    }
                    // Message 6 arrives 500 ms after this dismissal; clearing flag keeps later
                    // dismissals from switching pages again.
                    if (flag) {
                        insideHandler.sendEmptyMessageDelayed(6, 500);
                        flag = false;
                    }
                    break;
                case 2:
                    Toast.makeText(MyBookRecordActivity.this,"获取内访预约失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    tv_infoInside.setVisibility(View.VISIBLE);
                    tv_infoInside.setText("您没有内访预约");
                    // Empties the shown list, so a no-bookings reply does not leave earlier rows
                    // on screen.
                    insideList1.clear();
                    adapterInside.notifyDataSetChanged();
                    break;
                case 4:
                    tv_infoInside.setVisibility(View.GONE);
                    // insideList1 is the adapter's backing list and changes only here and in case
                    // 3, on the main thread, together with notifyDataSetChanged; the reply
                    // callback fills insideList instead.
                    insideList1.clear();
                    insideList1.addAll(insideList);
                    adapterInside.notifyDataSetChanged();
                    break;
                case 5:
                    Toast.makeText(MyBookRecordActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    bookRecord_viewpager.setCurrentItem(1, true);
                    break;

            }
        };
    };
    public void intiInsideRecordView(){
        tv_infoInside = (TextView) inLayout.findViewById(R.id.tv_info);
        listviewInsede = (ListView) inLayout.findViewById(R.id.listview);
        listviewInsede.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        insideList = new ArrayList<>();
        adapterInside = new MyBookRecordAdapter(this,insideList1);
        listviewInsede.setAdapter(adapterInside);
        initLoadingDialogInside();
    }
    /*
    *
    * 获取内访预约数据
    * */
    public void getInsideData(){
        // The dialog appears only while the working list is empty: on the first load, or after a
        // reply that left it empty, such as a failure or no-bookings reply. Refreshes of a filled
        // list run without it.
        if (insideList.size() == 0) {
            showLoadingInside(getString(R.string.loading));
        }
        // ordergetOrderInfoN hands its reply to the listener set here, even when getOutsideData
        // sets its own before this reply arrives.
        DataGetter.setListener(new DataBackListener() {
            @Override
            public void receiveSuccess(String data) {
                Log.i("result", "我的预约   "+data);
                try {

                    // Cleared before the result code is read, so a failed reply still leaves the
                    // working list empty while the shown list keeps its last rows; a reply with no
                    // bookings (code 3) empties the shown list too.
                    insideList.clear();
                    dismissLoadingInside();
                    JSONObject js= new JSONObject(data);
                    int result_code = js.getJSONObject("result").getInt("result_code");
                    // Code 0 with countnum above 0 fills rows and posts 4. Code 0 with countnum 0
                    // posts nothing, so the shown list and info text stay as they were. Code 3
                    // posts 3, and any other code posts 2.
                    switch (result_code) {
                        case 0:
                        {
                            int countnum = js.getInt("countnum");
                            if(countnum>0){
                                JSONArray jsData= js.getJSONArray("data");
                                // The loop runs countnum times rather than jsData.length(): with
                                // countnum 5 and three entries, getJSONObject(3) throws
                                // JSONException, the catch posts 5, and message 4 is not sent.
                                for(int i=0;i<countnum;i++){
                                    JSONObject itemJS=jsData.getJSONObject(i);
                                    int status=itemJS.getInt("status");
                                    String destination=itemJS.getString("destination");
                                    int orderflag=itemJS.getInt("orderflag");
                                    HashMap<String,String> hm=new HashMap<String, String>();
                                    // Values are stored as strings (status 2 becomes "2") because
                                    // each row is a String-to-String map.
                                    hm.put("status", status+"");
                                    hm.put("destination", destination);
                                    hm.put("orderflag",orderflag+"");
                                    insideList.add(hm);
                                }
                                insideHandler.sendEmptyMessage(4);
                            }
                        }
                            break;
                        case 3:
                            insideHandler.sendEmptyMessage(3);
                            break;
                        default:
                            insideHandler.sendEmptyMessage(2);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    insideHandler.sendEmptyMessage(5);
                }
            }
        });
        // The first argument selects the inside list ("1"); getOutsideData sends "2" with the same
        // last two arguments.
        DataGetter.ordergetOrderInfoN(MyBookRecordActivity.this,"1","0","10");
    }

    /** 初始化联网等待对话框 */
    private void initLoadingDialogInside(){
        // Builds the dialog body once: the title bar and divider are hidden, and message 0
        // replaces the text. Back cancels the dialog but touches outside it do not. Any dismissal,
        // including a cancel or the normal dismiss after a reply, calls DataGetter.interrupt().
        contentViewInside = LayoutInflater.from(this).inflate(R.layout.cusprogress_dialog, null);
        LinearLayout layoutTitle = (LinearLayout)contentViewInside.findViewById(R.id.title);
        tvMsgInside = (TextView)contentViewInside.findViewById(R.id.tv_msg);
        ImageView ivDivider = (ImageView)contentViewInside.findViewById(R.id.iv_titleDivider);
        ivDivider.setVisibility(View.GONE);
        layoutTitle.setVisibility(View.GONE);
        tvMsgInside.setText("请稍后");
        loadingDialogInside = new ProgressDialog(this,R.style.cus_dialog);
        loadingDialogInside.setCancelable(true);
        loadingDialogInside.setCanceledOnTouchOutside(false);
        loadingDialogInside.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DataGetter.interrupt();
            }
        });
    }

    /** 显示联网等待对话框 */
    private void showLoadingInside(String text){
        // Goes through the handler, so the dialog is touched only in handleMessage, in queue order
        // with the dismiss posted from the reply callback.
        insideHandler.sendMessage(Message.obtain(insideHandler,0,text));
    }

    /** 隐藏联网等待对话框 */
    private void dismissLoadingInside(){
        insideHandler.sendEmptyMessage(1);
    }


//外访预约数据
    public void intiOutsideRecord(){
        // Called from intiViewPager, so it runs before intiInsideRecordView; listOutside1 must
        // already exist, and onCreate creates it first. Unlike the inside page, this page's
        // loading dialog is set up directly in onCreate.
        tv_info_outside = (TextView) outLayout.findViewById(R.id.tv_info);
        listviewOutside = (ListView) outLayout.findViewById(R.id.listview);
        listviewOutside.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        listOutside = new ArrayList<>();
        adapterOutside = new OutsideBookAdapter(this,listOutside1);
        listviewOutside.setAdapter(adapterOutside);
    }

    /*
    * 获取外访预约数据
    * */
    public void getOutsideData(){
        // Same rule as getInsideData: the dialog shows only while listOutside is empty.
        if (listOutside.size() == 0) {
            showLoadingOutside(getString(R.string.loading));
        }
        DataGetter.setListener(new DataBackListener() {
            @Override
            public void receiveSuccess(String data) {
                // Cleared and dismissed before the try, so even an unparsable reply closes the
                // dialog and empties the working list.
                listOutside.clear();
                dismissLoadingOutside();
                try {
                    JSONObject js= new JSONObject(data);
                    int result_code = js.getJSONObject("result").getInt("result_code");
                    switch (result_code) {
                        case 0:
                        {
                            int  countnum = js.getInt("countnum");
                            if(countnum>0){
                                JSONArray jsData= js.getJSONArray("data");
                                for(int i=0;i<countnum;i++){
                                    JSONObject itemJS=jsData.getJSONObject(i);
                                    int companyid=itemJS.getInt("companyid");
                                    int status=itemJS.getInt("status");
                                    String destination=itemJS.getString("destination");
                                    int orderflag=itemJS.getInt("orderflag");
                                    // Rows carry companyid besides the inside fields, and
                                    // orderflag is stored under the key "fderflag", so code
                                    // reading these rows has to use that key.
                                    HashMap<String,String> hm=new HashMap<String, String>();
                                    hm.put("companyid", companyid+"");
                                    hm.put("destination", destination);
                                    hm.put("fderflag",orderflag+"");
                                    hm.put("status",status+"");//预约的状态
                                    listOutside.add(hm);
                                }
                                outsideHandler.sendEmptyMessage(4);
                            }
                        }
                            break;
                        case 3:
                            outsideHandler.sendEmptyMessage(3);
                            break;
                        default:
                            outsideHandler.sendEmptyMessage(2);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    outsideHandler.sendEmptyMessage(5);
                }
            }
        });
        DataGetter.ordergetOrderInfoN(MyBookRecordActivity.this, "2", "0", "10");
    }
    private Handler outsideHandler = new Handler(){
        // Same codes as insideHandler except there is no 6, and dismiss is called without an
        // isShowing check.
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    String text = msg.obj.toString();
                    tvMsgOutside.setText(text);
                    if (!loadingDialogOutside.isShowing()){
                        loadingDialogOutside.show();
                    }
                    loadingDialogOutside.setContentView(contentViewOutside);
                    break;
                case 1:
                    loadingDialogOutside.dismiss();
                    break;
                case 2:
                    Toast.makeText(MyBookRecordActivity.this,"获取外访预约失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    tv_info_outside.setVisibility(View.VISIBLE);
                    tv_info_outside.setText("您没有预约");
                    listOutside1.clear();
                    adapterOutside.notifyDataSetChanged();
                    break;
                case 4:
                    tv_info_outside.setVisibility(View.GONE);
                    listOutside1.clear();
                    listOutside1.addAll(listOutside);
                    adapterOutside.notifyDataSetChanged();
                    break;
                case 5:
                    Toast.makeText(MyBookRecordActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    break;

            }
        };
    };
    /** 初始化联网等待对话框 */
    private void initLoadingDialogOutside(){
        // Gives the outside page its own dialog instance with the same settings as the inside one;
        // dismissing either calls DataGetter.interrupt().
        contentViewOutside = LayoutInflater.from(this).inflate(R.layout.cusprogress_dialog, null);
        LinearLayout layoutTitle = (LinearLayout)contentViewOutside.findViewById(R.id.title);
        tvMsgOutside = (TextView)contentViewOutside.findViewById(R.id.tv_msg);
        ImageView ivDivider = (ImageView)contentViewOutside.findViewById(R.id.iv_titleDivider);
        ivDivider.setVisibility(View.GONE);
        layoutTitle.setVisibility(View.GONE);
        tvMsgOutside.setText("请稍后");
        loadingDialogOutside = new ProgressDialog(this,R.style.cus_dialog);
        loadingDialogOutside.setCancelable(true);
        loadingDialogOutside.setCanceledOnTouchOutside(false);
        loadingDialogOutside.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DataGetter.interrupt();
            }
        });
    }

    /** 显示联网等待对话框 */
    private void showLoadingOutside(String text){
        outsideHandler.sendMessage(Message.obtain(outsideHandler, 0, text));
    }

    /** 隐藏联网等待对话框 */
    private void dismissLoadingOutside(){
        outsideHandler.sendEmptyMessage(1);
    }

    /**
     * Serves the two prebuilt views from viewList. instantiateItem returns the page view itself,
     * which is why isViewFromObject compares by identity.
     */
    class BookRecordViewPager extends PagerAdapter{

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(viewList.get(position));
            return viewList.get(position);
        }
    }




}

/*
 * Shows the DIY recharge products as a two-column grid with a custom draggable scroll thumb, plus
 * a ViewPager detail page per product that plays a video. Loading chains a login call, then a
 * recharge-info call, and only then builds both adapters from DataManager's DIY recharge list.
 * currentPageIndex tracks which view is up, and the back button either finishes the activity with
 * result 1542 or returns from the detail page to the grid. Buying goes through
 * HttpUtils.payLogic_other_google and restoring through HttpUtils.findUserBack; both refresh grid
 * cells, pager fragments and the shown id through updateButtons. Each network wait shows one
 * progress dialog, guarded by a timeout runnable that hideProgressDialog cancels.
 */
package org.cocos2dx.javascript.activitys.skin;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.Buildworldgames.Buildworldgames.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.MyApplication;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.operation.MainTimer;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.LocalStorageHelp;
import com.example.littleGame.utils.UUtils;

import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.cocos2dx.javascript.pay.RechargeData;
import org.cocos2dx.javascript.utils.AnalyticsHaiwi;
import org.cocos2dx.javascript.utils.CCJsApi;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.CompletionHandler;

public class DIYCollectionMall2 extends AppCompatActivity implements View.OnClickListener {
    /**
     * The single loading dialog; each showProgressDialog overwrites it, and hideProgressDialog and
     * onDestroy dismiss it and set it back to null.
     */
    ProgressDialog dialog;
    RecyclerView recyclerView;
   /**
    * Position of a product to open directly from the "index" extra; -1 means none.
    */
   int showIndex = -1;
    RelativeLayout mall_id_layout;
    TextView mall_id_text;
    private Handler handler = null;
    private Runnable runnable = null;
    /**
     * Set together with timeOutRunnable by showProgressDialog and cleared together by
     * hideProgressDialog, so at most one timeout is pending.
     */
    private Handler timeOutHandler = null;
    private Runnable timeOutRunnable = null;
    private ViewPager viewPager = null;
    /**
     * Time a detail video was last started; a back press less than 320 ms after it is ignored.
     */
    long loadVidetime = 0 ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both must be set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.ms2_activity);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        Intent intent =getIntent() ;
        if(intent!=null){
            // The -1 default leaves the grid showing with no product opened.
            showIndex =  intent.getIntExtra("index",-1) ;
        }
        viewPager = findViewById(R.id.viewPager);
        OverScrollDecoratorHelper.setUpOverScroll(viewPager);
        mall_id_layout =  findViewById(R.id.mall_id_layout);
        mall_id_text =  findViewById(R.id.mall_id_text);
        findViewById(R.id.retset_buy_button).setOnClickListener(this);
        findViewById(R.id.rebuy_text).setOnClickListener(this);
        findViewById(R.id.idBtn).setOnClickListener(this);
        findViewById(R.id.idTextBtn).setOnClickListener(this);
        findViewById(R.id.bigheji_back).setOnClickListener(this);
        // Adds a press-scale animation; the touch listener returns false, so the click listener
        // set just above still fires.
        setClickAction(findViewById(R.id.bigheji_back));
        mall_id_layout.setOnClickListener(this);
        initHomePage();
        handler = new Handler() ;
        runnable = new Runnable() {
            @Override
            public void run() {
                closeIdLayout();
            }
        } ;
        // With cached login data the id shows at once; otherwise updateUI logs in first and
        // updateButtons fills the id later.
        JSONObject result = DataManager.getInstance().getAndroidLoginData();
        if(result!=null){
            mall_id_text.setText(result.getString("showid"));
        }else{
            updateUI();
        }
    }
    /**
     * Prepares the grid and its scroll thumb, then starts the chained login and recharge-info
     * requests that fill both lists.
     */
    protected void initHomePage() {
        findViewById(R.id.ms2_bar_layout).setVisibility(View.VISIBLE);
        recyclerView = findViewById(R.id.heji_home_list);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
              final   RecyclerView.Adapter   adapter = recyclerView.getAdapter();
                if(adapter!=null){
                  for(int i =0 ;i<adapter.getItemCount() ;++i){
                        // findViewHolderForAdapterPosition returns null for positions that are not
                        // laid out, so only on-screen cells get their text layout hidden on a
                        // scroll. The cast expects the adapter to be a HomeItemAdapter.
                        HomeItemAdapter.MyViewHolder  holder = (HomeItemAdapter.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                        if(holder!=null)
                            holder.hideTextLayout();
                    }
                }
                int offset = recyclerView.computeVerticalScrollOffset();
                int extent = recyclerView.computeVerticalScrollExtent();
                int range = recyclerView.computeVerticalScrollRange();

                // Scroll progress from 0 to 1: offset 300, range 2000, extent 800 gives 300 / 1200
                // = 0.25. A list that fits on screen stays at 0.
                float ratio = range > extent ? (float) offset / (range - extent) : 0;
                // The thumb is not moved while the user drags it; updateCustomScrollBarPosition
                // checks isTouching.
                updateCustomScrollBarPosition(ratio);
            }
        }) ;
        GridLayoutManager manager = new GridLayoutManager(this, 2,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
       // Uses the default 10-second timeout; either callback below hides the dialog again.
       showProgressDialog() ;
          // Recharge info is requested only after login succeeds. The list is then read from
          // DataManager rather than from the response.
          HttpUtils.androidLogin(new HttpResponseCall() {
              @Override
              public void onResponse(Object response) {
                  HttpUtils.rechrgeInfo(new HttpResponseCall() {
                      @Override
                      public void onResponse(Object response) {
                          Log.d("jsw","rechrage onResponse: " + response);
                          // hideProgressDialog posts its work to the UI thread itself, so it can
                          // be called from this callback.
                          hideProgressDialog();
                          // initHomeList changes views, so it runs on the UI thread.
                          runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  List<RechargeData> dataList =  DataManager.getInstance().getDIYRecharges() ;
                                  initHomeList(dataList);
                              }
                          } );
                      }

                      @Override
                      public void onError(Exception e) {
                          Toast.makeText(DIYCollectionMall2.this,"Network Error!", Toast.LENGTH_LONG).show() ;
                          hideProgressDialog();
                      }
                  },DataManager.getInstance().mydateVerision);
              }

              @Override
              public void onError(Exception e) {
                  Log.d("jsw","onError: " + e );
                  Toast.makeText(DIYCollectionMall2.this,"Network Error!" , Toast.LENGTH_LONG).show() ;
                  hideProgressDialog();
              }
          });
    }

    /**
     * Shows the grid and hides the pager. It builds the grid adapter for a non-empty list and the
     * pager adapter only the first time. A null or empty list still shows the restore buttons and
     * attaches the thumb listener.
     */
    protected void initHomeList(List<RechargeData>  rechargeData){
        recyclerView.removeAllViews();
        recyclerView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.INVISIBLE);
        findViewById(R.id.ms2_bar_layout).setVisibility(View.VISIBLE);
        if(rechargeData!=null && rechargeData.size()>0) {
            HomeItemAdapter adapter = new HomeItemAdapter(rechargeData,this );
            adapter.setOnRecyclerItemClickListener(new HomeItemAdapter.OnRecyclerItemClickListener() {
                @Override
                public void onRecyclerItemClick(int position) {
                    // Grid and pager are indexed by the same list, so a tapped cell opens the
                    // pager page at the same position.
                    showInfoPage(position);
                }
            });
            recyclerView.setAdapter(adapter);
            // A reload keeps the existing pager and its fragments instead of building them again.
            if (viewPager.getAdapter() == null) {
                initItemList(rechargeData);
            }
        }

        visibleRestoreButton(true) ;
        // showIndex comes from the "index" extra and is used once the list holds it; it is reset
        // so a later reload does not reopen the page.
        if(showIndex >-1 && rechargeData!=null && showIndex < rechargeData.size()){
            showInfoPage(showIndex);
            showIndex = -1 ;
        }

        View customScrollBar = findViewById(R.id.ms2_dot);

        customScrollBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录触摸事件开始的点坐标
                        isTouching = true;
                        // Raw screen coordinates are used, so the distance is not thrown off by
                        // the thumb moving under the finger.
                        lastY = event.getRawY();
                        // The track size is captured once per drag; the free travel is
                        // parentHeight minus viewHeight.
                        parentHeight= ((ViewGroup) v.getParent()).getHeight();
                        viewHeight = v.getHeight();
                        // The list may have been scrolled by finger since the last drag; start
                        // from where the thumb now stands.
                        preScrollRatio = v.getY() / (parentHeight - viewHeight);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 计算移动的距离
                        float deltaY = event.getRawY() - lastY;
                        float newY = v.getY() + deltaY;

                        // 检查自定义控件的顶部和底部不会超出父容器边界
                        if (newY < 0) {
                            newY = 0;
                        } else if (newY > parentHeight  - viewHeight) {
                            newY = parentHeight  - viewHeight;
                        }
                        // 更新自定义控件的位置
                        v.setY(newY);

                        lastY = event.getRawY();
                        // 计算并设置RecyclerView的滚动进度
                         float dragRatio = newY / (parentHeight - viewHeight);
                        int recycleViewRange  = recyclerView.computeVerticalScrollRange();
                        int recycleViewExtent = recyclerView.computeVerticalScrollExtent();
                        Log.d("jsw","onTouch: " + dragRatio) ;
                        // The list is scrolled by the change in ratio, not to an absolute
                        // position. For example, a track of 600 with a thumb of 100 gives 500 of
                        // travel; moving from y 100 to 150 takes the ratio from 0.2 to 0.3, and
                        // with range 2000 and extent 800 that gives dy = 0.1 * 1200 = 120. The int
                        // cast drops fractions.
                        int dy =(int)( (dragRatio-preScrollRatio) *( recycleViewRange - recycleViewExtent));
                        // scrollBy fires onScrolled, but isTouching makes
                        // updateCustomScrollBarPosition return early, so the thumb stays under the
                        // finger.
                        recyclerView.scrollBy(0,dy);
                        // The next move then scrolls only by its own share.
                        preScrollRatio = dragRatio;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isTouching = false;
                        break;
                }
                // Consuming every event keeps the gesture on the thumb.
                return true;
            }
        });
    }

    /**
     * True from a thumb ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    boolean isTouching  = false;
    /**
     * Dismisses the dialog unless the activity is finishing, and cancels the pending timeout. A
     * second call finds both already null and does nothing, so a late network reply after a
     * timeout has no effect.
     */
    private void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (timeOutHandler != null) {
                    timeOutHandler.removeCallbacks(timeOutRunnable);
                    timeOutHandler = null;
                    timeOutRunnable = null;
                }
            }
        });
    }
    /**
     * Same as the no-argument form but with a caller-chosen timeout, used with 30 s for a purchase
     * and 5 s for a restore.
     */
    private void showProgressDialog(long delayMillis) {
        dialog = ProgressDialog.show(this, "", "loading…");
        // Any earlier pending timeout is cancelled first, so only the latest request can raise the
        // timeout toast.
        if (timeOutHandler != null) {
            timeOutHandler.removeCallbacks(timeOutRunnable);
            timeOutHandler = null;
            timeOutRunnable = null;
        }
        timeOutRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DIYCollectionMall2.this, "requst timeout! check your network.", Toast.LENGTH_LONG).show();
                hideProgressDialog();
            }
        };
        timeOutHandler = new Handler();
        timeOutHandler.postDelayed(timeOutRunnable, delayMillis);
    }
    /**
     * Arms a fixed 10-second timeout.
     */
    private void showProgressDialog() {
        dialog = ProgressDialog.show(this, "", "loading…");
        if (timeOutHandler != null) {
            timeOutHandler.removeCallbacks(timeOutRunnable);
            timeOutHandler = null;
            timeOutRunnable = null;
        }
        timeOutRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DIYCollectionMall2.this, "requst timeout! check your network.", Toast.LENGTH_LONG).show();
                hideProgressDialog();
            }
        };
        timeOutHandler = new Handler();
        timeOutHandler.postDelayed(timeOutRunnable, 10*1000);
    }
    /**
     * Maps progress 0..1 onto the thumb's free travel; progress 0.25 with a 600 container and a
     * 100 thumb puts the thumb at y 125.
     */
    void  updateCustomScrollBarPosition(float scrollProgress){
        if(isTouching) return;
        View customScrollBarContainer   = findViewById(R.id.ms2_bar_layout);
        View customScrollBar = findViewById(R.id.ms2_dot);
        float newPosition = scrollProgress * (customScrollBarContainer.getHeight() - customScrollBar.getHeight());
        customScrollBar.setY(newPosition) ;
    }
    /**
     * Current press animation from setClickAction; it is cancelled before a new one starts.
     */
    private Animation animation;
    /**
     * Marks the product as taken under key "ca_room" plus position+1, so position 0 writes
     * "ca_room1". It then returns the product id to the caller with result code 1542 and closes.
     */
    private void OnGet(RechargeData data,int position){
        LocalStorageHelp.getInstance(MyApplication.getContext()).setItem("ca_room"+(position+1),"1") ;
        Intent intent = new Intent();
        intent.putExtra("index",data.getProduct_id());
        setResult(1542, intent);
        finish();
    }
    /**
     * Shows a 30-second dialog and sends the product_id and sub_game_id as a JSON string to the
     * payment call. On completion it refreshes cells and fragments, hides the dialog, logs a
     * "_Buy" event and shows the returned text.
     */
    private void OnBuy(RechargeData data){

        showProgressDialog(30* 1000);
        ReflectionCallUtil.registerLaunchBillingFlowHandler(new CompletionHandler<String>(){
            @Override
            public void complete(String retValue) {

            }
            @Override
            public void complete() {

            }
            @Override
            public void setProgressData(String value) {

            }
        });
        JSONObject orderInfo = new JSONObject() ;
        orderInfo.put("product_id",data.getProduct_id());
        orderInfo.put("sub_game_id",data.getSub_game_id());
        String productInfo =orderInfo.toJSONString();
       HttpUtils.payLogic_other_google(productInfo, new CompletionHandler<String>() {
          @Override
          public void complete(String retValue) {
              Log.d("jsw","complete: " + retValue);
              updateButtons();
              hideProgressDialog();
              sendCustomEvent(data,1 );
              // The result toast waits 1.2 s after completion.
              new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      Toast.makeText(DIYCollectionMall2.this,retValue, Toast.LENGTH_LONG).show();
                  }
              },1200) ;
          }

          @Override
          public void complete() {

          }

          @Override
          public void setProgressData(String value) {

          }
      },DIYCollectionMall2.this) ;
    }

    /**
     * Thumb track height and thumb height, captured on each thumb ACTION_DOWN.
     */
    int parentHeight ;
    int viewHeight ;
    /**
     * Raw Y of the previous thumb touch event.
     */
    float lastY;
    /**
     * 0 while the grid shows, 1 while the detail pager shows, -1 while the pager is opening;
     * onClick acts on back only for 0 or 1.
     */
    int currentPageIndex = 0 ;

    /**
     * Scroll ratio the list was last moved to by a drag, from 0 to 1.
     */
    float preScrollRatio = 0;
    /**
     * Builds the pager from DataManager's DIY list, while the buy and get callbacks index into the
     * rechargeData argument; initHomeList passes it that same list.
     */
    protected void initItemList(List<RechargeData>  rechargeData){
        MallItemPagerAdapter adapter =new MallItemPagerAdapter(getSupportFragmentManager(), DataManager.getInstance().getDIYRecharges()) ;
        adapter.setOnRecyclerItemClickListener(new MallItemPagerAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onBuybtnClick(int position, View caller) {
                RechargeData  data =  rechargeData.get(position) ;
                OnBuy(data);
            }

            @Override
            public void onGetbtnClick(int position, View caller) {
                RechargeData  data =  rechargeData.get(position) ;
                OnGet(data,position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                final MallItemPagerAdapter adapter = (MallItemPagerAdapter) viewPager.getAdapter();
                if(adapter!=null){
                    // Passing -1 pauses playback as soon as a new page is selected; the video
                    // restarts only once scrolling settles.
                    adapter.pauseVideo(-1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(state==ViewPager.SCROLL_STATE_IDLE){
                    final MallItemPagerAdapter adapter = (MallItemPagerAdapter) viewPager.getAdapter();
                    if(adapter!=null){
                        int curIndex = viewPager.getCurrentItem() ;
                        Log.d("jsw","onPageScrollStateChanged: " + curIndex);
                        adapter.playVideo(curIndex);
                        // Resetting the time blocks back presses for the next 320 ms.
                        loadVidetime = System.currentTimeMillis();
                    }
                }
            }
        });
        // The adapter is attached after the listeners are in place.
        viewPager.setAdapter(adapter);
    }

    /**
     * Hides the grid, logs a "_video" event, and after 100 ms jumps the pager to the index without
     * animation and starts its video. currentPageIndex stays -1 during that delay, so back presses
     * do nothing until the pager is shown.
     */
    private void showInfoPage(int index) {

        loadVidetime = System.currentTimeMillis();
        currentPageIndex = -1 ;
        recyclerView.setVisibility(View.INVISIBLE);
        findViewById(R.id.ms2_bar_layout).setVisibility(View.INVISIBLE);

        RechargeData  rechargeData = DataManager.getInstance().getDIYRecharges().get(index) ;
        sendCustomEvent(rechargeData,2 );

        // Every shown caller runs after initItemList has attached this adapter.
        final MallItemPagerAdapter adapter = (MallItemPagerAdapter) viewPager.getAdapter();
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                int curIndex = viewPager.getCurrentItem() ;
                // The video of the page being left is stopped before switching.
                adapter.pauseVideoAndClear(curIndex);
                viewPager.setCurrentItem(index,false);
                adapter.playVideo(index);
                // Reopening the same page does not change the current item, so the adapter is also
                // resumed.
                if(curIndex ==index){
                    adapter.onResume();
                }
                loadVidetime = System.currentTimeMillis();
                viewPager.setVisibility(View.VISIBLE);
                currentPageIndex = 1 ;
            }
        },100) ;

        visibleRestoreButton(false) ;
    }

    /**
     * Type 1 logs "<product_id>_Buy" and type 2 logs "<product_id>_video", each with the current
     * time in milliseconds as a string; other types log nothing.
     */
    private void  sendCustomEvent(RechargeData btnData, int type) {
        if (type == 1) {
            String eventName = btnData.getProduct_id() + "_Buy";
            JSONObject customData = new JSONObject();
            customData.put("appid", "YOUR_APP_ID");
            customData.put("time", System.currentTimeMillis() + "");
            AnalyticsHaiwi.getInstance().addCustomEvent(eventName, customData);
        } else if (type == 2) {
            String eventName = btnData.getProduct_id() + "_video";
            JSONObject customData = new JSONObject();
            customData.put("appid", "YOUR_APP_ID");
            customData.put("time", System.currentTimeMillis() + "");
            AnalyticsHaiwi.getInstance().addCustomEvent(eventName, customData);
        }
    }
    /**
     * Cancels any pending call of runnable, then collapses the id panel horizontally over 100 ms
     * while keeping its height. Once scaleX is below 1, taps on the panel no longer copy the id.
     */
    void closeIdLayout() {
        handler.removeCallbacks(runnable);
        if(mall_id_layout.getScaleX() ==0.1) return ;
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mall_id_layout,"scaleX",0.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mall_id_layout,"scaleY",1.0f);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator,scaleYAnimator);
        animatorSet.setDuration(100l);
        // Posted to the view so the animation starts on its next frame.
        mall_id_layout.post(new Runnable() {
            @Override
            public void run() {
                animatorSet.start();
            }
        });
    }
    /**
     * Logs in again and, on success, refreshes cells, fragments and the shown id.
     */
    private void updateUI(){
        HttpUtils.androidLogin(new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
             updateButtons();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(DIYCollectionMall2.this,"Network connection error!", Toast.LENGTH_LONG).show() ;
            }
        });

    }
    /**
     * Runs on the UI thread and refreshes what depends on purchase state, and it calls updateUI
     * again if login data is still absent.
     */
    private void updateButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                for (int i = 0; layoutManager != null && i < layoutManager.getChildCount(); i++) {
                    View view = layoutManager.getChildAt(i);
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                    if (holder instanceof HomeItemAdapter.MyViewHolder) {
                        // Rebinds each visible cell in place at its current adapter position.
                        recyclerView.getAdapter().onBindViewHolder(holder, holder.getAdapterPosition());
                    }
                }
                final MallItemPagerAdapter adapter = (MallItemPagerAdapter) viewPager.getAdapter();
                if(adapter!=null){
                    List<MallItemFragment>   fragList =   adapter.getFragments() ;
                    for( MallItemFragment  itemFragment:  fragList){
                        // Each pager fragment reloads its own data and UI.
                        itemFragment.updateDataAndUI();
                    }
                }

                JSONObject result = DataManager.getInstance().getAndroidLoginData();
                if(result!=null){
                    mall_id_text.setText(result.getString("showid"));
                }else{
                    updateUI();
                }
            }
        });
    }
    /**
     * Plays scale1 on press and scale2 on release; it returns false so the view's click handling
     * still runs.
     */
    public void setClickAction(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clearAnimation();
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale1);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clearAnimation();
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale2);
                    v.startAnimation(animation);
                }
                return false;
            }
        });
    }



    private void clearAnimation() {
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if (R.id.bigheji_back == v.getId()) { //返回
            // From the grid, returns result 1542 with no data and resets CCJsApi.toucheTime.
            if(currentPageIndex==0){
                setResult(1542);
                finish();
                CCJsApi.toucheTime = 0l;
            }else if(currentPageIndex ==1 ){
                // For example, a video started at time t ignores a press at t+300 and accepts one
                // at t+400.
                if(System.currentTimeMillis()-loadVidetime>320l){
                    ((MallItemPagerAdapter) viewPager.getAdapter()).onPause();
                    viewPager.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    findViewById(R.id.ms2_bar_layout).setVisibility(View.VISIBLE);
                    currentPageIndex = 0;
                    visibleRestoreButton(true) ;
                }
            }
        } else if (R.id.retset_buy_button == v.getId() || R.id.rebuy_text == v.getId()) {
            // Disables this button for 1.5 s and waits up to 5 s for the restore reply.
            limitClick(v);
            showProgressDialog(5 * 1000);
            HttpUtils.findUserBack(new HttpResponseCall() {
                @Override
                public void onResponse(Object response) {
                   JSONObject result =  JSON.parseObject(response.toString()) ;
                   // errcode 0 means success, after which updateUI logs in again to pick up the
                   // restored purchases.
                   if( result.getIntValue("errcode") ==0){
                       updateUI() ;
                   Toast.makeText(DIYCollectionMall2.this, "Restore purchase data success!", Toast.LENGTH_SHORT).show();
                   }else{
                       Toast.makeText(DIYCollectionMall2.this, "Restore purchase data fail!", Toast.LENGTH_SHORT).show();
                   }
                   hideProgressDialog();
                }

                @Override
                public void onError(Exception e) {
                    Toast.makeText(DIYCollectionMall2.this, "Network fail!", Toast.LENGTH_LONG).show();
                    hideProgressDialog();
                }
            });

        } else if (v.getId() == R.id.idTextBtn || R.id.mall_id_layout ==v.getId()) {
            // A tap on the collapsed id panel (scaleX below 1) is ignored.
            if(R.id.mall_id_layout ==v.getId()  && v.getScaleX()<1.0f){
                return ;
            }
            limitClick(v);
            Log.d("jsw","onClick: " + v.getId()) ;
            // Copies the shown id text, as set from the "showid" login field.
            UUtils.setPtimatyClip(this,mall_id_text.getText().toString());
            Toast.makeText(this,"Copied to clipboard.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The restore text, id button and id panel show on the grid and hide on the detail page.
     */
    public void      visibleRestoreButton(boolean visible){
        findViewById(R.id.rebuy_text).setVisibility(visible?View.VISIBLE:View.INVISIBLE);
        findViewById(R.id.idBtn).setVisibility(visible?View.VISIBLE:View.INVISIBLE);
        findViewById(R.id.mall_id_layout).setVisibility(visible?View.VISIBLE:View.INVISIBLE);
    }
    /**
     * Detaches the click listener and reattaches this activity after 1500 ms, so repeated taps in
     * between do nothing.
     */
    void limitClick(final  View v) {
        v.setOnClickListener(null);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setOnClickListener(DIYCollectionMall2.this);
            }
        }, 1500l);
    }
    /**
     * Releases the pager adapter and the dialog, and removes any pending timeout and id-panel
     * runnable.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("jsw","DIYCollectionMall   onDestroy: ");
        if(viewPager.getAdapter()!=null && (viewPager.getAdapter() instanceof  MallItemPagerAdapter)){
            ((MallItemPagerAdapter) viewPager.getAdapter()).onDestroy();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (timeOutHandler != null) {
            timeOutHandler.removeCallbacks(timeOutRunnable);
        }
        if(handler!=null && runnable != null){
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * False after onPause, true after onResume.
     */
    boolean isRunning = false ;
    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
        // MainTimer and the pager's video are paused with the activity and resumed with it.
        MainTimer.getInstance().onPause();
        if(viewPager.getAdapter()!=null && (viewPager.getAdapter() instanceof  MallItemPagerAdapter)){
            ((MallItemPagerAdapter) viewPager.getAdapter()).onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainTimer.getInstance().onResume();
        if(viewPager.getAdapter()!=null && (viewPager.getAdapter() instanceof  MallItemPagerAdapter)){
            ((MallItemPagerAdapter) viewPager.getAdapter()).onResume();
        }
        isRunning =true;
    }

}

/*
 * Shows one question, taken from the launching intent under the "bundle" key, with its author,
 * time, text and admire count, above a list of its answers loaded in pages of ten. The answer
 * list, admire, favorite and answer posting each send a RestClient POST, and the callbacks update
 * the shared views and fields when the server replies. Load-more from XRefreshView advances
 * currentPage and appends the next page to answerItem, which the adapter displays. An
 * answer-commit or reply success event arriving through RxBus empties the list and reloads it from
 * page zero. Sharing opens a chooser screen with requestCode 0, and a result code of 3 from it
 * opens the QR-code share screen.
 */
package com.calnolor.framework.core.business.main.activitys.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.bean.AnswerBean;
import com.calnolor.framework.core.business.bean.AnswerList;
import com.calnolor.framework.core.business.bean.BaseBean;
import com.calnolor.framework.core.business.bean.QuestionItemBean;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.diaolog.SendAnswerDialog;
import com.calnolor.framework.core.business.diaolog.ShareDialog;
import com.calnolor.framework.core.business.listener.OnBtnClickListener;
import com.calnolor.framework.core.business.main.activitys.news.ShareQRImageActivity;
import com.calnolor.framework.core.business.main.index.refresh.CustomFooter;
import com.calnolor.framework.core.business.main.index.refresh.LineItemDecoration;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.main.mine.MyHomeActivity;
import com.calnolor.framework.core.business.share.ShareActivity;
import com.calnolor.framework.core.business.uMengThirdParty.Defaultcontent;
import com.calnolor.framework.core.business.uMengThirdParty.ShareUtils;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.ListUtils;
import com.calnolor.framework.core.business.util.TimeUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.business.widget.FullyLinearLayoutManager;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回答详情界面
 */
public class AnswerDetailListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AnswerDetailListActivity";

    private Context mContext;
    private CircleImageView imgIcon;
    private ImageView imgBack;
    private TextView txtName;
    private TextView txtTime;
    private TextView txtTitle;
    private XRefreshView mRefresh;
    private RecyclerView mRecyclerView;
    private EditText edtContent;
    private RelativeLayout layAdmire;
    private ImageView imgAdmire;
    private TextView txtAdmire;
    private ImageView imgCollection;
    private ImageView imgShare;

    /**
     * Zero-based page index. Each request asks for answers from currentPage*10 up to
     * (currentPage+1)*10, so page 2 asks for start 20 and end 30.
     */
    private int currentPage = 0;
    /**
     * Backing list handed to the adapter when it is built. It is only appended to and cleared in
     * place, and each change is followed by notifyDataSetChanged.
     */
    private List<AnswerList> answerItem;
    private AnswerItemAdapter answerItemAdapter; // 回答列表适配器
    /**
     * Question passed in through the intent. Its id keys every request and its fields fill the
     * header. It is null-checked only in initData.
     */
    private QuestionItemBean itemBean;

    private Disposable disposable;
    /**
     * Holds the RxBus subscription so that onDestroy can clear it.
     */
    private CompositeDisposable compositeDisposable;
    private TextView txtAnimation;
    private Animation animation;

    private SendAnswerDialog sendAnswerDialog;
    /**
     * REFRESH marks a reload from page zero and LOADMORE a next-page append. refreshType records
     * which kind the latest request is.
     */
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    private int refreshType = REFRESH;
    private ShareDialog shareDialog;

    /**
     * Whether the question is in the user's favorites. It is set by the isFavorite check and by
     * the add and cancel callbacks, and a tap on the collection icon reads it to choose between
     * add and cancel.
     */
    private boolean isCollection = false;
    private String shareURL = "";
    /**
     * Fixed image name handed to the QR share screen. Nothing in this class changes it.
     */
    private String shareImageURL = "dianwan_logo.png";
    private String shareDesc = "";
    private String shareTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_detail_answer);
        mContext = this;
        // initView must run first, because initData builds the adapter and its requests write into
        // these views. initEvent comes last, because its subscription reloads through answerItem
        // and the adapter created in initData.
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化View
     */
    private void initView(){
        imgIcon = findViewById(R.id.img_icon);
        imgBack = findViewById(R.id.img_back);
        txtName = findViewById(R.id.txt_name);
        txtTime = findViewById(R.id.txt_time);
        txtTitle = findViewById(R.id.txt_title);
        mRefresh = findViewById(R.id.refresh_view);
        mRecyclerView = findViewById(R.id.recycler_view);
        edtContent = findViewById(R.id.edt_content);
        layAdmire = findViewById(R.id.lay_admire);
        imgAdmire = findViewById(R.id.img_admire);
        txtAdmire = findViewById(R.id.txt_admire);
        txtAnimation = findViewById(R.id.txt_animation);
        imgCollection = findViewById(R.id.img_collection);
        imgShare = findView(R.id.img_share);
        // 屏蔽键盘，点击输入框时弹出回答对话框
        edtContent.setFocusable(false);
        // The admire area starts enabled, and a successful admire disables it for the rest of this
        // screen.
        layAdmire.setEnabled(true);
        txtName.setOnClickListener(this);
        imgIcon.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        layAdmire.setOnClickListener(this);
        imgCollection.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        edtContent.setOnClickListener(this);
    }


    /**
     * 初始化刷新控件
     */
    private void initRefresh() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new FullyLinearLayoutManager(mContext));
        // 添加分割线
        LineItemDecoration decoration = new LineItemDecoration(
                mContext, 1, R.drawable.list_divider);
        mRecyclerView.addItemDecoration(decoration);

        // The list is fed only by load-more. Pull-to-refresh and auto refresh are switched off,
        // while load-more and auto load-more are switched on.
        mRefresh.setPullRefreshEnable(false);
        mRefresh.setAutoRefresh(false);
        mRefresh.setPullLoadEnable(true);
        mRefresh.setAutoLoadMore(true);
        mRefresh.setPinnedTime(1000);
        mRefresh.setMoveForHorizontal(true);
        // The adapter is built over answerItem, so initData must create the list before calling
        // this method.
        answerItemAdapter = new AnswerItemAdapter(mContext,answerItem);
        answerItemAdapter.setCustomLoadMoreView(new CustomFooter(mContext));
        mRecyclerView.setAdapter(answerItemAdapter);

        // Each load-more advances one page and posts the next request. loadDetailData's callbacks
        // call setLoadComplete to end the footer's loading state, passing true when no further
        // page is expected.
        mRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onLoadMore(boolean isSilence) {
                currentPage++;
                refreshType = LOADMORE;
                loadDetailData();
            }
        });
    }

    // 初始化参数
    private void initData() {
        // Reads the question stored under "bundle". Without it the method returns before the list,
        // adapter and refresh view are set up, and no request is sent.
        itemBean = (QuestionItemBean) getPassValueByKey("bundle");
        if (itemBean == null) {
            return;
        }

        answerItem = new ArrayList<>();
        initRefresh();
        // Clearing the list and resetting the page make the first request send start 0 and end 10.
        answerItem.clear();
        currentPage = 0;
        refreshType = REFRESH;
        loadDetailData();
        // The favorite check is sent right after the list request. Their callbacks touch separate
        // views and fields, so the order of their replies does not matter.
        isCollection();


    }

    // 初始化事件监听器
    private void initEvent(){
        if (compositeDisposable == null){
            compositeDisposable = new CompositeDisposable();
        }

        // Subscribes to RxBus events. The filter lets five event types through, and delivery moves
        // to the main thread because the handler touches views.
        disposable = RxBus.getDefault().register(Event.class)
                .filter(new Predicate<Event>() {
                    @Override
                    public boolean test(Event event) throws Exception {
                        return event.what == Event.EVENT_TYPE_ADMIRE_SUCCESS ||
                                event.what == Event.EVENT_TYPE_ADMIRE_FAILURE ||
                                event.what == Event.EVENT_TYPE_REPLY_SUCCESS ||
                                event.what == Event.EVENT_TYPE_REPLY_FAILURE ||
                                event.what == Event.EVENT_TYPE_ANSWER_COMMIT_SUCCESS;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Event>() {
                    @Override
                    public void accept(Event event) throws Exception {
                        // Only answer-commit and reply success act here. The list is emptied and
                        // the adapter notified before page zero is requested, so old answers
                        // disappear before the fresh ones arrive. Admire events and reply failure
                        // pass the filter but fall through the switch.
                        switch (event.what){
                            case Event.EVENT_TYPE_ANSWER_COMMIT_SUCCESS:
                            case Event.EVENT_TYPE_REPLY_SUCCESS:
                                currentPage= 0;
                                answerItem.clear();
                                answerItemAdapter.notifyDataSetChanged();
                                refreshType = REFRESH;
                                loadDetailData();
                                break;
                        }
                    }
                });
        compositeDisposable.add(disposable);
    }

    // 获取回答详情列表
    private void loadDetailData(){
        // Requests one page of answers for the question; for currentPage 1 it sends start 10 and
        // end 20. Every outcome, including failure and error, first runs setDetailData, so the
        // question header appears even when the list fails to load.
        RestClient.builder()
                .url("/portal/answer/list")
                .params("questionId", Utils.checkValue(itemBean.getQuestionId()))
                .params("start",currentPage*10)
                .params("end",(currentPage+1)*10)
                .loader(mContext,null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        setDetailData();
                        AnswerBean bean = FrameWorkCore.getJsonObject(response,AnswerBean.class);
                        // This request treats 9007 as success, and each returned answer is marked
                        // enabled and appended. Any other code ends load-more and shows the
                        // server's message.
                        if (bean.getRes() == 9007){
                            if (bean.getObj() != null){
                                if (!Utils.collectionIsEmpty(bean.getObj().getAnswers())){
                                    for (AnswerList item : bean.getObj().getAnswers()){
                                        item.setEnabled(true);
                                        answerItem.add(item);
                                    }
                                    answerItemAdapter.notifyDataSetChanged();

                                    // A page shorter than 10 answers is the last one.
                                    mRefresh.setLoadComplete(ListUtils.getSize(bean.getObj().getAnswers()) < 10);
                                }else {
                                    // An empty page ends load-more.
                                    mRefresh.setLoadComplete(true);
                                }
                            }else {
                                // A response without obj also ends load-more.
                                mRefresh.setLoadComplete(true);
                            }
                        }else {
                            mRefresh.setLoadComplete(true);
                            ToastUtils.showShort(bean.getResMsg());
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Failure and error still fill the header and then stop further load-more.
                        setDetailData();
                        mRefresh.setLoadComplete(true);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        setDetailData();
                        mRefresh.setLoadComplete(true);
                    }
                })
                .build().post();
    }

    /**
     * 设置详情数据
     */
    private void setDetailData(){
        // Fills the header from itemBean and derives the share text and URL from it. It also runs
        // again after a successful admire so that the new count is shown.
        String icon = Utils.checkValue(itemBean.getUserUploadfile());
        txtName.setText(Utils.checkValue(itemBean.getUserName()));
        String time = TimeUtils.timeToLogic(Utils.checkValue(itemBean.getCreateTime()),"yyyy-MM-dd HH:mm:ss");
        txtTime.setText(time);
        txtTitle.setText(Utils.checkValue(itemBean.getDesc()));
        txtAdmire.setText(Utils.checkValue(itemBean.getAdmireNum()));

        shareDesc = Utils.checkValue(itemBean.getDesc());
        // The share title comes from a string resource that takes the author name as its format
        // argument.
        shareTitle = getResources().getString(R.string.answer_detail_share_text ,Utils.checkValue(itemBean.getUserName()));
        shareURL = Utils.checkValue(itemBean.getShareURL());

        // An empty avatar URL sets the default head image directly. Otherwise Glide loads the URL,
        // using that same image as both placeholder and error fallback.
        if (!TextUtils.isEmpty(icon)){
            Glide.with(mContext)
                    .load(icon)
                    .apply(GlideUtils.requestOptions()
                            .placeholder(R.mipmap.mine_icon_headimg)
                            .error(R.mipmap.mine_icon_headimg)
                            .dontAnimate()
                            .centerCrop())
                    .into(imgIcon);
        }else {
            imgIcon.setImageResource(R.mipmap.mine_icon_headimg);
        }
    }
    @Override
    public void onClick(View v) {
        // Dispatches by view id. Every clickable view was registered to this listener in initView.
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.img_collection) {
            // The icon set here is replaced later by the add or cancel callback, which sets both
            // the final icon and isCollection from the server code.
            if (isCollection){
                imgCollection.setImageResource(R.mipmap.conment_part_collect_color);
                cancelCollection();
            }else {
                imgCollection.setImageResource(R.mipmap.conment_part_collect);
                addCollection();
            }
        } else if (id == R.id.img_share) {
            getShare();
        } else if (id == R.id.edt_content) {
            // A new dialog is built on each tap. Its sure button passes the typed text, which is
            // cast to String and handed to commitAnswer.
            sendAnswerDialog = new SendAnswerDialog(mContext, new OnBtnClickListener() {
                @Override
                public void onSure(Object o) {
                    sendAnswerDialog.dismiss();
                    String content = (String) o;
                    // 发表回答
                    commitAnswer(content);
                }

                @Override
                public void onCancel() {
                    sendAnswerDialog.dismiss();
                }
            });
            sendAnswerDialog.show();
        } else if (id == R.id.img_icon || id == R.id.txt_name) {
            // Opens the author's home page, passing toType "2" and the question author's user id.
            Intent intentTo = new Intent(mContext, MyHomeActivity.class);
            intentTo.putExtra("toType", "2");
            intentTo.putExtra("toUserId", itemBean.getUserId());
            mContext.startActivity(intentTo);
        } else if (id == R.id.lay_admire) {
            // 回答点赞
            commitAdmire();
        }
    }

    /**
     * 点赞接口
     */
    private void commitAdmire(){
        // Admires the question, sending the question id as typeId with type "4". The request
        // carries the stored deviceId, and no login check is made first.
        RestClient.builder()
                .url("/portal/admire/admire")
                .params("deviceId", FrameWorkPreference.getCustomAppProfile("deviceId"))
                .params("typeId",Utils.checkValue(itemBean.getQuestionId()))
                .params("type","4")
                .loader(mContext,null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        BaseBean baseBean = FrameWorkCore.getJsonObject(response,BaseBean.class);
                        animation = AnimationUtils.loadAnimation(mContext,R.anim.anime_add1);
                        // On 9009 the txtAnimation view runs anime_add1 and is hidden again after
                        // 1000 ms.
                        if (baseBean.getRes() == 9009){
                            txtAnimation.setVisibility(View.VISIBLE);
                            txtAnimation.startAnimation(animation);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    txtAnimation.setVisibility(View.GONE);
                                    txtAnimation.clearAnimation();
                                }
                            }, 1000);
                            imgAdmire.setImageResource(R.mipmap.icon_list_zan_blue);
                            // The count is parsed from the stored string, incremented and stored
                            // back; for example "12" becomes "13". setDetailData then redraws the
                            // header with it, and the disabled area cannot be tapped again.
                            int count = Integer.valueOf(itemBean.getAdmireNum()) +1;
                            itemBean.setAdmireNum(count+"");
                            layAdmire.setEnabled(false);
                            setDetailData();
                            // Broadcasts the admire on RxBus for other subscribers.
                            RxBus.getDefault().post(new Event(Event.EVENT_TYPE_ADMIRE_SUCCESS));
                            ToastUtils.showShort(baseBean.getResMsg());
                        }else {
                            // Any other code, a failure or an error restores the unadmired icon.
                            imgAdmire.setImageResource(R.mipmap.icon_list_zan);
                            ToastUtils.showShort(baseBean.getResMsg());
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        imgAdmire.setImageResource(R.mipmap.icon_list_zan);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        imgAdmire.setImageResource(R.mipmap.icon_list_zan);
                    }
                })
                .build().post();
    }


    /**
     * 发表回答
     */
    private void commitAnswer(final String text){
        // A user who is not logged in is sent to LoginActivity. A stored isSpeech value of "1"
        // blocks posting and shows a message.
        if (!AccountManager.getLoginStatus()) {
            ToastUtils.showShort("请登录后操作");
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if(FrameWorkPreference.getCustomAppProfile("isSpeech").equals("1")){
            ToastUtils.showShort("您已被禁言！");
            return;
        }
        if (AccountManager.getLoginStatus()){
            RestClient.builder()
                    .url("/portal/answer/answer")
                    .params("questionId", Utils.checkValue(itemBean.getQuestionId()))
                    .params("desc",text)
                    .loader(mContext,null)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject result = new JSONObject(response);
                                // Here the response is read as raw JSON and res is compared as the
                                // string "9009". On success the commit event goes out on RxBus,
                                // and this screen's own subscription then reloads the list from
                                // page zero.
                                if (result.optString("res").equals("9009")){
                                    RxBus.getDefault().post(new Event(Event.EVENT_TYPE_ANSWER_COMMIT_SUCCESS));
                                    ToastUtils.showShort(result.optString("resMsg"));
                                }else {
                                    ToastUtils.showShort(result.optString("resMsg"));
                                }
                            } catch (JSONException e) {
                                // A parse error only logs and shows a toast.
                                e.printStackTrace();
                                ToastUtils.showShort("Json解析异常！");
                            }
                        }
                    })
                    .failure(new IFailure() {
                        // Failure and error end silently, with no message.
                        @Override
                        public void onFailure() {

                        }
                    })
                    .error(new IError() {
                        @Override
                        public void onError(int code, String msg) {

                        }
                    })
                    .build().post();
        }else {
            FrameWorkPreference.setAppFlag("isAnswerNotLog", true);
            finish();
        }
    }

    /**
     * 打开分享界面
     */
    private void getShare() {

        Intent shareIntent = new Intent(this, ShareActivity.class);
        shareIntent.putExtra("shareURL", shareURL.replaceAll("https","http"));
        shareIntent.putExtra("title", shareTitle);
        shareIntent.putExtra("text", shareDesc);
        shareIntent.putExtra("from", "setting");
        startActivityForResult(shareIntent, 0);
    }

    /**
     * Maps a choice code to a share target. "1" to "4" share the Defaultcontent fields to WEIXIN,
     * WEIXIN_CIRCLE, QQ and QZONE, "5" to "7" only show a toast, and any other value does nothing.
     */
    private void setShareResult(String result) {
        switch (result) {
            case "1":
                ShareUtils.shareWeb(AnswerDetailListActivity.this,
                        Defaultcontent.url,
                        Defaultcontent.title,
                        Defaultcontent.text,
                        Defaultcontent.imageurl,
                        R.mipmap.logo, SHARE_MEDIA.WEIXIN);
                break;
            case "2":
                ShareUtils.shareWeb(AnswerDetailListActivity.this,
                        Defaultcontent.url,
                        Defaultcontent.title,
                        Defaultcontent.text,
                        Defaultcontent.imageurl,
                        R.mipmap.logo, SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case "3":
                ShareUtils.shareWeb(AnswerDetailListActivity.this,
                        Defaultcontent.url,
                        Defaultcontent.title,
                        Defaultcontent.text,
                        Defaultcontent.imageurl,
                        R.mipmap.logo, SHARE_MEDIA.QQ);
                break;
            case "4":
                ShareUtils.shareWeb(AnswerDetailListActivity.this,
                        Defaultcontent.url,
                        Defaultcontent.title,
                        Defaultcontent.text,
                        Defaultcontent.imageurl,
                        R.mipmap.logo, SHARE_MEDIA.QZONE);
                break;
            case "5":
                ToastUtils.showShort("待完善");
                break;
            case "6":
                ToastUtils.showShort("待完善");
                break;
            case "7":
                ToastUtils.showShort("待完善");
                break;
        }

    }

    /**
     * 添加到收藏
     */
    private void addCollection(){

        // Requires login in the same way as commitAnswer. It adds the question to favorites with
        // type "2". Only 5109 counts as success and sets isCollection and the colored icon; every
        // other outcome leaves the question uncollected with the plain icon.
        if (!AccountManager.getLoginStatus()) {
            ToastUtils.showShort("请登录后操作");
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        RestClient.builder()
                .url("/portal/favorite/add")
                .params("type","2")
                .params("typeId",Utils.checkValue(itemBean.getQuestionId()))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        BaseBean baseBean = FrameWorkCore.getJsonObject(response,BaseBean.class);
                        if (baseBean.getRes() == 5109){
                            isCollection = true;
                            imgCollection.setImageResource(R.mipmap.conment_part_collect_color);
                            ToastUtils.showShort("收藏成功");
                        }else {
                            isCollection = false;
                            imgCollection.setImageResource(R.mipmap.conment_part_collect);
                            ToastUtils.showShort("收藏失敗");
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        isCollection = false;
                        imgCollection.setImageResource(R.mipmap.conment_part_collect);
                        ToastUtils.showShort("收藏失敗");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        isCollection = false;
                        imgCollection.setImageResource(R.mipmap.conment_part_collect);
                        ToastUtils.showShort("收藏失敗");
                    }
                })
                .build().post();
    }

    /**
     * 取消收藏
     */
    private void cancelCollection(){
        // Only 9009 clears the favorite. Any other code, a failure or an error keeps isCollection
        // true and the colored icon. No login check is made here.
        RestClient.builder()
                .url("/portal/favorite/cancel")
                .params("type","2")
                .params("typeId",Utils.checkValue(itemBean.getQuestionId()))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        BaseBean baseBean = FrameWorkCore.getJsonObject(response,BaseBean.class);
                        if (baseBean.getRes() == 9009){
                            isCollection = false;
                            imgCollection.setImageResource(R.mipmap.conment_part_collect);
                            ToastUtils.showShort("取消收藏");
                        }else {
                            isCollection = true;
                            imgCollection.setImageResource(R.mipmap.conment_part_collect_color);
                            ToastUtils.showShort("取消收藏失败");
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        isCollection = true;
                        imgCollection.setImageResource(R.mipmap.conment_part_collect_color);
                        ToastUtils.showShort("取消收藏失败");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        isCollection = true;
                        imgCollection.setImageResource(R.mipmap.conment_part_collect_color);
                        ToastUtils.showShort("取消收藏失败");
                    }
                })
                .build().post();
    }

    /**
     * 查询是否已被收藏
     */
    private void isCollection(){
        // Queries the favorite state by question id. 5107 marks it collected and 5108 uncollected.
        // Any other code clears the flag but leaves the icon as it was, while failure and error
        // also reset the icon to plain.
        RestClient.builder()
                .url("/portal/favorite/isFavorite")
                .params("id",Utils.checkValue(itemBean.getQuestionId()))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        BaseBean baseBean = FrameWorkCore.getJsonObject(response,BaseBean.class);
                        if (baseBean.getRes() == 5107 ){
                            imgCollection.setImageResource(R.mipmap.conment_part_collect_color);
                            isCollection = true;
                        }else if (baseBean.getRes() == 5108){
                            imgCollection.setImageResource(R.mipmap.conment_part_collect);
                            isCollection = false;
                        }else {
                            isCollection = false;
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        isCollection = false;
                        imgCollection.setImageResource(R.mipmap.conment_part_collect);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        isCollection = false;
                        imgCollection.setImageResource(R.mipmap.conment_part_collect);
                    }
                })
                .build().post();
    }

    /**
     * 二维码分享
     */
    private void qrShare(){
        // Opened from onActivityResult. It passes the same http-rewritten URL, title and text as
        // getShare, plus shareImageURL, again with requestCode 0.
        Intent intent = new Intent(mContext, ShareQRImageActivity.class);
        intent.putExtra("shareURL", shareURL.replaceAll("https","http"));
        intent.putExtra("shareImageURL",shareImageURL);
        intent.putExtra("title", shareTitle);
        intent.putExtra("text", shareDesc);
        startActivityForResult(intent, 0);
    }

    /**
     * 设置recycler列表滑动到底部监听类,触发加载更多
     */
    public class MyScrollChange extends RecyclerView.OnScrollListener {
        /**
         * Direction of the most recent onScrolled call; it is true when that call's dy was
         * positive.
         */
        boolean isSlidingToLast = false;

        public MyScrollChange() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView,
                                         int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The cast expects a LinearLayoutManager. The bottom check runs only when scrolling
            // stops.
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            // 当不滑动时
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 获取最后一个完全显示的ItemPosition
                int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                // The check passes when the last item is fully visible and the latest scroll step
                // had a positive dy. With 8 items, position 7 must be fully visible.
                int totalItemCount = manager.getItemCount();
                // 判断是否滑动到了最后一个item，并且是向上滑
                if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                    // Not attached: XRefreshView's onLoadMore is the one load-more path, so no page
                    // is skipped.
                    mRefresh.setLoadComplete(true);
                    currentPage++;
                    refreshType = LOADMORE;
                    loadDetailData();
                }

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A dy of zero or below counts as not moving toward the end, so only a positive step
            // arms the bottom check.
            super.onScrolled(recyclerView, dx, dy);
            // dx>0则表示向右滑动,dx<0表示向左滑动；dy>0表示向上滑动,dy<0表示向下滑动
            if (dy > 0) {
                isSlidingToLast = true;
            } else {
                isSlidingToLast = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing disposes the RxBus subscription, so events posted after this screen closes no
        // longer reach its views or reload the list.
        if (compositeDisposable != null){
            compositeDisposable.clear();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both share screens are started with requestCode 0, and a resultCode of 3 from either one
        // opens the QR share screen. The result is then always forwarded to UMShareAPI so it can
        // process it.
        if (requestCode == 0 && resultCode == 3) {
            qrShare();
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}

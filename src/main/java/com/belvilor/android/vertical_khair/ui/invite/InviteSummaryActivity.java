/*
 * Shows the user's invite reward summary and links to the invite, exchange, points, history and
 * rule screens. onCreate builds the views and starts one background GET of the invite info; the
 * JSON reply is parsed into InviteSummaryContent and drawn on the UI thread. The remaining code
 * count is read from InviteCodeHandler, not from the reply. Data loads only on creation, so
 * returning to this screen does not refresh it.
 */
package com.belvilor.android.vertical_khair.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.invite.content.InviteSummaryContent;
import com.belvilor.android.vertical_khair.ui.invite.handler.InviteCodeHandler;

public class InviteSummaryActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTotalIntegral; //总积分
    private TextView mUsableIntegral;//可用积分
    private TextView mSucReward;//激活奖励
    private TextView mIntrsReward;//分享奖励
    private TextView mInviteCount;//邀请数量
    private TextView mGetedIntegral;//兑换积分
    private TextView mRemainCode;//剩余邀请码

    private Button mRuleBtn;
    private Button mGetIntegralBtn; //兑换积分
    private Button mInviteBtn; //邀请好友

    private ImageView mLoadingBar;//加载小菊花

    private Animation mLoadingAnim; //小菊花旋转动画

    /**
     * Last parsed summary; stays null until a non-null parse result arrives.
     */
    private InviteSummaryContent mContent;

    public static void invoke(Context context) {
        context.startActivity(new Intent(context, InviteSummaryActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_invite_summary);
        initView();
        requestData();
    }

    private void initView() {
        mTitleBar.setNaviViewHide();
        mTitleBar.mTitleContent.setText("提取奖励");
        mTotalIntegral = (TextView) findViewById(R.id.tv_total_integral);
        mUsableIntegral = (TextView) findViewById(R.id.tv_usable_integral);
        mSucReward = (TextView) findViewById(R.id.tv_suc_reward);
        mIntrsReward = (TextView) findViewById(R.id.tv_intrs_reward);
        mInviteCount = (TextView) findViewById(R.id.tv_invite_count);
        mGetedIntegral = (TextView) findViewById(R.id.tv_geted_integral);
        mRemainCode = (TextView) findViewById(R.id.tv_remain_code);
        mLoadingBar = (ImageView) findViewById(R.id.iv_loading);
        mLoadingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
        // Linear interpolation keeps the spinner turning at constant speed instead of easing each
        // cycle.
        mLoadingAnim.setInterpolator(new LinearInterpolator());
        mRuleBtn = (Button) findViewById(R.id.btn_rule);
        mGetIntegralBtn = (Button) findViewById(R.id.btn_get_integral);
        mInviteBtn = (Button) findViewById(R.id.btn_invite);
        mRuleBtn.setOnClickListener(this);
        mTotalIntegral.setOnClickListener(this);
        mInviteCount.setOnClickListener(this);
        mGetIntegralBtn.setOnClickListener(this);
        mInviteBtn.setOnClickListener(this);
    }

    private void setInviteInfo(InviteSummaryContent content) {
        // A null parse result leaves every view and mContent unchanged.
        if(content != null) {
            mContent = content;
            // Taken from the local code list rather than the server reply.
            int remainCode = InviteCodeHandler.getInviteCodeCount();
            mInviteCount.setText(String.valueOf(mContent.invateCount));
            mRemainCode.setText(getString(R.string.invite_usable_code_count, remainCode));
            // The invite button works only while at least one code remains; at zero it is greyed
            // and disabled.
            if(remainCode > 0) {
                mInviteBtn.setBackgroundResource(R.drawable.bg_btn_men);
                mInviteBtn.setEnabled(true);
            }else {
                mInviteBtn.setEnabled(false);
                mInviteBtn.setBackgroundResource(R.drawable.bg_btn_gray);
            }
            if(content != null && content.integral != null) {
                //总积分  = 激活积分+奖励积分+已兑换积分
                mTotalIntegral.setText(String.valueOf(content.integral.hitIntegral+content.integral.instalIntegral+content.integral.cash));
                mUsableIntegral.setText(String.valueOf(content.integral.usable));
                mSucReward.setText(String.valueOf(content.integral.hitIntegral));
                mIntrsReward.setText(String.valueOf(content.integral.instalIntegral));
                // Already exchanged points are shown through a formatted string rather than the
                // bare number.
                mGetedIntegral.setText(getString(R.string.invite_get_integral, content.integral.cash));
                // Exchange is offered only with a positive usable balance; zero or negative greys
                // the button.
                if(content.integral.usable > 0) {
                    mGetIntegralBtn.setEnabled(true);
                    mGetIntegralBtn.setBackgroundResource(R.drawable.bg_btn_men);
                }else {
                    mGetIntegralBtn.setEnabled(false);
                    mGetIntegralBtn.setBackgroundResource(R.drawable.bg_btn_gray);
                }
            }
        }
    }

    private void showLoading(boolean isShow) {
        mLoadingBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // Hiding also detaches the animation; showing attaches the same loaded animation again.
        mLoadingBar.setAnimation(isShow ? mLoadingAnim : null);
    }

    private class RequestTask extends AsyncTask<Void, Void, String> {

        /**
         * Appends the common parameter list from ParamBuilder to the profile-specific invite info
         * endpoint.
         */
        private String getUrl() {

            ParamBuilder pb = new ParamBuilder();
            return WaquAPI.parseGetUrl(pb.getParamList(), String.format("http://videoapp.example/v2_1/m/and/%s/inviteInfo.json",
                    PrefsUtil.getProfile()));
        }

        @Override
        protected void onPreExecute() {
            showLoading(true);
        }

        @Override
        protected String doInBackground(Void... params) {

            // The synchronous GET runs on the worker thread and its raw body goes to
            // onPostExecute.
            return ServiceManager.getNetworkService().getSync(getUrl());
        }

        @Override
        protected void onPostExecute(String str) {
            // The spinner is hidden before parsing, whatever the reply was.
            showLoading(false);

            InviteSummaryContent content = JsonUtil.fromJson(str, InviteSummaryContent.class);
            setInviteInfo(content);
        }
    }
    public void requestData() {
        new RequestTask().execute();
    }

    @Override
    public void onClick(View v) {
        if (v == mInviteBtn) {
            InviteSelectTypeActivity.invoke(this);
        } else if(v == mGetIntegralBtn) {
			// Taps before the first summary arrives are ignored; afterwards the parsed points
			// object is handed to the exchange screen.
			if(mContent != null)
			InviteExchangeIntegralActivity.invoke(this, mContent.integral);
        }else if(v == mTotalIntegral) {
            // The total points and invite count texts double as links to the points detail and
            // invite history screens.
            InviteIntegralActivity.invoke(this);
		}else if(v == mInviteCount) {
			InviteHistoryActivity.invoke(this);
        } else if(v == mRuleBtn) {
            InviteRuleActivity.invoke(this);
        }
    }

    @Override
    public String getRefer() {
        return null;
    }

}

/*
 * Builds a free-form error report from a layout of five checkboxes and a text field. init inflates
 * the layout into this LinearLayout and caches the views. getInfoMsg then reads their current
 * state each time it is called and returns a colon-separated report, or null when nothing is
 * checked or typed.
 */
package com.belvilor.android.vertical_khair.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belvilor.android.vertical_khair.R;

public class CorrectionErrorView extends LinearLayout{
    private CheckBox mPlayErrorCb;
    private CheckBox mTitleErrorCb;
    private CheckBox mCurKeyErrorCb;
    private CheckBox mVideoErrorCb;
    private CheckBox mSeekbarErrorCb;
    private EditText mInfoEt;

    public CorrectionErrorView(Context context){
        super(context);
        init();
    }

    private void init(){
        // Inflating with this as root attaches the layout's children to this view, so the
        // findViewById lookups below must come after it.
        LayoutInflater.from(getContext()).inflate(R.layout.layer_correction, this);
        mInfoEt = (EditText) findViewById(R.id.et_other);
        mPlayErrorCb = (CheckBox) findViewById(R.id.cb_play_error);
        mTitleErrorCb = (CheckBox) findViewById(R.id.cb_title_error);
        mCurKeyErrorCb = (CheckBox) findViewById(R.id.cb_cur_key_error);
        mVideoErrorCb = (CheckBox) findViewById(R.id.cb_video_error);
        mSeekbarErrorCb = (CheckBox) findViewById(R.id.cb_seekbar_error);
    }

    /**
     * Each part is "key,value". Free text is copied as typed, and a checked box adds "true": text
     * "lag" plus the play box gives "other,lag:playerror,true:". Only the seekbar part has no
     * trailing colon.
     */
    public String getInfoMsg(){
        String infoMsg = null;
        // The outer test makes the method return null, not an empty string, when no box is checked
        // and no text is typed.
        if (!TextUtils.isEmpty(mInfoEt.getText()) || mPlayErrorCb.isChecked() || mTitleErrorCb.isChecked()
                || mCurKeyErrorCb.isChecked() || mVideoErrorCb.isChecked() || mSeekbarErrorCb.isChecked()) {
            StringBuilder msgSb = new StringBuilder();
            if (!TextUtils.isEmpty(mInfoEt.getText())) {
                msgSb.append("other,").append(mInfoEt.getText()).append(":");
            }
            if (mPlayErrorCb.isChecked()) {
                msgSb.append("playerror,").append(mPlayErrorCb.isChecked()).append(":");
            }
            if (mTitleErrorCb.isChecked()) {
                msgSb.append("titleerror,").append(mTitleErrorCb.isChecked()).append(":");
            }
            if (mCurKeyErrorCb.isChecked()) {
                msgSb.append("keyerror,").append(mCurKeyErrorCb.isChecked()).append(":");
            }
            if (mVideoErrorCb.isChecked()) {
                msgSb.append("videoerror,").append(mVideoErrorCb.isChecked()).append(":");
            }
            if (mSeekbarErrorCb.isChecked()) {
                msgSb.append("seekbarerror,").append(mSeekbarErrorCb.isChecked());
            }

            infoMsg = msgSb.toString();
        }
        return infoMsg;
    }
}

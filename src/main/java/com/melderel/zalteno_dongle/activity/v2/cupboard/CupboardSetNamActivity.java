/*
 * Lets the user pick or type a cupboard name. After the container is measured, layoutLabels wraps
 * the preset names into horizontal rows that fit its inner width. addLabel gives each label a
 * click handler that copies its text into nameEdit. resetLastLabelParams strips the trailing
 * margin from each row's last label. The save action only echoes the current text in a toast.
 */
package com.melderel.zalteno_dongle.activity.v2.cupboard;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.badge.AppUtils;
import app.api.ValueHolder;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cupboard_set_nam)
@SuppressLint("NonConstantResourceId")
public class CupboardSetNamActivity extends Base2Activity   {


    @ViewInject(R.id.et_cup_name)
    public EditText nameEdit;

    @ViewInject(R.id.ll_contain)
    public ViewGroup container;

    /**
     * Gap after each label in pixels, since LayoutParams margins are pixel values. It is also
     * subtracted from the remaining row width in layoutLabels.
     */
    public final int labelMarginRight = 8;
    /**
     * Pixel gap above every row except the first, which is added with plain MATCH_PARENT params.
     */
    public final int rowMarginTop = 12;
    public boolean defaultFlag = true;

    /**
     * 床柜名字
     */
    public String[] cupboardNames = new String[]{
            "主卧床头柜", "客卧床头柜", "我的床头柜", "爸妈床头柜", "女儿床头柜", "儿子床头柜"
    };

    @Event({R.id.tv_save})
    private void onSaveClick(View view) {
         // Reads the EditText at click time; an empty field gives a toast with the prefix and
         // nothing after it.
         AppUtils.showBottomToast(this,"设置床柜名为"+nameEdit.getText().toString());
    }

    private void layoutLabels() {
        // Usable row width is the measured width minus horizontal padding. Measured width is 0
        // before layout, which is why this runs from container.post.
        int width = container.getMeasuredWidth() - container.getPaddingRight() - container.getPaddingLeft();
        LayoutInflater inflater = this.getLayoutInflater();
        Paint paint = new Paint();

        // Inflated with a null parent and never added to the layout. It only supplies the label's
        // compound padding and text size for width estimates.
        TextView tempText = (TextView) inflater.inflate(R.layout.item_label, null);
        int labelPadding = tempText.getCompoundPaddingLeft() + tempText.getCompoundPaddingRight();

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(0, 0, labelMarginRight, 0);

        paint.setTextSize(tempText.getTextSize());

        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL); //容器为水平排列
        container.addView(layout);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, rowMarginTop, 0, 0);

        // Each label's width is estimated as text width plus padding. It goes into the current row
        // while remaining still exceeds it, otherwise a new row starts. With width 600, label 180
        // and margin 8, remaining goes 412, 224, 36. The fourth label then opens a new row and
        // leaves 412 again.
        for (int i = 0, remaining = width; i < cupboardNames.length; i++) {
            String text = cupboardNames[i];
            float textLength = paint.measureText(text) + labelPadding;
            if (remaining > textLength) {
                addLabel(inflater, layout, labelParams, text);
            } else {
                // The first row stays empty if the very first label is wider than the container;
                // resetLastLabelParams returns early in that case.
                resetLastLabelParams(layout);

                //表示已经排满一行, 新建一个新的容器
                layout = new LinearLayout(this);
                layout.setLayoutParams(layoutParams);
                layout.setOrientation(LinearLayout.HORIZONTAL); //容器为水平排列
                addLabel(inflater, layout, labelParams, text);

                container.addView(layout);
                remaining = width;
            }

            // Also runs after a new row starts, so the label just placed there is counted. Adding
            // 0.5f before the int cast rounds instead of truncating.
            remaining = (int) (remaining - textLength + 0.5f) - labelMarginRight;
        }

        // The last row never reaches the else branch, so its trailing margin is removed here.
        resetLastLabelParams(layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once the container has been measured, since the rows are filled to its width.
        container.post(new Runnable() {
            @Override
            public void run() {
                layoutLabels();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void requestData(ValueHolder data) {
        super.requestData(data);
    }

    // 去掉一行最后一个标签的右边距
    private void resetLastLabelParams(ViewGroup layout) {
        if (layout.getChildCount() == 0) {
            return;
        }
        // Fresh params are set instead of editing the margins in place. Every label shares one
        // labelParams object, so editing it would change all of them.
        TextView lastText = (TextView) layout.getChildAt(layout.getChildCount() - 1);
        lastText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void addLabel(LayoutInflater inflater, ViewGroup layout, LinearLayout.LayoutParams params, String str) {
        // Inflated without a parent, so the params passed to addView decide the label's size and
        // margin.
        TextView textView = (TextView) inflater.inflate(R.layout.item_label, null);
        textView.setText(str);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText(str);
            }
        });
        layout.addView(textView, params);
    }
}

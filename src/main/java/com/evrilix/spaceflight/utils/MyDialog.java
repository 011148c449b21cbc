/*
 * Builds a two-button confirmation dialog from an inflated layout and stretches it to the full
 * screen width. Every constructor runs initView, which finds the text views and buttons and wires
 * both buttons to dismiss the dialog. The constructor that takes content and labels then applies
 * its strings through setData. The setters change texts, visibility and click listeners
 * afterwards, and each relies on initView having already found its view.
 */
package com.evrilix.spaceflight.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evrilix.spaceflight.R;

public class MyDialog extends Dialog {


    private Context mContext;
    private TextView contentTv, titleTv;
    private Button leftBtn, rightBtn;
    private String content;
    /**
     * Default labels, kept when the three-string constructor receives an empty left or right
     * string.
     */
    private String leftText = "是", rightText = "否";

    public MyDialog(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
        initView(R.layout.my_dialog);
    }

    /**
     * A custom layout must hold views with ids left_btn and right_btn, because initView sets a
     * listener on each of them straight away.
     */
    public MyDialog(Context context, int layoutId) {
        super(context, R.style.dialog);
        this.mContext = context;
        initView(layoutId);
    }

    public MyDialog(Context context, String content, String left, String right) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.content = content;
        // left and right must be non-null. An empty string keeps the default label, and any other
        // value replaces it.
        this.leftText = left.isEmpty() ? leftText : left;
        this.rightText = right.isEmpty() ? rightText : right;
        initView(R.layout.my_dialog);
        setData();
    }

    public void setContent(String content) {
        contentTv.setVisibility(View.VISIBLE);
        contentTv.setText(content);
    }

    public void setTitle(String title) {
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(title);
    }

    /**
     * Only "l" hides the left button and only "r" hides the right one; any other string leaves
     * both buttons as they are.
     */
    public void setGone(String string) {
        if (string.equals("l")) {
            leftBtn.setVisibility(View.GONE);
        } else if (string.equals("r")) {
            rightBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 设置左边按钮的显示文字
     */
    public void setLeftText(String str) {
        leftBtn.setText(str);
    }

    public void setRightText(String str) {
        rightBtn.setText(str);
    }


    private void initView(int layoutId) {

        View view = LayoutInflater.from(mContext).inflate(layoutId, null);
        setContentView(view);
        contentTv = (TextView) view.findViewById(R.id.content_tv);
        titleTv = (TextView) view.findViewById(R.id.title_tv);
        leftBtn = (Button) view.findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rightBtn = (Button) view.findViewById(R.id.right_btn);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Zero decor padding with MATCH_PARENT width lets the dialog span the whole screen width,
        // while WRAP_CONTENT height keeps it only as tall as its content.
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    /**
     * Called only from the three-string constructor, after initView has found the views. The other
     * constructors keep whatever text the layout supplies.
     */
    private void setData() {
        contentTv.setText(content);
        leftBtn.setText(leftText);
        rightBtn.setText(rightText);
    }

    /**
     * Replaces the default dismiss listener, so a click leaves the dialog open unless the new
     * listener dismisses it.
     */
    public void setLeftListener(View.OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    public void setRightListener(View.OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }
}

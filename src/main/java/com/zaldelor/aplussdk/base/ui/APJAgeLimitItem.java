package com.zaldelor.aplussdk.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJAgeType_JP;

/**
 * One row of the age dialog's table: leftValue and rightValue from the layout, the right side
 * replaced by the bracket's description once setAgeLimit names it.
 */
public class APJAgeLimitItem extends FrameLayout {

    private final TextView right_tv;

    public APJAgeLimitItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.age_limit_item_layout, this);
        TextView left_tv = findViewById(R.id.left_tv);
        right_tv = findViewById(R.id.right_tv);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.APJAgeLimitItem);
        left_tv.setText(a.getString(R.styleable.APJAgeLimitItem_leftValue));
        right_tv.setText(a.getString(R.styleable.APJAgeLimitItem_rightValue));
        a.recycle();
    }

    public void setAgeLimit(APJAgeType_JP type) {
        right_tv.setText(type.getDescription());
    }
}

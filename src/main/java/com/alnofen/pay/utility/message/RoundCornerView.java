/*
 * A layout that inflates message_view_roundcorner.xml into itself and paints the image tagged
 * message_round_bg with a rounded fill whose color setViewType picks. init runs from every
 * constructor and leaves bgImg with a transparent rounded background, which setViewType can
 * replace afterwards. Every setViewType call also gives the layout itself the nine-patch button
 * background.
 */
package com.alnofen.pay.utility.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.alnofen.pay.utility.ui.MAbsoluteLayout;
import com.alnofen.pay.utility.ui.MImageView;
import com.alnofen.pay.utils.ResourceManager;

public class RoundCornerView extends MAbsoluteLayout {

    private MImageView bgImg;

    public RoundCornerView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        init();
    }

    public RoundCornerView(Context context, AttributeSet attrs) {

        super(context, attrs);

        init();
    }

    public RoundCornerView(Context context) {

        super(context);

        init();
    }

    public void setViewType(int type) {

        // Type 0 restores the transparent fill, and types 1 and 2 both use the same #0078ff fill.
        // Any other value keeps bgImg's current background.
        if (type == 0) {

            int bgColor = Color.parseColor("#00000000");

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(bgColor);
            gradientDrawable.setCornerRadius(6);
            bgImg.setBackgroundDrawable(gradientDrawable);

        } else if (1 == type) {

            int bgColor = Color.parseColor("#0078ff");

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(bgColor);
            gradientDrawable.setCornerRadius(6);

            bgImg.setBackgroundDrawable(gradientDrawable);
        } else if (2 == type) {

            int bgColor = Color.parseColor("#0078ff");

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(bgColor);
            gradientDrawable.setCornerRadius(6);

            bgImg.setBackgroundDrawable(gradientDrawable);
        }

        // Runs for every type, unknown ones included, and sets the background of this layout, not
        // of bgImg.
        ResourceManager.getInstance().setViewBg_Point9Icon(getContext(), this,
                "drawable/message_common_dialog_btn_bg.9.png");

    }

    private void init() {

        View view = ResourceManager.getInstance().inflate(getContext(), "message_view_roundcorner.xml", this, true);
        view.setBackgroundColor(Color.parseColor("#00000000"));

        // The cast assumes the tagged view in the inflated layout is an MImageView. bgImg must be
        // found here because setViewType paints it.
        bgImg = (MImageView) view.findViewWithTag("message_round_bg");

        int bgColor = Color.parseColor("#00000000");

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadius(6);

        bgImg.setBackgroundDrawable(gradientDrawable);
    }
}

/*
 * Shows a payment dialog for one product. onCreate reads the price and name from the arguments,
 * and onCreateView fills in the texts and wires the option rows, close icon and pay button. The
 * two option rows share the payType field: each one stores its code and swaps the two check images
 * so that one of them shows as selected. Tapping pay passes the clicked view and the current
 * payType to payListener when it is non-null. Only the close icon dismisses the dialog.
 */
package com.drabedex.android.songs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.drabedex.android.songs.wx.R;

public class DialogPayFragment extends DialogFragment {

    private PayListener payListener;
    private double price;
    private String productName;
    /**
     * Only 200 and 100 are ever stored here, by the two option rows, and the value reaches onPay
     * unchanged.
     */
    private int payType = 200;//200是弹窗微信支付
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogTheme);
        // Arguments must be set before the dialog is created, or getArguments() returns null here;
        // a missing price reads as 0.0 and a missing name as null.
        price = getArguments().getDouble("productPrice");
        productName = getArguments().getString("productName");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_pay_fragment, container, false);
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) rootView.findViewById(R.id.tv_name)).setText(productName);
        ((TextView) rootView.findViewById(R.id.tv_price)).setText("¥ " + price);
        RelativeLayout relWx = rootView.findViewById(R.id.rel_wx);
        RelativeLayout relZfb = rootView.findViewById(R.id.rel_zfb);
        final ImageView wxCheck = rootView.findViewById(R.id.iv_check_wx);
        final ImageView zfbCheck = rootView.findViewById(R.id.iv_check_zfb);
        relZfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 100;
                wxCheck.setImageResource(R.drawable.wx_radio_normal);
                zfbCheck.setImageResource(R.drawable.wx_radio_seletced);
            }
        });
        relWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 200;
                wxCheck.setImageResource(R.drawable.wx_radio_seletced);
                zfbCheck.setImageResource(R.drawable.wx_radio_normal);
            }
        });
        ((ImageView) rootView.findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button payBtn = rootView.findViewById(R.id.btn_pay);
        // The price is joined as a double, so 10 shows as "10.0" and 9.9 as "9.9", the same form
        // as the ¥ label above.
        payBtn.setText("支付 " + price + " 元");
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set the tap does nothing, and the dialog stays open either way.
                if (payListener != null) {
                    payListener.onPay(v, payType);
                }
            }
        });

        return rootView;
    }

    public interface PayListener {
        void onPay(View v, int payType);
    }
}

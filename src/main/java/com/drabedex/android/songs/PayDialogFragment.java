/*
 * Shows a payment dialog for one product. newInstance stores the price and name in the arguments
 * bundle, and onCreate reads them back. onCreateView fills in the name and price, lets the user
 * switch between the rel_wx and rel_zfb rows, and passes the chosen payType to the PayListener
 * when the pay button is pressed. payType is shared by the two row listeners and the pay button.
 * The dialog never starts a payment itself and does not dismiss itself after one.
 */
package com.drabedex.android.songs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabedex.android.songs.wx.R;

public class PayDialogFragment extends DialogFragment {
    private double price;
    private String productName;
    private PayListener payListener;
    private View rootView;
    /**
     * 200 is the default, so pressing pay without touching either row reports 200.
     */
    private int payType = 200;//200 wx, 100 ali

    public interface PayListener {
        void onPay(View v, int payt);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置自定义主题
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogTheme);
        Bundle bundle = getArguments();
        // Arguments are required: without newInstance or setArguments, getArguments returns null
        // and this line throws. A missing price key reads as 0.0.
        this.price = bundle.getDouble("productPrice");
        this.productName = bundle.getString("productName");
    }

    public static PayDialogFragment newInstance(double price, String productName){
        PayDialogFragment fragment = new PayDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putDouble("productPrice", price);
        bundle.putString("productName", productName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in rootView and reused if onCreateView runs again on this
        // instance. The texts and click listeners are set again on every call.
        if (rootView == null){
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.dialog_pay_fragment, container, false);
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_name = rootView.findViewById(R.id.tv_name);
        tv_name.setText(productName);
        TextView tv_price = rootView.findViewById(R.id.tv_price);
        // The double is concatenated as it is, so 9.9 shows as "¥ 9.9" and 10 as "¥ 10.0". The pay
        // button text below uses the same formatting.
        tv_price.setText("¥ "+price);
        RelativeLayout rel_wx = rootView.findViewById(R.id.rel_wx);
        RelativeLayout rel_zfb = rootView.findViewById(R.id.rel_zfb);
        final ImageView ivCheckWx = rootView.findViewById(R.id.iv_check_wx);
        final ImageView ivCheckZfb = rootView.findViewById(R.id.iv_check_zfb);

        rel_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row click sets payType and swaps the two check images, so only the
                // last-clicked row shows as selected.
                payType = 100;
                ivCheckWx.setImageResource(R.drawable.wx_radio_normal);
                ivCheckZfb.setImageResource(R.drawable.wx_radio_seletced);

            }
        });
        rel_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 200;
                ivCheckWx.setImageResource(R.drawable.wx_radio_seletced);
                ivCheckZfb.setImageResource(R.drawable.wx_radio_normal);
            }
        });

        ImageView iv_close = rootView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button btn_pay = rootView.findViewById(R.id.btn_pay);
        btn_pay.setText("支付 "+price+" 元");
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // payListener is read at click time, so it may be set after the dialog is shown.
                // With none set, the press does nothing and the dialog stays open.
                if (payListener != null){
                    payListener.onPay(v, payType);
                }
            }
        });

        return rootView;
    }


    /**
     * 设置支付回调
     */
    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

}

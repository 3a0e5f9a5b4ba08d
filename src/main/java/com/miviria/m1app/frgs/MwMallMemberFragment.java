/*
 * Shows the mall member menu, a column of rows whose clicks lead to other screens. Most rows ask
 * the host MWMainActivity to replace the current fragment. The shopping notes and return rows open
 * content pages through Consts.displayEntryContent, and the back row pops the activity's back
 * stack. Like the mall screen, it registers with the host while resumed and unregisters on pause.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.MyMessageChannel;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.consts.Consts;

public class MwMallMemberFragment extends MWFragment {

    private final static String TAG = MwMallMemberFragment.class.getSimpleName();

    public static MwMallMemberFragment newInstance() {
        return new MwMallMemberFragment();
    }

    private Context mContext;

    private LinearLayout layoutBack, layoutProfile, layoutPurchases, layoutSetting, layoutCoupon, layoutCustomer, layoutShoppingNotes, layoutReturnInstructions;

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the casts to MWMainActivity and for the string lookups in the click listeners.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_mw_mall_member,container,false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViews must come first, since initViews attaches listeners to every layout it binds.
        findViews(view);
        initViews();
    }

    /**
     *   Method find views.
     *
     *  @param v
     */
    private void findViews(View v) {

        layoutBack = v.findViewById(R.id.fragMallMember_back);
        layoutProfile = v.findViewById(R.id.fragMallMember_profile);
        layoutPurchases = v.findViewById(R.id.fragMallMember_purchases);
        layoutSetting = v.findViewById(R.id.fragMallMember_setting);
        layoutCoupon = v.findViewById(R.id.fragMallMember_coupon);
        layoutCustomer = v.findViewById(R.id.fragMallMember_customer);
        layoutShoppingNotes = v.findViewById(R.id.fragMallMember_shoppingNotes);
        layoutReturnInstructions = v.findViewById(R.id.fragMallMember_returnInstructions);
    }

    /**
     *   Method init views.
     */
    private void initViews() {

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back by popping the activity's fragment back stack instead of naming a
                // fragment, so the screen shown next is whatever was below this one.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        layoutProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        layoutPurchases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MW_MALL_ORDER_LIST, false, true, null);
            }
        });

        layoutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        layoutCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 我的優惠券
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MY_COUPONS, false, true, null);
            }
        });

        layoutCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 聯絡客服

                final MyMessageChannel channel = new MyMessageChannel(307204L);
                channel.setChannelName(mContext.getString(R.string.app_name));
                channel.setChannelType(0L);
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MESSAGE_NEW,false,true,channel);
            }
        });

        // This row and the return instructions row show fixed web pages through
        // Consts.displayEntryContent instead of replacing the fragment.
        layoutShoppingNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 購物注意事項

                Consts.displayEntryContent(mContext, "https://shop.example/store/shippment_app");

            }
        });

        layoutReturnInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退貨規則

                Consts.displayEntryContent(mContext, "https://shop.example/store/refund-app");

            }
        });
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        // Returns a fixed id, distinct from the other two mall fragments; msgDispatch above
        // ignores every message.
        return 598052;
    }
}

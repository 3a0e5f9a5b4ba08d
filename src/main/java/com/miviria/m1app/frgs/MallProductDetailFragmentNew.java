/*
 * Shows one store product: its name and thumbnail come straight from the MallProduct given to
 * newInstance. The description list fills in only after GetStoreProductDetailTask returns the full
 * product. Adapter callbacks lead to a message channel for questions, a cart update through
 * SetProductItemInCartTask, or the cart fragment. Sharing first shortens the product's share URL
 * and then opens the system chooser. Facebook app events record the view and each add-to-cart. The
 * product is held only in a field, not in fragment arguments, and refreshDetailInfo replaces it
 * with the fetched one.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterMallDescription;
import com.miviria.m1app.datas.MallProduct;
import com.miviria.m1app.datas.MallProductDescription;
import com.miviria.m1app.datas.MyMessageChannel;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetShortUrlTask;
import com.miviria.m1app.frgs.utils.GetStoreProductDetailTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.SetProductItemInCartTask;
import com.miviria.m1app.utils.UtilsMgr;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** app product detail page layout **/
@SuppressWarnings("ALL")
public class MallProductDetailFragmentNew extends MWFragment {
    private static final String TAG = MallProductDetailFragmentNew.class.getSimpleName();

    private Context mContext;
    private RecyclerView recyclerList;
    private LinearLayout layoutBack, layoutLoading;
    /**
     * This starts as the product passed to newInstance, or null if none was passed. After a
     * successful fetch it holds the detailed product, which is what later shares, questions and
     * add-to-cart events use.
     */
    private MallProduct mallProduct;
    private TextView textViewName;
    private ImageView imageView, imageViewSearch, imageViewShare;
    private AdapterMallDescription adapterMallDescription;
    public MallProductDetailFragmentNew() {
        // Required empty public constructor
    }

    /**
     * A null product leaves the field null: the header then shows no name or image, no share
     * listener is set, and the detail task receives null.
     */
    public static MallProductDetailFragmentNew newInstance(MallProduct mallProduct) {
        MallProductDetailFragmentNew frag = new MallProductDetailFragmentNew();
        if(mallProduct != null) {
            frag.mallProduct = mallProduct;
        }

        return frag;
    }

    @Override
    public int msgId() {return 598054;}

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
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mall_product_detail_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // logFbEvent runs after initViews but before the detail task finishes, so it reads the
        // price from the product as it was passed in.
        findViews(view);
        initViews();
        logFbEvent();
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private void logFbEvent() {
        // Nothing is logged when there is no product or no price.
        if(mallProduct != null && mallProduct.getPrice() != null && mallProduct.getPrice() != "") {
            try {
                String currency = "TWD";
                Bundle params = new Bundle();
                params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, "" + mallProduct.getId());
                AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                // The price is parsed as an integer, so "1200" logs a value of 1200. "1200.50"
                // throws NumberFormatException, which the catch absorbs, so no view event is sent.
                logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, Integer.valueOf(mallProduct.getPrice()).intValue(), params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void findViews(View v) {
        recyclerList = v.findViewById(R.id.fragMallProductDetailNew_list);
        layoutLoading = v.findViewById(R.id.fragMallProductDetailNew_loading);
        textViewName = v.findViewById(R.id.fragMallProductDetailNew_name);
        imageView = v.findViewById(R.id.fragMallProductDetailNew_image);
        layoutBack = v.findViewById(R.id.fragMallProductDetailNew_back);
        imageViewSearch = v.findViewById(R.id.fragMallProductDetailNew_search);
        imageViewShare = v.findViewById(R.id.fragMallProductDetailNew_share);
    }

    private void initViews() {
        // go back to previous page
        layoutBack.setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());

        // go to product search page
        imageViewSearch.setOnClickListener(view -> ((MWMainActivity)mContext).replaceFragment(
                FragUtils.FragID.MALL_SEARCH_PRODUCT, false, true, null));

        // The name and thumbnail are set only if the passed product has them; otherwise the
        // layout's defaults stay.
        if(mallProduct != null) {
            String productName = mallProduct.getName();
            if(productName != null && !TextUtils.isEmpty(productName)) {
                textViewName.setText(productName);
            }

            String thumbnailPath = mallProduct.getImagePath();
            if (thumbnailPath != null && !TextUtils.isEmpty(thumbnailPath)) {
                UtilsMgr.getImageLoaderSmall(mContext).displayImage(thumbnailPath, imageView,
                        UtilsMgr.getDisplayOptionsSmall(), null);
            }
        }

        recyclerList.setHasFixedSize(true);
        // The adapter starts empty; refreshDetailInfo adds the header and content rows later.
        adapterMallDescription = new AdapterMallDescription(mContext, new ArrayList<MallProductDescription>());
        recyclerList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerList.setAdapter(adapterMallDescription);

        // product description listener
        adapterMallDescription.setupAdapterListener(new AdapterMallDescription.AdapterDescriptionListener() {
            @Override
            public void productQuestion() {
                questionMwService();
            }

            @Override
            public void addToCart(int productId, int qty) {
                prepareAddToCart(productId, qty);
            }

            @Override
            public void checkOut() {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MALL_CART, false, true, null);
            }
        });

        // This runs after the adapter is attached, so a fast reply has somewhere to put its rows.
        getProductDetail();
        if(mallProduct != null) {
            // The listener reads the mallProduct field at click time, so after a successful fetch
            // it shares the detailed product.
            imageViewShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareProduct(mallProduct);
                }
            });
        }
    }

    /**
     * The product's share URL goes to GetShortUrlTask, and the shortened URL is sent through a
     * plain-text ACTION_SEND chooser.
     */
    private void shareProduct(MallProduct product) {
        String shareUrl = product.getShare_url();
        String shareContent = product.getShare_content();
        // If either value is null, a toast is shown and no request is made.
        if(shareUrl == null || shareContent == null) {
            Toast.makeText(mContext, "error! shareUrl/shareContent null"
                    , Toast.LENGTH_SHORT).show();
            return;
        }

        GetShortUrlTask getShortUrlTask = new GetShortUrlTask(mContext, shareUrl);
        getShortUrlTask.setTaskCallback(new GetShortUrlTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccessful, String shortenUrl) {
                // On failure nothing is shown and no chooser opens.
                if(isSuccessful) {
                    Log.i(TAG, "getShortUrl>> " + shortenUrl);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shortenUrl);
                    startActivity(Intent.createChooser(sendIntent, "Share URL"));
                }
            }
        });

        getShortUrlTask.execute();
    }

    /**
     * Opens the message fragment with a channel that has a fixed id, the app's name as its title,
     * type 0 and the current product attached, so the conversation carries the product.
     */
    private void questionMwService() {
        MyMessageChannel channel = new MyMessageChannel(307204L);
        channel.setChannelName(mContext.getString(R.string.app_name));
        channel.setChannelType(0L);
        channel.setMallProduct(mallProduct);
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MESSAGE_NEW, false, true, channel);
    }

    private void getProductDetail() {
        // Passes whatever mallProduct holds at the time, including null.
        GetStoreProductDetailTask getStoreProductDetailTask = new GetStoreProductDetailTask(mContext, mallProduct);
        getStoreProductDetailTask.setTaskCallback(new GetStoreProductDetailTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccessful, MallProduct product) {
                if(isSuccessful) {
                    refreshDetailInfo(product);
                }

                // The spinner is hidden whatever the outcome; on failure only the name and image
                // from the passed product remain.
                layoutLoading.setVisibility(View.GONE);
            }
        });

        getStoreProductDetailTask.execute();
    }

    /**
     * For a non-null product, this adds one header row of type 2 that carries the product, then
     * content rows of type 3 and type 4, in that order, without data of their own. A null product
     * leaves the list unchanged.
     */
    private void refreshDetailInfo(MallProduct product) {
        if(product != null) {
            mallProduct = product;
            MallProductDescription header = new MallProductDescription();
            header.setType(2);
            header.setProduct(product);
            adapterMallDescription.addHeader(header);
            MallProductDescription option = new MallProductDescription();
            option.setType(3);
            adapterMallDescription.addContent(option);
            MallProductDescription detail = new MallProductDescription();
            detail.setType(4);
            adapterMallDescription.addContent(detail);
        }
    }

    private void prepareCheckOut() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "webview");
            obj.put("auth", "1");
            obj.put("url", "https://shop.example/store/cart-app");
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + obj.toString());

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void prepareAddToCart(int productId, int qty) {
        // The add-to-cart event is logged before the request is sent, so it is recorded even if
        // the cart update fails.
        logFbEventAdd(productId, qty);
        SetProductItemInCartTask setProductItemInCartTask = new SetProductItemInCartTask(mContext, productId, qty);
        setProductItemInCartTask.setTaskCallback(new SetProductItemInCartTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccessful) {
                // refreshAddToCart runs only when the server reports success.
                if(isSuccessful && adapterMallDescription != null) {
                    adapterMallDescription.refreshAddToCart();
                }
            }
        });

        setProductItemInCartTask.execute();
    }

    /**
     * The event uses the productId from the adapter and the unit price of mallProduct, for example
     * "1200.5" becomes 1200.5. qty is not part of the event value.
     */
    private void logFbEventAdd(int productId, int qty) {
        if(mallProduct != null) {
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId + "");
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "TWD");
            AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
            // Double.valueOf throws on a null or non-numeric price; the catch below absorbs that,
            // as in logFbEvent.
            try {
                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, Double.valueOf(mallProduct.getPrice()).doubleValue(), params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}

/*
 * Renders a product detail page as a RecyclerView, picking each row's layout from the row's type:
 * a product header, an image, web content, a return-info link or plain text. Binding the header
 * fills in the name, prices, breadcrumbs, rating, and either one image or a paged image set with
 * dots. It also wires the size and quantity spinners to the shared productId and quantityValue
 * fields, which addToCart passes to the AdapterDescriptionListener. The web row loads content for
 * mProductId, which is set when the header binds, and a JavaScript bridge reports the page height
 * back so the row can be resized. The Context must be an MWMainActivity, because the constructor
 * and several click handlers cast it.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.DialogFragmentImage;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.TrackProductView;
import com.miviria.m1app.views.utils.DotImageView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps state across binds: the last bound header and web holders and the selected product id and
 * quantity, so the click handlers and the public refresh calls act on whatever was bound most
 * recently.
 */
public class AdapterMallDescription extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterMallDescription";

    /**
     * The list may stay null until add, addHeader or addContent gives it a value, and getItemCount
     * then reports zero rows.
     */
    private Context mContext;
    private ArrayList<MallProductDescription> mList;

    private LayoutInflater mInflater;

    /**
     * One animation instance, loaded once, is replayed on the question, add-to-cart and quantity
     * buttons.
     */
    private Animation animScale;

    /**
     * Set when the header row binds and read again by processQuantity.
     */
    private MallProduct mallProduct;
    /**
     * mProductId is the header product's id; productId is the id sent to the cart, where -1 means
     * no size has been chosen yet, and it equals mProductId when the product has no sizes.
     */
    private int mProductId = -1, productId = -1;
    /**
     * A 1-based count taken from the quantity spinner as position + 1, so the first entry gives 1;
     * it starts at 1 when no quantity is chosen.
     */
    private int quantityValue = 1;
    /**
     * Rebuilt on each multi-image header bind; the page listener selects the dot whose index
     * matches the current page.
     */
    private DotImageView[] dots;
    private MwPref mwPref;

    private AdapterDescriptionListener listener = null;
    /**
     * Last header holder that was bound; addToCart and refreshAddToCart use it, so both need a
     * header to have been bound first.
     */
    private ViewHolderHeader viewHolderHeader;
    /**
     * Last web holder that was bound; WebViewResizer resizes this holder's frame and skips the
     * change while it is null.
     */
    private ViewHolderWebView viewHolderWebView;

    public AdapterMallDescription(Context context, ArrayList<MallProductDescription> list) {
        mContext = context;
        // Throws ClassCastException if the context is not an MWMainActivity; the preferences
        // object is used later to convert dp to pixels for image rows.
        mwPref = ((MWMainActivity)context).getPref();
        mInflater = LayoutInflater.from(context);

        mList = list;

        animScale = AnimationUtils.loadAnimation(mContext, R.anim.anim_scale);
    }

    /**
     * Callbacks to the host; each call site checks for null first, so an adapter with no listener
     * set just ignores those clicks.
     */
    public interface AdapterDescriptionListener {
        void productQuestion();
        void addToCart(int productId, int quantity);
        void checkOut();
    }

    public void setupAdapterListener(AdapterDescriptionListener l) {
        listener = l;
    }

    /**
     * Inserting at index 0 keeps the header as the first row, ahead of any content already added.
     */
    public void addHeader(MallProductDescription header) {
        if(mList == null) {
            mList = new ArrayList<MallProductDescription>();
        }
        mList.add(0, header);
        notifyDataSetChanged();
    }

    /**
     * Appends one row at the end and creates the list on first use, like addHeader.
     */
    public void addContent(MallProductDescription desc) {
        if(mList == null) {
            mList = new ArrayList<MallProductDescription>();
        }
        mList.add(desc);
        notifyDataSetChanged();
    }//addContent

    /**
     * With a null list, the passed list object itself is adopted, even if it is null. Otherwise
     * isNew clears the rows first and the new rows are appended. Example: 3 existing rows plus 2
     * new ones give 5 rows with isNew false and 2 rows with isNew true.
     */
    public void add(ArrayList<MallProductDescription> list, boolean isNew) {
        if (mList == null) {
            mList = list;
        } else {
            if(isNew)
                mList.clear();

            if(list != null)
                mList.addAll(list);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own type picks the layout; an empty or null list reports 0, which
        // onCreateViewHolder treats as a text row.
        return (mList != null && mList.size() > 0) ? mList.get(position).getType() : 0;
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view: 2 header, 1 image, 3 web content, 4 return info, otherwise text.
        if(viewType == 2) {
            View headerView = mInflater.inflate(R.layout.view_mall_product_base_info, parent, false);
            return new AdapterMallDescription.ViewHolderHeader(headerView);
        } else if(viewType == 1) {
            View imageView = mInflater.inflate(R.layout.item_recycler_pro_des_image, parent, false);
            return new AdapterMallDescription.ViewHolderImage(imageView);
        } else if(viewType == 3) {
            View webView = mInflater.inflate(R.layout.item_recycler_pro_des_web, parent, false);
            return new AdapterMallDescription.ViewHolderWebView(webView);
        } else if(viewType == 4) {
            View layout = mInflater.inflate(R.layout.item_recycler_pro_return, parent, false);
            return new ViewHolderLayout(layout);
        } else {
            View textView = mInflater.inflate(R.layout.item_recycler_pro_des_text, parent, false);
            return new AdapterMallDescription.ViewHolderText(textView);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Rows are read by position from mList, and the holder's class decides which branch below
        // fills them.
        MallProductDescription description = mList.get(position);

        if(holder instanceof ViewHolderImage) {
            String url = description.getContent();
            if (url != null && !TextUtils.isEmpty(url)) {
                // The row's height is converted from dp to pixels by the preferences helper, then
                // scaled to 60%; for example, a conversion result of 1000 px gives a 600 px frame.
                int height = (int)(mwPref.convertDpToPixel(description.getHeight()) * 0.6);
                // The frame is given full width and the computed height before the image loads, so
                // the row keeps its size while the image downloads.
                RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                ((ViewHolderImage)holder)
                        .layoutFrame.setLayoutParams(rlParams);

                UtilsMgr.getImageLoaderSmall(mContext).displayImage(url, ((ViewHolderImage) holder).imageView,
                        UtilsMgr.getDisplayOptionsSmall(), null);
            }
        } else if(holder instanceof ViewHolderHeader) {
            // Recorded so addToCart can open the size spinner and refreshAddToCart can restyle the
            // buttons later.
            viewHolderHeader = ((ViewHolderHeader) holder);
            mallProduct = description.getProduct();
            // Hidden first because holders are recycled; it is made visible again only when both
            // the rating and the count are positive.
            viewHolderHeader.layoutRatingFrame.setVisibility(View.GONE);

            // The web row's request uses this id, so it should be set before that row binds;
            // addHeader keeps the header at position 0 for that reason.
            mProductId = mallProduct.getId();
            viewHolderHeader.textViewProductName.setText(mallProduct.getName());//name
            viewHolderHeader.textViewPrice.setText(String.format("NT$%s", mallProduct.getPrice()));//price
            viewHolderHeader.trackProductView.updateInfo(mProductId, mallProduct.getIs_in_wishlist());

            // Cleared first so rebinding a recycled header doesn't stack a second set of
            // breadcrumb links.
            viewHolderHeader.layoutBreadcrumb.removeAllViews();
            if(mallProduct.getBreadcrumbs() != null) {
                for (Breadcrumbs b : mallProduct.getBreadcrumbs()) {
                    TextView textView = createBreadView(b);
                    viewHolderHeader.layoutBreadcrumb.addView(textView);
                }
            }

            // For VIP products, the struck-through price is followed by the VIP message; the
            // strike spans from 0 to the total length minus the message length. Example: "NT$100"
            // plus a 7-character message is 13 characters, so characters 0 to 6 are struck.
            if(mallProduct.getVipLevel() > 0 && !TextUtils.isEmpty(mallProduct.getVipMsg())) {
                String text = String.format("NT$%s", mallProduct.getPrice()) + mallProduct.getVipMsg();
                Spannable spannableStr = new SpannableStringBuilder(text);
                spannableStr.setSpan(new StrikethroughSpan(), 0, spannableStr.length()-mallProduct.getVipMsg().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                viewHolderHeader.textViewPrice.setText(spannableStr);
            } else {
                // On sale, the regular price is struck and the sale price follows after a leading
                // space. Example: "NT$200" + " NT$150" is 13 characters, the sale part is 7, so
                // the strike covers 0 to 6.
                if (mallProduct.getOn_sale() == 1) {//on sale
                    String regPrice = String.format("NT$%s", mallProduct.getRegular_price());
                    String price = String.format(" NT$%s", mallProduct.getPrice());

                    String compare = regPrice + price;

                    Spannable spannableStr = new SpannableStringBuilder(compare);
                    spannableStr.setSpan(new StrikethroughSpan(), 0, spannableStr.length() - price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    viewHolderHeader.textViewPrice.setText(spannableStr);
                } else {
                    viewHolderHeader.textViewPrice.setText(String.format("NT$%s", mallProduct.getPrice()));//price
                }
            }
            float rating = mallProduct.getRatingAverage();
            int count = mallProduct.getRatingCount();

            // A zero rating or a zero count leaves the frame hidden, so products with no reviews
            // show no rating and no link to the rating page.
            if(rating > 0 && count > 0) {
                viewHolderHeader.layoutRatingFrame.setVisibility(View.VISIBLE);
                viewHolderHeader.layoutRatingFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProductRating();
                    }
                });
                viewHolderHeader.ratingBar.setRating(rating);
                viewHolderHeader.textViewRating.setText(String.format("(%d)", count));//rating value
            }
            viewHolderHeader.textViewDescription.setText(mallProduct.getDescriptionShort());

            //images
            boolean isMulti = false;
            // Stays empty unless there is more than one image, since the pager and dots are only
            // used for multiple images.
            ArrayList<String> listPaths = new ArrayList<>();
            ArrayList<MallProductImage> listImgs = mallProduct.getImages();
            // Kept final so the page listener below can show the total in its "current/total"
            // text.
            final int imageCnt = (listImgs != null) ? listImgs.size() : 0;

            if (listImgs != null && listImgs.size() > 1) {
                isMulti = true;
                listPaths = MallProductImage.getPathArr(listImgs);
            }

            String tempPath = mallProduct.getImagePath();

            Log.e(TAG, "tempPath>> " + tempPath);

            // An empty main image path falls back to the first gallery image's src.
            if ((tempPath == null || TextUtils.isEmpty(tempPath)) && (listImgs != null && listImgs.size() > 0)) {
                tempPath = listImgs.get(0).getSrc();
            }

            // With no path at all, this whole block is skipped, so the image, pager and dot
            // visibility are left as the layout or the previous bind set them.
            if (tempPath != null && !TextUtils.isEmpty(tempPath)) {
                UtilsMgr.getImageLoaderSmall(mContext).displayImage(tempPath, viewHolderHeader.imageView,
                        UtilsMgr.getDisplayOptionsSmall(), null);

                final String imgPath = tempPath;
                viewHolderHeader.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toastImage(imgPath);
                    }
                });

                Log.e(TAG, "showPager>> " + isMulti);

                // The single-image state is the default; the multi-image branch below switches to
                // the pager, counter and dots.
                viewHolderHeader.imageView.setVisibility(View.VISIBLE);
                viewHolderHeader.viewPager.setVisibility(View.GONE);
                viewHolderHeader.textVieImg.setVisibility(View.GONE);
                viewHolderHeader.layoutDots.setVisibility(View.GONE);
                if (isMulti) {
                    int dotCnt = listPaths.size();
                    // One dot per image path, with dot 0 selected to match the pager's first page.
                    dots = new DotImageView[dotCnt];
                    viewHolderHeader.layoutDots.removeAllViews();

                    for (int i = 0; i < dotCnt; i++) {
                        DotImageView dot = new DotImageView(mContext, null, i);
                        if (i == 0) {
                            dot.setSelectStatus(true);
                        }
                        viewHolderHeader.layoutDots.addView(dot);
                        dots[i] = dot;
                    }

                    viewHolderHeader.imageView.setVisibility(View.GONE);
                    viewHolderHeader.viewPager.setVisibility(View.VISIBLE);
                    viewHolderHeader.textVieImg.setVisibility(View.VISIBLE);
                    viewHolderHeader.layoutDots.setVisibility(View.VISIBLE);

                    ImagePagerAdapter adapter = new ImagePagerAdapter(mContext, listPaths);
                    viewHolderHeader.viewPager.setAdapter(adapter);
                    // The counter starts at page 1, for example "1/4" for four images.
                    viewHolderHeader.textVieImg.setText(String.format("1/%d", listPaths.size()));//first position
                    viewHolderHeader.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            ViewHolderHeader vh = (ViewHolderHeader) holder;
                            vh.textVieImg.setText(String.format("%d/%d", position + 1, imageCnt));//current position

                            for (int i = 0; i < dots.length; i++) {
                                DotImageView dot = dots[i];
                                if (i == position) {
                                    dot.setSelectStatus(true);
                                } else {
                                    dot.setSelectStatus(false);
                                }
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
                }
            }

            // The question and checkout handlers are set again on each bind and only forward to
            // the listener when one is set.
            viewHolderHeader.layoutQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(animScale);

                    if(listener != null)
                        listener.productQuestion();
                }
            });

            viewHolderHeader.buttonCheckout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.checkOut();
                }
            });

            // Sets up the size and quantity spinners and the add-to-cart button for this product.
            processQuantity(holder, mallProduct);
        } else if(holder instanceof ViewHolderWebView) {
            // Recorded so the JavaScript height callback can find the frame to resize.
            viewHolderWebView = ((ViewHolderWebView) holder);
            ((ViewHolderWebView) holder).webView.getSettings().setJavaScriptEnabled(true);
            ((ViewHolderWebView) holder).webView.getSettings().setBuiltInZoomControls(true);
            ((ViewHolderWebView) holder).webView.getSettings().setDisplayZoomControls(false);
            ((ViewHolderWebView) holder).webView.addJavascriptInterface(new WebViewResizer(), "WebViewResizer");
            ((ViewHolderWebView) holder).webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                // After load, a script passes the body's offsetHeight to processHeight so the row
                // grows to fit the content, and the spinner is hidden.
                @Override
                public void onPageFinished(WebView view, String url) {
                    ((ViewHolderWebView) holder).webView.loadUrl(
                            "javascript:window.WebViewResizer.processHeight(document.querySelector('body').offsetHeight);"
                    );
                    ((ViewHolderWebView) holder).progressBar.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d(TAG, "shouldOverrideUrlLoading url>> " + url);
                    // Every link tapped inside the content is handed to the app's command handler,
                    // and returning true stops the WebView from navigating itself.
                    openExternalUrl(url);
                    return true;
                }
            });

            // The content is requested by post_id using mProductId, which is still -1 if no header
            // has bound yet.
            String url = "https://www.mall-site.example/api/wc_v1/displayProductContent.php" + String.format("?post_id=%d", mProductId);
            ((ViewHolderWebView) holder).webView.loadUrl(url);
        } else if(holder instanceof ViewHolderLayout) {
            ((ViewHolderLayout) holder).layoutReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The return-info row opens a fixed page through Consts.displayEntryContent.
                    Consts.displayEntryContent(mContext, "https://www.mall-site.example/store/shippment_app");
                }
            });
        } else {
            ((ViewHolderText) holder).textView.setText(description.getContent());
        }
    }

    /**
     * Looks up every header view once per holder, so binding only sets values and listeners.
     */
    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        protected LinearLayout layoutBreadcrumb;
        protected TextView textViewProductName;
        protected TrackProductView trackProductView;
        protected ImageView imageView;
        protected ViewPager viewPager;
        protected LinearLayout layoutDots;
        protected TextView textVieImg;
        protected TextView textViewPrice;
        protected LinearLayout layoutQuestion;
        protected LinearLayout layoutSize, layoutQuantity;
        protected Spinner spinnerSize, spinnerQuantity;
        protected RatingBar ratingBar;
        protected TextView textViewRating;
        protected Button buttonAddCart, buttonCheckout;
        protected TextView textViewDescription;
        protected LinearLayout layoutRatingFrame;

        public ViewHolderHeader(View view) {
            super(view);

            layoutBreadcrumb = (LinearLayout) view.findViewById(R.id.viewMallProductBase_breadcrumbLayout);
            textViewProductName = (TextView) view.findViewById(R.id.viewMallProductBase_name);
            trackProductView = (TrackProductView) view.findViewById(R.id.viewMallProductBase_track);
            imageView = (ImageView) view.findViewById(R.id.viewMallProductBase_image);
            viewPager = (ViewPager) view.findViewById(R.id.viewMallProductBase_viewpager);
            layoutDots = (LinearLayout) view.findViewById(R.id.viewMallProductBase_dots);
            textVieImg = (TextView) view.findViewById(R.id.viewMallProductBase_imgText);
            textViewPrice = (TextView) view.findViewById(R.id.viewMallProductBase_price);
            layoutQuestion = (LinearLayout) view.findViewById(R.id.viewMallProductBase_question);
            layoutSize = (LinearLayout) view.findViewById(R.id.viewMallProductBase_sizeFrame);
            layoutQuantity = (LinearLayout) view.findViewById(R.id.viewMallProductBase_quantityFrame);
            spinnerSize = (Spinner) view.findViewById(R.id.viewMallProductBase_spinnerSize);
            spinnerQuantity = (Spinner) view.findViewById(R.id.viewMallProductBase_spinnerQuantity);
            ratingBar = (RatingBar) view.findViewById(R.id.viewMallProductBase_ratingBar);
            textViewRating = (TextView) view.findViewById(R.id.viewMallProductBase_ratingValue);
            buttonAddCart = (Button) view.findViewById(R.id.viewMallProductBase_addCart);
            buttonCheckout = (Button) view.findViewById(R.id.viewMallProductBase_checkout);
            textViewDescription = (TextView) view.findViewById(R.id.viewMallProductBase_descriptionShort);
            layoutRatingFrame = (LinearLayout) view.findViewById(R.id.viewMallProductBase_ratingFrame);
        }
    }
    public class ViewHolderText extends RecyclerView.ViewHolder {
        protected TextView textView;

        public ViewHolderText(View view) {
            super(view);

            textView = (TextView) view.findViewById(R.id.itemRecyclerProductDesText_content);
        }
    }

    public class ViewHolderImage extends RecyclerView.ViewHolder {
        protected RelativeLayout layoutFrame;
        protected ImageView imageView;

        public ViewHolderImage(View view) {
            super(view);

            layoutFrame = (RelativeLayout) view.findViewById(R.id.itemRecyclerProductDesImage_frame);
            imageView = (ImageView) view.findViewById(R.id.itemRecyclerProductDesImage_content);
        }
    }

    public class ViewHolderWebView extends RecyclerView.ViewHolder {
        protected RelativeLayout layoutFrame;
        protected WebView webView;
        protected ProgressBar progressBar;

        public ViewHolderWebView(View view) {
            super(view);

            layoutFrame = (RelativeLayout) view.findViewById(R.id.itemRecyclerProductDesWeb_frame);
            webView = (WebView) view.findViewById(R.id.itemRecyclerProductDesWeb_content);
            progressBar = (ProgressBar) view.findViewById(R.id.itemRecyclerProductDesWeb_progress);
        }
    }

    public class ViewHolderLayout extends RecyclerView.ViewHolder {
        protected LinearLayout layoutReturn;

        public ViewHolderLayout(View view) {
            super(view);

            layoutReturn = (LinearLayout) view.findViewById(R.id.itemRecyclerProductReturn);
        }
    }

    /**
     * Shows the tapped image in a DialogFragmentImage through the activity's support fragment
     * manager, tagged "toastImage".
     */
    private void toastImage(String path) {
        FragmentManager fm = ((MWMainActivity)mContext).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DialogFragmentImage fragmentImage = new DialogFragmentImage();
        fragmentImage.setupImageUrl(mContext, path);
        fragmentImage.show(ft, "toastImage");
    }

    /**
     * Each breadcrumb is a green 16sp link shown as its title followed by ">". A tap with an empty
     * command goes back to the mall fragment; otherwise the command is sent to
     * UtilsMgr.sendMwAppCmd.
     */
    private TextView createBreadView(final Breadcrumbs bread) {
        TextView textView = new TextView(mContext);
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setTextColor(mContext.getResources().getColor(R.color.main_green));
        textView.setText(bread.getTitle() + ">");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cmd = bread.getCmd();
                if(TextUtils.isEmpty(cmd)) {
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MW_MALL, true, true, null);
                } else {
                    UtilsMgr.sendMwAppCmd(mContext, cmd);
                }
            }
        });
        textView.setTextSize(16);

        return textView;
    }

    /**
     * Wraps the URL in an app command: the "mwapp:" prefix followed by JSON with cmd "webview",
     * auth "1" and the url. A JSON error is printed and the tap does nothing.
     */
    private void openExternalUrl(String url) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "webview");
            jsonObject.put("auth", "1");
            jsonObject.put("url", url);

            StringBuilder sb = new StringBuilder();
            sb.append("mwapp:").append(jsonObject.toString());

            UtilsMgr.sendMwAppCmd(mContext, sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the rating fragment and passes the product id as a string argument.
     */
    private void showProductRating() {
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MALL_PRODUCT_RATING, false, true, String.valueOf(mProductId));
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, so the resize is posted to
     * the UI thread. The CSS height is scaled by the screen density; for example, 800 at density
     * 2.75 becomes a 2200 px frame, at full screen width.
     */
    private class WebViewResizer {
        @JavascriptInterface
        public void processHeight(int height) {
            ((MWMainActivity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(viewHolderWebView != null) {
                        viewHolderWebView.layoutFrame.setLayoutParams(new RelativeLayout.LayoutParams(
                                mContext.getResources().getDisplayMetrics().widthPixels,
                                (int) (height * mContext.getResources().getDisplayMetrics().density)));
                    }
                }
            });
        }
    }

    /**
     * With sizes, a placeholder is put first, and the quantity list shows only "1" until a real
     * size is picked, which sets productId and rebuilds the quantities. Without sizes, the
     * product's own id is used, the size frame is hidden, and stock decides between a 1..stock
     * list and an out-of-stock button.
     */
    private void processQuantity(RecyclerView.ViewHolder holder, MallProduct product) {
        if(mallProduct != null) {
            // Copied so that inserting the placeholder leaves the product's own size list
            // unchanged.
            productSizes = (product.getSizes() != null) ? new ArrayList<MallProductSize>(product.getSizes()) : null;
            if (productSizes != null && productSizes.size() > 0) {//has sizes
                // Placeholder with id -1 and quantity 0, so spinner position 0 means no size is
                // selected.
                MallProductSize ph = new MallProductSize();
                ph.setName(mContext.getString(R.string.item_select_an_option));
                ph.setId(-1);
                ph.setQuantity(0);

                productSizes.add(0, ph);

                AdapterProductSize adapter = new AdapterProductSize(mContext, productSizes);
                ((ViewHolderHeader) holder).spinnerSize.setAdapter(adapter);
                ((ViewHolderHeader) holder).spinnerSize.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Reset on every selection; choosing the placeholder at position 0 leaves
                        // -1, so addToCart opens the size spinner instead of adding.
                        productId = -1;
                        if (position > 0) {
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                            productId = ((MallProductSize) parent.getItemAtPosition(position)).getId();

                            refreshQuantity(holder, productSizes, position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Holds a single "1" entry until a size is picked and refreshQuantity replaces it.
                ArrayAdapter<String> adapterQuantity = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, Arrays.asList("1"));
                adapterQuantity.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
                ((ViewHolderHeader) holder).spinnerQuantity.setAdapter(adapterQuantity);

                ((ViewHolderHeader) holder).buttonAddCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addToCart();
                    }
                });
            } else {//no sizes
                // No size choice is needed here, so the cart gets the header product's id
                // directly.
                productId = mProductId;

                ((ViewHolderHeader) holder).layoutSize.setVisibility(View.GONE);

                // Stock of 3 gives entries "1", "2" and "3"; picking position 2 sets quantityValue
                // to 3.
                int maxQuantity = product.getStockQuantity();
                if (maxQuantity > 0) {//quantity
                    ArrayList<String> quantities = new ArrayList<String>();
                    for(int i=1; i<=maxQuantity; i++) {
                        quantities.add("" + i);
                    }
                    ArrayAdapter<String> adapterQuantity = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, quantities);
                    adapterQuantity.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
                    ((ViewHolderHeader) holder).spinnerQuantity.setAdapter(adapterQuantity);
                    ((ViewHolderHeader) holder).spinnerQuantity.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            quantityValue = position + 1;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    ((ViewHolderHeader) holder).buttonAddCart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.startAnimation(animScale);

                            addToCart();
                        }
                    });
                } else {//no quantity
                    ((ViewHolderHeader) holder).buttonAddCart.setClickable(false);
                    ((ViewHolderHeader) holder).buttonAddCart.setText(mContext.getString(R.string.item_out_of_stock));
                    ((ViewHolderHeader) holder).buttonAddCart.setTextColor(Color.WHITE);
                    ((ViewHolderHeader) holder).buttonAddCart.setBackgroundResource(R.drawable.shape_radius_gray);
                }
            }
        }

    }

    /**
     * Reads the stock of the chosen size, resets the button to its add-to-cart style, and hides
     * checkout so an earlier added-to-cart state is cleared. The quantity list is then rebuilt
     * from 1 up to that stock, or the button shows out of stock when the stock is zero or less.
     */
    private void refreshQuantity(RecyclerView.ViewHolder holder, ArrayList<MallProductSize> sizes, int position) {
        int maxQuantity = sizes.get(position).getQuantity();
        ((ViewHolderHeader) holder).buttonAddCart.setClickable(false);
        ((ViewHolderHeader) holder).buttonAddCart.setText(mContext.getString(R.string.item_add_to_cart));
        ((ViewHolderHeader) holder).buttonAddCart.setTextColor(Color.WHITE);
        ((ViewHolderHeader) holder).buttonAddCart.setBackgroundResource(R.drawable.shape_radius_green);
        ((ViewHolderHeader) holder).buttonCheckout.setVisibility(View.GONE);

        if(maxQuantity > 0) {//quantity
            ArrayList<String> quantities = new ArrayList<String>();
            // For a size with stock 2, the entries are "1" and "2".
            for(int i=1; i<=maxQuantity; i++) {
                quantities.add("" + i);
            }
            ArrayAdapter<String> adapterQuantity = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, quantities);
            adapterQuantity.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            ((ViewHolderHeader) holder).spinnerQuantity.setAdapter(adapterQuantity);
            ((ViewHolderHeader) holder).spinnerQuantity.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    quantityValue = position + 1;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            ((ViewHolderHeader) holder).buttonAddCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(animScale);

                    addToCart();
                }
            });
        } else {//no quantity
            ((ViewHolderHeader) holder).buttonAddCart.setClickable(false);
            ((ViewHolderHeader) holder).buttonAddCart.setText(mContext.getString(R.string.item_out_of_stock));
            ((ViewHolderHeader) holder).buttonAddCart.setBackgroundResource(R.drawable.shape_radius_gray);
        }
    }
    /**
     * Includes the placeholder at index 0, so indexes match spinner positions when refreshQuantity
     * is called with the selected position.
     */
    private ArrayList<MallProductSize> productSizes;

    /**
     * While no size is chosen, this opens the size spinner as a prompt; otherwise it sends the
     * current productId and quantityValue to the listener.
     */
    private void addToCart() {
        if(productId == -1) {
            viewHolderHeader.spinnerSize.performClick();
        } else {
            if(listener != null)
                listener.addToCart(productId, quantityValue);
        }
    }

    /**
     * Switches the last bound header to its added-to-cart state: checkout is shown and the add
     * button is relabelled and restyled. It needs a header to have been bound first.
     */
    public void refreshAddToCart() {
        viewHolderHeader.buttonCheckout.setVisibility(View.VISIBLE);

        viewHolderHeader.buttonAddCart.setClickable(false);
        viewHolderHeader.buttonAddCart.setText(mContext.getString(R.string.item_has_been_added_to_cart));
        viewHolderHeader.buttonAddCart.setTextColor(mContext.getResources().getColor(R.color.dark_green));
        viewHolderHeader.buttonAddCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_white_stroke_light_gray));
    }
}

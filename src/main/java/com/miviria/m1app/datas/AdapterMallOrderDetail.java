/*
 * Renders an order's details as a mixed list whose row layout is chosen by each entry's type code:
 * 1 header, 3 green key/value, 4 product with image, 5 tracking, 6 service question, 7 coupon, and
 * anything else a plain key/value row. Most row labels are looked up while binding, as string
 * resources named item_ followed by the entry key, so keys must match resource names. Tapping a
 * tracking row copies its value to the clipboard, stores its URL in a field and shows a
 * confirmation dialog; when that dialog is read, the URL goes to the AdapterListener. The QA row
 * asks the listener to contact the service.
 */
package com.miviria.m1app.datas;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.DialogFragmentMessage;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterMallOrderDetail extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = AdapterMallOrderDetail.class.getSimpleName();
    private ArrayList<MallOrderDetail> mList;
    private LayoutInflater mInflater;

    private Context mContext;
    /**
     * Set by copyHandle from the last tapped tracking row and read later when the dialog is read,
     * so it always holds the most recent tap's URL.
     */
    private String trackUrl;
    /**
     * Package name that getIdentifier needs to resolve string resources by name.
     */
    private String packageName;

    /**
     * Registering a listener is optional; every place that uses it checks for null first.
     */
    public void setupAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    private AdapterListener adapterListener = null;
    public interface AdapterListener {
        void questionMwService();
        void trackAction(String url);
    }

    public AdapterMallOrderDetail(Context context, ArrayList<MallOrderDetail> list) {
        this.mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(mContext);
        this.packageName = mContext.getPackageName();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the entry's own type code from getItemViewType; 0, 2 and any other unlisted
        // code fall through to the normal layout.
        if (viewType == 1) {
            return new ViewHolderHeader(mInflater.inflate(R.layout.item_recycler_order_header, parent, false));
        } else if (viewType == 3) {
            return new ViewHolderGNormal(mInflater.inflate(R.layout.item_recycler_order_green, parent, false));
        } else if (viewType == 4) {
            return new ViewHolderProduct(mInflater.inflate(R.layout.item_recycler_order_product, parent, false));
        } else if (viewType == 5) {
            return new ViewHolderTracking(mInflater.inflate(R.layout.item_recycler_order_tracking, parent, false));
        } else if (viewType == 6) {
            return new ViewHolderQA(mInflater.inflate(R.layout.item_recycler_qa, parent, false));
        } else if (viewType == 7) {
            return new ViewHolderCoupon(mInflater.inflate(R.layout.item_recycler_coupon, parent, false));
        } else {
            return new ViewHolderNormal(mInflater.inflate(R.layout.item_recycler_order_normal, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MallOrderDetail detail = mList.get(position);
        final String key = detail.getKey();

        if (holder instanceof ViewHolderHeader) {
            // Header keys are used as resource names directly, without the item_ prefix, so each
            // header key must name an existing string resource.
            int resHeader = mContext.getResources().getIdentifier(key, "string", packageName);
            ((ViewHolderHeader) holder).textView.setText(mContext.getString(resHeader));
        } else if (holder instanceof ViewHolderGNormal) {
            // Green rows fall back to the raw key when no item_ resource exists, since
            // getIdentifier returns 0 for a missing name. For example, key total with no
            // item_total resource shows total.
            String itemKey = String.format("item_%s", key);
            int resKey = mContext.getResources().getIdentifier(itemKey, "string", packageName);
            if (resKey > 0) {
                ((ViewHolderGNormal) holder).textViewKey.setText(mContext.getString(resKey));
            } else {
                ((ViewHolderGNormal) holder).textViewKey.setText(key);
            }

            ((ViewHolderGNormal) holder).textViewValue.setText(detail.getValue());
        } else if (holder instanceof ViewHolderProduct) {
            ViewHolderProduct viewHolderProduct = (ViewHolderProduct) holder;

            String url = detail.getUrl();
            if (url != null && !TextUtils.isEmpty(url)) {
                UtilsMgr.getImageLoader(mContext)
                        .displayImage(url, viewHolderProduct.imageView, UtilsMgr.getDisplayOptions(), null);
            }

            // Product rows show the key text itself, not a looked-up resource.
            viewHolderProduct.textViewKey.setText(detail.getKey());
            viewHolderProduct.textViewValue.setText(detail.getValue());
            viewHolderProduct.textViewPreValue.setText(detail.getPreValue());
        } else if (holder instanceof ViewHolderTracking) {
            ViewHolderTracking viewHolderTracking = (ViewHolderTracking) holder;
            String value = detail.getValue();
            String itemKey = String.format("item_%s", key);
            // Unlike green rows, tracking, coupon and normal rows have no fallback, so the item_
            // resource for their key must exist.
            int resKey = mContext.getResources().getIdentifier(itemKey, "string", packageName);
            viewHolderTracking.textViewKey.setText(mContext.getString(resKey));
            viewHolderTracking.textViewValue.setText(value);

            viewHolderTracking.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // detail is final, so the handler copies the entry that was bound to this row.
                    copyHandle(detail);
                }
            });
        } else if (holder instanceof ViewHolderQA) {
            ((ViewHolderQA) holder).textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapterListener != null) {
                        adapterListener.questionMwService();
                    }
                }
            });
        } else if (holder instanceof ViewHolderCoupon) {
            String itemKey = String.format("item_%s", key);
            int resKey = mContext.getResources().getIdentifier(itemKey, "string", packageName);

            ((ViewHolderCoupon) holder).textViewKey.setText(mContext.getString(resKey));
            ((ViewHolderCoupon) holder).textViewValue.setText(detail.getValue());
            ((ViewHolderCoupon) holder).textViewPreValue.setText(detail.getPreValue());
        } else {
            String itemKey = String.format("item_%s", key);
            int resKey = mContext.getResources().getIdentifier(itemKey, "string", packageName);
            (((ViewHolderNormal) holder).textViewKey).setText(mContext.getString(resKey));
            (((ViewHolderNormal) holder).textViewValue).setText(detail.getValue());
        }
    }

    /**
     * Stores the entry's URL before showDialog reads it, then copies the value through the
     * clipboard API that matches the running SDK level. A null detail skips the copy and leaves
     * trackUrl as the previous tap set it.
     */
    private void copyHandle(MallOrderDetail detail) {
        if (detail != null) {
            trackUrl = detail.getUrl();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                copyToClipboardNew(detail.getValue());
            } else {
                copyToClipboard(detail.getValue());
            }
        }

        showDialog();
    }

    private void showDialog() {
        // An empty or null trackUrl leads only to the failure toast, and the listener is never
        // called.
        if (!TextUtils.isEmpty(trackUrl)) {
            FragmentManager fragmentManager = ((MWMainActivity)mContext).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            DialogFragmentMessage message = new DialogFragmentMessage();
            message.setDisplayContent(mContext.getString(R.string.item_copied));
            // trackAction fires only once the message dialog reports it was read, and it uses the
            // field's value at that moment.
            message.setMessageReadListener(new DialogFragmentMessage.MessageReadListener() {
                @Override
                public void messageReadDone() {
                    if (adapterListener != null) {
                        adapterListener.trackAction(trackUrl);
                    }
                }
            });
            message.show(fragmentTransaction, TAG);
        } else {
            Toast.makeText(mContext, "Copy failed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns type 0, the normal layout, when the list is null or empty; otherwise it returns
        // the entry's own type code.
        if (mList != null && mList.size() > 0) {
            return mList.get(position).getType();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    /**
     * Creates the list if it is null and empties it first when clean is true, then appends list,
     * which must be non-null, and redraws every row.
     */
    public void add(ArrayList<MallOrderDetail> list, boolean clean) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        if (clean) {
            mList.clear();
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        protected TextView textView;

        public ViewHolderHeader(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.itemOrderDetailHeader_header);
        }
    }

    public class ViewHolderNormal extends RecyclerView.ViewHolder {
        protected TextView textViewKey, textViewValue;

        public ViewHolderNormal(View view) {
            super(view);
            textViewKey = (TextView) view.findViewById(R.id.itemOrderDetailNormal_key);
            textViewValue = (TextView) view.findViewById(R.id.itemOrderDetailNormal_value);
        }
    }

    public class ViewHolderCoupon extends RecyclerView.ViewHolder {
        protected TextView textViewKey, textViewValue, textViewPreValue;

        public ViewHolderCoupon(View view) {
            super(view);
            textViewKey = (TextView) view.findViewById(R.id.itemRecyclerCoupon_key);
            textViewValue = (TextView) view.findViewById(R.id.itemRecyclerCoupon_value);
            textViewPreValue = (TextView) view.findViewById(R.id.itemRecyclerCoupon_preValue);
        }
    }

    public class ViewHolderGNormal extends RecyclerView.ViewHolder {
        protected TextView textViewKey, textViewValue;

        public ViewHolderGNormal(View view) {
            super(view);
            textViewKey = (TextView) view.findViewById(R.id.itemOrderDetailGNormal_key);
            textViewValue = (TextView) view.findViewById(R.id.itemOrderDetailGNormal_value);
        }
    }

    public class ViewHolderProduct extends RecyclerView.ViewHolder {
        protected BezelImageView imageView;
        protected TextView textViewKey, textViewValue, textViewPreValue;

        public ViewHolderProduct(View view) {
            super(view);
            imageView = (BezelImageView) view.findViewById(R.id.itemOrderDetailProduct_image);
            textViewKey = (TextView) view.findViewById(R.id.itemOrderDetailProduct_key);
            textViewValue = (TextView) view.findViewById(R.id.itemOrderDetailProduct_value);
            textViewPreValue = (TextView) view.findViewById(R.id.itemOrderDetailProduct_preValue);
        }
    }

    /**
     * layoutFrame is the whole row's tap target that starts the copy.
     */
    public class ViewHolderTracking extends RecyclerView.ViewHolder {
        protected RelativeLayout layoutFrame;
        protected TextView textViewKey, textViewValue;

        public ViewHolderTracking(View view) {
            super(view);
            layoutFrame = (RelativeLayout) view.findViewById(R.id.itemOrderDetailTracking);
            textViewKey = (TextView) view.findViewById(R.id.itemOrderDetailTracking_key);
            textViewValue = (TextView) view.findViewById(R.id.itemOrderDetailTracking_value);
        }
    }

    public class ViewHolderQA extends RecyclerView.ViewHolder {
        protected TextView textView;

        public ViewHolderQA(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.itemRecyclerQA_service);
        }
    }

    /**
     * Uses the framework ClipboardManager with a plain-text ClipData, available from Honeycomb on;
     * on older SDKs the method does nothing.
     */
    public void copyToClipboardNew(String text) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboardManager = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Your OTP", text);
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    /**
     * Takes the older android.text.ClipboardManager path only below Honeycomb; on newer SDKs the
     * method does nothing.
     */
    public void copyToClipboard(String str) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(str);
        }
    }
}

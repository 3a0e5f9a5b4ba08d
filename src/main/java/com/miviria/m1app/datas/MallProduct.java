/*
 * Holds one shop product and builds it from JSON in two stages. getInstances turns a listing
 * response into products through the shared newInstance; the response can be a whole string with
 * an items array or an array already taken out of it. updateDetail later fills the same object
 * from a detail response under a product key, adding ratings, stock, images, descriptions,
 * variations, VIP level, breadcrumbs and share data. Both stages set a field only when its key is
 * present and not JSON null, so a missing key keeps the previous or default value. JSON errors are
 * caught and printed rather than thrown, leaving whatever was built before the failure.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallProduct {
    private String type;
    private String name;
    private int id;
    private String price;
    private String imagePath;
    /**
     * vipMsg and vipLevel start with non-null defaults, so their getters return a usable value
     * even when no response carried vip_msg or vip_level.
     */
    private String vipMsg = "";
    private int vipLevel = 0;
    /**
     * Null until a listing entry carries a tags key, so callers must handle null.
     */
    private ArrayList<ProductTag> tags;
    /**
     * Starts as an empty list, so getSizes is non-null before any parsing. Both parsing stages
     * replace it wholesale rather than appending, and setSizes accepts any list, including null.
     */
    private ArrayList<MallProductSize> sizes = new ArrayList<>();
    private int stockQuantity;
    private float ratingAverage;
    private int ratingCount;
    private String share_url;
    private int imageCount;
    private String share_content;
    private int loadingImage;
    private String descriptionShort;
    /**
     * These flag-like ints default to 0 and are overwritten only when the listing entry has the
     * key; getInt also accepts numeric strings such as "1".
     */
    private int on_sale = 0;
    private int regular_price;
    private int is_in_wishlist = 0;
    private int displayMore;

    /**
     * These three lists are filled only by updateDetail and stay null on products built from a
     * listing alone.
     */
    private ArrayList<MallProductImage> images;
    private ArrayList<MallProductDescription> descriptions;
    private ArrayList<Breadcrumbs> breadcrumbs;

    public void setShare_url(String url) {
        this.share_url = url;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_content(String str) {
        this.share_content = str;
    }

    public String getShare_content() {
        return share_content;
    }

    public void setIs_in_wishlist(int flag) {
        this.is_in_wishlist = flag;
    }

    public int getIs_in_wishlist() {
        return this.is_in_wishlist;
    }

    public void setBreadcrumbs(ArrayList<Breadcrumbs> breadcrumbs) {
        this.breadcrumbs = breadcrumbs;
    }

    public ArrayList<Breadcrumbs> getBreadcrumbs() {
        return breadcrumbs;
    }

    public void setOn_sale(int sale) {
        this.on_sale = sale;
    }

    public int getOn_sale() {
        return this.on_sale;
    }

    public void setRegular_price(int price) {
        this.regular_price = price;
    }

    public int getRegular_price() {
        return this.regular_price;
    }

    public void setTags(ArrayList<ProductTag> tags) {
        this.tags = tags;
    }

    public ArrayList<ProductTag> getTags() {
        return this.tags;
    }

    public void setSizes(ArrayList<MallProductSize> arr) {
        this.sizes = arr;
    }

    public ArrayList<MallProductSize> getSizes() {
        return this.sizes;
    }

    public void setDescriptions(ArrayList<MallProductDescription> descriptions) {
        this.descriptions = descriptions;
    }

    public ArrayList<MallProductDescription> getDescriptions() {
        return this.descriptions;
    }

    public void setDisplayMore(int more) {
        this.displayMore = more;
    }

    public int getDisplayMore() {
        return this.displayMore;
    }

    public void setLoadingImage(int flag) {
        this.loadingImage = flag;
    }

    public int getLoadingImage() {
        return this.loadingImage;
    }

    public void setDescriptionShort(String desc) {
        this.descriptionShort = desc;
    }

    public String getDescriptionShort() {
        return this.descriptionShort;
    }

    public void setImageCount(int count) {
        this.imageCount = count;
    }

    public int getImageCount() {
        return this.imageCount;
    }

    public void setImages(ArrayList<MallProductImage> images) {
        this.images = images;
    }

    public ArrayList<MallProductImage> getImages() {
        return this.images;
    }

    public void setRatingAverage(float avg) {
        this.ratingAverage = avg;
    }

    public float getRatingAverage() {
        return this.ratingAverage;
    }

    public void setRatingCount(int count) {
        this.ratingCount = count;
    }

    public int getRatingCount() {
        return this.ratingCount;
    }

    public void setStockQuantity(int qty) {
        this.stockQuantity = qty;
    }

    public int getStockQuantity() {
        return this.stockQuantity;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return this.price;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public String getVipMsg() {
        return vipMsg;
    }

    public void setVipMsg(String vipMsg) {
        this.vipMsg = vipMsg;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * Empty or null input, malformed JSON, or a missing or null items key all yield an empty list,
     * never null, and entries rejected by newInstance are skipped. If an element of items is not
     * an object, getJSONObject throws and the loop stops there; products parsed before it are kept
     * and later ones are lost.
     */
    public static ArrayList<MallProduct> getInstances(String jsonStr) {
        ArrayList<MallProduct> arr = new ArrayList<MallProduct>();
        if(!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                if(!json.isNull("items")) {
                    JSONArray jsonArr = json.getJSONArray("items");
                    for(int i = 0; i < jsonArr.length(); i++) {
                        MallProduct product = newInstance(jsonArr.getJSONObject(i));
                        if(product != null) {
                            arr.add(product);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }
    /**
     * Builds a product only when id, name and type are all present and non-null; otherwise it
     * returns null so callers skip the entry. The object is created before those fields are read,
     * so a failed conversion still returns a product. For example, an id of "abc" makes getInt
     * throw, and the catch returns a non-null product with nothing set, which is still added to
     * the list.
     */
    private static MallProduct newInstance(JSONObject json) {
        MallProduct newProduct = null;
        try {
            if(!json.isNull("id") && !json.isNull("name") && !json.isNull("type")) {
                newProduct = new MallProduct();
                newProduct.setId(json.getInt("id"));
                newProduct.setName(json.getString("name"));
                newProduct.setType(json.getString("type"));
                if(!json.isNull("image")) {
                    newProduct.setImagePath(json.getString("image"));
                }
                if(!json.isNull("price")) {
                    newProduct.setPrice(json.getString("price"));
                }
                if(!json.isNull("vip_msg")) {
                    newProduct.setVipMsg(json.getString("vip_msg"));
                }
                // A tags value that is not an array throws here and ends parsing of this entry,
                // keeping only the fields set above.
                if(!json.isNull("tags")) {
                    JSONArray jsonArr = json.getJSONArray("tags");
                    ArrayList<ProductTag> tagArr = ProductTag.getInstances(jsonArr);
                    newProduct.setTags(tagArr);
                }
                // Each size_list element is read as a string and becomes a size holding just a
                // name; for example, ["S","M"] gives two sizes named S and M.
                if(!json.isNull("size_list")) {
                    ArrayList<MallProductSize> sizeArr = new ArrayList<MallProductSize>();
                    JSONArray jsonArr = json.getJSONArray("size_list");
                    for(int i = 0; i < jsonArr.length(); i++) {
                        MallProductSize size = new MallProductSize();
                        size.setName(jsonArr.getString(i));
                        sizeArr.add(size);
                    }
                    newProduct.setSizes(sizeArr);
                }
                if(!json.isNull("on_sale")) {
                    newProduct.setOn_sale(json.getInt("on_sale"));
                }
                if(!json.isNull("regular_price")) {
                    newProduct.setRegular_price(json.getInt("regular_price"));
                }
                if(!json.isNull("is_in_wishlist")) {
                    newProduct.setIs_in_wishlist(json.getInt("is_in_wishlist"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newProduct;
    }

    /**
     * Parses the same way as the string overload, but for an array already extracted from a
     * response. A null or empty array gives an empty list, and a non-object element stops the loop
     * while keeping earlier products.
     */
    public static ArrayList<MallProduct> getInstances(JSONArray jsonArr) {
        ArrayList<MallProduct> arr = new ArrayList<MallProduct>();
        if(jsonArr != null) {
            try {
                if(jsonArr.length() > 0) {
                    for(int i = 0; i < jsonArr.length(); i++) {
                        JSONObject json = jsonArr.getJSONObject(i);
                        MallProduct newProduct = newInstance(json);
                        if(newProduct != null) {
                            arr.add(newProduct);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    /**
     * Mutates the given product in place from the fields under the product key and returns the
     * same reference. Absent or null keys leave current values, so listing data survives unless
     * the detail overrides it. A null product argument throws NullPointerException as soon as one
     * recognised key is present.
     */
    public static MallProduct updateDetail(MallProduct product, String str) {
        if(!TextUtils.isEmpty(str)) {
            try {
                JSONObject json = new JSONObject(str);
                if(!json.isNull("product")) {
                    JSONObject detailJson = json.getJSONObject("product");
                    if(!detailJson.isNull("name")) {
                        product.setName(detailJson.getString("name"));
                    }
                    if(!detailJson.isNull("image")) {
                        product.setImagePath(detailJson.getString("image"));
                    }
                    if(!detailJson.isNull("price")) {
                        product.setPrice(detailJson.getString("price"));
                    }
                    // rating_avg is read as a string and parsed with Float.parseFloat, so both 4.5
                    // and "4.5" give 4.5f. Text that is not a number throws NumberFormatException,
                    // which the JSONException handler below does not catch.
                    if(!detailJson.isNull("rating_avg")) {
                        product.setRatingAverage(Float.parseFloat(detailJson.getString("rating_avg")));
                    }
                    if(!detailJson.isNull("rating_count")) {
                        product.setRatingCount(detailJson.getInt("rating_count"));
                    }
                    if(!detailJson.isNull("stock_quantity")) {
                        product.setStockQuantity(detailJson.getInt("stock_quantity"));
                    }
                    // The images array replaces the whole list, while images_count is stored
                    // separately and is not derived from that list's size.
                    if(!detailJson.isNull("images")) {
                        product.setImages(MallProductImage.getInstances(detailJson.getJSONArray("images")));
                    }
                    if(!detailJson.isNull("images_count")) {
                        product.setImageCount(detailJson.getInt("images_count"));
                    }
                    if(!detailJson.isNull("short_desc")) {
                        product.setDescriptionShort(detailJson.getString("short_desc"));
                    }
                    if(!detailJson.isNull("full_desc")) {
                        product.setDescriptions(MallProductDescription.getInstances(detailJson.getJSONArray("full_desc")));
                    }
                    // The variations array replaces any sizes built from the listing's size_list.
                    if(!detailJson.isNull("variations")) {
                        product.setSizes(MallProductSize.getInstances(detailJson.getJSONArray("variations")));
                    }
                    if(!detailJson.isNull("vip_msg")) {
                        product.setVipMsg(detailJson.getString("vip_msg"));
                    }
                    if(!detailJson.isNull("vip_level")) {
                        product.setVipLevel(detailJson.getInt("vip_level"));
                    }
                    if(!detailJson.isNull("breadcrumbs")) {
                        product.setBreadcrumbs(Breadcrumbs.getInstances(detailJson.getJSONArray("breadcrumbs")));
                    }
                    if(!detailJson.isNull("share_url")) {
                        product.setShare_url(detailJson.getString("share_url"));
                    }
                    if(!detailJson.isNull("share_content")) {
                        product.setShare_content(detailJson.getString("share_content"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returned whether or not parsing succeeded; after a JSON error, fields set before the
        // failing key remain on the product.
        return product;
    }
}

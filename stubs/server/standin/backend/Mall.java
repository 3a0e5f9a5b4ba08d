/*
 * Stand-in backend: the mall (the endpoints under the mall base URL) and the member's coins and bound store
 * (getMwCoins.php, getMappingStore.php, setUserMappingStore.php on the main API). The store's catalogue
 * (categories, home groups and sliders, products with sizes, prices, stock, images and ratings, coupons, ship
 * and pay ways, stores) is catalogue.json's "mall"; each image named there is served as a plain PNG. It keeps
 * each member's cart, applied coupon, wishlist and bound store, and the orders: a cart becomes an order, stock
 * and unused coupons are what the orders not cancelled leave, and totals, fees and shipping are computed from
 * prices, quantities and the coupon. The payment page is a host that can't be had: an order stays unpaid until
 * markPaid, which only a test calls in its place; a paid order is shipped at once and may then be returned.
 */
package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;


public class Mall {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final int PAGE_SIZE = 20;
    /** The cache type of the member's coins (getMwCoins.php), which a paid order changes. */
    static final int COINS_CACHE_TYPE = 6;

    /** One cart or order line: a product, or one size of it, and its quantity (with name and price once ordered). */
    public static class Line {
        public String key, name;
        public int itemId, productId, price, qty;
    }

    /** What the mall keeps of a member. */
    public static class Member {
        public final Map<String, Line> cart = new LinkedHashMap<>();
        public String coupon;
        public final Set<Integer> wishlist = new LinkedHashSet<>();
        public Integer storeId;
    }

    /** An order; amounts in NT$. */
    public static class Order {
        public long id;
        public String uid, status, created, datePaid, shippedAt, tracking;
        public boolean paid;
        public final List<Line> lines = new ArrayList<>();
        public int subtotal, discount, shipCost, fee, total;
        public String coupon, shipMethod, shipTitle, feeLabel, payMethod, payTitle;
        public String name, phone, country, county, town, address, invoice;
        public String cvsId, cvsName, cvsAddr, cvsPhone, cvsType;
        public String cancelReason;
        /** The return asked for, as sent (return_items, pickup, bank, note) with its time. */
        public JSONObject returned;
    }

    private final BackendServer server;
    private final JSONObject cat;
    private final Map<Integer, JSONObject> products = new LinkedHashMap<>();
    /** size (variation) id -> its catalogue entry, with the product id under "product". */
    private final Map<Integer, JSONObject> sizes = new LinkedHashMap<>();
    private final Map<String, Member> members = new ConcurrentHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private long nextOrder = 9001;

    Mall(BackendServer server) {
        this.server = server;
        cat = server.catalogue.optJSONObject("mall");
        try {
            JSONArray ps = cat.getJSONArray("products");
            for (int i = 0; i < ps.length(); i++) {
                JSONObject p = ps.getJSONObject(i);
                products.put(p.getInt("id"), p);
                JSONArray ss = p.optJSONArray("sizes");
                for (int j = 0; ss != null && j < ss.length(); j++) {
                    sizes.put(ss.getJSONObject(j).getInt("id"), new JSONObject(ss.getJSONObject(j).toString()).put("product", p.getInt("id")));
                }
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException("catalogue.json mall: " + e);
        }
        on("getStoreCategories.php", (r, a, m) -> new JSONObject().put("categories", server.withCatalogueImages(cat.getJSONArray("categories"), "image")));
        on("getStoreIndexGroups.php", (r, a, m) -> indexGroups(m));
        on("getStoreProductsList.php", this::productsList);
        on("getStoreProductDetail.php", (r, a, m) -> new JSONObject().put("product", detail(findProduct(r))));
        on("getProductRatings.php", (r, a, m) -> ratings(findProduct(r)));
        on("searchProduct.php", this::search);
        on("setProductItemInCart.php", (r, a, m) -> addToCart(m, Records.integer(r.get("product_id")), Records.integer(r.get("quantity"))));
        on("getCartItemsCount.php", (r, a, m) -> new JSONObject().put("cart_count", m.cart.size()));
        on("getCartItems.php", (r, a, m) -> cart(m));
        on("updateCartItems.php", (r, a, m) -> updateCart(m, new JSONObject(r.get("cart_items"))));
        on("deleteCartItem.php", (r, a, m) -> {
            if (m.cart.remove(r.get("item_key")) == null) throw refusal("This item is not in the cart.");
            return new JSONObject();
        });
        on("setCouponInCart.php", (r, a, m) -> setCoupon(a.uid, m, r.get("coupon_code")));
        on("deleteCouponInCart.php", (r, a, m) -> {
            m.coupon = null;
            return new JSONObject();
        });
        on("getCouponByUid.php", (r, a, m) -> coupons(a.uid));
        on("getCheckoutFields.php", (r, a, m) -> checkoutFields(a));
        on("createOrder.php", this::createOrder);
        on("getStoreOrdersList.php", (r, a, m) -> orderList(a.uid));
        on("getStoreOrderDetail.php", (r, a, m) -> orderDetail(own(a.uid, r)));
        on("cancelOrder.php", (r, a, m) -> cancel(own(a.uid, r), r.get("reason")));
        on("getOrderReturnForm.php", (r, a, m) -> returnForm(own(a.uid, r)));
        on("setOrderReturn.php", (r, a, m) -> setReturn(own(a.uid, r), r));
        on("getOrderShippingStatus.php", (r, a, m) -> shipping(own(a.uid, r)));
        on("get_wishlist.php", (r, a, m) -> wishlist(m));
        on("add_to_wishlist.php", (r, a, m) -> {
            m.wishlist.add(product(Records.integer(r.get("product_id"))).getInt("id"));
            return new JSONObject();
        });
        on("remove_from_wishlist.php", (r, a, m) -> {
            if (!m.wishlist.remove(Records.integer(r.get("product_id")))) throw refusal("This product is not on the wishlist.");
            return new JSONObject();
        });
        on("getMwCoins.php", (r, a, m) -> coins(a.uid));
        on("getMappingStore.php", (r, a, m) -> mappingStores(m));
        on("setUserMappingStore.php", (r, a, m) -> bindStore(m, Records.integer(r.get("store_id"))));
    }

    /** A member's call: signed, and run one at a time against the mall's state. */
    private interface Work {
        JSONObject run(BackendServer.Request r, Accounts.Account a, Member m) throws Exception;
    }

    private void on(String endpoint, Work work) {
        server.register(endpoint, r -> {
            Accounts.Account a = server.accounts.verify(r);
            synchronized (this) {
                return work.run(r, a, members.computeIfAbsent(a.uid, k -> new Member()));
            }
        });
    }

    /** The payment page's answer, which can't be had here: only a test calls it. The store ships a paid order at once. */
    public synchronized void markPaid(long orderId) {
        Order o = order(orderId);
        o.paid = true;
        o.status = "processing";
        o.datePaid = now();
        o.shippedAt = o.datePaid;
        o.tracking = String.format("BC%08d", o.id);
        server.accounts.touch(o.uid, COINS_CACHE_TYPE);
    }

    /** What the mall keeps of a member, null before the member's first call. */
    public Member member(String uid) {
        return members.get(uid);
    }

    /** A user's orders, newest first. */
    public synchronized List<Order> orders(String uid) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders) if (o.uid.equals(uid)) out.add(0, o);
        return out;
    }

    public synchronized Order order(long id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }

    // ---- catalogue

    private JSONObject product(int id) {
        JSONObject p = products.get(id);
        if (p == null) throw refusal("No such product.");
        return p;
    }

    /** By product_id, or by product_name when the id is none (links that carry only a name). */
    private JSONObject findProduct(BackendServer.Request r) {
        String id = r.get("product_id");
        if (id != null && id.matches("\\d+") && products.containsKey(Integer.parseInt(id))) return products.get(Integer.parseInt(id));
        for (JSONObject p : products.values()) if (p.optString("name").equals(r.get("product_name"))) return p;
        throw refusal("No such product.");
    }

    private String image(String name) {
        return server.catalogueImage(name);
    }

    /** What the orders not cancelled leave of an item's (a size's or a size-less product's) stock. */
    private int stock(int itemId) {
        JSONObject item = sizes.containsKey(itemId) ? sizes.get(itemId) : products.get(itemId);
        int left = item.optInt("stock");
        for (Order o : orders) {
            if (!"cancelled".equals(o.status)) for (Line l : o.lines) if (l.itemId == itemId) left -= l.qty;
        }
        return left;
    }

    /** A product as the lists show it. */
    private JSONObject listItem(JSONObject p, Member m) throws Exception {
        JSONObject o = new JSONObject().put("id", p.getInt("id")).put("name", p.getString("name")).put("type", "product")
                .put("price", String.valueOf(p.getInt("price"))).put("image", image(p.getString("image")))
                .put("is_in_wishlist", m.wishlist.contains(p.getInt("id")) ? 1 : 0);
        JSONArray ss = p.optJSONArray("sizes"), names = new JSONArray();
        for (int i = 0; ss != null && i < ss.length(); i++) names.put(ss.getJSONObject(i).getString("name"));
        if (ss != null) o.put("size_list", names);
        if (p.has("regular_price")) o.put("on_sale", 1).put("regular_price", p.getInt("regular_price"));
        return o;
    }

    private JSONArray listItems(List<JSONObject> ps, int page, Member m) throws Exception {
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < ps.size() && i < page * PAGE_SIZE; i++) items.put(listItem(ps.get(i), m));
        return items;
    }

    private List<JSONObject> productsOf(JSONArray ids) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) out.add(product(ids.getInt(i)));
        return out;
    }

    private JSONObject indexGroups(Member m) throws Exception {
        JSONArray groups = new JSONArray(), gs = cat.getJSONArray("groups");
        for (int i = 0; i < gs.length(); i++) {
            JSONObject g = gs.getJSONObject(i);
            groups.put(new JSONObject().put("id", g.getInt("id")).put("title", g.getString("title")).put("type", "group")
                    .put("scroll_way", g.getString("scroll_way")).put("more", "1").put("more_title", g.getString("title"))
                    .put("items", listItems(productsOf(g.getJSONArray("products")), 1, m)));
        }
        return new JSONObject().put("groups", groups).put("sliders", server.withCatalogueImages(cat.getJSONArray("sliders"), "image"));
    }

    /**
     * A category's products (type product_cat, or category as links ask, by id or, when the id is 0, by its name as
     * slug) or a home group's.
     */
    private JSONObject productsList(BackendServer.Request r, Accounts.Account a, Member m) throws Exception {
        int id = Records.integer(r.get("id")), page = Records.integer(r.get("page"));
        if ("group".equals(r.get("type"))) {
            JSONArray gs = cat.getJSONArray("groups");
            for (int i = 0; i < gs.length(); i++) {
                JSONObject g = gs.getJSONObject(i);
                if (g.getInt("id") == id) {
                    return new JSONObject().put("title", g.getString("title")).put("items", listItems(productsOf(g.getJSONArray("products")), page, m));
                }
            }
        } else if ("product_cat".equals(r.get("type")) || "category".equals(r.get("type"))) {
            JSONArray cs = cat.getJSONArray("categories");
            for (int i = 0; i < cs.length(); i++) {
                JSONObject c = cs.getJSONObject(i);
                if (id == 0 ? c.getString("name").equals(r.get("slug")) : c.getInt("id") == id) {
                    List<JSONObject> in = new ArrayList<>();
                    for (JSONObject p : products.values()) if (p.getInt("category") == c.getInt("id")) in.add(p);
                    return new JSONObject().put("title", c.getString("name")).put("items", listItems(in, page, m));
                }
            }
        }
        throw refusal("No such category.");
    }

    private JSONObject search(BackendServer.Request r, Accounts.Account a, Member m) throws Exception {
        String key = r.get("search_key") == null ? "" : r.get("search_key").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : products.values()) {
            if (!key.isEmpty() && p.getString("name").toLowerCase(Locale.ROOT).contains(key)) found.add(p);
        }
        return new JSONObject().put("items", listItems(found, Records.integer(r.get("page")), m));
    }

    private JSONObject detail(JSONObject p) throws Exception {
        JSONArray images = new JSONArray(), is = p.getJSONArray("images"), ratings = p.getJSONArray("ratings");
        for (int i = 0; i < is.length(); i++) images.put(new JSONObject().put("src", image(is.getString(i))));
        JSONObject d = new JSONObject().put("name", p.getString("name")).put("price", String.valueOf(p.getInt("price")))
                .put("image", image(p.getString("image"))).put("images", images).put("images_count", images.length())
                .put("short_desc", p.getString("short_desc")).put("rating_count", ratings.length());
        double sum = 0;
        for (int i = 0; i < ratings.length(); i++) sum += ratings.getJSONObject(i).getDouble("rating");
        if (ratings.length() > 0) d.put("rating_avg", String.format(Locale.ROOT, "%.1f", sum / ratings.length()));
        JSONArray ss = p.optJSONArray("sizes");
        if (ss == null) return d.put("stock_quantity", stock(p.getInt("id")));
        JSONArray variations = new JSONArray();
        for (int i = 0; i < ss.length(); i++) {
            int sid = ss.getJSONObject(i).getInt("id");
            variations.put(new JSONObject().put("id", sid).put("name", ss.getJSONObject(i).getString("name")).put("stock_quantity", stock(sid)));
        }
        return d.put("variations", variations);
    }

    private JSONObject ratings(JSONObject p) throws Exception {
        JSONArray out = new JSONArray(), rs = p.getJSONArray("ratings");
        for (int i = 0; i < rs.length(); i++) {
            JSONObject x = rs.getJSONObject(i);
            out.put(new JSONObject().put("comment_content", x.getString("comment")).put("comment_date", x.getString("date"))
                    .put("rating", String.valueOf(x.getInt("rating"))).put("uid", x.getInt("uid")).put("name", x.getString("name"))
                    .put("icon", ""));
        }
        return new JSONObject().put("comments", out);
    }

    // ---- cart and coupons

    /** A line for a size, or for a product that has no sizes. */
    private Line line(int itemId, int qty) {
        JSONObject size = sizes.get(itemId);
        JSONObject p = products.get(size != null ? size.optInt("product") : itemId);
        if (p == null || (size == null && p.has("sizes"))) throw refusal("Choose a size of this product.");
        Line l = new Line();
        l.key = "item" + itemId;
        l.itemId = itemId;
        l.productId = p.optInt("id");
        l.name = p.optString("name") + (size == null ? "" : " - " + size.optString("name"));
        l.price = p.optInt("price");
        l.qty = qty;
        if (qty < 1) throw refusal("The quantity must be at least 1.");
        if (qty > stock(itemId)) throw refusal("Only " + Math.max(0, stock(itemId)) + " left in stock.");
        return l;
    }

    private JSONObject addToCart(Member m, int itemId, int qty) {
        Line had = m.cart.get("item" + itemId);
        Line l = line(itemId, qty + (had == null ? 0 : had.qty));
        m.cart.put(l.key, l);
        return new JSONObject();
    }

    private JSONObject updateCart(Member m, JSONObject items) throws Exception {
        for (Iterator<String> it = items.keys(); it.hasNext(); ) {
            String key = it.next();
            Line had = m.cart.get(key);
            if (had == null) throw refusal("This item is not in the cart.");
            int qty = items.getJSONObject(key).getInt("qty");
            if (qty <= 0) m.cart.remove(key);
            else m.cart.put(key, line(had.itemId, qty));
        }
        return new JSONObject();
    }

    private JSONObject coupon(String code) throws Exception {
        JSONArray cs = cat.getJSONArray("coupons");
        for (int i = 0; i < cs.length(); i++) if (cs.getJSONObject(i).getString("code").equals(code)) return cs.getJSONObject(i);
        return null;
    }

    /** The catalogue's coupons that the member's orders (those not cancelled) have not used. */
    private List<JSONObject> unusedCoupons(String uid) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray cs = cat.getJSONArray("coupons");
        outer:
        for (int i = 0; i < cs.length(); i++) {
            for (Order o : orders) {
                if (o.uid.equals(uid) && !"cancelled".equals(o.status) && cs.getJSONObject(i).getString("code").equals(o.coupon)) continue outer;
            }
            out.add(cs.getJSONObject(i));
        }
        return out;
    }

    private JSONObject setCoupon(String uid, Member m, String code) throws Exception {
        JSONObject c = coupon(code);
        String error = null;
        if (c == null || !unusedCoupons(uid).contains(c)) error = "This coupon is not yours or was already used.";
        else if (subtotal(m.cart.values()) < c.getInt("min_spend")) error = "This coupon needs an order of NT$" + c.getInt("min_spend") + " or more.";
        if (error != null) return new JSONObject().put("error_type", Accounts.FAIL).put("error_msg", error);
        m.coupon = code;
        return new JSONObject();
    }

    private JSONObject coupons(String uid) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : unusedCoupons(uid)) {
            out.put(new JSONObject().put("id", c.getInt("id")).put("number", c.getString("code")).put("promo_name", c.getString("name"))
                    .put("start_time", c.getString("start")).put("expiry_time", c.getString("expiry"))
                    .put("promo_img_path", image(c.getString("image"))).put("coupon_url", ""));
        }
        return new JSONObject().put("unused_coupon", out).put("coupon_count", out.length());
    }

    private static int subtotal(Iterable<Line> lines) {
        int s = 0;
        for (Line l : lines) s += l.price * l.qty;
        return s;
    }

    private JSONObject shipway(String method) throws Exception {
        JSONArray ws = cat.getJSONArray("shipways");
        for (int i = 0; i < ws.length(); i++) if (ws.getJSONObject(i).getString("method").equals(method)) return ws.getJSONObject(i);
        return null;
    }

    /** Fills an order's amounts from its lines, coupon and ship way: subtotal - discount + shipping + fee. */
    private void price(Order o) throws Exception {
        o.subtotal = subtotal(o.lines);
        JSONObject c = coupon(o.coupon);
        if (c != null && o.subtotal < c.getInt("min_spend")) c = null;
        o.coupon = c == null ? null : o.coupon;
        o.discount = c == null ? 0 : Math.min(c.getInt("discount"), o.subtotal);
        JSONObject ship = shipway(o.shipMethod);
        o.shipTitle = ship.getString("title");
        o.shipCost = o.subtotal >= cat.getInt("free_shipping_over") ? 0 : ship.getInt("cost");
        JSONObject fee = cat.getJSONObject("fee");
        o.feeLabel = fee.getString("label");
        o.fee = o.subtotal < fee.getInt("under") ? fee.getInt("amount") : 0;
        o.total = o.subtotal - o.discount + o.shipCost + o.fee;
    }

    /** The cart as an order to be: priced with the first ship way (home delivery), which checkout may change. */
    private Order draft(Member m) throws Exception {
        Order o = new Order();
        o.lines.addAll(m.cart.values());
        o.coupon = m.coupon;
        o.shipMethod = cat.getJSONArray("shipways").getJSONObject(0).getString("method");
        price(o);
        m.coupon = o.coupon;
        return o;
    }

    private JSONObject cart(Member m) throws Exception {
        Order o = draft(m);
        JSONArray items = new JSONArray();
        for (Line l : o.lines) {
            items.put(new JSONObject().put("product_id", l.productId).put("variation_id", l.itemId == l.productId ? 0 : l.itemId)
                    .put("product_name", l.name).put("product_price", l.price).put("quantity_cart", l.qty)
                    .put("quantity_max", Math.max(l.qty, stock(l.itemId))).put("cart_item_key", l.key)
                    .put("thumbnail_url", image(product(l.productId).getString("image"))));
        }
        JSONObject answer = new JSONObject().put("items", items).put("summary", new JSONObject().put("total_price", String.valueOf(o.total)))
                .put("ship", new JSONObject().put("ship_id", o.shipMethod).put("ship_label", o.shipTitle).put("ship_cost", String.valueOf(o.shipCost))
                        .put("cost_condition", "Free shipping on orders of NT$" + cat.getInt("free_shipping_over") + " or more"));
        if (o.coupon != null) answer.put("coupon", new JSONArray().put(new JSONObject().put("coupon_code", o.coupon).put("coupon_discount", o.discount)));
        if (o.fee > 0) answer.put("fee", new JSONArray().put(new JSONObject().put("fee_label", o.feeLabel).put("fee_amount", String.valueOf(o.fee))));
        return answer;
    }

    // ---- checkout and orders

    private static JSONObject field(String key, String type, String label, int required, String value) throws Exception {
        return new JSONObject().put("key", key).put("type", type).put("label", label).put("required", required).putOpt("value", value);
    }

    /** The billing form, filled from the member's last order (else the account's name and the first county). */
    private JSONObject checkoutFields(Accounts.Account a) throws Exception {
        List<Order> mine = orders(a.uid);
        Order last = mine.isEmpty() ? null : mine.get(0);
        JSONObject addresses = cat.getJSONObject("addresses");
        String county = addresses.keys().next();
        JSONArray fields = new JSONArray()
                .put(field("billing_name", "text", "Name", 1, last != null ? last.name : a.profile.get("name")))
                .put(field("billing_phone", "tel", "Phone", 1, last != null ? last.phone : ""))
                .put(field("billing_country", "select", "Country", 1, last != null && last.country != null ? last.country : "TW")
                        .put("options", cat.getJSONObject("countries")))
                .put(field("billing_address_v2_1", "text", "County", 1, last != null && last.county != null ? last.county : county))
                .put(field("billing_address_v2_2", "text", "District", 1, last != null && last.town != null ? last.town
                        : addresses.getJSONArray(county).getString(0)))
                .put(field("billing_address_v2_3", "text", "Address", 1, last != null ? last.address : ""))
                .put(field("order_comments", "textarea", "Notes", 0, ""));
        JSONObject answer = new JSONObject().put("fields", fields).put("payways", cat.getJSONArray("payways"))
                .put("shipways", cat.getJSONArray("shipways")).put("cvstype", cat.getJSONArray("cvstype"))
                .put("addresses", addresses).put("donate_list", cat.getJSONArray("donate_list"));
        JSONObject stores = new JSONObject();
        for (Order o : mine) {
            if (o.cvsId != null && !stores.has(o.cvsId)) {
                stores.put(o.cvsId, new JSONObject().put("_shipping_purchaserStore", o.cvsName).put("_shipping_purchaserAddress", o.cvsAddr)
                        .put("_shipping_CVSStoreID", o.cvsId).put("_temp_sub_type", o.cvsType).put("_shipping_option", o.shipMethod)
                        .put("_shipping_purchaserPhone", o.cvsPhone));
            }
        }
        if (stores.length() > 0) answer.put("shipping_stores", stores);
        return answer;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Turns the cart into an order and empties it; a form the store can't take is answered with error_msg, which CreateOrderTask reads. */
    private JSONObject createOrder(BackendServer.Request r, Accounts.Account a, Member m) throws Exception {
        Order o = new Order();
        o.uid = a.uid;
        o.lines.addAll(m.cart.values());
        o.coupon = m.coupon;
        o.shipMethod = r.get("shipping_method");
        o.payMethod = r.get("payment_method");
        o.name = r.get("billing_name");
        o.phone = r.get("billing_phone");
        boolean cvs = "ecpay_shipping".equals(o.shipMethod);
        JSONObject pay = null;
        JSONArray ps = cat.getJSONArray("payways");
        for (int i = 0; i < ps.length(); i++) if (ps.getJSONObject(i).getString("method").equals(o.payMethod)) pay = ps.getJSONObject(i);
        String error = null;
        if (o.lines.isEmpty()) error = "Your cart is empty.";
        else if (shipway(o.shipMethod) == null) error = "Choose a ship way.";
        else if (pay == null) error = "Choose a payment way.";
        else if (blank(o.name)) error = "Enter the name.";
        else if (o.phone == null || !o.phone.matches("\\d{10}")) error = "The phone number must have 10 digits.";
        else if (cvs ? blank(r.get("cvs_store_id")) : blank(r.get("billing_address_v2_3"))) error = cvs ? "Choose a store." : "Enter the address.";
        for (Line l : o.lines) if (error == null && l.qty > stock(l.itemId)) error = l.name + ": only " + Math.max(0, stock(l.itemId)) + " left in stock.";
        if (error != null) return new JSONObject().put("error_msg", error);
        price(o);
        o.id = nextOrder++;
        o.payTitle = pay.getString("title");
        o.status = "cod".equals(o.payMethod) ? "processing" : "pending";
        o.created = now();
        o.invoice = invoice(r);
        if (cvs) {
            o.cvsId = r.get("cvs_store_id");
            o.cvsName = r.get("cvs_store_name");
            o.cvsAddr = r.get("cvs_store_addr");
            o.cvsPhone = r.get("cvs_store_phone");
            o.cvsType = r.get("cvs_subtype");
        } else {
            o.country = r.get("billing_country");
            o.county = r.get("billing_address_v2_1");
            o.town = r.get("billing_address_v2_2");
            o.address = r.get("billing_address_v2_3");
        }
        orders.add(o);
        m.cart.clear();
        m.coupon = null;
        String page = "cod".equals(o.payMethod) ? "order-received" : "order-pay";
        return new JSONObject().put("payment_url", server.mallBaseUrl() + "checkout/" + page + "/" + o.id + "/")
                .put("order", new JSONObject().put("id", o.id).put("total", o.total).put("currency", "TWD")).put("currency", "TWD");
    }

    private String invoice(BackendServer.Request r) throws Exception {
        String type = r.get("invoice_type");
        if ("donate".equals(type)) {
            JSONArray ds = cat.getJSONArray("donate_list");
            for (int i = 0; i < ds.length(); i++) {
                if (ds.getJSONObject(i).getString("code").equals(r.get("invoice_donate"))) return "Donated to " + ds.getJSONObject(i).getString("name");
            }
        }
        if ("company".equals(type)) return "Company invoice " + r.get("invoice_gui_number");
        return "Personal invoice";
    }

    private Order own(String uid, BackendServer.Request r) {
        Order o = order(Long.parseLong(r.get("order_id").trim()));
        if (o == null || !o.uid.equals(uid)) throw refusal("No such order.");
        return o;
    }

    private static String statusText(String status) {
        switch (status) {
            case "pending": return "Pending payment";
            case "processing": return "Processing";
            default: return "Cancelled";
        }
    }

    private static int stage(Order o) {
        return o.shippedAt != null ? 3 : o.paid ? 2 : 1;
    }

    private JSONObject returnTimeline(Order o) throws Exception {
        return new JSONObject().put("state", 1).put("timeline", new JSONObject()
                .put("1", new JSONObject().put("reach", 1).put("title", "Return requested").put("time", o.returned.getString("time")))
                .put("2", new JSONObject().put("reach", 0).put("title", "Picked up").put("time", ""))
                .put("3", new JSONObject().put("reach", 0).put("title", "Refunded").put("time", "")));
    }

    private JSONObject orderList(String uid) throws Exception {
        JSONArray out = new JSONArray();
        for (Order o : orders(uid)) {
            JSONArray items = new JSONArray();
            for (Line l : o.lines) items.put(new JSONObject().put("name", l.name).put("subtotal", l.price * l.qty));
            JSONObject j = new JSONObject().put("id", o.id).put("status", o.status).put("date_create", o.created).putOpt("date_paid", o.datePaid)
                    .put("discount_total", o.discount).put("shipping_total", o.shipCost).put("payment_method", o.payTitle)
                    .put("payment_total", o.total).put("ship_method", o.shipTitle).put("items", items)
                    .put("non_cancelable", o.paid ? 1 : 0).put("order_returnable", returnable(o) ? 1 : 0)
                    .put("show_order_progress", "cancelled".equals(o.status) ? 0 : 1)
                    .put("order_progress", new JSONObject().put("total_stages", 4).put("current_stage", stage(o)))
                    .put("show_ship_text", o.shippedAt != null ? 1 : 0);
            if (o.shippedAt != null) j.put("ship_detail", shipEntry(o));
            if (o.returned != null) j.put("order_return", returnTimeline(o));
            out.put(j);
        }
        return new JSONObject().put("orders", out);
    }

    private JSONObject shipEntry(Order o) throws Exception {
        return new JSONObject().put("carrier_name", cat.getString("carrier")).put("tracking_code", o.tracking).put("ship_text", "Shipped " + o.shippedAt.replace('T', ' '));
    }

    private JSONObject orderDetail(Order o) throws Exception {
        JSONArray items = new JSONArray();
        for (Line l : o.lines) {
            items.put(new JSONObject().put("product_name", l.name).put("price", String.valueOf(l.price)).put("quantity", String.valueOf(l.qty))
                    .put("img", image(product(l.productId).getString("image"))));
        }
        JSONObject detail = new JSONObject().put("items", items).put("item_subtotal", String.valueOf(o.subtotal))
                .put("ship", new JSONObject().put("ship_title", o.shipTitle).put("ship_total", String.valueOf(o.shipCost)))
                .put("order_total", String.valueOf(o.total));
        if (o.fee > 0) detail.put("fees", new JSONArray().put(new JSONObject().put("fee_title", o.feeLabel).put("fee_total", String.valueOf(o.fee))));
        if (o.coupon != null) detail.put("coupons", new JSONArray().put(new JSONObject().put("coupon_code", o.coupon).put("coupon_discount", String.valueOf(o.discount))));
        boolean cvs = o.cvsId != null;
        JSONObject d = new JSONObject().put("order_id", String.valueOf(o.id)).put("order_status", statusText(o.status))
                .put("order_woo_status", o.status).put("order_paid", o.paid ? 1 : 0).put("order_date", o.created)
                .put("order_total", String.valueOf(o.total)).put("order_shipped", o.shippedAt != null ? 1 : 0).put("is_cvs_ship", cvs ? 1 : 0)
                .put("payment", new JSONObject().put("method", o.payMethod).put("method_title", o.payTitle)
                        .put("pay_status", o.paid ? "Paid" : "Unpaid").putOpt("paid_date", o.datePaid))
                .put("recipient", new JSONObject().put("recipient_name", o.name).put("recipient_phone", o.phone)
                        .put("recipient_addr", cvs ? o.cvsAddr : o.county + o.town + " " + o.address))
                .put("order_detail", detail).put("invoice", new JSONObject().put("invoice_type_str", o.invoice))
                .put("show_order_progress", "cancelled".equals(o.status) ? 0 : 1)
                .put("order_progress", new JSONObject().put("total_stages", 4).put("current_stage", stage(o)));
        if (cvs) {
            d.put("cvs_ship", new JSONObject().put("cvs_store_id", o.cvsId).put("cvs_store_name", o.cvsName)
                    .put("cvs_store_addr", o.cvsAddr).put("cvs_subtype", o.cvsType));
        }
        if (o.shippedAt != null) {
            d.put("shippment", shipEntry(o).put("method_title", o.shipTitle).put("pickup_date", o.shippedAt.replace('T', ' '))
                    .put("ship_status", "Shipped"));
        }
        return d;
    }

    private JSONObject cancel(Order o, String reason) {
        if (o.paid || "cancelled".equals(o.status)) throw refusal("This order can no longer be cancelled.");
        o.status = "cancelled";
        o.cancelReason = reason;
        return new JSONObject();
    }

    private JSONObject shipping(Order o) throws Exception {
        JSONArray list = new JSONArray();
        if (o.shippedAt != null) list.put(shipEntry(o));
        return new JSONObject().put("ship_list", list);
    }

    /** Shipped, and not yet asked back. */
    private static boolean returnable(Order o) {
        return o.shippedAt != null && o.returned == null;
    }

    /** A paid order pays back by card; one paid in cash needs the member's bank account. */
    private static boolean needsBank(Order o) {
        return "cod".equals(o.payMethod);
    }

    private JSONObject returnForm(Order o) throws Exception {
        if (!returnable(o)) throw refusal("This order can't be returned.");
        JSONArray products = new JSONArray();
        for (Line l : o.lines) {
            products.put(new JSONObject().put("product_id", l.productId).put("variation_id", l.itemId == l.productId ? 0 : l.itemId)
                    .put("name", l.name).put("qty", l.qty).put("returnable", 1).put("img", image(product(l.productId).getString("image"))));
        }
        return new JSONObject().put("order_id", o.id).put("products", products)
                .put("pickup", new JSONObject().put("name", o.name).put("phone", o.phone).put("addr", o.cvsId != null ? o.cvsAddr : o.address))
                .put("need_bank", needsBank(o) ? 1 : 0).put("bank_list", cat.getJSONArray("banks"));
    }

    private JSONObject setReturn(Order o, BackendServer.Request r) throws Exception {
        if (!returnable(o)) throw refusal("This order can't be returned.");
        JSONArray items = new JSONArray(r.get("return_items"));
        if (items.length() == 0 || blank(r.get("pickup_name")) || blank(r.get("pickup_phone")) || blank(r.get("pickup_addr"))
                || (needsBank(o) && (blank(r.get("bank_account_no")) || blank(r.get("bank_name"))))) {
            throw refusal("Complete the return form.");
        }
        for (int i = 0; i < items.length(); i++) {
            boolean in = false;
            for (Line l : o.lines) in |= l.productId == items.getJSONObject(i).getInt("product_id");
            if (!in) throw refusal("This product is not in the order.");
        }
        o.returned = new JSONObject().put("return_items", items).put("pickup_name", r.get("pickup_name")).put("pickup_phone", r.get("pickup_phone"))
                .put("pickup_addr", r.get("pickup_addr")).put("bank_name", r.get("bank_name")).put("bank_account_no", r.get("bank_account_no"))
                .put("return_note", r.get("return_note")).put("time", now());
        return new JSONObject();
    }

    // ---- wishlist, coins, bound store

    private JSONObject wishlist(Member m) throws Exception {
        JSONArray out = new JSONArray();
        for (int id : m.wishlist) out.put(listItem(product(id), m).put("url", ""));
        return new JSONObject().put("wishlist_items", out);
    }

    /** The welcome coins and one coin for each per_amount NT$ of every paid order. */
    private JSONObject coins(String uid) throws Exception {
        JSONObject c = cat.getJSONObject("coins");
        int coins = c.getInt("welcome");
        for (Order o : orders) if (o.uid.equals(uid) && o.paid) coins += o.total / c.getInt("per_amount");
        return new JSONObject().put("coins_obj", new JSONObject().put("title", c.getString("title")).put("coins", coins).put("url", c.getString("url")));
    }

    private JSONObject mappingStores(Member m) throws Exception {
        JSONArray list = new JSONArray(), ss = cat.getJSONArray("stores");
        JSONObject answer = new JSONObject();
        for (int i = 0; i < ss.length(); i++) {
            JSONObject s = new JSONObject().put("store_id", ss.getJSONObject(i).getInt("id")).put("store_name", ss.getJSONObject(i).getString("name"));
            list.put(s);
            if (m.storeId != null && m.storeId == s.getInt("store_id")) answer.put("user_store", s);
        }
        return answer.put("stores_list", list);
    }

    private JSONObject bindStore(Member m, int storeId) throws Exception {
        JSONArray ss = cat.getJSONArray("stores");
        for (int i = 0; i < ss.length(); i++) {
            if (ss.getJSONObject(i).getInt("id") == storeId) {
                m.storeId = storeId;
                return new JSONObject();
            }
        }
        throw refusal("No such store.");
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static BackendServer.Refusal refusal(String message) {
        return new BackendServer.Refusal(Accounts.FAIL, message);
    }
}

/*
 * Models an order return form: the order id, the products, the pickup contact, whether bank
 * details are needed, the bank names to choose from, and bank account fields and a description
 * filled through setters. getInstance parses the server JSON and hands the nested "products" and
 * "pickup" values to Product and Pickup as JSON text. The bank account fields and desc are never
 * read from JSON and start as empty strings.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderReturnForm {
    /**
     * Read from "need_bank"; stays 0 when the key is absent.
     */
    private int needBank;
    private int orderId;
    private ArrayList<Product> products;
    private ArrayList<String> banks;
    private Pickup pickup;
    /**
     * Starts as an empty string, so the getter returns non-null until a setter stores null.
     */
    private String bank_account_name = "";
    private String bank_account_no = "";
    private String bank_name = "";
    private String bank_branch = "";
    private String desc = "";
    public void setDesc(String desc){
        this.desc = desc;
    }

    public String getDesc(){
        return this.desc;
    }

    public void setBank_account_name(String bank_account_name){
        this.bank_account_name = bank_account_name;
    }

    public String getBank_account_name(){
        return this.bank_account_name;
    }

    public void setBank_account_no(String bank_account_no){
        this.bank_account_no = bank_account_no;
    }

    public String getBank_account_no(){
        return this.bank_account_no;
    }

    public void setBank_name(String bank_name){
        this.bank_name = bank_name;
    }

    public String getBank_name(){
        return this.bank_name;
    }

    public void setBank_branch(String bank_branch){
        this.bank_branch = bank_branch;
    }

    public String getBank_branch(){
        return this.bank_branch;
    }




    /**
     * Returns null for empty or invalid text or when order_id, products or pickup is missing. A
     * JSONException after the form exists returns it partly filled.
     */
    public static OrderReturnForm getInstance(String result){
        OrderReturnForm form = null;
        if(!TextUtils.isEmpty(result)){
            JSONObject obj = null;
            try {
                obj = new JSONObject(result);

                if(!obj.isNull("order_id") && !obj.isNull("products") && !obj.isNull("pickup")){
                    form = new OrderReturnForm();
                    form.setOrderId(obj.getInt("order_id"));

                    // getString turns the products array into its JSON text, and
                    // Product.getInstance parses that text again.
                    form.setProducts(Product.getInstance(obj.getString("products")));
                    // Pickup.getInstance returns null when name, phone or addr is missing, so
                    // getPickup can be null even though "pickup" was present.
                    form.setPickup(Pickup.getInstance(obj.getString("pickup")));

                    if(!obj.isNull("need_bank")){
                        form.setNeedBank(obj.getInt("need_bank"));
                    }

                    // Bank names are copied in array order; getString turns non-string elements
                    // into their text form.
                    if(!obj.isNull("bank_list")){
                        ArrayList<String> table = new ArrayList<String>();
                        JSONArray array = obj.getJSONArray("bank_list");
                        for(int i = 0; i < array.length(); i++){
                            table.add(array.getString(i));
                        }
                        form.setBanks(table);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return form;
    }

    public void setOrderId(int orderId){
        this.orderId = orderId;
    }

    public int getOrderId(){
        return orderId;
    }

    public void setProducts(ArrayList<Product> products){
        this.products = products;
    }

    public ArrayList<Product> getProducts(){
        return products;
    }

    public void setPickup(Pickup pickup){
        this.pickup = pickup;
    }

    public Pickup getPickup(){
        return pickup;
    }

    public void setNeedBank(int needBank){
        this.needBank = needBank;
    }

    public int getNeedBank(){
        return this.needBank;
    }

    public void setBanks(ArrayList<String> banks){
        this.banks = banks;
    }

    public ArrayList<String> getBanks(){
        return banks;
    }

    /**
     * A returnable product line: product_id, variation_id and name are required, while qty,
     * returnable and img default to 0 or null.
     */
    public static class Product{
        public int product_id;
        public int variation_id;
        public String name;
        public int qty;
        public int returnable;
        public String img;

        /**
         * Invalid JSON text yields an empty list, entries missing a required key are skipped, and
         * a JSONException keeps the products already added.
         */
        public static ArrayList<Product> getInstance(String result){
            ArrayList<Product> list = new ArrayList<Product>();
            try {
                JSONArray data = new JSONArray(result);

                for(int i = 0; i < data.length(); i++){
                    Product product = newInstance(data.getJSONObject(i));
                    if(product != null){
                        list.add(product);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }

        private static Product newInstance(JSONObject data){
            Product product = null;
            try {
                if(!data.isNull("product_id") && !data.isNull("variation_id") && !data.isNull("name")){
                    product = new Product();
                    product.product_id = data.getInt("product_id");
                    product.variation_id = data.getInt("variation_id");
                    product.name = data.getString("name");

                    if(!data.isNull("qty")){
                        product.qty = data.getInt("qty");
                    }

                    if(!data.isNull("img")){
                        product.img = data.getString("img");
                    }

                    if(!data.isNull("returnable")){
                        product.returnable = data.getInt("returnable");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return product;
        }
    }

    public static class Pickup{
        public String pickup_name;
        public String pickup_phone;
        public String pickup_addr;

        /**
         * Returns null for empty or invalid text or when any of name, phone or addr is missing.
         */
        public static Pickup getInstance(String result){
            Pickup pick = null;
            if(!TextUtils.isEmpty(result)){
                try {
                    JSONObject obj = new JSONObject(result);
                    if(!obj.isNull("name") && !obj.isNull("phone") && !obj.isNull("addr")){
                        pick = new Pickup();

                        pick.pickup_name = obj.getString("name");
                        pick.pickup_phone = obj.getString("phone");
                        pick.pickup_addr = obj.getString("addr");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return pick;
        }
    }
}

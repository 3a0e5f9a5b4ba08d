/*
 * Models one section of a mall listing: an id, title and type, a display mode, optional "more"
 * link fields, and its products. getInstances parses a JSON string, takes its groups array and
 * hands each element to newInstance. newInstance builds the group, a matching MallCategory and the
 * product list, and groups it rejects with null are left out. The viewType integer is derived from
 * the scroll_way value.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallGroup {
    /**
     * newInstance assigns only GRID and HORIZON. BANNER and COMPANY can be set only through
     * setViewType.
     */
    public static final int VIEW_TYPE_GRID = 0;
    public static final int VIEW_TYPE_HORIZON = 1;
    public static final int VIEW_TYPE_BANNER = 2;
    public static final int VIEW_TYPE_COMPANY = 3;

    private int id;
    private String title;
    private String type;
    private int viewType;
    private MallCategory category;
    private ArrayList<MallProduct> products;
    /**
     * Not filled by newInstance. It stays null unless setSliders is called.
     */
    private ArrayList<MallSlider> sliders;
    private String orientation;
    private String titleMore;
    private String urlMore;
    private String displayMore;

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setCategory(MallCategory category) {
        this.category = category;
    }

    public MallCategory getCategory() {
        return category;
    }

    public void setProducts(ArrayList<MallProduct> products) {
        this.products = products;
    }

    public ArrayList<MallProduct> getProducts() {
        return products;
    }

    public void setSliders(ArrayList<MallSlider> sliders) {
        this.sliders = sliders;
    }

    public ArrayList<MallSlider> getSliders() {
        return sliders;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitleMore(String titleMore) {
        this.titleMore = titleMore;
    }

    public String getTitleMore() {
        return titleMore;
    }

    public void setUrlMore(String urlMore) {
        this.urlMore = urlMore;
    }

    public String getUrlMore() {
        return urlMore;
    }

    public void setDisplayMore(String displayMore) {
        this.displayMore = displayMore;
    }

    public String getDisplayMore() {
        return displayMore;
    }


	/**
	 * Parse a JSON string holding a "groups" array into a list
	 * 
	 * @param jsonString
	 * @return list
	 */
	public static ArrayList<MallGroup> getInstances(String jsonString) {
		ArrayList<MallGroup> mallGroups = new ArrayList<>();

		// Null or empty input skips parsing and returns the empty list.
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);

				if (!jsonObject.isNull("groups")) {
					// If the string is not valid JSON or groups is not an array, the JSONException
					// is caught. The list is then returned as filled so far, which may be empty.
					JSONArray groupArray = jsonObject.getJSONArray("groups");

					for (int i = 0; i < groupArray.length(); i++) {
						MallGroup mallGroup = newInstance(groupArray.getJSONObject(i));
						if (mallGroup != null) {
							mallGroups.add(mallGroup);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return mallGroups;
	}

	/**
	 * Parse JSONObject for a single instance
	 * 
	 * @param jsonObject
	 * @return instance or null if invalid
	 */
	private static MallGroup newInstance(JSONObject jsonObject) {
		MallGroup mallGroup = null;

		try {
			// id, title, type and scroll_way are required, and a group lacking any of them is
			// skipped.
			if (!jsonObject.isNull("id") && !jsonObject.isNull("title") && !jsonObject.isNull("type")
					&& !jsonObject.isNull("scroll_way")) {
				mallGroup = new MallGroup();
				mallGroup.setId(jsonObject.getInt("id"));
				mallGroup.setTitle(jsonObject.getString("title"));
				mallGroup.setType(jsonObject.getString("type"));

				// The category is built from the same id, title and type as the group, so both
				// carry identical values.
				MallCategory category = new MallCategory();
				category.setId(jsonObject.getInt("id"));
				category.setName(jsonObject.getString("title"));
				category.setType(jsonObject.getString("type"));

				mallGroup.setCategory(category);

				String orientation = jsonObject.getString("scroll_way");
				// Only the exact string "H" selects the horizontal layout. Values such as "h" or
				// "V" fall through to the grid.
				switch (orientation) {
					case "H":
						mallGroup.setViewType(VIEW_TYPE_HORIZON);
						break;
					default:
						mallGroup.setViewType(VIEW_TYPE_GRID);
				}

				// The raw scroll_way string is kept alongside the derived viewType.
				mallGroup.setOrientation(orientation);

				if (!jsonObject.isNull("more")) {
					mallGroup.setDisplayMore(jsonObject.getString("more"));
				}

				if (!jsonObject.isNull("more_title")) {
					mallGroup.setTitleMore(jsonObject.getString("more_title"));
				}

				if (!jsonObject.isNull("more_url")) {
					mallGroup.setUrlMore(jsonObject.getString("more_url"));
				}

				// Without items, products stays null rather than holding an empty list.
				if (!jsonObject.isNull("items")) {
					JSONArray products = jsonObject.getJSONArray("items");
					mallGroup.setProducts(MallProduct.getInstances(products));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Resetting to null drops a group whose parsing failed midway, such as one whose id is
			// not a number. Because of this, getInstances never adds a half-filled group.
			mallGroup = null;
		}

		return mallGroup;
	}
}

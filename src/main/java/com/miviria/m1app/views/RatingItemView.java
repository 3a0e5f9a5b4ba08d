/*
 * Builds one rating row: it inflates item_race_rating without attaching it and shows the owner's
 * avatar and name, an image for the score and the comment. The caller places getView() into its
 * own list.
 */
package com.miviria.m1app.views;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.RaceRating;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

public class RatingItemView {

	BezelImageView userIcon;
	TextView userName;
	ImageView userScore;
	TextView userComment;
	
	RelativeLayout parentLayout;
	
	RaceRating raceRating;

	/**
	 * The parent supplies only the context; because the inflation root is null, the row is not
	 * attached until the caller adds it.
	 */
	public RatingItemView (ViewGroup parent, RaceRating rating, View view) {
		
		parentLayout = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_race_rating, null);
		
		raceRating = rating;
		
		findViews();
		initViews();
	}
	
	private void findViews () {
		userIcon = (BezelImageView) parentLayout.findViewById(R.id.raceRateItem_userIcon);
		userName = (TextView) parentLayout.findViewById(R.id.raceRateItem_userName);
		userScore = (ImageView) parentLayout.findViewById(R.id.raceRateItem_userScore);
		userComment = (TextView) parentLayout.findViewById(R.id.raceRateItem_userComment);
	}
	
	private void initViews () {
		final RaceRating.Owner owner = raceRating.getOwner();

		// With no owner, the name and icon keep their layout defaults; a null or empty photo URL
		// skips loading the avatar.
		if (owner != null) {
			if (owner.photo_img != null) {
				if (!TextUtils.isEmpty(owner.photo_img)) {
					UtilsMgr.getImageLoader(parentLayout.getContext())
							.displayImage(owner.photo_img, userIcon, UtilsMgr.getDisplayOptions(), null);
				}
			}
			userName.setText(owner.name);
		}

		// Scores 1 to 5 each pick their own image; any other score leaves the layout's default
		// image.
		switch (raceRating.getScore()) {
			case 5:
				userScore.setImageResource(R.drawable.ic_race_rating_5);
				break;
			case 4:
				userScore.setImageResource(R.drawable.ic_race_rating_4);
				break;
			case 3:
				userScore.setImageResource(R.drawable.ic_race_rating_3);
				break;
			case 2:
				userScore.setImageResource(R.drawable.ic_race_rating_2);
				break;
			case 1:
				userScore.setImageResource(R.drawable.ic_race_rating_1);
				break;
		}

		userComment.setText(raceRating.getComment());
	}
	
	public View getView() {
		return parentLayout;
	}
}

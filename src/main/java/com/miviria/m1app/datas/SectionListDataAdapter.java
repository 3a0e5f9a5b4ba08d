/*
 * Binds one section's races into RecyclerView cards, one card layout for every row. The
 * constructor reads the race list from the section once, onBindViewHolder fills each card, and a
 * tap on a card opens that race's detail screen. Each card shows the race's name, logo, date, and
 * either its place or its score. Only the sign-up section type can show the sign-up badge. The
 * badge appears when the race has a positive sign-up id.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.internets.GdInternet;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class SectionListDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private ArrayList<RaceModel>		itemsList;
	private Context						mContext;
	private RaceModelSection			modelSection;

	public SectionListDataAdapter(Context mContext, RaceModelSection mRaceModelSection)
	{
		this.mContext = mContext;
		this.modelSection = mRaceModelSection;
		// The adapter keeps whatever list this call returns; getItemCount treats a null list as
		// zero rows.
		this.itemsList = modelSection.getAllItemsInSection();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		// The view type argument i is ignored, so every row gets the same card layout.
		return new SingleItemRowHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recycle_card, null));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i)
	{
		RaceModel oneRace = itemsList.get(i);
		String raceLogo = oneRace.getRaceLogo();
		String title = oneRace.getRaceName();
		if(title != null)
		{
			// The race name may contain HTML markup or entities, so it is reduced to plain text
			// before display.
			title = Html.fromHtml(title).toString();
		}

		// Only section type 5 shows the one-key sign-up badge
		if(modelSection.getType() != RaceModelSection.VIEW_TYPE_HORIZON_APP_SIGNUP_ITEM)
		{
			SingleItemRowHolder singleItemRowHolder = (SingleItemRowHolder) viewHolder;
			singleItemRowHolder.raceName.setText(title);
			// Holders are recycled, so the default icon is set first. Without it, a card could
			// keep the previous race's logo while the new one loads, or when this race has no logo
			// URL.
			singleItemRowHolder.raceIcon.setImageResource(R.drawable.ic_race_interest);     // Use default image first
			if(raceLogo != null && !(TextUtils.isEmpty(raceLogo)))
			{
				// The logo is requested only for a non-empty URL; otherwise the default icon set
				// above stays.
				UtilsMgr.getImageLoader(mContext).displayImage(raceLogo, singleItemRowHolder.raceIcon, UtilsMgr.getDisplayOptionsNew(15), null);
			}

			singleItemRowHolder.raceDate.setText(oneRace.getRaceDate());
			singleItemRowHolder.racePlace.setText(oneRace.getRacePlace());
			float score = oneRace.getRaceScore();
			// Both visibilities are reset on every bind because a recycled holder may still show
			// the previous race's score frame.
			singleItemRowHolder.racePlace.setVisibility(View.VISIBLE);
			singleItemRowHolder.layoutScoreFrame.setVisibility(View.GONE);
			// A positive score replaces the place with the score text and stars; for example 3.75
			// formats as "3.8" under the default locale. A score of zero or less keeps the place
			// visible.
			if(score > 0)
			{
				singleItemRowHolder.textViewScore.setText(String.format("%.1f", score));
				singleItemRowHolder.ratingBar.setRating(score);
				singleItemRowHolder.racePlace.setVisibility(View.GONE);
				singleItemRowHolder.layoutScoreFrame.setVisibility(View.VISIBLE);
			}
			// Outside the sign-up section, the badge is always hidden, even if the race has a
			// sign-up id.
			singleItemRowHolder.appSignup.setVisibility(View.GONE);
		}
		else
		{
			SingleItemRowHolder singleItemRowHolder = (SingleItemRowHolder) viewHolder;
			singleItemRowHolder.raceName.setText(title);
			singleItemRowHolder.raceIcon.setImageResource(R.drawable.ic_race_interest);     // Use default image first
			if(raceLogo != null && !(TextUtils.isEmpty(raceLogo)))
			{
				UtilsMgr.getImageLoader(mContext).displayImage(raceLogo, singleItemRowHolder.raceIcon, UtilsMgr.getDisplayOptionsNew(15), null);
			}
			singleItemRowHolder.raceDate.setText(oneRace.getRaceDate());
			singleItemRowHolder.racePlace.setText(oneRace.getRacePlace());
			float score = oneRace.getRaceScore();
			singleItemRowHolder.racePlace.setVisibility(View.VISIBLE);
			singleItemRowHolder.layoutScoreFrame.setVisibility(View.GONE);
			if(score > 0)
			{
				singleItemRowHolder.textViewScore.setText(String.format("%.1f", score));
				singleItemRowHolder.ratingBar.setRating(score);
				singleItemRowHolder.racePlace.setVisibility(View.GONE);
				singleItemRowHolder.layoutScoreFrame.setVisibility(View.VISIBLE);
			}

			// 一鍵報名
			int appId = oneRace.getOneKeySignUpId();
			// The badge is hidden first so that a recycled card does not keep it. It is shown
			// again only when the id is greater than zero.
			singleItemRowHolder.appSignup.setVisibility(View.GONE);
			if(appId > 0)
			{
				singleItemRowHolder.appSignup.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public int getItemCount()
	{
		// A null list yields zero rows, so onBindViewHolder is never called with it.
		return (null != itemsList ? itemsList.size() : 0);
	}

	/**
	 * Caches the card's child views once per inflated card, so binding does not repeat
	 * findViewById.
	 */
	public class SingleItemRowHolder extends RecyclerView.ViewHolder
	{
		protected TextView		raceName;
		protected BezelImageView		raceIcon;
		protected TextView		raceDate;
		protected TextView		racePlace;
		private LinearLayout	layoutScoreFrame;
		private TextView		textViewScore;
		protected RatingBar ratingBar;
		protected TextView		appSignup;

		public SingleItemRowHolder(View view)
		{
			super(view);
			this.raceName = (TextView) view.findViewById(R.id.itemRecycleCard_raceName);
			this.raceIcon = (BezelImageView) view.findViewById(R.id.itemRecycleCard_raceIcon);
			this.raceDate = (TextView) view.findViewById(R.id.itemRecycleCard_raceDate);
			this.racePlace = (TextView) view.findViewById(R.id.itemRecycleCard_racePlace);

			this.layoutScoreFrame = (LinearLayout) view.findViewById(R.id.itemRecycleCard_scoreFrame);
			this.textViewScore = (TextView) view.findViewById(R.id.itemRecycleCard_scoreText);
			this.ratingBar = (RatingBar) view.findViewById(R.id.itemRecycleCard_score);

			this.appSignup = (TextView) view.findViewById(R.id.itemRecycleCard_appSignUp);

			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// When there is no network connection, only the toast is shown and no
					// navigation happens.
					if(!GdInternet.isConnect(mContext))
					{
						Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
						return;
					}
					// getAdapterPosition gives the row's current position, which stays right after
					// the list shifts. The context must be MWMainActivity for the cast on the next
					// line to succeed.
					RaceModel raceInfo = itemsList.get(getAdapterPosition());
					((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_DETAIL_NEW, false, true, raceInfo.getRaceId());
				}
			});
		}
	}
}

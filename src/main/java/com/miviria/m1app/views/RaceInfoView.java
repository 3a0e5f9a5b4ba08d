/*
 * Builds a race detail panel from one Race: its date, description, past score history, a card per
 * item, a sign-up deadline and button, an add-record prompt, tappable item chips and an analysis
 * key box. The constructor inflates the layout, then findViews must run before initViews, because
 * initViews and every helper it calls use the widgets looked up there. Tapping a chip opens
 * DialogFragmentRacePlan; its result runs UpdateRacePlanStatusTask, and on success the Race's
 * planned item is replaced and refreshStatus rebuilds the chips. Other taps go to the host
 * activity, either by replacing fragments or by sending "mwapp:" JSON commands through UtilsMgr,
 * while the add-record tap goes to the RaceViewListener.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.PlanedRaceItem;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.RaceItem;
import com.miviria.m1app.datas.RaceItemInfo;
import com.miviria.m1app.frgs.DialogFragmentRacePlan;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetRaceByIdTask;
import com.miviria.m1app.frgs.utils.UpdateRacePlanStatusTask;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.utils.RaceGroupView;
import com.miviria.m1app.views.utils.WarpLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RaceInfoView extends RelativeLayout {
	private static final String TAG = "RaceInfoView";

	/**
	 * Stays null until setRaceViewListener is called, and while it is null the add-record tap does
	 * nothing.
	 */
	private RaceViewListener listener = null;

	private Context mContext;
	private MwPref mwPref;
	private InputMethodManager inputMethodManager;
	/**
	 * Holds this view so that the analysis click can get a window token and hide the keyboard.
	 */
	private View currentView;

	private Race mRace;
	private LinearLayout layoutItemFrame;
	private LinearLayout layoutRaceStatus;
	private TextView textViewRaceStatus;
	private TextView textViewRaceDate;
	private TextView textViewRaceSignUp;
	private TextView textViewRaceIntroduction;
	private TextView textViewSignup;
	private WarpLinearLayout layoutWarpItems;
	private WarpLinearLayout layoutForm;
	private LinearLayout layoutRatingFrame;
	private LinearLayout layoutIntroduction;
	private LinearLayout layoutIntroductionMore;
	private LinearLayout layoutAppSignUp;
	private LinearLayout layoutAnalysis;
	private EditText editTextAnalysis;
	private Button buttonAnalysis;
	private RatingHistoryView historyView;

	public interface RaceViewListener {
		public void addRaceRecord(Race race);
	};

	public void setRaceViewListener(RaceViewListener listener) {
		this.listener = listener;
	}

	/**
	 * The context must be an MWMainActivity because it is cast to one, and race must be non-null
	 * because initViews reads it at once.
	 */
	public RaceInfoView(Context context, AttributeSet attrs, Race race) {
		super(context, attrs);

		// The layout must be inflated before findViews, or findViewById would find none of the
		// widgets.
		inflate(getContext(), R.layout.view_race_info, this);
		this.mContext = context;
		this.mwPref = ((MWMainActivity) mContext).getPref();
		this.inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.currentView = this;

		this.mRace = race;

		findViews();
		initViews();
	}

	private void findViews() {
		layoutWarpItems = (WarpLinearLayout) findViewById(R.id.viewRaceInfo_warpItems);
		layoutItemFrame = (LinearLayout) findViewById(R.id.viewRaceInfo_itemFrame);
		layoutRaceStatus = (LinearLayout) findViewById(R.id.viewRaceInfo_status);
		textViewRaceStatus = (TextView) findViewById(R.id.viewRaceInfo_statusText);
		textViewRaceDate = (TextView) findViewById(R.id.viewRaceInfo_date);
		textViewRaceSignUp = (TextView) findViewById(R.id.viewRaceInfo_signup);
		textViewRaceIntroduction = (TextView) findViewById(R.id.viewRaceInfo_introduction);
		layoutRatingFrame = (LinearLayout) findViewById(R.id.viewRaceInfo_ratingFrame);
		layoutIntroductionMore = (LinearLayout) findViewById(R.id.viewRaceInfo_introductionMore);
		layoutIntroduction = (LinearLayout) findViewById(R.id.viewRaceInfo_infoFrame);
		layoutForm = (WarpLinearLayout) findViewById(R.id.viewRaceInfo_warpForm);
		layoutAppSignUp = (LinearLayout) findViewById(R.id.viewRaceInfo_appSignUp);
		textViewSignup = (TextView) findViewById(R.id.viewRaceInfo_appSignUpText);
		layoutAnalysis = (LinearLayout) findViewById(R.id.viewRaceInfo_analysis);
		editTextAnalysis = (EditText) findViewById(R.id.viewRaceInfo_analysisEditText);
		buttonAnalysis = (Button) findViewById(R.id.viewRaceInfo_analysisButton);
	}

	private void initViews() {
		layoutRaceStatus.setVisibility(View.GONE);

		textViewRaceDate.setText(String.format(mContext.getString(R.string.item_race_date), mRace.getDate()));

		checkDescription();
		initPastScoreHistory();
		initRaceForm();

		// All dates compared in seconds
		long currentDate = System.currentTimeMillis() / 1000;
		// Each date is turned into seconds, and the checks below treat a result of zero or less as
		// no date.
		long signUpDate = Consts.getDateToLong(mRace.getSignupDate()) / 1000;
		long signupEndDate = Consts.getDateToLong(mRace.getSignupEnd()) / 1000;
		long raceDate = Consts.getDateToLong(mRace.getDate()) / 1000;
		long hasRecord = mRace.getHasRecord();

		// If the race date is set and not later than now, the race is over. It then shows the
		// add-record prompt only when getHasRecord is 0, and the chips are never built. A future
		// race, or one with no usable date, gets its chips from refreshStatus instead. For
		// example, raceDate 1000 and now 2000 takes the first branch.
		if ((raceDate > 0) && (raceDate <= currentDate)) {
			if (hasRecord == 0) {
				textViewRaceStatus.setText(mContext.getString(R.string.item_add_new_record));
				layoutRaceStatus.setVisibility(View.VISIBLE);
			}
		}
		else {
			refreshStatus();
		}

		textViewRaceSignUp.setVisibility(View.GONE);

		// The deadline line needs both sign-up dates. When the end date is already past, the
		// closed text is appended to the date, but the button logic below still runs.
		if ((signUpDate > 0) && (signupEndDate > 0)) {
			String date = Consts.getDateFormatWithType(signupEndDate, 5);
			if (signupEndDate < currentDate) {
				date += mContext.getString(R.string.event_signup_closed);
			}
			textViewRaceSignUp.setText(String.format(mContext.getString(R.string.item_race_signup_deadline), date));
			textViewRaceSignUp.setVisibility(View.VISIBLE);

			// Sign-up button is offered once registration has opened
			if (signUpDate < currentDate) {
				// A one-key sign-up id takes precedence over the online marathon. If neither
				// applies, no text or click listener is set on the button here.
				if (mRace.getOneKeySignUpId() > 0) {
					textViewSignup.setText(mContext.getString(R.string.app_sign_up));
					layoutAppSignUp.setBackgroundColor(mContext.getResources().getColor(R.color.red_sign_up));
					layoutAppSignUp.setVisibility(View.VISIBLE);
					layoutAppSignUp.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Builds a webview command with auth "1". The race id is wrapped in
							// its own JSON object, and that object is stored as a string under
							// "params", not as a nested object.
							JSONObject json = new JSONObject();
							try {
								json.put("cmd", "webview");
								json.put("url", "http://www.race-portal.example/product/event/race_sign_up/introduction.php");
								json.put("auth", "1");
								JSONObject paramObj = new JSONObject();
								paramObj.put("rid", mRace.getId());
								json.put("params", paramObj.toString());
								UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + json.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				else if (mRace.isOnlineMarathonOpen()) {
					textViewSignup.setText(mContext.getString(R.string.online_marathon_sign_up));
					layoutAppSignUp.setBackgroundColor(mContext.getResources().getColor(R.color.om_sign_up));
					layoutAppSignUp.setVisibility(View.VISIBLE);
					layoutAppSignUp.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							JSONObject json = new JSONObject();
							try {
								json.put("cmd", "webview");
								json.put("url", mRace.getRace_url());
								json.put("auth", "1");
								UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + json.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}

		// Opens the RACE_INFO_MORE fragment with this race; the two booleans are passed through as
		// they stand.
		layoutIntroductionMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_INFO_MORE, false, true, mRace);
			}
		});

		layoutRaceStatus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.addRaceRecord(mRace);
				}
			}
		});

		// The analysis box is shown and wired up only when the race has an analysis URL; otherwise
		// the button has no listener.
		if (mRace.getUrl_analysis() != null) {
			layoutAnalysis.setVisibility(View.VISIBLE);

			buttonAnalysis.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					prepareAnalysis();
				}
			});
		}
	}

	/**
	 * Hides the keyboard first, then opens the analysis URL in a webview with auth "0", unlike the
	 * sign-up commands, which use "1".
	 */
	private void prepareAnalysis() {
		inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

		// The typed text is appended exactly as entered. An empty box gives a URL ending in
		// "&key=".
		String analysisUrl = mRace.getUrl_analysis() + "&key=" + editTextAnalysis.getText();
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "webview");
			json.put("url", analysisUrl);
			json.put("auth", "0");
			UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + json.toString());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works in two passes. The first pass sets a flag for each optional row if any item has a
	 * non-empty value, so every card shares the same set of rows. The second pass adds one
	 * RaceItemInfoView per item.
	 */
	private void initRaceForm() {
		ArrayList<RaceItemInfo> itemInfos = mRace.getRaceItemInfos();

		if ((itemInfos != null) && (itemInfos.size() > 0)) {
			RaceItemInfoView.ViewDisplayControl viewControl = new RaceItemInfoView.ViewDisplayControl();

			for (RaceItemInfo itemInfo : itemInfos) {
				String startTime = itemInfo.getTimeStart();
				String fee = itemInfo.getFare();
				String cuttingTime = itemInfo.getTimeLimit();
				String gift = itemInfo.getGift();

				if ((startTime != null) && !TextUtils.isEmpty(startTime)) {
					viewControl.flagStartTime = true;
				}

				if ((cuttingTime != null) && !TextUtils.isEmpty(cuttingTime)) {
					viewControl.flagCuttingTime = true;
				}

				if ((fee != null) && !TextUtils.isEmpty(fee)) {
					viewControl.flagFee = true;
				}

				if ((gift != null) && !TextUtils.isEmpty(gift)) {
					viewControl.flagGifts = true;
				}
			}

			// If no item has a start time, cut-off time, fee or gift, no cards are added at all,
			// even though names and distances exist.
			if (!viewControl.flagGifts && !viewControl.flagFee && !viewControl.flagStartTime && !viewControl.flagCuttingTime) {
				return;
			}

			// Fits at most three cards per row. For example, a display width of 380 with five
			// items uses 3, so each card gets (380 - 20) / 3 = 120 before convertDpToPixel.
			int numbers = itemInfos.size() < 3 ? itemInfos.size() : 3;
			int viewWidth = (int)mwPref.convertDpToPixel((mwPref.getDisplayWidth() - 20f) / numbers);
			for (RaceItemInfo itemInfo : itemInfos) {
				RaceItemInfoView infoView = new RaceItemInfoView(mContext, null, itemInfo, viewWidth, viewControl);
				layoutForm.addView(infoView);
			}
		}
	}

	/**
	 * Clears and rebuilds all the chips, so it can run again after a plan change without
	 * duplicating them. The first chip is the not-participating choice, selected when there is no
	 * plan. With no race items it returns before the item frame is shown.
	 */
	private void refreshStatus() {
		if (layoutWarpItems.getChildCount() > 0) {
			layoutWarpItems.removeAllViews();
		}

		List<RaceItem> items = mRace.getRaceItems();
		PlanedRaceItem planItem = mRace.getPlanedRaceItem();
		if ((items == null) || (items.size() <= 0)) {
			return;
		}

		final String itemString = mContext.getString(R.string.item_race_not_participate);
		if (planItem == null) {
			layoutWarpItems.addView(createRaceItemView(itemString, true));
		}
		else {
			layoutWarpItems.addView(createRaceItemView(itemString, false));
		}

		for (RaceItem raceItem : items) {
			// Null items, and items whose intervalNo is not above zero, get no chip.
			if ((raceItem != null) && (raceItem.intervalNo() > 0)) {
				// A missing or non-numeric type counts as 0, so the chip gets the race's item label.
				int type = 0;
				try {
					type = Integer.parseInt(raceItem.getType());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				boolean isPlan = false;
				String itemString2 = null;
				// A chip is marked as planned when its id equals the planned item's race item id.
				if ((planItem != null) && planItem._race_item_id.equals(raceItem.getId()))
				{
					isPlan = true;
				}

				// Types 4 and 5 are labelled by total distance to one decimal, for example 21.0975
				// becomes "21.1km", and the default locale sets the decimal sign. Other types take
				// their label from the Race.
				if ((type == 4) || (type == 5)) {
					itemString2 = String.format("%.1fkm", raceItem.getTotalDistance());
				}else{
					itemString2 = mRace.getRaceItemString(raceItem.getId());
				}


				layoutWarpItems.addView(createRaceItemView(itemString2, isPlan));
			}
		}

		// The frame is made visible only on this path, after at least the not-participating chip
		// has been added.
		layoutItemFrame.setVisibility(View.VISIBLE);
	}

	/**
	 * Every chip, including the not-participating one, opens the plan dialog with its own label.
	 */
	private RaceGroupView createRaceItemView(final String itemString, boolean isPlan) {
		RaceGroupView groupView = new RaceGroupView(mContext, null, itemString, isPlan);
		groupView.setClickable(true);
		groupView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateRacePlan(itemString);
			}
		});

		return groupView;
	}

	/**
	 * Shows the plan dialog under this view's TAG and passes its result on to prepareUpdatePlan.
	 */
	private void updateRacePlan(String itemString) {
		FragmentManager fragmentManager = ((MWMainActivity)mContext).getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		DialogFragmentRacePlan dialogFragment = new DialogFragmentRacePlan();
		dialogFragment.setupRace(mContext, mRace, itemString);
		dialogFragment.setRacePlanListener(new DialogFragmentRacePlan.RacePlanListener() {
			@Override
			public void onPlanUpdate(boolean addPlan, String itemName, String itemId, String comments) {
				prepareUpdatePlan(addPlan, itemName, itemId, comments);
			}
		});
		dialogFragment.show(transaction, TAG);
	}

	/**
	 * The local Race is changed only when the task reports success. Adding stores a new
	 * PlanedRaceItem with the item id and comments, and removing clears it. refreshStatus then
	 * redraws the chips with the new selection. On failure the chips are left as they were.
	 */
	private void prepareUpdatePlan(final boolean addPlan, final String itemName, final String itemId, final String comments) {
		UpdateRacePlanStatusTask task = new UpdateRacePlanStatusTask(mContext, addPlan, itemName, itemId, comments);
		task.setTaskCallback(new UpdateRacePlanStatusTask.TaskCallback() {
			@Override
			public void onFinish(boolean completed) {
				if (completed) {
					if (addPlan) {
						PlanedRaceItem planItem = new PlanedRaceItem(itemId, comments);
						mRace.setPlaned(planItem);
					}
					else {
						mRace.setPlaned(null);
					}

					refreshStatus();
				}
			}
		});

		task.execute();
	}

	/**
	 * Adds one RatingHistoryView per past result and shows the frame only if at least one was
	 * added. The historyView field keeps only the last view created.
	 */
	private void initPastScoreHistory() {
		layoutRatingFrame.setVisibility(View.GONE);

		ArrayList<Race.PastScoreHistory> histories = mRace.getPastScoreHistories();
		if ((histories != null) && (histories.size() > 0)) {
			for (Race.PastScoreHistory history : histories) {
				historyView = new RatingHistoryView(mContext, null, history);
				historyView.setupListener(new RatingHistoryView.RatingHistoryListener() {

					@Override
					public void onClick(Race.PastScoreHistory history) {
						prepareRatingList(history);
					}
				});
				layoutRatingFrame.addView(historyView);
			}


			layoutRatingFrame.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null history is ignored. Otherwise the race is fetched by the history's race id, and the
	 * rating list opens only if a race comes back.
	 */
	private void prepareRatingList(Race.PastScoreHistory history) {
		if (history != null) {
			GetRaceByIdTask task = new GetRaceByIdTask(mContext, String.valueOf(history.getRaceId()));
			task.setTaskCallback(new GetRaceByIdTask.TaskCallback() {

				@Override
				public void onFinish(Race race) {
					if (race != null) {
						((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.RACE_RATING_LIST, false, true, race);
					}
				}
			});

			task.execute();
		}
	}

	/**
	 * The introduction is hidden only when the description is empty and the item info list is
	 * null. An empty but non-null list keeps it shown.
	 */
	private void checkDescription() {
		String description = mRace.getDescription();
		textViewRaceIntroduction.setText(description);

		ArrayList<RaceItemInfo> itemInfos = mRace.getRaceItemInfos();
		if (TextUtils.isEmpty(description) && (itemInfos == null))  {
			layoutIntroduction.setVisibility(View.GONE);
		}
	}
}

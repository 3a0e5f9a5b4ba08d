/*
 * Shows a detail screen for one Race. It puts the race name and an optional description into fixed
 * TextViews, then appends one generated TextView to a LinearLayout for each non-empty link, the
 * host and each race item. The Race is set by newInstance before the fragment is shown, and it is
 * read only once the view exists: onViewCreated first looks up the views and then fills them. The
 * Context saved in onAttach supplies the string resources and builds the generated views. While
 * resumed, the fragment is registered with the hosting MWMainActivity through addFrag, and onPause
 * removes it again.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.RaceItemInfo;
import com.miviria.m1app.frgs.utils.MWFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class RaceInfoMoreFragment extends MWFragment {
    private static final String TAG = "RaceInfoMoreFragment";

    private Context mContext;

    private Race mRace;

    private TextView textViewRaceName;
    private TextView textViewRaceDescription;
    /**
     * Holds only the most recently generated view, because each createTextView call overwrites it.
     */
    private TextView textView;
    private LinearLayout layoutFrame;

    /**
     * Keeps the race in a field; passing null leaves mRace unset.
     */
    public static RaceInfoMoreFragment newInstance(Race race) {
        RaceInfoMoreFragment fragment = new RaceInfoMoreFragment();
        if (race != null) {
            fragment.mRace = race;
        }
        return fragment;
    }

    @Override
    public int msgId() {
        return 598037;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Casts the host to MWMainActivity; addFrag here is paired with removeFrag in onPause, so
        // the fragment is registered only between resume and pause.
        MWMainActivity activity = (MWMainActivity) getActivity();
        activity.addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MWMainActivity activity = (MWMainActivity) getActivity();
        activity.removeFrag(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for getString lookups and for constructing the generated TextViews later.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.frag_race_info_more, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViews must run first, since initViews writes to the fields it fills.
        findViews(view);
        initViews();
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private void findViews(View view) {
        textViewRaceName = view.findViewById(R.id.fragRaceInfoMore_raceName);
        textViewRaceDescription = view.findViewById(R.id.fragRaceInfoMore_description);
        layoutFrame = view.findViewById(R.id.fragRaceInfoMore_frame);
    }

    private void initViews() {
        textViewRaceName.setText(mRace.getName());
        // Running this before prepareRaceItems puts the regulation link, signup link and host
        // above the per-item blocks in layoutFrame.
        prepareDescription();
        prepareRaceItems();
    }

    private void prepareDescription() {
        String description = mRace.getDescription();

        // Hidden first, so a null or empty description leaves no blank box.
        textViewRaceDescription.setVisibility(View.GONE);
        if(description!=null && !description.equals("")) {
            textViewRaceDescription.setVisibility(View.VISIBLE);
            // Builds a label line, then the description, then a trailing newline.
            textViewRaceDescription.setText(String.format("%1$s\n%2$s\n", mContext.getString(R.string.item_race_info), description));
        }
        String raceUrlRegulation = null;
        try {
            // A null regulation URL is not decoded and the value stays null. The
            // UnsupportedEncodingException path cannot occur for "utf-8"; if it did, the value
            // would stay null and the line below would be skipped.
            if (mRace.getRace_url_regulation() != null)
                raceUrlRegulation = URLDecoder.decode(mRace.getRace_url_regulation(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty decoded URL adds no view, the same as a null one.
        if(raceUrlRegulation!=null && !raceUrlRegulation.equals(""))
            createTextView(String.format(mContext.getString(R.string.item_race_url_regulation), raceUrlRegulation));
        String raceUrlSignup = null;
        try {
            // Same decoding as the regulation URL; a null signup URL is not decoded.
            if (mRace.getRace_url_signup() != null)
                raceUrlSignup = URLDecoder.decode(mRace.getRace_url_signup(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(raceUrlSignup!=null && !raceUrlSignup.equals(""))
            createTextView(String.format(mContext.getString(R.string.item_race_url_signup), raceUrlSignup));
        // Unlike the two links, the host is used as given, without URL decoding.
        String raceHost = mRace.getRace_host();
        if(raceHost!=null && !raceHost.equals(""))
            createTextView(String.format(mContext.getString(R.string.item_race_host), raceHost));
    }

    private void prepareRaceItems() {
        ArrayList<RaceItemInfo> items = mRace.getRaceItemInfos();
        if(items!=null && items.size()>0) {
            for(RaceItemInfo item : items) {
                String name = item.getName();
                String timeStart = item.getTimeStart();
                String locationStart = item.getLocationStart();
                String fare = item.getFare();
                String timeLimit = item.getTimeLimit();
                long bChip = item.getChip();
                long bMedal = item.getMedal();
                String premiums = item.getGift();
                String limitPerson = item.getLimitPerson();
                double distanceStart = item.getDistance();
                double accent = item.getAscent();
                String text = "";
                // The name wins as the title line; the distance is used only when the name is null
                // or empty. For example, name "" and distance 21.0975 give "21.1km". With no name
                // and zero distance there is no title line.
                if(name!=null && !name.equals("")) {
                    text+=name;
                    text+="\n";
                }
                else if(distanceStart!=0) {
                    text+=String.format("%.1fkm", distanceStart);
                    text+="\n";
                }
                if(timeStart!=null && !timeStart.equals("")) {
                    text += String.format(mContext.getString(R.string.item_race_start_time), timeStart);
                    text+="\n";
                }
                // A zero ascent is skipped; a non-zero one is passed as a double to the resource
                // format string.
                if(accent!=0) {
                    text += String.format(mContext.getString(R.string.item_race_total_ascent), accent);
                    text+="\n";
                }
                if(locationStart!=null && !locationStart.equals("")) {
                    text += String.format(mContext.getString(R.string.item_race_start_location), locationStart);
                    text+="\n";
                }
                if(fare!=null && !fare.equals("")) {
                    text += String.format(mContext.getString(R.string.item_race_fare), fare);
                    text+="\n";
                }
                if(timeLimit!=null && !timeLimit.equals("")) {
                    text += String.format(mContext.getString(R.string.item_race_limit_time), timeLimit);
                    text+="\n";
                }
                // A value of -1 means the item gives no chip information, so no line is added. Any
                // other value goes through getYesOrNO, for example 0 gives "No".
                if(bChip!=-1) {
                    text += String.format(mContext.getString(R.string.item_race_chip), getYesOrNO(bChip));
                    text+="\n";
                }
                if(bMedal!=-1) {
                    text += String.format(mContext.getString(R.string.item_race_medal), getYesOrNO(bMedal));
                    text+="\n";
                }
                if(premiums!=null && !premiums.equals("")) {
                    text += String.format(mContext.getString(R.string.item_race_premiums), premiums);
                    text+="\n";
                }
                if(limitPerson!=null && !limitPerson.equals("")) {
                    text += String.format(mContext.getString(R.string.item_race_limit_person), limitPerson);
                    text+="\n";
                }

                // An item whose fields are all null, empty, zero or -1 leaves text as "" and adds
                // no view.
                if(!text.equals("")) {
                    createTextView(text);
                }
            }
        }
    }

    private void createTextView(String content) {
        // Each call creates a new view and appends it at the end of layoutFrame, so views appear
        // in call order.
        textView = new TextView(mContext);
        // Web addresses in the text become clickable, which is how the decoded regulation and
        // signup URLs turn into links.
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(16f);
        // The extra newline leaves a blank line after each block. Item texts already end in "\n",
        // so they finish with two.
        textView.setText(content+"\n");
        layoutFrame.addView(textView);
    }

    /**
     * Only exactly 1 maps to "Yes"; any other value, such as 0 or 2, maps to "No". Callers filter
     * out -1 before calling.
     */
    private String getYesOrNO(long code) {
        if(code==1)
            return  "Yes";
        else
            return "No";
    }
}

/*
 * Shows the user's shoes as a single-choice list, with a "no default" row first, and saves the row
 * the user checks as the default. setShoesArray builds the row labels and finds the row of the
 * current default. When the complete area is tapped, updateDefaultShoes does one of three things.
 * If the checked row is unchanged it just closes. If row 0 is checked it runs
 * RemoveDefaultShoesTask. For any other row it runs SetDefaultShoesTask. After either task
 * finishes, a local PREF_REFRESH_SHOES broadcast is sent and the dialog closes.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.frgs.utils.RemoveDefaultShoesTask;
import com.miviria.m1app.frgs.utils.SetDefaultShoesTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for picking the default shoes; setShoesArray must run before the view is built, since
 * onCreateView reads the context and the list it fills. Rebuilt by the system without them, it closes.
 */
public  class DialogFragmentShoes extends DialogFragment {

    private static final String TAG = "DialogFragmentShoes";

    private Context mContext;

    private ArrayList<Shoes> tempShoes;
    private List<String> shoesArray;
    /**
     * List row of the current default. Row 0 is the "no default" entry, so tempShoes item i is
     * shown at row i+1.
     */
    private int indexOfDefault = 0;

    LinearLayout layoutComplete;
    ListView listView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean shouldSupportDialog = savedInstanceState == null;
        boolean showsDialog = getShowsDialog();
        super.onCreate(savedInstanceState);
        if (shouldSupportDialog) {
            setShowsDialog(showsDialog);
        }
        // Theme 0 keeps the default theme for STYLE_NORMAL.
        setStyle(STYLE_NORMAL, 0);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //remove title bar
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside closes the dialog without saving anything.
        getDialog().setCanceledOnTouchOutside(true);
        // The transparent window background leaves only the inflated layout's own background
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        View theView = inflater.inflate(R.layout.dlg_default_shoes, container, false);

        layoutComplete = theView.findViewById(R.id.dlgDefaultShoes_complete);
        listView = theView.findViewById(R.id.dlgDefaultShoes_list);


        layoutComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDefaultShoes();
            }
        });

        // Rebuilt by the system (e.g. on rotation), setShoesArray has not run again and there is no list.
        if (shoesArray == null) {
            dismiss();
            return theView;
        }
        ArrayAdapter adapter = new ArrayAdapter<String>(mContext, R.layout.picker_textview, R.id.pickerText, shoesArray);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The current default is pre-checked, so updateDefaultShoes can tell whether the user
        // changed it.
        listView.setItemChecked(indexOfDefault, true);

        return theView;
    }


    private void updateDefaultShoes() {
        int targetIndex = listView.getCheckedItemPosition();

        // Example: the default sits at row 2 and row 2 is still checked, so nothing is saved and
        // no broadcast is sent.
        if (targetIndex == indexOfDefault) {
            //目前設定的裝備沒有更動
            dismiss();
            return;
        }

        if (targetIndex == 0) {
            //使用者選取無選取，代表要移除預設裝備
            RemoveDefaultShoesTask removeDefaultShoesTask = new RemoveDefaultShoesTask(mContext);

            removeDefaultShoesTask.setTaskCallback(new RemoveDefaultShoesTask.TaskCallback() {
                @Override
                public void onFinish(boolean success) {
                    // The success flag is ignored, so the refresh broadcast goes out and the
                    // dialog closes even when removal fails.
                    sendBroadcastRefreshShoes();
                    dismiss();
                }
            });
            removeDefaultShoesTask.execute();

            return;
        }



        // Row labels are shifted by one for the "no default" entry. Example: row 3 maps to
        // tempShoes index 2.
        Shoes defaultShoes = tempShoes.get(targetIndex - 1);

        SetDefaultShoesTask task = new SetDefaultShoesTask(mContext, defaultShoes);
        task.setTaskCallback(new SetDefaultShoesTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                // As with removal, the result is not checked before the broadcast is sent.
                sendBroadcastRefreshShoes();

                dismiss();
            }
        });
        task.execute();
    }


    public void setShoesArray(Context context, ArrayList<Shoes> shoes, ArrayList<Shoes> tempShoes) {
        mContext = context;
        this.tempShoes = tempShoes;

        // The first element of shoes is taken as the current default. With shoes null or empty,
        // indexOfDefault keeps its previous value.
        String defaultShoesId = (shoes != null && shoes.size() > 0 ? shoes.get(0).getId() : "");

        shoesArray = new ArrayList<>();
        shoesArray.add(mContext.getString(R.string.tab_no_choose_default_shoes));

        // Example: tempShoes [A, B] with B as the default gives rows ["no default", A, B] and sets
        // indexOfDefault to 2.
        for(int i = 0; i < tempShoes.size(); i++) {
            Shoes shoesData = tempShoes.get(i);
            if (shoesData.getId() != null && shoesData.getId().equals(defaultShoesId)) {
                indexOfDefault = i+1;
            }

            // Each row label is the brand name, a space, then the model name.
            String dataModel =
                    shoesData.getModel().getBrandName()
                    + " "
                    + shoesData.getModel().getName()
                    ;
            shoesArray.add(dataModel);
        }
    }



    /**
     * The broadcast goes through LocalBroadcastManager, so only receivers inside this app that are
     * registered for PREF_REFRESH_SHOES are notified.
     */
    private void sendBroadcastRefreshShoes() {
        Intent intent = new Intent();
        intent.setAction("PREF_REFRESH_SHOES");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }


}

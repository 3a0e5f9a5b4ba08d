/*
 * Shows a user's medals as a grid of six per row inside a container layout. The constructor finds
 * the inner medal layout and at once starts a UrLoadMedalsTask, handing it this instance and the
 * user id; requeryMedal starts the same task again. setMedals rebuilds the grid from a list. It
 * clears old rows, inflates one row layout per six medals and sets each cell's image from the
 * medal's type resource. It then shows or hides the container depending on whether the list has
 * any medals.
 */
package com.miviria.m1app.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.Medal;
import com.miviria.m1app.frgs.utils.UrLoadMedalsTask;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.List;

public class MedalsView {

    /**
     * This outer container's visibility shows whether there are medals; _medal_layout inside it
     * holds the rows.
     */
    LinearLayout _show_medal_layout;
    LinearLayout _medal_layout;
    MwPref _pref;
    long _query_uid;

    // constructor
    public MedalsView(MwPref pref, LinearLayout show_medal_layout, long query_uid) {
        _pref = pref;
        _show_medal_layout = show_medal_layout;
        _query_uid = query_uid;
        findViews();
        // A query uid of -1 reaches the task as a null id; any other value is passed as its
        // decimal text.
        new UrLoadMedalsTask(_show_medal_layout.getContext(), this, _query_uid == -1 ? null : String.valueOf(_query_uid)).execute();
    }

    // find views for medal layout
    private void findViews() {
        _medal_layout = (LinearLayout)_show_medal_layout.findViewById(R.id.modal_layout);
    }

    public void requeryMedal() {
        new UrLoadMedalsTask(_show_medal_layout.getContext(), this, _query_uid == -1 ? null : String.valueOf(_query_uid)).execute();
    }

    // parsing all medal image and display it to view
    public void setMedals(List<Medal> medal_list){

        // A null or empty list hides the whole container and leaves the existing rows in place.
        if(medal_list != null && medal_list.size() > 0){

            int medal_idx = 0;

            // Removing old rows first keeps a repeated call, such as one after requeryMedal, from
            // appending a second grid.
            if(_medal_layout.getChildCount() > 0){

                _medal_layout.removeAllViews();
            }

            // The loop fills only full rows of six and stops while at least one medal is left for
            // the trailing row, so 1 to 6 medals remain. With 14 medals it draws the rows starting
            // at 0 and 6, exits with medal_idx 12, and leaves two medals. With exactly 6 it draws
            // no row here, and all six go to the trailing row.
            for (medal_idx = 0; medal_idx + 6 < medal_list.size(); medal_idx += 6) {

                RelativeLayout inflate_layout =
                        (RelativeLayout) LayoutInflater.from(_show_medal_layout.getContext()).inflate(R.layout.subitem_home_medal, null);

                ImageView medal_col0 = (ImageView)inflate_layout.findViewById(R.id.medal_col0);
                ImageView medal_col1 = (ImageView)inflate_layout.findViewById(R.id.medal_col1);
                ImageView medal_col2 = (ImageView)inflate_layout.findViewById(R.id.medal_col2);
                ImageView medal_col3 = (ImageView)inflate_layout.findViewById(R.id.medal_col3);
                ImageView medal_col4 = (ImageView)inflate_layout.findViewById(R.id.medal_col4);
                ImageView medal_col5 = (ImageView)inflate_layout.findViewById(R.id.medal_col5);

                for (int col = 0; col < 6; col++) {
                    Medal tmp_md = medal_list.get(col + medal_idx);
                    switch (col) {
                        case 0:
                            medal_col0.setImageResource(tmp_md.getTypeRes());
                            break;
                        case 1:
                            medal_col1.setImageResource(tmp_md.getTypeRes());
                            break;
                        case 2:
                            medal_col2.setImageResource(tmp_md.getTypeRes());
                            break;
                        case 3:
                            medal_col3.setImageResource(tmp_md.getTypeRes());
                            break;
                        case 4:
                            medal_col4.setImageResource(tmp_md.getTypeRes());
                            break;
                        case 5:
                            medal_col5.setImageResource(tmp_md.getTypeRes());
                            break;
                    }
                }

                _medal_layout.addView(inflate_layout);
            }

            if(medal_idx == medal_list.size() - 1 && medal_list.size() % 6 != 1){

            }else{

                // The trailing row puts the leftover medals in its first columns; columns past the
                // end of the list are not set.
                RelativeLayout inflate_layout =
                        (RelativeLayout) LayoutInflater.from(_show_medal_layout.getContext()).inflate(R.layout.subitem_home_medal, null);

                ImageView medal_col0 = (ImageView)inflate_layout.findViewById(R.id.medal_col0);
                ImageView medal_col1 = (ImageView)inflate_layout.findViewById(R.id.medal_col1);
                ImageView medal_col2 = (ImageView)inflate_layout.findViewById(R.id.medal_col2);
                ImageView medal_col3 = (ImageView)inflate_layout.findViewById(R.id.medal_col3);
                ImageView medal_col4 = (ImageView)inflate_layout.findViewById(R.id.medal_col4);
                ImageView medal_col5 = (ImageView)inflate_layout.findViewById(R.id.medal_col5);

                // col stops at the end of the list, so with medal_idx 12 and 14 medals only
                // columns 0 and 1 are filled.
                for(int col = 0 ; medal_idx + col < medal_list.size() ; col++){
                    Medal tmp_md = medal_list.get(col + medal_idx);
                    switch (col){
                        case 0:
                            medal_col0.setImageResource(tmp_md.getTypeRes());
                            break;
                        case 1:
                            medal_col1.setImageResource(tmp_md.getTypeRes());
                            break;
                        case 2:
                            medal_col2.setImageResource(tmp_md.getTypeRes());
                            break;
                        case 3:
                            medal_col3.setImageResource(tmp_md.getTypeRes());
                            break;
                        case 4:
                            medal_col4.setImageResource(tmp_md.getTypeRes());
                            break;
                        case 5:
                            medal_col5.setImageResource(tmp_md.getTypeRes());
                            break;
                    }
                }
                _medal_layout.addView(inflate_layout);
            }

            // Both layouts are made visible, since an earlier empty list may have hidden the
            // container.
            _show_medal_layout.setVisibility(View.VISIBLE);
            _medal_layout.setVisibility(View.VISIBLE);
        }else{
            _show_medal_layout.setVisibility(View.GONE);
        }

    }
}

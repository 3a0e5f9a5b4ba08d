/*
 * Builds a SimpleDlg holding an inflated comment view and shows it at once. The constructor
 * replaces any dialog already shown under SimpleDlg.TAG and adds the transaction to the back
 * stack.
 */
package com.miviria.m1app.views.dlgs;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;

public class SimpleDlgNew extends SimpleDlg {
    private static final String TAG = "SimpleDlgNew";
    private static final Boolean DEBUG=false;
    private String DIALOG_TAG=SimpleDlg.TAG;
    private FragmentTransaction ft;

    /**
     * The context must be an MWMainActivity, because it is cast to reach the fragment manager.
     */
    public SimpleDlgNew(Context context,final LinearLayout Cell, int title_id){
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.view_comment,null);
        // The cell is stored as the view's tag, so an OK listener can find it from the view.
        layout.setTag(Cell);
        ft = ((MWMainActivity)context).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((MWMainActivity)context).getSupportFragmentManager().findFragmentByTag(super.TAG);
        // Removing the old dialog keeps only one of them under the shared tag.
        if(prev!=null){
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        super.setTitle(title_id);
        super.setView(layout);
        // show() adds this fragment to the transaction and commits it.
        super.show(ft,DIALOG_TAG);
    }
}

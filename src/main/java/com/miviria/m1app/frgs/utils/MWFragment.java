/*
 * Abstract fragment base that requires subclasses to handle an Android Message in msgDispatch and
 * to report an int through msgId.
 */
package com.miviria.m1app.frgs.utils;

import android.os.Message;

import androidx.fragment.app.Fragment;

public abstract class MWFragment extends Fragment {
    abstract public void msgDispatch(Message msg);
    abstract public int msgId();
}

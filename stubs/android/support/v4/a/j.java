// Stand-in for the support library's Fragment, handing on to android.app.Fragment.
package android.support.v4.a;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class j extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public Context i() {
        return getContext();
    }

    public android.app.Activity j() {
        return getActivity();
    }

    public String a(int resId) {
        return getString(resId);
    }

    @Override
    public void onResume() {
        q();
    }

    public void q() {
        super.onResume();
    }

    @Override
    public void onPause() {
        s();
    }

    public void s() {
        super.onPause();
    }
}

/*
 * Base for fragments whose view is built in onCreateView in a fixed order: getContentView inflates
 * the view, init receives that same view, then setListener and other run with no arguments. The
 * order matters because init is the only step handed the view, so setListener and other can use
 * only what init set up. Subclasses also supply a size-change hook and accept an
 * IFragmentListener.
 */
package com.fentaria.bases;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * 监听改变加载数据
     */
    public abstract void notifyGetAlternative(int size);

    /**
     * 得到内容view
     */
    protected abstract View getContentView(LayoutInflater inflater, ViewGroup container);

    /** 初始化控件 */
    protected abstract void init(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG,"onAttach");
    }
    /** 初始化监听 */
    protected abstract void setListener();
    /** 其他 */
    protected abstract void other();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getContentView(inflater, container);
        init(view);
        setListener();
        other();
        return view;
    }

    /**
     * Swaps whatever fragment sits in container id for frg. commit() runs later, not at once, and
     * throws if the manager has already saved its state.
     */
    protected void setFragment(final FragmentManager frgMg, final Fragment frg, final int id) {
        FragmentTransaction frTran = frgMg.beginTransaction();
        frTran.replace(id, frg);
        frTran.commit();
    }

    /**
     * 设置fragment监听
     */
    public abstract void setFragmentListener(IFragmentListener fragmentListener);
}

/*
 * Lists installed apps in a five-column grid and launches the one a user picks. getAppList filters
 * the installed packages, keeping third-party apps minus an exclusion list and only some system
 * apps, and records each kept package name in KtvHelper.cacheDirs. The calls depend on an order:
 * getContentView creates packageInfoList, init fills it, and other builds the adapter over that
 * same list and attaches it to the RecyclerView found in init. AppAsyncTask repeats the fill off
 * the main thread and then refreshes the adapter. Clicks arrive through onClickListener with the
 * package name as the first argument.
 */
package com.calvilix.ktv.view.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.defaultview.ComGridLayoutManager;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.view.adapter.AppListAdapter;
import com.calvilix.ktv.view.adapter.SpaceItemSongDecoration;
import com.calvilix.ktv.view.impl.IOnclickCallback;
import com.fentaria.bases.BaseFragment;
import com.fentaria.bases.IFragmentListener;
import com.tw.chan.ktv.R;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends BaseFragment implements IOnclickCallback {

    /**
     * YOUTUBE, dianshijia, chrome, ppctv1, ppctv2, GOOGLEAPP, LEPLAY and GOOGLEPLAY decide which
     * system apps appear in getAppList. KEYBOARD, FLOATBALL, vancemicroG and vancedManage hide
     * third-party apps.
     */
    private static final String GOOGLEAPP = "com.google.android.googlequicksearchbox";
    private static final String LEPLAY = "com.hpplay.happyplay.aw";
    private static final String YOUTUBE = "com.google.android.youtube";
    private static final String YOUTUBE1 = "com.vanced.android.youtube";
    private static final String dianshijia = "com.dianshijia.newlive";
    private static final String chrome = "com.android.chrome";
    private static final String ppctv1 = "kh.com.ppctv.ppctvworld";
    private static final String ppctv2 = "kh.com.ppctv.ppctvanywhere";


    private static final String KEYBOARD ="com.cootek.smartinputv5";

    private static final String FLOATBALL = "com.example.administrator.floatball";

    private static final String GOOGLEPLAY = "com.android.vending";

    private static final String vancemicroG = "com.mgoogle.android.gms";

    private static final String vancedManage = "com.vanced.manager";


    private List<PackageInfo> packageInfoList;
    private RecyclerView mAppListView;
    private AppListAdapter listAdapter;
    /**
     * Set through setFragmentListener and may stay null, in which case clicks skip the pause
     * notice.
     */
    private IFragmentListener listener;


    private final static String TAG = AppListFragment.class.getSimpleName();

    @Override
    public void notifyGetAlternative(int alternative) {

    }

    /**
     * 获取要显示的应用：第三方应用及白名单中的系统应用
     */
    private List<PackageInfo> getAppList() {
        List<PackageInfo> appList = new ArrayList<PackageInfo>(); //用来存储获取的应用信息数据
        // Flag 0 asks for no extra package details; applicationInfo is still filled in, which the
        // FLAG_SYSTEM test below needs.
        List<PackageInfo> packages = this.getActivity().getPackageManager().getInstalledPackages(0);
        for(int i=0;i<packages.size();i++) {
            PackageInfo packageInfo = packages.get(i);
            if (packageInfo != null && packageInfo.applicationInfo != null &&
                    (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                Logger.debug(TAG, "MainActivity.getAppList, System app packageInfo="+packageInfo.packageName);
                // 系统应用只保留白名单中的应用
                if ("com.calvilix.imi.ktv".equals(packageInfo.packageName)
                        || "com.google.android.inputmethod.pinyin".equals(packageInfo.packageName)
                        || !packageInfo.packageName.contains(YOUTUBE)
                        && !dianshijia.equals(packageInfo.packageName) && !chrome.equals(packageInfo.packageName)
                        && !ppctv1.equals(packageInfo.packageName)
                        && !ppctv2.equals(packageInfo.packageName)
                        && !GOOGLEAPP.equals(packageInfo.packageName)
                        && !LEPLAY.equals(packageInfo.packageName)
                        && !GOOGLEPLAY.equals(packageInfo.packageName)) {
                    // && binds tighter than ||. A system app is skipped if it is com.calvilix.imi.ktv
                    // or the pinyin input method, or if it matches none of the list. YOUTUBE
                    // matches by substring, the others exactly.
                    continue;
                }
            } else {
                Logger.debug(TAG, "MainActivity.getAppList, Other app packageInfo="+packageInfo.packageName);
                // Non-system apps are shown unless their applicationInfo is null or their name is
                // in this exact-match exclusion list.
                if (packageInfo.applicationInfo == null
                        || "com.calvilix.imi.ktv".equals(packageInfo.packageName)
                        || "com.google.android.inputmethod.pinyin".equals(packageInfo.packageName)
                        || "net.eztool.backbutton".equals(packageInfo.packageName)
                        || KEYBOARD.equals(packageInfo.packageName)
                        || FLOATBALL.equals(packageInfo.packageName)
                        || vancemicroG.equals(packageInfo.packageName)
                        || vancedManage.equals(packageInfo.packageName)) {
                    continue;
                }
            }
            appList.add(packageInfo);
            // Each call appends every kept name again, so repeated scans add to the shared
            // KtvHelper.cacheDirs once per call.
            KtvHelper.cacheDirs.add(packageInfo.packageName);
        }
        return appList;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_app_list, container, false);
        packageInfoList = new ArrayList<>();
        return rootView;
    }

    @Override
    protected void init(View rootView) {
        mAppListView = rootView.findViewById(R.id.appRecyclerViews);


            // Runs on the calling thread during init. When the scan yields nothing, the list keeps
            // its previous entries instead of being emptied.
            List<PackageInfo> appList = getAppList();
            if(appList != null && appList.size() > 0) {
                packageInfoList.clear();
                packageInfoList.addAll(appList);
            }

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClickListener(int position, Object... arg) {
        // The host is told to pause before another app is launched.
        if(null != listener)
            listener.notifyPause(null);



        // arg[0] carries the package name; it must be non-null, and its toString is used as is.
        String pageageName = arg[0].toString();
        // Returns null for a package with no launch activity. Then nothing starts, though
        // searchQuery is still set below.
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(pageageName);
        Logger.debug(TAG,"pageagename ="+pageageName+"  intent ="+intent);
        KtvHelper.searchQuery = pageageName;

        if(intent !=null) {
            startActivity(intent);
        }
    }

    @Override
    public void onClickOtherLisener(Object... arg) {

    }


    public void openCLD(String pckName) {
        // Starts the package's launcher activity by resolving it explicitly. An unknown package
        // makes getPackageInfo throw, so info stays null and the method returns. Otherwise the
        // first MAIN/LAUNCHER activity found for the package is started by its class name.
        PackageManager manager = this.getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            info = this.getActivity().getPackageManager().getPackageInfo(pckName, 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(info==null){
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(info.packageName);
        List<ResolveInfo> resolveinfoList =manager.queryIntentActivities(resolveIntent,0);
        // A package without a launcher activity gives null here, and nothing starts.
        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
        if(resolveinfo != null){
            String className = resolveinfo.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(pckName,className);
            intent.setComponent(cn);
            startActivity(intent);
        }
    }




    @Override
    protected void other() {
        listAdapter = new AppListAdapter(getActivity(),packageInfoList,this);

        // The five spans here must match the five grid columns. With spacing 10 and includeEdge
        // true, column 2 gets left 10 - 2*10/5 = 6 and right 3*10/5 = 6, so the gaps stay even
        // across a row.
        mAppListView.addItemDecoration(new SpaceItemSongDecoration(5,getActivity().getResources().getDimensionPixelOffset(R.dimen.ktv_songs_page_item_margin),true));                       //设置每个子view的间距s
        mAppListView.setLayoutManager(new ComGridLayoutManager(getActivity(),
                5,RecyclerView.VERTICAL,false));                     //布局管理器
        mAppListView.setAdapter(listAdapter);
    }

    @Override
    public void setFragmentListener(IFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Does the same scan as init off the main thread, then on the main thread tells the adapter to
     * redraw. listAdapter must already exist, so the task has to run after other.
     */
    private class AppAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            List<PackageInfo> appList = getAppList();
            if(appList != null && appList.size() > 0) {
                // The list the adapter reads is cleared and refilled in place, so the adapter
                // keeps pointing to the same object.
                packageInfoList.clear();
                packageInfoList.addAll(appList);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            listAdapter.notifyDataSetChanged();
        }

    }



}

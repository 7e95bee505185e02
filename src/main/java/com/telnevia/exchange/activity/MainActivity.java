/*
 * Hosts three bottom tabs (home, publish, user center) as fragments stacked in one container. Each
 * fragment is added on its first selection and afterwards only hidden or shown, so its state
 * survives tab switches. Clicks map view ids to indexes 0 to 2 for setTabSelection, which resets
 * every tab's icon and text color before highlighting the chosen one. The user name in the
 * user-center fragment is refreshed from three places: the UpdateListener callback, a broadcast
 * received between onStart and onStop, and an activity result. The back key goes through a
 * double-press helper, and the first onResume runs one upgrade check.
 */
package com.telnevia.exchange.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.ReturnCode4Refresh;
import com.telnevia.exchange.fragment.MainTabHome;
import com.telnevia.exchange.fragment.MainTabPublish;
import com.telnevia.exchange.fragment.MainTabUserCenter;
import com.telnevia.exchange.service.LocationService;
import com.telnevia.exchange.upgrade.UpgradeManager;
import com.telnevia.exchange.utils.GlobalHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

public class MainActivity extends FragmentActivity implements View.OnClickListener, MainTabUserCenter.UpdateListener {

    /**
     * Bottom-bar containers; each holds the ImageButton and TextView that setTabSelection and
     * resetBtn look up by id.
     */
    private LinearLayout mTabBtnHome;
    private LinearLayout mTabBtnPublish;
    private LinearLayout mTabBtnUsers;

    /**
     * Holds a view id, not the 0 to 2 tab index; onClick switches on it right after storing it.
     */
    private int tabNo;
    /**
     * Keeps the upgrade check in onResume to once per activity instance rather than every return
     * to the foreground; a recreated activity starts at false and checks again.
     */
    private boolean mLoadFlag = false;


    private FragmentManager fragmentManager;

    /**
     * Null means the tab's fragment has not been added yet; setTabSelection and hideFragments both
     * branch on that.
     */
    private MainTabHome mTab01;
    private MainTabPublish mTab02;
    private MainTabUserCenter mTab03;

    /**
     * Created with the activity, registered in onStart and unregistered in onStop, so it receives
     * broadcasts only while the activity is started.
     */
    private LocationReceiver receiver = new LocationReceiver();


    private DoubleClickExitHelper doubleClick;  // 双击退出类


    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_activity);

        this.initViews();
        // setTabSelection uses fragmentManager, so it has to be assigned before the first
        // selection on the next line.
        fragmentManager = this.getSupportFragmentManager();
        setTabSelection(0);

        // Must exist before any key event, since onKeyDown dereferences it on every back press.
        doubleClick = new DoubleClickExitHelper(this);  // 双击退出
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Fragments the fragment manager restores after a recreation are kept, so none is added twice.
        if (fragment instanceof MainTabHome) mTab01 = (MainTabHome) fragment;
        if (fragment instanceof MainTabPublish) mTab02 = (MainTabPublish) fragment;
        if (fragment instanceof MainTabUserCenter) mTab03 = (MainTabUserCenter) fragment;
    }

    /**
     * updateFlag is ignored; the user name is refreshed only once the user-center fragment exists.
     */
    @Override
    public void updateListView(int updateFlag) {
        if(mTab03 != null){
            mTab03.updateUserName();
            return;
        }
    }

    /**
     * 声明一个广播类,用于接收不同消息的广播
     */
    public class LocationReceiver extends BroadcastReceiver {
        private static final String TAG = "Haochu";

        Set<String> locationAddress;

        /**
         * Every broadcast matching the filter set up in onStart causes the same refresh; the
         * intent's contents are not read.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if(mTab03 != null){
                mTab03.updateUserName();
                return;
            }
        }
    }

    /**
     * Starts LocationService with an explicit intent; a started service keeps running apart from
     * this activity's lifecycle until it is stopped.
     */
    private void startLocationService(){
        Intent intent = new Intent(this, LocationService.class);
        startService(intent);
    }

    /**
     * A token counts as present only if it is non-empty, not the literal string "null", and longer
     * than 8 characters. For example, "abc" gives false and any 9-character token gives true; a
     * missing key reads as "" and gives false.
     */
    private boolean getToken(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String storeToken = sp.getString("token", "");
        if(!storeToken.equals("") && !storeToken.equals("null") && storeToken.length() > 8){
            return true;
        }

        return false;
    }

    private void initViews() {

        mTabBtnHome = (LinearLayout) findViewById(R.id.tab_bottom_home);
        mTabBtnPublish = (LinearLayout) findViewById(R.id.tab_bottom_add);
        mTabBtnUsers = (LinearLayout) findViewById(R.id.tab_bottom_usercenter);
        mTabBtnHome.setOnClickListener(this);
        mTabBtnUsers.setOnClickListener(this);
        mTabBtnPublish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three tab containers fall through to the default case and change
        // nothing.
        tabNo = v.getId();

        switch (tabNo) {
            case R.id.tab_bottom_home:
                setTabSelection(0);
                break;
            case R.id.tab_bottom_add:
                setTabSelection(1);
                break;
            case R.id.tab_bottom_usercenter:
                setTabSelection(2);
                break;
            default:
                break;
        }
    }

    /**
     * All changes go into one transaction: reset every tab's visuals, hide each existing fragment,
     * then highlight and add or show only the chosen tab. For example, going from home to user
     * center the first time hides mTab01 and adds mTab03, and going back hides both and shows
     * mTab01. An index outside 0 to 2 leaves no tab highlighted and every fragment hidden.
     */
    @SuppressLint("NewApi")
    private void setTabSelection(int index) {
        resetBtn();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Hiding comes before add or show so that, for an index from 0 to 2, only the chosen
        // fragment is visible after commit.
        hideFragments(ft);
        switch (index) {
            case 0:
                ((ImageButton) mTabBtnHome.findViewById(R.id.btn_tab_bottom_home))
                        .setImageResource(R.drawable.kpb_icon_home_on);
                ((TextView) mTabBtnHome.findViewById(R.id.text_tab_bottom_home))
                        .setTextColor(getResources().getColor(R.color.tab_text_selected));
                if (mTab01 == null) {
                    mTab01 = new MainTabHome();
                    ft.add(R.id.home_fragment_content, mTab01);
                } else {
                    ft.show(mTab01);
                }
                break;
            case 1:
                ((ImageButton) mTabBtnPublish.findViewById(R.id.btn_tab_bottom_add))
                        .setImageResource(R.drawable.kpb_icon_publish_on);
                ((TextView) mTabBtnPublish.findViewById(R.id.text_tab_bottom_add))
                        .setTextColor(getResources().getColor(R.color.tab_text_selected));
                if (mTab02 == null) {
                    mTab02 = new MainTabPublish();
                    ft.add(R.id.home_fragment_content, mTab02);
                } else {
                    ft.show(mTab02);
                }
                break;
            case 2:
                ((ImageButton) mTabBtnUsers.findViewById(R.id.btn_tab_bottom_usercenter))
                        .setImageResource(R.drawable.kpb_icon_user_on);
                ((TextView) mTabBtnUsers.findViewById(R.id.text_tab_bottom_usercenter))
                        .setTextColor(getResources().getColor(R.color.tab_text_selected));
                if (mTab03 == null) {
                    mTab03 = new MainTabUserCenter();
                    ft.add(R.id.home_fragment_content, mTab03);
                } else {
                    ft.show(mTab03);
                }
                break;
            default:
                break;
        }

        // commit() schedules the transaction rather than running it at once, so the fragment
        // change is not applied when this method returns.
        ft.commit();
    }

    /**
     * Puts every tab back to its off icon and normal text color, so setTabSelection only has to
     * highlight one.
     */
    private void resetBtn() {
        ((ImageButton) mTabBtnHome.findViewById(R.id.btn_tab_bottom_home))
                .setImageResource(R.drawable.kpb_icon_home_off);
        ((ImageButton) mTabBtnPublish.findViewById(R.id.btn_tab_bottom_add))
                .setImageResource(R.drawable.kpb_icon_publish_off);
        ((ImageButton) mTabBtnUsers.findViewById(R.id.btn_tab_bottom_usercenter))
                .setImageResource(R.drawable.kpb_icon_user_off);

        ((TextView) mTabBtnHome.findViewById(R.id.text_tab_bottom_home))
                .setTextColor(getResources().getColor(R.color.tab_text_normal));
        ((TextView) mTabBtnPublish.findViewById(R.id.text_tab_bottom_add))
                .setTextColor(getResources().getColor(R.color.tab_text_normal));
        ((TextView) mTabBtnUsers.findViewById(R.id.text_tab_bottom_usercenter))
                .setTextColor(getResources().getColor(R.color.tab_text_normal));


    }

    /**
     * The null checks skip tabs never created; the hides take effect only when the caller commits
     * the transaction.
     */
    @SuppressLint("NewApi")
    private void hideFragments(FragmentTransaction ft) {
        if (mTab01 != null) {
            ft.hide(mTab01);
        }
        if (mTab02 != null) {
            ft.hide(mTab02);
        }
        if (mTab03 != null) {
            ft.hide(mTab03);
        }
    }


    /**
     * Called from onResume only while mLoadFlag is false, so it runs once per activity instance.
     */
    private void upgradeService(){
        UpgradeManager mgr = new UpgradeManager(this, false);
        mgr.checkUpdate();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // USERINFO2UPATE refreshes the user name once the user center exists; the result code is
        // not checked.
        if (requestCode == ReturnCode4Refresh.USERINFO2UPATE && mTab03 != null) {
            mTab03.updateUserName();
        }

        // CITYLIST2LOCATE expects the home tab to exist, which holds because onCreate always
        // selects tab 0 first.
        if(requestCode == ReturnCode4Refresh.CITYLIST2LOCATE){
            mTab01.updateLocationInfo(GlobalHelper.getAddressCity(this));
        }

        // Passing the result to super lets the fragment machinery deliver results for requests
        // that fragments started themselves.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onResume() {

        super.onResume();

        if(!mLoadFlag) {
            mLoadFlag = true;
            upgradeService();
        }
        // Paired with onPageEnd and onPause in onPause under the same page name.
        MobclickAgent.onPageStart("Main Activity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd("Main Activity");
        MobclickAgent.onPause(this);
    }

    /*处理信息广播*/
    @Override
    public void onStart() {

        // Registration in onStart and removal in onStop keep the receiver balanced across every
        // start and stop cycle.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ticketcard.exchange.action.USERINFO_BROADCAST");
        registerReceiver(receiver, filter);
        super.onStart();
    }

    @Override
    public void onStop() {
        unregisterReceiver(receiver);
        super.onStop();

    }


    /**
     * 处理返回键事件
     */
    public class DoubleClickExitHelper {

        /**
         * 是否在退出确认期
         */
        private boolean isOnKeyBacking;

        private final Activity mActivity;

        /**
         * Created in the constructor on the thread that builds the helper, so the reset runnable
         * is posted back to that thread's looper.
         */
        private Handler mHandler;

        /**
         * Created on the first back press and reused afterwards; cancelled when the app exits or
         * when the confirmation window ends.
         */
        private Toast mBackToast;

        public DoubleClickExitHelper(Activity activity) {
            mActivity = activity;
            mHandler = new Handler();
        }

        /**
         * Activity onKeyDown事件
         */
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Returns true, meaning consumed, for the back key and false for any other key. For
            // example, a press at 0 ms shows the toast and schedules the reset for 2000 ms; a
            // second press at 1500 ms removes that reset, cancels the toast and finishes the
            // activity; a press at 2500 ms starts a new window instead.
            boolean flag = true;
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (isOnKeyBacking) {
                        // Dropping the pending reset keeps it from running after the activity is
                        // finishing.
                        mHandler.removeCallbacks(onBackTimeRunnable);
                        if (mBackToast != null) {
                            mBackToast.cancel();
                        }
                        mActivity.finish();

                    } else {
                        isOnKeyBacking = true;
                        if (mBackToast == null) {
                            mBackToast = Toast.makeText(mActivity, "再按一次退出", 2000);
                        }
                        mBackToast.show();
                        mHandler.postDelayed(onBackTimeRunnable, 2000);
                    }
                    break;
                default:
                    flag = false;
                    break;
            }
            return flag;
        }

        /**
         * Ends the confirmation window, so the next back press starts over, and hides the toast if
         * it is still showing.
         */
        private Runnable onBackTimeRunnable = new Runnable() {
            @Override
            public void run() {
                isOnKeyBacking = false;
                if (mBackToast != null) {
                    mBackToast.cancel();
                }
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key goes to the helper, whose return value tells the system whether the
        // key was consumed; other keys take the default path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            return doubleClick.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}

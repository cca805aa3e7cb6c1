/*
 * Hosts three tabs (items, messages, settings) in one container and swaps between them when the
 * user picks a tab. onCreate builds the tab entries from tabTitles and reads the starting tab from
 * the intent. It calls showFragment before the tab bar is wired, so the right fragment is attached
 * without waiting for a tab event. showFragment creates each fragment on its first visit and
 * afterwards only hides and shows it, so every opened tab keeps its instance while the activity
 * lives. The shown index is written to the saved state under "STATE_FRAGMENT_SHOW".
 */
package com.zalnera.onetimer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.gyf.immersionbar.ImmersionBar;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.itemlist.ConversationFragment;
import com.zalnera.onetimer.itemlist.ItemListFragment;
import com.zalnera.onetimer.itemlist.MineFragment;
import com.zalnera.onetimer.model.TabEntity;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private CommonTabLayout tabLayout;
    private View backButton;

    private ItemListFragment itemsFragment;
    private ConversationFragment messagesFragment;
    private MineFragment settingsFragment;

    private FragmentManager fragmentManager;

    /**
     * The order here fixes the tab indices: 0 is ItemListFragment, 1 is ConversationFragment and 2
     * is MineFragment. The switch in showFragment must keep the same numbering.
     */
    private String[] tabTitles = new String[]{"事项", "消息", "设置"};

    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();

    /**
     * currentTab holds the raw value from the intent, and selectedTab is the index actually shown
     * and saved.
     */
    private int currentTab = 0;
    int selectedTab = 0;
    int lastTab = 0;

    /**
     * Makes every visible change in one transaction: it first hides whatever fragments exist, then
     * adds or shows the one for newTab. An index outside 0..2 hides everything and shows nothing.
     * Each fragment is added with its index as its tag, so the conversation list is tagged "1".
     */
    final void showFragment(int newTab) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding all three first leaves only the chosen fragment visible. The null checks skip
        // tabs that were never opened.
        if (this.itemsFragment != null) transaction.hide(this.itemsFragment);
        if (this.messagesFragment != null) transaction.hide(this.messagesFragment);
        if (this.settingsFragment != null) transaction.hide(this.settingsFragment);

        switch (newTab) {
            case 0:
                // The navigation bar colour follows the tab: white for tabs 0 and 2, and
                // lightgray2 for the messages tab.
                ImmersionBar.with(this).navigationBarColor(R.color.white).init();
                if (this.itemsFragment == null) {
                    itemsFragment = new ItemListFragment();
                    // The fragment was constructed on the line above, so isAdded is false here and
                    // the add branch is the one taken on a first visit.
                    if (!itemsFragment.isAdded()) {
                        transaction.add(R.id.container, itemsFragment, newTab+"");
                    } else transaction.show(itemsFragment);
                } else {
                    transaction.show(itemsFragment);
                }
                break;
            case 1:
                ImmersionBar.with(this).navigationBarColor(R.color.lightgray2).init();
                if (this.messagesFragment == null) {
                    messagesFragment = new ConversationFragment();
                    if (!messagesFragment.isAdded()) {
                        transaction.add(R.id.container, messagesFragment, newTab+"");
                    } else transaction.show(messagesFragment);
                } else {
                    transaction.show(messagesFragment);
                }
                break;
            case 2:
                ImmersionBar.with(this).navigationBarColor(R.color.white).init();
                if (this.settingsFragment == null) {
                    settingsFragment = new MineFragment();
                    if (!settingsFragment.isAdded()) {
                        transaction.add(R.id.container, settingsFragment, newTab+"");
                    } else transaction.show(settingsFragment);
                } else {
                    transaction.show(settingsFragment);
                }
                break;
        }

        // The hides and the add or show are committed together as one transaction.
        transaction.commit();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes the screen with the push_still / push_right_out animation.
            // overridePendingTransition comes after finish so that it applies to this exit.
            case R.id.back: // 返回按钮事件
                finish();
                overridePendingTransition(R.anim.push_still,R.anim.push_right_out);
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_setting);

        // Creates one TabEntity per title, with both icon arguments 0. The list must be filled
        // before setTabData reads it below.
        for (int position = 0; position < tabTitles.length; position++) {
            tabEntities.add(new TabEntity(tabTitles[position], 0, 0));
        }

        // The starting tab comes from the "position" extra and defaults to 0. selectedTab holds
        // this value unless a saved index is restored.
        currentTab = this.getIntent().getIntExtra("position", 0);
        selectedTab = currentTab;
        if(savedInstanceState != null){
            selectedTab = savedInstanceState.getInt("STATE_FRAGMENT_SHOW", 2);
        }

        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            itemsFragment = (ItemListFragment) fragmentManager.findFragmentByTag("0");
            messagesFragment = (ConversationFragment) fragmentManager.findFragmentByTag("1");
            settingsFragment = (MineFragment) fragmentManager.findFragmentByTag("2");
        }
        // The fragment manager must be assigned before showFragment, which begins its transaction
        // on it.
        this.showFragment(selectedTab);

        backButton = findViewById(R.id.back);

        backButton.setOnClickListener(this);

        tabLayout = (CommonTabLayout) findViewById(R.id.tabLayout);
        tabLayout.setTabData(tabEntities);
        tabLayout.setCurrentTab(selectedTab);

        LinearLayout container = (LinearLayout)findViewById(R.id.container);
        // The listener is attached last, so the setCurrentTab call above runs before any
        // TabSelectListener exists and cannot trigger it.
        tabLayout.setOnTabSelectListener(new TabSelectListener(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back.
        outState.putInt("STATE_FRAGMENT_SHOW", selectedTab);
    }
}
